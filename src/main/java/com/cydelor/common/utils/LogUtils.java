/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, error or
 * verbose level.
 */
package com.cydelor.common.utils;

import android.util.Log;

/**
 * 日志工具，转发到 android.util.Log
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
