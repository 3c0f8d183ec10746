package com.zaltatro.fanxing.core.common.utils;

import java.lang.reflect.Type;

/** Gson conversions (see JsonUtils2). */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return JsonUtils2.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return JsonUtils2.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return JsonUtils2.fromJson(json, type);
    }
}
