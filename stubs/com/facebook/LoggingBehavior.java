/*
 * Stand-in for com.facebook (LoggingBehavior) from facebook-core. The real SDK is not used because its
 * POM does not resolve in this build. Analytics only: calls are accepted and nothing is sent.
 */
package com.facebook;

/**
 * Kinds of SDK logging.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
