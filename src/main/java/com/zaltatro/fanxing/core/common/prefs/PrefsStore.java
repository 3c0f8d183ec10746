package com.zaltatro.fanxing.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small string settings (SharedPreferences file "fx_prefs"): saved account fields,
 * notification switches, the version of the last update prompt.
 */
public final class PrefsStore {

    public static final String FILE = "fx_prefs";

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public static String getValue(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        return prefs(context).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    public static void remove(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().remove(key).apply();
    }
}
