package com.zaltatro.fanxing.core.protocol.account;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a user-center reply: {"status":1,"data":{...}} is success and goes to onData; any other
 * status is an error with "error_code" and "error_msg" (or "msg"). An error whose reply also has
 * non-empty "data" goes to onErrorWithData when the subclass overrides it, else to onError.
 * getErrorTag() tells where the last error came from: "E1" network, "E2" bad reply, "E3" HTTP
 * status, "E5" business error.
 */
public abstract class SignedResponseHandler extends TextHttpResponseHandler {

    public static final String TAG_NETWORK = "E1";
    public static final String TAG_PARSE = "E2";
    public static final String TAG_HTTP = "E3";
    public static final String TAG_BUSINESS = "E5";

    private volatile String errorTag = "";

    public SignedResponseHandler() {
        super("UTF-8");
    }

    protected abstract void onData(JSONObject data);

    protected abstract void onError(Integer errorCode, String errorMsg);

    /** Hook for errors that carry data. Overriding it takes those errors away from onError. */
    protected void onErrorWithData(Integer errorCode, String errorMsg, String data) {
    }

    public String getErrorTag() {
        return errorTag;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (statusCode != 200) {
            errorTag = TAG_HTTP;
            onError(statusCode, "连接服务器失败,请稍候再试");
            return;
        }
        JSONObject root;
        try {
            root = new JSONObject(responseString == null ? "" : responseString);
        } catch (JSONException e) {
            errorTag = TAG_PARSE;
            onError(200001, "数据异常");
            return;
        }
        int status = root.optInt("status", 0);
        if (status == 1) {
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            errorTag = "";
            onData(data);
            return;
        }
        errorTag = TAG_BUSINESS;
        int code = root.optInt("error_code", root.optInt("errcode", 0));
        String msg = root.optString("error_msg", null);
        if (TextUtils.isEmpty(msg)) {
            msg = root.optString("msg", null);
        }
        String data = root.has("data") && !root.isNull("data") ? root.optString("data") : null;
        if (!TextUtils.isEmpty(data) && overridesErrorWithData()) {
            onErrorWithData(code, msg, data);
        } else {
            onError(code, msg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (statusCode >= 300) {
            errorTag = TAG_HTTP;
            onError(statusCode, "连接服务器失败,请稍候再试");
            return;
        }
        errorTag = TAG_NETWORK;
        if (throwable instanceof SocketTimeoutException) {
            onError(100001, "请求超时");
        } else if (throwable instanceof UnknownHostException) {
            onError(100002, "连接服务器失败,请稍候再试");
        } else {
            onError(-1, "网络异常");
        }
    }

    private boolean overridesErrorWithData() {
        Class<?> c = getClass();
        while (c != null && c != SignedResponseHandler.class) {
            try {
                Method m = c.getDeclaredMethod("onErrorWithData", Integer.class, String.class, String.class);
                if (m != null) {
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
            }
            c = c.getSuperclass();
        }
        return false;
    }
}
