/*
 * Wraps Gson to convert objects and lists to and from JSON strings, and adds a lookup on org.json
 * objects that returns a default value. A new Gson instance is built on every call.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "FileUtils";

    public static String toJsonString(Object tObj) {
        Gson gson = new Gson();
        return gson.toJson(tObj);
    }

    public static <T> T parseObject(String jsonStr, Class<T> classOfT) {
        Gson gson = new Gson();
        try {
            // Any parse error, including malformed JSON, yields null instead of an exception.
            return gson.fromJson(jsonStr, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String listToJsonString(List<? extends Object> tList) {
        Gson gson = new Gson();
        return gson.toJson(tList);
    }

    public static <T> List<T> parseList(String jsonArrayStr, Class<T> classOfT) {
        List<T> tElemList = new ArrayList<T>();
        Gson gson = new Gson();
        try {
            JsonParser jsonParser = new JsonParser();
            // The input must be a JSON array. A parse failure or an element that fails to convert
            // returns null, not the elements converted so far.
            JsonArray json = jsonParser.parse(jsonArrayStr).getAsJsonArray();
            for (JsonElement element : json) {
                tElemList.add(gson.fromJson(element, classOfT));
            }
        } catch (Exception e) {
            return null;
        }
        return tElemList;
    }

    public static String getStringFromJSON(JSONObject jsonObject, String key, String defaultVal) {
        try {
            // A missing key makes getString throw JSONException, which is turned into the supplied
            // default.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultVal;
        }
    }


}
