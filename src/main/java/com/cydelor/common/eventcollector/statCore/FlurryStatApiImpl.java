/*
 * Sends analytics events to Flurry through the IStat interface. init picks the manifest key that
 * holds the Flurry API key by DebugUtils.isDebug(), so DebugUtils.setDebug must be called before
 * init for the dev key to be used. When that entry is empty, init returns false without starting
 * Flurry. Plain and parameter events go straight to FlurryAgent, and onEventBegin and onEventEnd
 * together form one Flurry timed event. Lifecycle, error and config calls do nothing.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryStatApiImpl implements IStat {
    /**
     * Manifest meta-data names holding the Flurry key for debug and release builds respectively.
     */
    private static final String DEV_CHANNEL_NAME = "FLURRY_CHANNEL_DEV";
    private static final String MASTER_CHANNEL_NAME = "FLURRY_CHANNEL";

    @Override
    public boolean init(Context context) {
        String channelName;
        if (DebugUtils.isDebug()) {
            channelName = DEV_CHANNEL_NAME;
        } else {
            channelName = MASTER_CHANNEL_NAME;
        }
        if (StringUtils.isEmpty(PackageUtils.getMetaDataValue(context, channelName, null))) {
            Log.e("FlurryStatApiImpl", "Flurry_channel" + channelName + " is empty !!!!!");
            return false;
        }
        // The meta-data value is read a second time here and passed to Flurry as its key.
        FlurryAgent.init(context, PackageUtils.getMetaDataValue(context, channelName, null));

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
    public void onEvent(Context context, String event) {
        FlurryAgent.logEvent(event);
    }

    public void onEvent(Context context, String event, final Map<String, String> keyValueMap) {
        FlurryAgent.logEvent(event, keyValueMap);
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            params.putString(key, value);
        }
    }

    @Override
    public void onEventBegin(Context context, String event, String label) {
        // The event name is the single parameter key and the label its value; for example,
        // begin("share", "fb") logs share with {share=fb} and starts its timer.
        Map<String, String> params = new HashMap<>();
        params.put(event, label);
        FlurryAgent.logEvent(event, params, true);
    }

    @Override
    public void onEventEnd(Context context, String event, String label) {
        // Ends the timer started by onEventBegin for the same event name, attaching the same
        // one-entry map.
        Map<String, String> params = new HashMap<>();
        params.put(event, label);
        FlurryAgent.endTimedEvent(event, params);
    }

    @Override
    public void reportError(Context context, String error) {

    }

    @Override
    public void setDebugMode(Boolean bSet) {
        FlurryAgent.setLogEnabled(bSet);
    }

    @Override
    public void updateOnlineConfig(Context context) {

    }

    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }
}
