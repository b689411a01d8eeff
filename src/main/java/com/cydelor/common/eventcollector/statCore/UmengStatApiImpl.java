/*
 * Adapts Umeng's MobclickAgent to the IStat interface. init starts the agent with the app key and
 * channel from the manifest, and always returns true. CompatibilityUtils turns missing entries
 * into empty strings. onResume and onPause forward the screen lifecycle to the agent. Events and
 * error reports pass straight through.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;

import com.cydelor.common.utils.CompatibilityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengStatApiImpl implements IStat {

    @Override
    public boolean init(Context context) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, CompatibilityUtils.getUMengAppKey(context), CompatibilityUtils.getUMengChannel(context)));
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCheckDevice(false);

        return true;
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> keyValueMap) {
        MobclickAgent.onEvent(context, event, keyValueMap);
    }

    @Override
    public void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void setDebugMode(Boolean bSet) {
        MobclickAgent.setDebugMode(bSet);
        // Encryption is off only while debugging, so release builds send encrypted data.
        MobclickAgent.enableEncrypt(!bSet);
    }

    @Override
    public String getConfigParams(Context context, String key) {
        // Returns an empty string where the other implementations return null.
        return "";
    }

    @Override
    public void onEventBegin(Context context, String event, String label) {

    }

    @Override
    public void onEventEnd(Context context, String event, String label) {

    }

    @Override
    public void updateOnlineConfig(Context context) {
    }
}
