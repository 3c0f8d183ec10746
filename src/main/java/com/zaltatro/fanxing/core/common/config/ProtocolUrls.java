/*
 * Supplies the user agreement and privacy page URLs from remote config, falling back to built-in
 * defaults.
 */
package com.zaltatro.fanxing.core.common.config;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;

/**
 * 协议地址相关
 */
public class ProtocolUrls {

    public static String getUserProtocolUrl() {
        String url = DKConfigHelper.getString("user_protocol_url", "http://m.musicapp.example/html/service.html");
        // A null or empty config value also falls back to the default, so callers never get an
        // empty URL.
        if (TextUtils.isEmpty(url)) {
            url = "http://m.musicapp.example/html/service.html";
        }
        return url;
    }

    public static String getUserPrivacyUrl() {
        String url = DKConfigHelper.getString("user_privacy_url", "http://m.musicapp.example/html/privacy.html");
        if (TextUtils.isEmpty(url)) {
            url = "http://m.musicapp.example/html/privacy.html";
        }
        return url;
    }
}
