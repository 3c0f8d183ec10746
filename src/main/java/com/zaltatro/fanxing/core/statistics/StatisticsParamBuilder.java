package com.zaltatro.fanxing.core.statistics;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Builds the extra parameter (p3) of a statistics event: a JSON object of key/value pairs, sent
 * Base64-encoded (see {@link #encode(String)}).
 */
public class StatisticsParamBuilder {

    private final JSONObject json = new JSONObject();

    public StatisticsParamBuilder() {
    }

    public static StatisticsParamBuilder create() {
        return new StatisticsParamBuilder();
    }

    public static StatisticsParamBuilder obtain() {
        return new StatisticsParamBuilder();
    }

    public static StatisticsParamBuilder getInstance() {
        return new StatisticsParamBuilder();
    }

    public static StatisticsParamBuilder builder() {
        return new StatisticsParamBuilder();
    }

    /** Adds a pair; a null value is sent as "". */
    public StatisticsParamBuilder put(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            try {
                json.put(key, value == null ? "" : value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public StatisticsParamBuilder add(String key, Object value) {
        return put(key, value);
    }

    /** The pairs as plain JSON. */
    public String toJson() {
        return json.toString();
    }

    /** The encoded parameter. */
    public String build() {
        return encode(json.toString());
    }

    @Override
    public String toString() {
        return build();
    }

    /** Base64 (no wrap) of the UTF-8 text; "" for null or "". */
    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Reverse of {@link #encode(String)}; text that is not Base64 is returned as it is. */
    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
        } catch (IllegalArgumentException e) {
            return encoded;
        } catch (UnsupportedEncodingException e) {
            return encoded;
        }
    }
}
