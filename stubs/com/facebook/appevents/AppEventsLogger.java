/*
 * Stand-in for com.facebook.appevents (AppEventsLogger) from facebook-core. The real SDK is not
 * used because its POM does not resolve in this build. Analytics only: calls are accepted and
 * nothing is sent.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Facebook App Events logger; events are dropped.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
