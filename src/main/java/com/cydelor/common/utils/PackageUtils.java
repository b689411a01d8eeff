package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 应用包信息相关工具
 */
public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * The application's &lt;meta-data&gt; value under that name, or defaultValue when it is missing
     * or cannot be read.
     */
    public static String getMetaDataValue(Context context, String name, String defaultValue) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // aapt stores numeric-looking values as numbers, so any type is read as text.
                Object value = metaData.get(name);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getMetaDataValue failed: " + e);
        }
        return defaultValue;
    }

    /**
     * The package's versionName, or null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.e(TAG, "getVersionName failed: " + e);
            return null;
        }
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
