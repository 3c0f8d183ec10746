/*
 * Exchanges the login data held in a JSON string for a third-party token. requestThirdToken
 * extracts key, p, publickey, time and clientver, and builds a signed entity with
 * createThirdPartyEntity. It then posts the entity on sCacheExecutor. ThirdTokenResponseHandler
 * reads third_token and userid from the signed response. Every outcome, including a local parse
 * error, reaches ThirdTokenCallback through sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpRequests;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录的token请求接口
 *
 */
public class ThirdTokenRequest extends SignedProtocol {

    private Context appContext;

    public interface ThirdTokenCallback {
        /**
         * 请求成功
         */
        public void onSuccess(String thirdToken, long userId);

        /**
         * 请求失败
         */
        public void onError(String errorMsg, int errorCode, String errorTag);
    }

    public ThirdTokenRequest(Context context) {
        super(context);
        // Stores the context as given, not its application context, and uses it for the POST.
        appContext = context;
    }

    /**
     * 第三方登录获取token
     * @param userid
     * @param kugouJson
     * @param kpid
     * @param callback
     */
    public void requestThirdToken(long userid, String kugouJson, String kpid,
            ThirdTokenCallback callback) {
        try {
            // getString and getLong throw JSONException when a field is missing, so the absence of
            // any of the five fields, or of a valid kugouJson, ends in the catch branch and sends
            // no request.
            JSONObject jsonObject = new JSONObject(kugouJson);
            String key = jsonObject.getString("key");
            String p = jsonObject.getString("p");
            String publickey = jsonObject.getString("publickey");
            long clienttime = jsonObject.getLong("time");
            String clientver = jsonObject.getString("clientver");

            // kpid is sent as the appid field; publickey is not put in the map and goes to
            // createThirdPartyEntity separately.
            HttpEntity httpEntity = buildThirdTokenEntity(userid, key, p,
                    publickey, clientver, clienttime, kpid);
            String url = "https://token.user.example/v1/get_third_token";
            postAsync(url, httpEntity, new ThirdTokenResponseHandler(callback));

        } catch (JSONException e) {
            e.printStackTrace();
            // A local parse failure is reported like a server error, with code -1 and tag E5, and
            // posted to sUiHandler so it is delivered through the UI handler.
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError("示例音乐json解析错误", -1, "E5");
                    }
                }
            });
        }

    }

    private HttpEntity buildThirdTokenEntity(long userid, String key, String p,
            String publickey, String clientver, long clienttime, String appid) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();

        paramsMap.put("userid", userid);
        paramsMap.put("key", key);
        paramsMap.put("p", p);
        paramsMap.put("clienttime", clienttime);
        paramsMap.put("clientver", clientver);
        paramsMap.put("appid", appid);

        return createThirdPartyEntity(THIRD_PARTY_TYPE, paramsMap, publickey);
    }


    /**
     * Moves the blocking HTTP call onto sCacheExecutor; the handler then routes the result back to
     * sUiHandler.
     */
    private void postAsync(final String url, final HttpEntity entity,
            final ThirdTokenResponseHandler callback) {
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequests.postWithContentType(appContext, url, entity, "application/json", callback);
            }
        });
    }

    static class ThirdTokenResponseHandler extends SignedResponseHandler {

        private ThirdTokenCallback callback;

        public ThirdTokenResponseHandler(ThirdTokenCallback cb) {
            this.callback = cb;
        }

        /**
         * Both fields are required. A missing third_token or userid is turned into onError(null,
         * message), which reaches the callback as code -1 with tag getErrorTag().
         */
        @Override
        protected void onData(JSONObject data) {
            try {
                final String token = data.getString("third_token");
                final long kugouId = data.getLong("userid");
                if (callback != null) {
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(token, kugouId);
                        }
                    });
                }
            } catch (JSONException e) {
                if (callback != null) {
                    // Reuses onError, so parse failures in the reply get the same UI-thread
                    // delivery and defaults as server errors.
                    onError(null, e.getMessage());
                }
            }

        }

        @Override
        protected void onError(final Integer errorCode, final String error_msg) {
            // The null check runs inside the posted Runnable. A null code becomes -1 and a null
            // message becomes an empty string before the callback sees them.
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        int eCode = errorCode == null ? -1 : errorCode;
                        String msg = error_msg == null ? "" : error_msg;
                        callback.onError(msg, eCode, getErrorTag());
                    }
                }
            });
        }

    }
}
