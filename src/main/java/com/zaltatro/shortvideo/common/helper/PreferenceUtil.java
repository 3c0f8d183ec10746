/*
 * Static access to one private SharedPreferences file, opened once by init or lazily from
 * AppGlobal's application. get, put and putBoolean go through the lazy path: with no application
 * available they return the default or drop the write. getBoolean, getLong and getString, and
 * putBoolean2, putLong and putString, read the field directly, so the file must already be open
 * when they run.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static SharedPreferences prefs = null;

    /**
     * Only the first call opens the file; later calls keep it, even when they pass another
     * context.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("dk_app_config", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        if (prefs == null && com.zaltatro.shortvideo.common.base.AppGlobal.getApplication() != null) {
            init(com.zaltatro.shortvideo.common.base.AppGlobal.getApplication());
        }
        return prefs;
    }

    public static String get(String key, String def_value) {
        SharedPreferences sp = prefs();
        // Returns the default both when the key is absent and when no preferences are available
        // yet.
        return sp == null ? def_value : sp.getString(key, def_value);
    }

    public static long get(String key, long def_value) {
        SharedPreferences sp = prefs();
        return sp == null ? def_value : sp.getLong(key, def_value);
    }

    public static void put(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so no success result comes back.
            sp.edit().putString(key, value).apply();
        }
    }

    public static void put(String key, long value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Both groups share the same keys; reading a key with a type other than the one it was written
     * with makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean def_value) {
        return prefs.getBoolean(key, def_value);
    }

    public static void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def_value) {
        return prefs.getLong(key, def_value);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def_value) {
        return prefs.getString(key, def_value);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
