package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询手机号是否已注册（用户中心）。data: {"isreg": 1 registered / 0 not}. Results come on the main
 * thread; without a network onNetworkError is called at once.
 */
public class GetMobileCodeProtocol extends SignedProtocol {

    public interface Callback {
        void onChecked(boolean isRegistered);

        void onFail(String msg);

        void onNetworkError();
    }

    public GetMobileCodeProtocol(Context context) {
        super(context);
    }

    public void checkRegistered(String mobile, int businessId, final Callback callback) {
        if (!AppGlobal.isNetworkAvailable()) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("businessid", businessId);
        postJson(userServiceUrl("/v1/check_mobile_registered"), createEntity(params, null), new SignedResponseHandler() {
            @Override
            protected void onData(final JSONObject data) {
                if (callback != null) {
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onChecked(data.optInt("isreg") == 1);
                        }
                    });
                }
            }

            @Override
            protected void onError(final Integer errorCode, final String errorMsg) {
                if (callback != null) {
                    final boolean network = TAG_NETWORK.equals(getErrorTag());
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (network) {
                                callback.onNetworkError();
                            } else {
                                callback.onFail(errorMsg);
                            }
                        }
                    });
                }
            }
        });
    }
}
