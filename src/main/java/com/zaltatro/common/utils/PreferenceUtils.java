/*
 * Stores and reads String or Integer values in SharedPreferences, choosing the typed call from the
 * runtime type of the value or default.
 */
package com.zaltatro.common.utils;

import android.content.SharedPreferences;

public class PreferenceUtils {

    public static <T> void putValue(SharedPreferences spf, String key, T data) {
        if (spf != null) {
            // Values of any other type are not written.
            if (data instanceof String) {
                spf.edit().putString(key, (String) data).apply();
            } else if (data instanceof Integer) {
                spf.edit().putInt(key, (Integer) data).apply();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(SharedPreferences spf, String key, T def) {
        // A null SharedPreferences returns the default; a default that is neither String nor
        // Integer, including null, returns null.
        if (spf != null) {
            if (def instanceof String) {
                String value = spf.getString(key, (String) def);
                return (T) value;
            } else if (def instanceof Integer) {
                Integer value = spf.getInt(key, (Integer) def);
                return (T) value;
            }
            return null;
        }
        return def;
    }
}
