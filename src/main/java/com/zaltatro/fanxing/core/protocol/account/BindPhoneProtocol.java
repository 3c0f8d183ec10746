package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机绑定（用户中心）：查询绑定状态与登录手机号，绑定手机。Results come on the main thread:
 * onSuccess with the reply's data object, or onFail/onFailure with the error code and message.
 */
public class BindPhoneProtocol extends SignedProtocol {

    public interface BindPhoneCallback {
        void onSuccess(JSONObject data);

        default void onFail(int errorCode, String errorMsg) {
        }

        default void onFailure(int errorCode, String errorMsg) {
        }
    }

    public BindPhoneProtocol(Context context) {
        super(context);
    }

    /** data: {"bindmobile": 1 bound / 0 not}. */
    public void requestBindStatus(long kugouId, String token, BindPhoneCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", kugouId);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("token", token);
        postJson(userServiceUrl("/v1/get_bind_status"), createEntity(params, secret), new Handler(callback));
    }

    public void queryBindMobile(int kugouId, String token, BindPhoneCallback callback) {
        requestBindStatus(kugouId, token, callback);
    }

    /** data: {"login_mobile": "..."} (type 1: the number used to log in). */
    public void queryLoginMobile(int kugouId, int type, String token, BindPhoneCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", kugouId);
        params.put("type", type);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("token", token);
        postJson(userServiceUrl("/v1/get_login_mobile"), createEntity(params, secret), new Handler(callback));
    }

    /** Binds mobile to the account, proved by its password hash and the SMS code. */
    public void bind(int kugouId, String md5Pwd, String mobile, String code, BindPhoneCallback callback) {
        bindWithToken(kugouId, md5Pwd, mobile, code, null, callback);
    }

    public void bindWithToken(int kugouId, String md5Pwd, String mobile, String code, String token, BindPhoneCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", kugouId);
        params.put("mobile", mobile);
        Map<String, Object> secret = new HashMap<String, Object>();
        if (md5Pwd != null) {
            secret.put("pwd", md5Pwd);
        }
        secret.put("code", code);
        if (token != null) {
            secret.put("token", token);
        }
        postJson(userServiceUrl("/v2/bind_mobile"), createEntity(params, secret), new Handler(callback));
    }

    static class Handler extends SignedResponseHandler {
        private final BindPhoneCallback callback;

        Handler(BindPhoneCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(final JSONObject data) {
            if (callback == null) {
                return;
            }
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }

        @Override
        protected void onError(final Integer errorCode, final String errorMsg) {
            if (callback == null) {
                return;
            }
            final int code = errorCode == null ? -1 : errorCode;
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(code, errorMsg);
                    callback.onFailure(code, errorMsg);
                }
            });
        }
    }
}
