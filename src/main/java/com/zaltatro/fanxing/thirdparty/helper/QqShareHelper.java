/*
 * Wraps the Tencent SDK for sharing to QQ and Qzone and for QQ login on behalf of one activity.
 * Each action builds an IUiListener that forwards SDK results to the caller's callback and stores
 * it in listener. The hosting activity must pass its activity results to onActivityResult so the
 * SDK can deliver them to the latest stored listener. After a login succeeds, the user's nickname
 * and avatar URL are fetched and saved in preferences.
 */
package com.zaltatro.fanxing.thirdparty.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShareHelper {
    public static boolean sharing = false;
    private Tencent tencent;
    private Activity activity;
    /**
     * Holds only the listener of the latest request: starting another share or login replaces it,
     * so a late result from an earlier request is handed to the newer listener.
     */
    private IUiListener listener;

    public interface QqShareCallback {
        void onSuccess();
        void onError(String error);
        void onCancel();
    }

    public interface QzoneShareCallback {
        void onSuccess();
        void onError(String error);
        void onCancel();
    }

    public interface QqLoginCallback {
        void onSuccess(String accessToken, String openId);
        void onError(String error);
        void onCancel();
    }

    public QqShareHelper(Activity activity) {
        this.activity = activity;
        // The SDK instance is created with the application context, not the activity.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    public void shareToQQ(Bundle data, final QqShareCallback qqShareCallback) {
        // Caller entries are copied into a new bundle, so adding appName never alters the caller's
        // bundle; a null data gives a bundle holding only appName.
        final Bundle params = new Bundle();
        if (data != null) {
            params.putAll(data);
        }
        params.putString("appName", activity.getString(R.string.fx_app_name));

        listener = new IUiListener() {

            @Override
            public void onComplete(Object o) {
                if (qqShareCallback != null) {
                    qqShareCallback.onSuccess();
                }

            }

            @Override
            public void onError(UiError uiError) {
                if (qqShareCallback != null) {
                    // The SDK's error text is passed to the caller unchanged.
                    qqShareCallback.onError(uiError.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (qqShareCallback != null) {
                    qqShareCallback.onCancel();
                }
            }
        };
        tencent.shareToQQ(activity, params, listener);
    }

    public void shareToQzone(Bundle data, final QzoneShareCallback qzoneShareCallback) {
        // Same bundle handling as shareToQQ, but the request goes to Qzone.
        final Bundle params = new Bundle();
        if (data != null) {
            params.putAll(data);
        }
        params.putString("appName", activity.getString(R.string.fx_app_name));

        listener = new IUiListener() {

            @Override
            public void onComplete(Object o) {
                if (qzoneShareCallback != null) {
                    qzoneShareCallback.onSuccess();
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (qzoneShareCallback != null) {
                    qzoneShareCallback.onError(uiError.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (qzoneShareCallback != null) {
                    qzoneShareCallback.onCancel();
                }
            }
        };
        tencent.shareToQzone(activity, params, listener);
    }

    public void loginQq(final QqLoginCallback qqLoginCallback) {
        listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // A result that is not a JSONObject fires no callback at all.
                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;
                    try {
                        // getString throws when a field is missing, so all three fields must be
                        // present or the caller gets onError with the exception message.
                        String access_token = jsonObject.getString("access_token");
                        String openid = jsonObject.getString("openid");
                        String expires_in = jsonObject.getString("expires_in");
                        // Success is reported before the profile fetch starts, and failures in
                        // that fetch never reach the caller.
                        notifySuccess(access_token, openid);
                        fetchUserInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                notifyError(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                notifyCancel();
            }

            protected void notifySuccess(String accessToken, String openId) {
                if (qqLoginCallback != null) {
                    qqLoginCallback.onSuccess(accessToken, openId);
                }
            }

            protected void notifyError(String error) {
                if (qqLoginCallback != null) {
                    qqLoginCallback.onError(error);
                }
            }

            protected void notifyCancel() {
                if (qqLoginCallback != null) {
                    qqLoginCallback.onCancel();
                }
            }
        };
        tencent.login(activity, "all", listener);
    }

    private void fetchUserInfo() {
        // Uses the token the SDK holds after the login that just completed.
        UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object response) {
                try {
                    if (response instanceof JSONObject) {
                        JSONObject jo = (JSONObject) response;
                        String nickname = jo.getString("nickname");
                        String userImgUrl = jo.getString("figureurl_qq_2");
                        SpUtils.putString(activity, "KEY_QQ_NICKNAME", nickname);
                        SpUtils.putString(activity, "KEY_QQ_HEAD_IMG_URL", userImgUrl);
                    }
                } catch (JSONException e) {
                    // On a parse failure both stored values are set to empty, so no values from an
                    // earlier login remain.
                    e.printStackTrace();
                    SpUtils.putString(activity, "KEY_QQ_NICKNAME", "");
                    SpUtils.putString(activity, "KEY_QQ_HEAD_IMG_URL", "");
                }
            }

            @Override
            public void onError(UiError e) {

            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener responseListener = listener;
        if (responseListener != null) {
            // The SDK reads the result intent and calls back into the stored listener; if nothing
            // has been started yet, the result is ignored.
            Tencent.handleResultData(data, responseListener);
        }
    }

    public void release() {
        // Frees the SDK instance's resources; call this when the activity is finished with the
        // helper.
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

}
