/*
 * Answers device- and channel-specific questions from Build fields and manifest meta-data. The
 * Umeng getters turn a missing entry into an empty string, and the channel checks build on that
 * value.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * 本文件包含与硬件相关的 兼容性需要解决的工具类
 */

public class CompatibilityUtils {
    private static final String TAG = "CompatibilityUtils";


    /**
     * TODO: 需要手动添加有兼容问题的设定
     *
     * @return true - 需要对方向进行矫正
     */
    public static boolean needOrientationCorrect() {
        // Five cases skip orientation correction: four model names matched exactly but ignoring
        // case, and any model starting with "MI ". Every other model returns true.
        if (Build.MODEL.equalsIgnoreCase("Galaxy Nexus")) {
            return false;
        } else if (Build.MODEL.equalsIgnoreCase("GT-I9300")) {
            return false;
        } else if (Build.MODEL.equalsIgnoreCase("GT-I9100G")) {
            return false;
        } else if (Build.MODEL.equalsIgnoreCase("GT-I9500")) {//三星s4
            return false;
        } else if (Build.MODEL.startsWith("MI ")) { // 所有小米手机
            return false;

        } else {
            return true;
        }
    }

    /**
     * @param context
     * @return umeng channel
     */
    public static String getUMengChannel(Context context) {
        String result = PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL", null);
        if (result == null) {
            return "";
        }
        return result;

    }

    /**
     * @param context
     * @return Umeng appkey
     */
    public static String getUMengAppKey(Context context) {
        String result = PackageUtils.getMetaDataValue(context, "UMENG_APPKEY", null);
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * B2B 渠道
     *
     * @param context
     * @return
     */
    public static boolean isToBChannel(Context context) {
        String channel = getUMengChannel(context);
        if (StringUtils.isEmpty(channel))
            return false;
        // Case-sensitive substring test, so "CHL_2B_A" counts as a B2B channel but "chl_2b" does
        // not.
        return channel.contains("2B");
    }

    /**
     * google GP channel不用自动更新
     *
     * @param context
     * @return
     */
    public static boolean needAutoUpdate(Context context) {
        String channel = getUMengChannel(context);
        // A missing or empty channel still auto-updates; only the exact value CHL_GPLAY turns it
        // off.
        if (StringUtils.isEmpty(channel))
            return true;
        return !channel.equals("CHL_GPLAY");
    }

    /**
     * 通过品牌来判断是适用one shot, 还是用默认的
     *
     * @return
     */
    public static boolean useOneShot() {
        // The brand is lower-cased first, so "HUAWEI" and "Huawei" both match.
        return !StringUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("huawei");
    }

    /**
     * 因为 SM-J700H 这类型的手机前置摄像头打开是从0,0 位置开始画,适配该类型的手机集中方法
     *
     * @return true 为该类型的手机
     */
    public static boolean toAdaptationPhoneFrontFlash() {
        // Brand and model must both match exactly, including case.
        return Build.BRAND.equals("samsung")
                && Build.MODEL.equals("SM-J700H");

    }
}
