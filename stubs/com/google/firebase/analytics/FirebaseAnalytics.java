/*
 * Stand-in for com.google.firebase.analytics (FirebaseAnalytics). The real Firebase Analytics is
 * served only in AndroidX builds, which clash with the support library this app uses. Analytics
 * only: calls are accepted and nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Firebase Analytics client; properties and events are dropped.
 */
public final class FirebaseAnalytics {

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setUserProperty(String name, String value) {
    }

    public void logEvent(String name, Bundle params) {
    }
}
