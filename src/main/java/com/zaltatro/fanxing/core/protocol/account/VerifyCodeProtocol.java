package com.zaltatro.fanxing.core.protocol.account;

import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;

/**
 * 图片验证码：fetches a picture captcha of a type (e.g. "SmsCheckCode") through
 * ImgVerifyCodeRequest. Results come on the main thread.
 */
public class VerifyCodeProtocol {

    /** onLoadFailed and onError are the same event under two names; both are called. */
    public interface VerifyCodeCallback {
        void onSuccess(ImgVerifyCode code);

        default void onLoadFailed() {
        }

        default void onError() {
        }

        void onNetworkError();
    }

    /** Code type of the SMS captcha. */
    public static final int CODE_TYPE_SMS = 1;

    private final ImgVerifyCodeRequest request = new ImgVerifyCodeRequest();

    public VerifyCodeProtocol() {
    }

    public void request(String type, final VerifyCodeCallback callback) {
        request.requestImgCode(type, CODE_TYPE_SMS, new ImgVerifyCodeRequest.ImgVerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code) {
                if (callback != null) {
                    callback.onLoadFailed();
                    callback.onError();
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
    }

    public void requestVerifyCode(String type, VerifyCodeCallback callback) {
        request(type, callback);
    }
}
