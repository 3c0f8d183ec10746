package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * 查询账号是否设置了密码（用户中心）。onSuccess gets the reply's "data" as text: "0" the account has
 * a password, "1" it has none. Results come on the main thread.
 */
public class PasswordStatusProtocol extends SignedProtocol {

    public interface PasswordStatusCallback {
        void onSuccess(String data);

        void onFail(int code, String msg);
    }

    public PasswordStatusProtocol(Context context) {
        super(context);
    }

    public void queryPasswordStatus(long kugouId, String token, final PasswordStatusCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", kugouId);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("token", token);
        postJson(userServiceUrl("/v1/get_pwd_status"), createEntity(params, secret), new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.optInt("status") == 1) {
                        deliver(true, root.optString("data"), 0, null);
                    } else {
                        String msg = root.optString("error_msg", root.optString("msg", ""));
                        deliver(false, null, root.optInt("error_code", -1), msg);
                    }
                } catch (Exception e) {
                    deliver(false, null, 200001, "数据异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                deliver(false, null, statusCode > 0 ? statusCode : -1, "网络异常");
            }

            private void deliver(final boolean ok, final String data, final int code, final String msg) {
                if (callback == null) {
                    return;
                }
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(code, msg);
                        }
                    }
                });
            }
        });
    }
}
