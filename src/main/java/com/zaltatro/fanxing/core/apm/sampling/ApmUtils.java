/*
 * Static helpers for sampling decisions and URL encoding; the methods share no state and can be
 * called in any order.
 */
package com.zaltatro.fanxing.core.apm.sampling;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class ApmUtils {

    /**
     * sampleValue is a percentage. At 0 or below it never hits and at 100 or above it always hits.
     * Otherwise, with 25, a uniform float in [0,1) must fall below 0.25, so about one call in four
     * hits.
     */
    public static boolean hitSample(float sampleValue) {
        if (sampleValue <= 0) return false;
        if (sampleValue >= 100) return true;
        Random random = new Random();
        float p = random.nextFloat();
        return p < (sampleValue / 100);
    }

    public static boolean isEnabled() {
        return false;
    }

    public static String encodeUrl(String origin) {
        String url = null;
        if (TextUtils.isEmpty(origin)) {
            url = "";
        } else {
            try {
                // 空格编码为%20
                String encode = URLEncoder.encode(origin, "utf-8");
                // URLEncoder writes spaces as '+', so this replace turns them into %20. A literal
                // '+' in the input was already encoded as %2B and is not touched.
                url = encode.replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return url;
    }
}
