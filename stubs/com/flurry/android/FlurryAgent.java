/*
 * Stand-in for com.flurry.android (FlurryAgent). The real Flurry SDK is not served by the package
 * repositories this build can reach. Analytics only: calls are accepted and nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Flurry analytics entry point; every call does nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
