/*
 * Picks a localized string from a JSON object keyed by language code, such as {"en":...,
 * "cn":...}. The English and Simplified Chinese entries are parsed on first use and cached. Other
 * languages are looked up by parsing the JSON again on each call.
 */
package com.cydelor.common.utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地化文本获取类。
 */

public class LocalizedUtils {
    private String mJsonString = "";
    /**
     * Set only after a successful parse, so invalid JSON is parsed again on every call and both
     * cached strings stay null.
     */
    private boolean mIsLoaded = false;
    private String m_default = null;
    private String m_zh_CN = null;

    public LocalizedUtils(String jsonString) {
        mJsonString = jsonString;
    }

    private void load() {
        if (mIsLoaded) {
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(mJsonString);
            m_default = getStringFromJSON(rootObj, "en", null);
            // Simplified Chinese is read from the "cn" key and falls back to the English text when
            // that key is absent.
            m_zh_CN = getStringFromJSON(rootObj, "cn", m_default);
            mIsLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String getStringFromJSON(JSONObject jsonObject, String key, String defaultVal) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultVal;
        }
    }

    public String getString() {
        Locale locale = Locale.getDefault();
        return getString(locale);
    }

    /**
     * 根据指定语言时区地区读取
     *
     * @param local
     * @return
     */
    public String getString(Locale local) {
        load();
        //获取指定语言环境的名称。
        String localName = getLocalLanguage(local);
        //先区分简体中文
        if ("ZH_CN".equals(localName)) {
            // Only language zh with country CN gets the cached cn text; zh_TW, for example, falls
            // through to a lookup under "zh".
            return m_zh_CN;
        } else {
            try {
                JSONObject rootObj = new JSONObject(mJsonString);
                if (rootObj.has(local.getLanguage())) {
                    return (String) rootObj.get(local.getLanguage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when the language key is absent or the JSON fails to parse, giving the English
        // text.
        return m_default;
    }

    /**
     * 根据指定语言时区地区获取本地语言字符串，统一格式。
     * en -> EN_US
     *
     * @param local
     * @return String
     */
    public String getLocalLanguage(Locale local) {
        // Upper-cases both parts with the default locale; a locale with no country gives, for
        // example, "EN_".
        return local.getLanguage().toUpperCase(Locale.getDefault()) + "_" + local.getCountry().toUpperCase(Locale.getDefault());
    }

    public String getDefaultString() {
        load();
        return m_default;
    }
}
