/*
 * Sends analytics calls to a static list of IStat backends. init fills that list with each backend
 * whose own init succeeds. Every later call walks the list through getStatApi and skips null
 * entries. Event calls first log a JSON summary, then pass the event only to the backends whose
 * flag is set. Call init before the other methods: until then the list falls back to the Umeng
 * field, which is still null, so nothing is sent.
 */
package com.cydelor.common.eventcollector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.eventcollector.statCore.FacebookStatImpl;
import com.cydelor.common.eventcollector.statCore.FireBaseStatImpl;
import com.cydelor.common.eventcollector.statCore.FlurryStatApiImpl;
import com.cydelor.common.eventcollector.statCore.IStat;
import com.cydelor.common.eventcollector.statCore.UmengStatApiImpl;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Stat {

    private static final String TAG = "StatOnEvent";

    private static final boolean DEBUG = true;


    /**
     * These hold the created instances even when their init failed, but only statList decides who
     * receives calls.
     */
    private static IStat statUmeng;
    private static IStat statFireBase;
    private static IStat statFlurry;
    private static IStat statFacebook;


    /**
     * statList is never cleared, so a second init call appends the backends again and each of them
     * then gets every call twice.
     */
    private static List<IStat> statList = new ArrayList<>();


    // Falls back to the Umeng instance when no backend was registered.
    private static List<IStat> getStatApi() {
        // The fallback fires at most once, because after the add the list is no longer empty. If
        // statUmeng is still null here, that null entry stays in the list and the null checks skip
        // it.
        if (ArrayUtils.isEmpty(statList)) {
            statList.add(statUmeng);
        }
        return statList;
    }

    public static void init(Context context) {
        // setDebugMode runs after registration so that it reaches every backend just added.
        init(context, true, true, true, true);
        setDebugMode(DebugUtils.isDebug());
    }

    public static void activateApp(Application application) {
        // An empty string is passed to getMetaDataValue, presumably as the fallback when the
        // manifest lacks the application id. The SDK is given its id before sdkInitialize, and
        // activateApp comes last.
        FacebookSdk.setApplicationId(PackageUtils.getMetaDataValue(application.getApplicationContext(), "com.facebook.sdk.ApplicationId", ""));
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        AppEventsLogger.activateApp(application);
    }

    public static void init(Context context, boolean useUmeng, boolean useFireBase, boolean useFlurry, boolean useFacebook) {
        if (null == context) {
            return;
        }

        // Umeng is also chosen when all four flags are false, so init(ctx, false, false, false,
        // false) still registers Umeng.
        if (useUmeng || !useUmeng && !useFireBase && !useFlurry && !useFacebook) {
            statUmeng = new UmengStatApiImpl();
            if (statUmeng.init(context)) {
                statList.add(statUmeng);
            }
        }
        if (useFireBase) {
            statFireBase = new FireBaseStatImpl();
            if (statFireBase.init(context)) {
                statList.add(statFireBase);
            }
        }
        if (useFlurry) {
            statFlurry = new FlurryStatApiImpl();
            if (statFlurry.init(context)) {
                statList.add(statFlurry);
            }
        }
        if (useFacebook) {
            statFacebook = new FacebookStatImpl();
            if (statFacebook.init(context)) {
                statList.add(statFacebook);
            }
        }
    }

    public static void setDebugMode(Boolean bDebugMode) {
        for (IStat item : getStatApi()) {
            if (null != item) {
                item.setDebugMode(bDebugMode);
            }
        }
    }

    public static void onCreate(Activity activity) {
        for (IStat item : getStatApi()) {
            if (null != item && null != activity) {
                item.onCreate(activity);
            }
        }
    }

    public static void onPause(Activity activity) {
        for (IStat item : getStatApi()) {
            if (null != item && null != activity) {
                item.onPause(activity);
            }
        }
    }

    public static void onResume(Activity activity) {
        for (IStat item : getStatApi()) {
            if (null != item && null != activity) {
                item.onResume(activity);
            }
        }
    }

    public static void onEvent(Context context, String strEventId, boolean onUmeng, boolean onFireBase, boolean onFlurry, boolean onFacebook) {
        String str = createJsonLog(strEventId, null);
        if (str != null) {
            LogUtils.d(TAG, str);
        }
        for (IStat item : getStatApi()) {
            // Routing uses the runtime class, so a backend is reached only when its flag is true.
            // For example, onUmeng=false with the others true skips only the Umeng instance.
            if (null != item && ((item instanceof UmengStatApiImpl && onUmeng) || (item instanceof FireBaseStatImpl && onFireBase) || (item instanceof FlurryStatApiImpl && onFlurry) || (item instanceof FacebookStatImpl && onFacebook))) {
                item.onEvent(context, strEventId);
            }
        }
    }

    /**
     * Sends to all registered backends. A null or empty id skips the log line but is still passed
     * on.
     */
    public static void onEvent(Context context, String strEventId) {
        onEvent(context, strEventId, true, true, true, true);
    }

    public static void onEvent(Context context, String strEventId, Map<String, String> maps, boolean onUmeng, boolean onFireBase, boolean onFlurry, boolean onFacebook) {
        String str = createJsonLog(strEventId, maps);
        if (str != null) {
            LogUtils.d(TAG, str);
        }
        for (IStat item : getStatApi()) {
            if (null != item && ((item instanceof UmengStatApiImpl && onUmeng) || (item instanceof FireBaseStatImpl && onFireBase) || (item instanceof FlurryStatApiImpl && onFlurry) || (item instanceof FacebookStatImpl && onFacebook))) {
                item.onEvent(context, strEventId,maps);
            }
        }
    }

    public static void onEvent(Context context, String strEventId, Map<String, String> maps) {
        onEvent(context, strEventId, maps, true, true, true, true);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        for (IStat item : getStatApi()) {
            if (null != item) {
                item.onEventBegin(context, eventId, label);
            }
        }
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        for (IStat item : getStatApi()) {
            if (null != item) {
                item.onEventEnd(context, eventId, label);
            }
        }
    }

    public static void updateOnlineConfig(Context context) {
        for (IStat item : getStatApi()) {
            if (null != item) {
                item.updateOnlineConfig(context);
            }
        }
    }


    public static void downloadResource(Context context, String path, final String name) {
        for (IStat item : getStatApi()) {
        }
    }

    /**
     * Puts each value after the key with colons, using String.valueOf. For example, joinValue("a",
     * 1, "b") gives "a:1:b", and passing no values returns just "a".
     */
    public static String joinValue(String key, Object... values) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        for (Object obj : values) {
            builder.append(":").append(obj);
        }
        return builder.toString();
    }

    /**
     * Keeps the text after the last slash: "img/x.png" becomes "x.png" and "dir/" becomes "". A
     * path with no slash comes back unchanged, and a null path throws NullPointerException.
     */
    public static String getResourceName(String path) {
        int idx = path.lastIndexOf("/");
        if (idx != -1) {
            path = path.substring(idx + 1);
        }
        return path;
    }

    /**
     * Only the first non-null backend is asked, and its answer is returned even if it is null. A
     * null key skips every backend and returns null.
     */
    public static String getParam(Context context, String key) {
        for (IStat item : getStatApi()) {
            if (null != item && null != key) {
                return item.getConfigParams(context, key);
            }
        }
        return null;
    }

    public static void reportError(Context context, String err) {
        for (IStat item : getStatApi()) {
            if (null != item) {
                item.reportError(context, err);
            }
        }
    }

    private static String createJsonLog(String strEventId, Map<String, String> maps) {
        JSONObject jsonLog = new JSONObject();

        // This runs before any JSON work, so an empty id yields no log at all.
        if (TextUtils.isEmpty(strEventId)) return null;

        try {
            jsonLog.put("EventId", strEventId);
            if (maps != null && maps.size() != 0) {
                // The map becomes a nested object, for example {"EventId":"x","Params":{"k":"v"}}.
                // A null or empty map leaves out Params.
                jsonLog.put("Params", new JSONObject(maps));
            }
            return jsonLog.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
