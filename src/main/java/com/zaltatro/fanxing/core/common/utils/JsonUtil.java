package com.zaltatro.fanxing.core.common.utils;

import java.lang.reflect.Type;

/** Gson conversions that can write sessions holding Uris (see JsonUtils2). */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return JsonUtils2.toJson(object, JsonUtils2.gsonBuilder());
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return JsonUtils2.fromJson(json, cls, JsonUtils2.gsonBuilder());
    }

    public static <T> T fromJson(String json, Type type) {
        return JsonUtils2.fromJson(json, type, JsonUtils2.gsonBuilder());
    }
}
