package com.zaltatro.shortvideo.media.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * JSON to object with Gson.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    /** The object read from json, or null when json is empty or malformed. */
    public static <T> T jsonToObj(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            SVLog.e("GsonUtil", "jsonToObj " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static String objToJson(Object obj) {
        return GSON.toJson(obj);
    }
}
