/*
 * Sends analytics events to Firebase Analytics through the IStat interface. init gets the
 * FirebaseAnalytics instance and tags the user with country, language, app version, channel and
 * device id. Both onEvent overloads then log through that instance, so init must come first.
 * Exceptions thrown while logging are caught and dropped, so a failed send is silent. Lifecycle,
 * timed-event, error, config and debug calls do nothing.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.PackageUtils;

import java.util.Locale;
import java.util.Map;

public class FireBaseStatImpl implements IStat {
    private FirebaseAnalytics mFireBaseAnalytics;

    @Override
    public boolean init(Context context) {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The country code is read from the app's private preference file; when it was never
        // stored, the empty default skips the country property entirely.
        SharedPreferences sp = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        String countryCode = sp.getString("country_code_220", "");

        if (!TextUtils.isEmpty(countryCode)) {
            mFireBaseAnalytics.setUserProperty("country", countryCode);
        }
        mFireBaseAnalytics.setUserProperty("language", Locale.getDefault().getLanguage());
        mFireBaseAnalytics.setUserProperty("version", PackageUtils.getVersionName(context));
        // The channel comes from the UMENG_CHANNEL manifest entry, the same value the Umeng back
        // end reports.
        mFireBaseAnalytics.setUserProperty("channel", PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL", null));
        mFireBaseAnalytics.setUserProperty("deviceId", PackageUtils.getDeviceId(context));

        return true;
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> keyValueMap) {
        Bundle bundle = new Bundle();
        // Each map entry becomes a string parameter in the Bundle; a null map throws here, before
        // the try block, so it is not caught.
        for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            bundle.putString(key, value);

        }
        try {
            mFireBaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEvent(Context context, String eventID) {
        try {
            // An event with no parameters is still logged, with an empty Bundle.
            mFireBaseAnalytics.logEvent(eventID, new Bundle());
        } catch (Exception e) {

        }
    }

    @Override
    public void onEventBegin(Context context, String eventID, String primarykey) {

    }

    @Override
    public void onEventEnd(Context context, String eventID, String primarykey) {

    }

    @Override
    public void updateOnlineConfig(Context context) {

    }

    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }

    @Override
    public void reportError(Context context, String error) {

    }

    @Override
    public void setDebugMode(Boolean debug) {

    }
}
