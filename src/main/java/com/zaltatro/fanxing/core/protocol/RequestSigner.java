/*
 * Adds common client fields to a JSON request body and signs it. Both builders add their fields
 * first, sign the resulting JSON text, then copy every field plus "sign" into RequestParams.
 * buildSignedBody adds fewer fields and returns URL-encoded query text; buildRequestParams adds
 * the full set and returns the params object. sign sorts the fields through JsonUtils2, appends a
 * fixed suffix, hashes with MD5 and keeps 16 hex characters.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议请求参数签名
 */
public class RequestSigner {

    public static String buildSignedBody(JSONObject body) {
        // A non-null body passed in is modified in place by the puts below.
        if (body == null) {
            body = new JSONObject();
        }
        try {
            body.putOpt("version", getAppVersion());
            body.putOpt("platform", getPlatform());
            // pid is added only for a positive id.
            if (UserSession.getKugouId() > 0) {
                body.putOpt("pid", UserSession.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 签名
        String sign = sign(false, body.toString());
        // 生成参数
        RequestParams para = new RequestParams();
        // The signature is computed over the finished body before this loop, so the "sign" field
        // itself is not covered.
        Iterator<String> it = body.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optString turns non-string values into text. The one-argument URLEncoder.encode uses
            // the platform's default charset.
            para.put(key, URLEncoder.encode(body.optString(key)));
        }
        para.put("sign", sign);
        return para.toString();
    }

    public static RequestParams buildRequestParams(JSONObject body) {
        if (body == null) {
            body = new JSONObject();
        }
        try {
            body.putOpt("appid", 0); // 应用ID
            // putOpt skips null values, so a null token leaves the key out instead of adding JSON
            // null.
            body.putOpt("token", UserSession.getToken());
            body.putOpt("pid", UserSession.getKugouId());
            body.putOpt("version", getAppVersion());
            body.putOpt("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
            body.putOpt("platform", getPlatform());
            body.putOpt("device", getDeviceId());
            body.putOpt("muuid", getUuid());
            body.putOpt("times", getTimestamp());
            body.putOpt("channel", getChannel());
            body.putOpt("islogin", UserSession.isLoggedIn() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 签名
        String sign = sign(false, body.toString());
        // 生成参数
        RequestParams para = new RequestParams();
        Iterator<String> it = body.keys();
        while (it.hasNext()) {
            String key = it.next();
            para.put(key, body.opt(key));
        }
        para.put("sign", sign);
        return para;
    }

    /**
     * 取程序版本
     * 
     * @return app版本号
     */
    public static int getAppVersion() {
        return AppGlobal.getVersionCode();
    }

    /**
     * 获取平台号
     * 
     * @return 平台号
     */
    public static int getPlatform() {
        // A constant platform number sent in every request.
        return 13;
    }

    /**
     * 获取时间戳
     * 
     * @return 时间戳
     */
    public static long getTimestamp() {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // Locale affects only calendar fields; getTimeInMillis gives the same epoch milliseconds
        // in any locale.
        return cal.getTimeInMillis();
    }

    /**
     * 获取渠道ID
     */
    public static String getChannel() {
        return AppGlobal.getChannelId();
    }

    /**
     * 获取机器号
     */
    public static String getDeviceId() {
        return AppGlobal.getDeviceId();
    }

    /**
     * 获取UUID
     */
    public static String getUuid() {
        return AppGlobal.getDeviceUuid();
    }

    public static String sign(boolean checkEmpty, String json) {
        String result = "";
        try {
            // checkEmpty is passed through to buildQueryString; both builders here pass false.
            String sortBody = JsonUtils2.buildQueryString(checkEmpty, JsonUtils2.toSortedMap(json));
            String sign = Md5Utils.md5(sortBody + "SIGN_SALT_PLACEHOLDER");
            if (!TextUtils.isEmpty(sign)) {
                // The MD5 hex string has 32 characters. Characters 8 to 23 are kept, giving 16
                // lowercase characters. A failure anywhere returns "".
                result = sign.substring(8, 24).toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
