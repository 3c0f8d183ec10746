package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 绑定 / 更换手机号（用户中心）。Results come on the main thread. */
public class BindMobileProtocol extends SignedProtocol {

    public interface BindCallback {
        void onSuccess(JSONObject data);

        void onFailure(int errorCode, String errorMsg);
    }

    public BindMobileProtocol(Context context) {
        super(context);
    }

    public void request(int kugouId, String md5Pwd, String mobile, String code, final BindCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", kugouId);
        params.put("mobile", mobile);
        Map<String, Object> secret = new HashMap<String, Object>();
        if (md5Pwd != null) {
            secret.put("pwd", md5Pwd);
        }
        secret.put("code", code);
        postJson(userServiceUrl("/v2/bind_mobile"), createEntity(params, secret), handler(callback));
    }

    /** Moves the account from oldMobile to newMobile; both numbers are proved by SMS codes. */
    public void requestChangeMobile(long kugouId, String oldMobile, String newMobile, String oldCode, String newCode,
                                    final BindCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", kugouId);
        params.put("old_mobile", oldMobile);
        params.put("new_mobile", newMobile);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("old_code", oldCode);
        secret.put("new_code", newCode);
        postJson(userServiceUrl("/v1/change_mobile"), createEntity(params, secret), handler(callback));
    }

    private static SignedResponseHandler handler(final BindCallback callback) {
        return new SignedResponseHandler() {
            @Override
            protected void onData(final JSONObject data) {
                if (callback != null) {
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                }
            }

            @Override
            protected void onError(final Integer errorCode, final String errorMsg) {
                if (callback != null) {
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(errorCode == null ? -1 : errorCode, errorMsg);
                        }
                    });
                }
            }
        };
    }
}
