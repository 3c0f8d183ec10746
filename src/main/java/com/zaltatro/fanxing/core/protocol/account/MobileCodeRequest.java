/*
 * Sends and checks SMS verification codes for a phone number. sendCode and sendCodeForAccount
 * validate the number and network on the caller's thread. Then, on sCacheExecutor, they pick an
 * endpoint from AckRetryManager, sign the URL against the JSON body and POST it. checkCode
 * validates more strictly, builds its entity through createEntity on the caller's thread and posts
 * it from the pool. Replies reach SendCodeResponseHandler or CheckCodeResponseHandler, which post
 * SendCodeCallback or CheckCodeCallback calls to sUiHandler. Early validation failures call the
 * callback synchronously instead.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.retry.AckRetryManager;
import com.zaltatro.fanxing.core.ack.retry.AckRetryMode;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONObject;

/**
 * 手机验证码请求接口
 *
 */
public class MobileCodeRequest extends SignedProtocol {

    /**
     * Holds the application context taken from the constructor argument; it is passed to every
     * HttpRequests.postWithContentType call in this class.
     */
    private Context appContext;

    /**
     * Results of sendCode and sendCodeForAccount. onFailure carries the server code (0 for a local
     * validation failure) and a message that is never empty.
     */
    public interface SendCodeCallback {
        /**
         * 请求成功
         * @param count
         * @param businessid
         */
        public void onSuccess(int count, int businessid);
        /**
         * 请求失败
         * @param errorCode
         * @param errorMsg
         */
        public void onFailure(int errorCode, String errorMsg);
        /**
         * 未通过登录校验
         */
        public void onNotLoggedIn();
    }

    /**
     * Results of checkCode. onFailure carries only a message: either a local validation text or
     * the server's error_msg.
     */
    public interface CheckCodeCallback {
        /**
         * 请求成功
         */
        public void onSuccess();
        /**
         * 请求失败
         * @param text
         */
        public void onFailure(String text);
        /**
         * 未通过登录校验
         */
        public void onNotLoggedIn();
    }

    public MobileCodeRequest(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    /**
     * 发送手机验证码
     * @param mobile 手机号
     * @param businessId 业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号;5登录
     * @param verifyCode 图片验证码
     * @param verifyKey 图片验证码ID
     * @param callback 回调接口
     */
    public void sendCode(final String mobile, final int businessId,
            final String verifyCode, final String verifyKey,
            final SendCodeCallback callback) {
        // Delegates with an empty account, so the request still carries a username field.
        sendCodeForAccount(mobile, businessId, verifyCode, verifyKey, "", callback);
    }

    /**
     * 发送手机验证码
     * @param mobile 手机号
     * @param businessId 业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号;5登录
     * @param verifyCode 图片验证码
     * @param verifyKey 图片验证码ID
     * @param account 用户账号,可空
     * @param callback 回调接口
     */
    public void sendCodeForAccount(final String mobile, final int businessId,
            final String verifyCode, final String verifyKey,
            final String account,
            final SendCodeCallback callback) {
        // 验证合法性
        if (TextUtils.isEmpty(mobile)) {
            // An empty or null mobile fails immediately on the caller's thread with code 0, before
            // any network check.
            if (callback != null) {
                callback.onFailure(0, "手机号为空");
            }
            return;
        }

        // 在UI界面执行登录效验
        if(!ensureLoggedIn(callback, true)) {
            return;
        }

        // 执行缓存的请求
        final String aesKey = "";

        // The handler is created here, so the background Runnable only builds and sends the
        // request.
        final SendCodeResponseHandler resp = new SendCodeResponseHandler(aesKey, callback);
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://login.user.example/v7/send_mobile_code";
                // If AckRetryManager has retry modes for this URL, the first mode's endpoint
                // replaces the default URL before signing.
                List<AckRetryMode> ackRetryModeList = AckRetryManager.getInstance().getRetryModes(url);
                if (ackRetryModeList != null && !ackRetryModeList.isEmpty()) {
                    url = ackRetryModeList.get(0).getEndpoint().url;
                }

                if (Logger2.isEnabled()) {
                    Logger2.log("send_mobile_code: url: " + url);
                }

                // The same map is serialized once to sign the URL and once for the body, so it
                // must not change between the two calls.
                Map<String, Object> paramsMap = buildSendParams(mobile, businessId, verifyCode, verifyKey, account);
                String json = toJsonString(paramsMap);
                url = buildSignedUrl(url, json);

                HttpEntity entity = null;
                try {
                    entity = new StringEntity(toJsonString(paramsMap), "UTF-8");
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
                HttpRequests.postWithContentType(appContext, url, entity, "application/json", resp);
            }
        });
    }

    /**
     * Builds the JSON fields of the send request. plat is always 1; the image code and its key are
     * added when given.
     */
    private Map<String, Object> buildSendParams(String mobile, int businessId,
            String verifyCode, String verifyKey,
            String account) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // If any put throws, the catch below swallows the exception and the map is returned with
        // the keys added so far.
        try {
            paramsMap.put("plat", 1);
            paramsMap.put("mobile", mobile);
            paramsMap.put("businessid", businessId);
            // As in LoginApi: verifykey goes only with a non-empty verifycode, and the account as
            // username (empty from sendCode).
            if (!TextUtils.isEmpty(verifyCode)) {
                paramsMap.put("verifycode", verifyCode);
                paramsMap.put("verifykey", verifyKey);
            }
            paramsMap.put("username", escapeUnicode(account));
        } catch (Exception e){

        }

        return paramsMap;
    }

    /**
     * 检查手机验证码
     * @param mobile 手机号
     * @param businessId 业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号;5登录
     * @param mobileCode 手机验证码
     * @param callback 回调接口
     */
    public void checkCode(final String mobile, final int businessId,
            final String mobileCode,
            final CheckCodeCallback callback) {
        // 验证合法性
        if (TextUtils.isEmpty(mobile)) {
            // Empty mobile fails synchronously with a fixed message, before the business-id and
            // network checks.
            if (callback != null) {
                callback.onFailure("手机号为空");
            }
            return;
        } else if (businessId < 1 || businessId > 5) {
            if (callback != null) {
                callback.onFailure("业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号5登录");
            }
            return;
        }

        // 在UI界面执行登录效验
        if(!ensureLoggedIn(callback, true)) {
            return;
        }

        final String url = "https://verifycode.service.example/v1/check_mobile_code";
        // Unlike sendCode, the entity is built on the caller's thread; only the POST runs on the
        // executor.
        final HttpEntity entity = buildCheckEntity(mobile, businessId, mobileCode);
        final CheckCodeResponseHandler resp = new CheckCodeResponseHandler(callback);
        // 执行异步请求
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequests.postWithContentType(appContext, url, entity, "application/json", resp);
            }
        });
    }

    /**
     * Every result is posted to sUiHandler, as SendCodeResponseHandler does: the HTTP layer calls
     * onData and onError on the protocol pool's thread, and the callers hide their loading popup.
     */
    static class CheckCodeResponseHandler extends SignedResponseHandler {

        /**
         * May be null; both handlers then skip posting entirely.
         */
        private CheckCodeCallback callback;

        @Override
        protected void onData(JSONObject data) {
            // The returned data is ignored; success carries no payload to CheckCodeCallback.
            if(callback != null) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }

        @Override
        protected void onError(Integer errorCode, final String error_msg) {
            // errorCode is dropped, so callers see only error_msg.
            if(callback != null) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error_msg);
                    }
                });
            }
        }

        public CheckCodeResponseHandler(CheckCodeCallback cb) {
            this.callback = cb;
        }
    }

    /**
     * Puts mobile and businessid in one map and the code in a second map; createEntity receives
     * both. For example, checkCode(m, 5, c) yields {mobile:m, businessid:5} and {code:c}.
     */
    private HttpEntity buildCheckEntity(String mobile, int businessid, String code) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        {
            paramsMap.put("mobile", mobile);
            paramsMap.put("businessid", businessid);
        }

        Map<String, Object> pMap = new HashMap<String, Object>();
        {
            pMap.put("code", code);
        }
        return createEntity(paramsMap, pMap);
    }

    /** 确认是否通过登录校验, 未通过时通知回调 <br>
     * sync为true时直接执行回调, 否则投递到UI线程执行
     * */
    private static boolean ensureLoggedIn(final Object callback, boolean sync) {
        if (!AppGlobal.isNetworkAvailable()) {
            if(callback != null) {
                Runnable cb = new Runnable() {
                    @Override
                    public void run() {
                        if (callback instanceof SendCodeCallback) {
                            ((SendCodeCallback) callback).onNotLoggedIn();
                        } else if (callback instanceof CheckCodeCallback) {
                            ((CheckCodeCallback) callback).onNotLoggedIn();
                        }
                    }
                };
                if (sync) {
                    cb.run();
                } else {
                    postToUi(cb);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Shared by the static helpers and CheckCodeResponseHandler to reach sUiHandler.
     */
    private static void postToUi(Runnable r) {
        sUiHandler.post(r);
    }

    /**
     * Maps signed-response results to SendCodeCallback calls on sUiHandler. aesKey is stored by
     * the constructor and not read in the shown methods.
     */
    static class SendCodeResponseHandler extends SignedResponseHandler {
        private String aesKey;
        private SendCodeCallback callback;

        @Override
        protected void onData(JSONObject data) {
            String msg = data.optString("msg");
            // optInt yields 0 for a missing or non-numeric count or businessid, so success can
            // report zeros.
            final int count = data.optInt("count");
            final int businessid = data.optInt("businessid");
            if(callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(count, businessid);
                    }
                });
            }
        }

        /**
         * Picks the message shown to the user. Code -1 or 20010 replaces the server text with a
         * fixed one, and an empty result falls back to 请求验证码失败. A null code is reported as 0. For
         * example, (20010, "x") gives onFailure(20010, 请填写有效的手机号码).
         */
        @Override
        protected void onError(final Integer errorCode, final String errorMsg) {
            if(callback != null) {
                String defMsg = errorMsg;
                if (errorCode != null && errorCode == -1) {
                    defMsg = "网络异常";
                }
                if (errorCode != null && errorCode == 20010) {
                    defMsg = "请填写有效的手机号码";
                }
                final String finalErrorMsg = TextUtils.isEmpty(defMsg) ? "请求验证码失败" : defMsg;
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorCode == null ? 0 : errorCode, finalErrorMsg);
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(final Integer errorCode, String errorMsg, final String data) {
            // Same mapping as onError, except that a non-empty data string wins over every other
            // message. For example, (-1, "", "abc") reports onFailure(-1, "abc") rather than 网络异常.
            if(callback != null) {
                String defMsg = errorMsg;
                if (errorCode != null && errorCode == -1) {
                    defMsg = "网络异常";
                }
                if (errorCode != null && errorCode == 20010) {
                    defMsg = "请填写有效的手机号码";
                }
                if (!TextUtils.isEmpty(data)) {
                    defMsg = data;
                }
                final String finalErrorMsg = TextUtils.isEmpty(defMsg) ? "请求验证码失败" : defMsg;
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorCode == null ? 0 : errorCode, finalErrorMsg);
                    }
                });
            }

        }

        /**
         * The callback may be null; onData, onError and onErrorWithData then post nothing.
         */
        SendCodeResponseHandler(String aesKey, SendCodeCallback cb) {
            this.aesKey = aesKey;
            this.callback = cb;
        }
    }
}
