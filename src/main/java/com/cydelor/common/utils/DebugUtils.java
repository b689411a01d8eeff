/*
 * Holds a process-wide debug flag, false until setDebug is called. Other code reads it to choose
 * debug behavior, such as the Flurry key, and it gates Assert.
 */
package com.cydelor.common.utils;

public class DebugUtils {
    static private final String TAG = "DebugUtils";
    static private boolean isDebug = false;

    /**
     * 设置是否处于调试模式
     *
     * @param _isDebug
     */
    public static void setDebug(boolean _isDebug) {
        isDebug = _isDebug;
    }

    /**
     * 是不是发布版本
     */
    public static boolean isRelease() {
        return !isDebug;
    }

    /**
     * 是不是调试版本
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 仅当处在debug状态下才进行判断。
     *
     * @param condition true 表明一切正常，否则认为出现异常
     */
    public static void Assert(boolean condition) {
        if (isRelease()) {
            return;
        }

        // Only in debug mode does a false condition throw AssertionError; release mode returns
        // before the check.
        if (!condition) {
            throw new AssertionError();
        }
    }
}
