/*
 * Forwards analytics events to the Facebook App Events logger through the IStat interface. init
 * must run first and return true. It checks the manifest application id and only then creates the
 * logger that both onEvent overloads use. Lifecycle, timed-event, error and config calls do
 * nothing here. setDebugMode switches the SDK's own debug output.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;

public class FacebookStatImpl implements IStat {
    /**
     * Set only by a successful init, so both onEvent overloads depend on init having returned true
     * before they are called.
     */
    AppEventsLogger logger;

    public FacebookStatImpl() {
    }


    @Override
    public boolean init(Context context) {
        // When the application id meta-data is empty or missing, init returns false and the logger
        // is never created.
        if (StringUtils.isEmpty(PackageUtils.getMetaDataValue(context,"com.facebook.sdk.ApplicationId",""))){
            LogUtils.e("FacebookStatImpl","ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!");
            return false;
        }
        logger = AppEventsLogger.newLogger(context);
        return true;
    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> keyValueMap) {
        // Copies every map entry into the Bundle as a string parameter; a null map fails at
        // keySet() before anything is logged.
        Bundle params = new Bundle();
        Iterator<String> it = keyValueMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            params.putString(key, keyValueMap.get(key));
        }
        logger.logEvent(event, params);

    }

    @Override
    public void onCreate(Context context) {
        return;
    }

    @Override
    public void onResume(Context context) {
        return;
    }

    @Override
    public void onPause(Context context) {
        return;
    }

    @Override
    public void onEvent(Context context, String event) {

        logger.logEvent(event);
    }

    @Override
    public void reportError(Context context, String error) {
        return;
    }

    @Override
    public void onEventBegin(Context context, String event, String label) {
        return;
    }

    @Override
    public void onEventEnd(Context context, String event, String label) {
        return;
    }

    @Override
    public void setDebugMode(Boolean bSet) {
        FacebookSdk.setIsDebugEnabled(bSet);
        // App Events logging is added only when debug is switched on; passing false disables SDK
        // debug but does not remove this behavior.
        if (bSet)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        return;
    }

    @Override
    public void updateOnlineConfig(Context context) {
        return;
    }

    @Override
    public String getConfigParams(Context context, String s) {
        return null;
    }
}
