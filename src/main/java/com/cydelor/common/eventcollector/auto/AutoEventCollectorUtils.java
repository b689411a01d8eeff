/*
 * Keeps a static switch for automatic event collection and sends click events to Stat with all
 * backends enabled.
 */
package com.cydelor.common.eventcollector.auto;

import android.content.Context;

import com.cydelor.common.eventcollector.Stat;
import com.cydelor.common.utils.LogUtils;

public class AutoEventCollectorUtils {

    private final static String TAG = "AutoEventCollectorUtils";
    private static boolean isAutoCollectEvent = false;

    public static boolean isAutoCollectEvent() {
        return isAutoCollectEvent;
    }

    public static void setIsAutoCollectEvent(boolean isAutoCollectEvent) {
        AutoEventCollectorUtils.isAutoCollectEvent = isAutoCollectEvent;
        LogUtils.d(TAG, " switch is " + Boolean.toString(AutoEventCollectorUtils.isAutoCollectEvent));
    }

    /**
     * Logs and sends the event without reading isAutoCollectEvent, whatever the switch is set to.
     */
    public static void clickEvent(Context context, String eventName) {
        LogUtils.d(TAG, "click_" + eventName);
        Stat.onEvent(context, eventName);
    }
}
