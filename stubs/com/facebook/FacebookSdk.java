/*
 * Stand-in for com.facebook (FacebookSdk) from facebook-core. The real SDK is not used because its
 * POM does not resolve in this build. Analytics only: calls are accepted and nothing is sent.
 */
package com.facebook;

import android.content.Context;

/**
 * Facebook SDK setup; does nothing here.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
