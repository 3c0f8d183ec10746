package com.zaltatro.fanxing.core.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Gson 与 org.json 的常用转换。Parsing failures give null rather than an exception.
 */
public final class JsonUtils2 {

    private static final Gson GSON = new Gson();
    private static volatile Gson uriGson;

    private JsonUtils2() {
    }

    public static String toJson(Object object) {
        if (object == null) {
            return "";
        }
        return GSON.toJson(object);
    }

    public static String toJson(Object object, Gson gson) {
        if (object == null) {
            return "";
        }
        return (gson == null ? GSON : gson).toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, cls, GSON);
    }

    public static <T> T fromJson(String json, Class<T> cls, Gson gson) {
        if (TextUtils.isEmpty(json) || cls == null) {
            return null;
        }
        try {
            return (gson == null ? GSON : gson).fromJson(json, cls);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJson(json, type, GSON);
    }

    public static <T> T fromJson(String json, Type type, Gson gson) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return (gson == null ? GSON : gson).fromJson(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parse(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    /** Writes a Uri as its string and reads it back with Uri.parse. */
    public static TypeAdapter<Uri> uriAdapter() {
        return new TypeAdapter<Uri>() {
            @Override
            public void write(JsonWriter out, Uri value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(value.toString());
                }
            }

            @Override
            public Uri read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                String s = in.nextString();
                return TextUtils.isEmpty(s) ? null : Uri.parse(s);
            }
        };
    }

    /** Gson that can write and read sessions and drafts (which hold Uris). */
    public static Gson gsonBuilder() {
        if (uriGson == null) {
            synchronized (JsonUtils2.class) {
                if (uriGson == null) {
                    uriGson = new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, uriAdapter()).create();
                }
            }
        }
        return uriGson;
    }

    public static Gson serializeConfig() {
        return gsonBuilder();
    }

    public static Gson deserializeConfig() {
        return gsonBuilder();
    }

    /** The map as a JSON object (values as org.json wraps them). */
    public static JSONObject mapToJson(Map<String, ?> map) {
        if (map == null) {
            return new JSONObject();
        }
        return new JSONObject(map);
    }

    /** Top-level fields of a JSON object, sorted by key; empty for bad JSON. */
    public static SortedMap<String, Object> toSortedMap(String json) {
        SortedMap<String, Object> result = new TreeMap<String, Object>();
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.opt(key);
                result.put(key, value == JSONObject.NULL ? null : value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "k1=v1&k2=v2" in the map's order. With skipEmpty, null and "" values are left out; otherwise
     * null is written as "".
     */
    public static String buildQueryString(boolean skipEmpty, Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object value = e.getValue();
            String text = value == null ? "" : String.valueOf(value);
            if (skipEmpty && TextUtils.isEmpty(text)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(text);
        }
        return sb.toString();
    }
}
