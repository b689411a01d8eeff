/*
 * Common contract for the Facebook, Firebase, Flurry and Umeng analytics back ends. Callers drive
 * each one with init, lifecycle hooks, plain or parameter events, timed events, error reports,
 * debug mode and config lookups. Each implementation leaves empty the calls its service does not
 * use.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;

import java.util.Map;

public interface IStat {

	/**
	 * 初始化 不要求全部的调用 请调用需要的
	 */
	public boolean init(Context context);
	public void onCreate(Context context);
	public void onResume(Context context);
	public void onPause(Context context);

	public void onEvent(Context context, String event, Map<String, String> keyValueMap);

	public void onEvent(Context context, String event);
	public void reportError(Context context, String error);
	public void onEventBegin(Context context, String event, String label);
	public void onEventEnd(Context context, String event, String label);
	public void setDebugMode(Boolean bSet);
	public void updateOnlineConfig(Context context);
	public String getConfigParams(Context context, String key);
}
