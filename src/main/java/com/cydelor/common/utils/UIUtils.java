package com.cydelor.common.utils;

import android.content.Context;

/**
 * 界面相关工具
 */
public class UIUtils {

    /**
     * Width of the display in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
