/*
 * Base wrapper over one SharedPreferences file: typed getters read from it, and each save or
 * remove goes through a single cached Editor and is applied at once. Both the file and the editor
 * are resolved lazily on first use, so constructing a subclass does no storage work.
 */
package valmelio.memopad.colornote.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public abstract class BasePreference {
    private SharedPreferences baseSP;
    private SharedPreferences.Editor mEditor;
    private Context context;
    private String name;

    public BasePreference(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * One Editor is reused for all writes; each apply() commits its pending change and leaves it
     * ready for the next.
     */
    private SharedPreferences.Editor getEditor() {
        if (null == mEditor)
            mEditor = getSharedPreferences().edit();
        return mEditor;
    }

    private SharedPreferences getSharedPreferences() {
        if (null == baseSP) {
            // A null or empty name selects the app's default preferences file; any other name
            // opens a private file with that name.
            if (TextUtils.isEmpty(name))
                baseSP = PreferenceManager.getDefaultSharedPreferences(context);
            else
                baseSP = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return baseSP;
    }


    public String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public void saveString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        getEditor().putString(key, value).apply();
    }


    public int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public void remove(String key) {
        getEditor().remove(key).apply();
    }
}
