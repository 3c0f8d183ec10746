package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Key/value settings of the app in one preferences file. Values are typed by what is stored:
 * String, Integer, Boolean, Float, Long or a string set; anything else is stored as its text.
 */
public class SpUtils {

    public static final String FILE_NAME = "sv_share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        put(context, key, value, false);
    }

    /**
     * Stores the value; with {@code commit} the write reaches the disk before returning.
     */
    public static void put(Context context, String key, Object value, boolean commit) {
        if (context == null || key == null) {
            return;
        }
        put(prefs(context), key, value, commit);
    }

    /**
     * The same for another preferences file (the player keeps its own, svplayer.utils.SPUtils).
     */
    @SuppressWarnings("unchecked")
    public static void put(SharedPreferences sp, String key, Object value, boolean commit) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            editor.putFloat(key, ((Double) value).floatValue());
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * The stored value, read with the type of the default; with a null default, whatever is
     * stored. Returns the default when nothing (or another type) is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return get(prefs(context), key, defaultValue);
    }

    public static Object get(SharedPreferences sp, String key, Object defaultValue) {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Double) {
                return (double) sp.getFloat(key, ((Double) defaultValue).floatValue());
            }
        } catch (ClassCastException e) {
            return defaultValue;
        }
        Object value = sp.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        Object value = get(context, key, defaultValue);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static void remove(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return context != null && key != null && prefs(context).contains(key);
    }

    public static void clear(Context context) {
        if (context != null) {
            prefs(context).edit().clear().apply();
        }
    }
}
