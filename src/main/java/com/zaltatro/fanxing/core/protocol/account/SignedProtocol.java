package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用户中心（登录、注册、验证码、密码）协议的基类：公共参数、签名与加密参数。
 * <p>
 * Bodies are JSON. Every body carries the client params appid, clientver, mid and clienttime; the
 * secret fields (password, code, token) travel in "p" as the Base64 of their JSON. A signed URL
 * carries the same client params in its query plus "signature", the MD5 of the sorted query
 * values followed by the body.
 */
public abstract class SignedProtocol extends AbstractProtocol {

    /** 应用编号 */
    public static final int APP_ID = 2881;
    /** 第三方 token 请求的类型 */
    public static final int THIRD_PARTY_TYPE = 1;

    protected final Context context;

    public SignedProtocol(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Text shown for an error code that the client itself knows; null for any other code, so the
     * caller falls back to the server message.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -1:
            case 100000:
            case 100002:
            case 100003:
                return "网络异常，请检查网络后重试";
            case 100001:
                return "请求超时，请稍候再试";
            case 20010:
                return "请填写有效的手机号码";
            default:
                return null;
        }
    }

    /** Client time in milliseconds. */
    protected long getClientTime() {
        return System.currentTimeMillis();
    }

    protected static String getClientVersion() {
        return String.valueOf(AppGlobal.getVersionCode());
    }

    protected static String getMid() {
        String mid = AppGlobal.getDeviceId();
        return mid == null ? "" : mid;
    }

    /** Base64 (no wrap) of the UTF-8 text; "" for null. */
    protected String encryptText(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Adds appid, clientver, mid, clienttime and the device tokens t1/t2 to params. */
    protected Map<String, Object> addClientParams(Map<String, Object> params, String t1, String t2, String clientTimeMs) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("appid", APP_ID);
        params.put("clientver", getClientVersion());
        params.put("mid", getMid());
        params.put("clienttime", clientTimeMs == null ? String.valueOf(getClientTime()) : clientTimeMs);
        if (t1 != null) {
            params.put("t1", t1);
        }
        if (t2 != null) {
            params.put("t2", t2);
        }
        return params;
    }

    /** Adds the client time to the map of secret fields. */
    protected Map<String, Object> addClientTime(Map<String, Object> hash, String clientTimeMs) {
        if (hash == null) {
            hash = new HashMap<String, Object>();
        }
        hash.put("clienttime_ms", clientTimeMs == null ? String.valueOf(getClientTime()) : clientTimeMs);
        return hash;
    }

    /** Non-ASCII characters as \\uXXXX escapes, so names survive any transport encoding. */
    protected static String escapeUnicode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    protected static String toJsonString(Map<String, Object> params) {
        if (params == null) {
            return "{}";
        }
        return new JSONObject(params).toString();
    }

    /**
     * Appends appid, clientver, mid, clienttime and the signature of those values and the body to
     * the URL.
     */
    protected String buildSignedUrl(String url, String body) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("appid", String.valueOf(APP_ID));
        query.put("clientver", getClientVersion());
        query.put("mid", getMid());
        query.put("clienttime", String.valueOf(getClientTime() / 1000));
        List<String> keys = new ArrayList<String>(query.keySet());
        Collections.sort(keys);
        StringBuilder signSource = new StringBuilder();
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = query.get(key);
            signSource.append(key).append('=').append(value);
            if (i > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(android.net.Uri.encode(value));
        }
        signSource.append(body == null ? "" : body);
        sb.append("&signature=").append(md5(signSource.toString()));
        return sb.toString();
    }

    /** JSON entity of params + client params, with the secret fields of pMap encrypted in "p". */
    protected HttpEntity createSignedEntity(long clienttime, Map<String, Object> params, Map<String, Object> pMap) {
        Map<String, Object> body = new HashMap<String, Object>();
        if (params != null) {
            body.putAll(params);
        }
        body.put("appid", APP_ID);
        body.put("clientver", getClientVersion());
        body.put("mid", getMid());
        body.put("clienttime", clienttime);
        if (pMap != null && !pMap.isEmpty()) {
            Map<String, Object> secret = new HashMap<String, Object>(pMap);
            secret.put("clienttime", clienttime);
            body.put("p", encryptText(toJsonString(secret)));
        }
        return jsonEntity(toJsonString(body));
    }

    protected HttpEntity createEntity(Map<String, Object> params, Map<String, Object> pMap) {
        return createSignedEntity(getClientTime(), params, pMap);
    }

    /** Entity for a third-party token request: the params as given, with their type and public key. */
    protected HttpEntity createThirdPartyEntity(int type, Map<String, Object> params, String publicKey) {
        Map<String, Object> body = new HashMap<String, Object>();
        if (params != null) {
            body.putAll(params);
        }
        body.put("type", type);
        if (!TextUtils.isEmpty(publicKey)) {
            body.put("publickey", publicKey);
        }
        body.put("mid", getMid());
        return jsonEntity(toJsonString(body));
    }

    protected static HttpEntity jsonEntity(String json) {
        try {
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType("application/json");
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts the JSON entity to url on the protocol threads; the handler gets the reply. */
    protected void postJson(final String url, final HttpEntity entity, final com.loopj.android.http.AsyncHttpResponseHandler handler) {
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.fanxing.core.common.http.HttpRequests.postWithContentType(context, url, entity, "application/json", handler);
            }
        });
    }

    /** User-center address of a path, e.g. "/v1/get_bind_status". */
    public static String userServiceUrl(String path) {
        return "https://userservice.user.example" + path;
    }

    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
