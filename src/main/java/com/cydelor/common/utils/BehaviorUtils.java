/*
 * Detects rapid repeated taps by keeping the time of the previous call in shared static state.
 */
package com.cydelor.common.utils;

/**
 * 本类主要是检测动作是否有效，比如按钮在短期内连续点击等
 */

public class BehaviorUtils {
    private static long lastClickTime;
    private static final int SPACE_TIME = 500;

    /**
     * 判断是否为快速点击
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        // True when this call comes within 500 ms of the previous one; calls at 1000 and 1300 ms
        // give false, then true. The time is stored in both cases.
        if (currentTime - lastClickTime > SPACE_TIME) {
            isAllowClick = false;
        } else {
            isAllowClick = true;
        }
        lastClickTime = currentTime;
        return isAllowClick;
    }
}
