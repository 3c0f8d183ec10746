/*
 * Connects the Weibo SDK for login and sharing on behalf of one activity. The constructor installs
 * the SDK with the app key, redirect URL and permission scopes. login runs SSO through the
 * installed Weibo client, whose result must be fed back through onActivityResult. On success it
 * can save the token and fetch the user's name and avatar into preferences. share registers an
 * ActivityListener on a BaseActivity so the result intent arriving in onNewIntent reaches
 * WbShareHandler; each outcome shows a toast, posts a ShareEvent and then removes the listener.
 */
package com.zaltatro.fanxing.thirdparty.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.modul.account.sina.token.SinaTokenStore;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.ActivityListener;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博登录与分享接入
 */
public class SinaHelper {
    private Activity activity;

    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private Handler mainHandler;

    public SinaHelper(Activity activity) {
        this.activity = activity;
        if (authInfo == null) {
            // The last argument is the comma-separated list of permission scopes requested at
            // login.
            authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://app.example",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                            "follow_app_official_microblog");
        }
        // The SDK is installed here, before any login or share call can use it.
        WbSdk.install(this.activity, authInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ssoHandler is set only by login, so activity results that arrive before any login are
        // ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void login(SinaLoginCallback sinaLoginCallback) {
        // The default call both saves the token and fetches the user's profile.
        login(sinaLoginCallback, true, true);
    }

    public void login(SinaLoginCallback sinaLoginCallback, final boolean saveAccessToken, final boolean requestUserInfo) {
        final SinaLoginCallback callback = sinaLoginCallback;
        WbAuthListener weiboAuthListener = new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                if (saveAccessToken) {
                    // The token is saved through SinaTokenStore before the caller's callback runs.
                    SinaTokenStore.save(activity, token);
                }
                if (callback != null) {
                    callback.onSuccess(token, token.getUid());
                }
                if (requestUserInfo) {
                    // The profile request runs independently; its result only updates preferences
                    // and never reaches the callback.
                    fetchUserInfo(token.getToken(), token.getUid());
                }
            }

            @Override
            public void cancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                if (callback != null) {
                    callback.onError(errorMessage.getErrorMessage());
                }
            }
        };

        // A new SsoHandler is made on each login, so onActivityResult always routes to the most
        // recent attempt.
        ssoHandler = new SsoHandler(this.activity);
        try{
            // When the client is missing, the callback is not called; instead an AuthResult event
            // carrying the not-installed message is posted, so callers must also listen on the
            // EventBus.
            if (WbSdk.isWbInstall(this.activity)) {
                ssoHandler.authorizeClientSso(weiboAuthListener);
            } else {
                // 未安装微博客户端，发送授权失败事件
                EventBus.getDefault().post(new AuthResult(-1,
                        3, this.activity.getString(R.string.fx_thirdlogin_sina_error_not_installed)));
            }
        }catch (Exception e){
            // Exceptions are printed and swallowed, and no callback or event follows.
            e.printStackTrace();
        }

    }

    public interface SinaLoginCallback {
        void onSuccess(Oauth2AccessToken token, String uid);

        void onCancel();

        void onError(String errorMsg);
    }

    private void fetchUserInfo(String accessToken, String uid) {
        String url = "https://api.weibo.com/2/users/show.json";
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("uid", uid);

        // Requests the user's profile with the token and uid as query parameters.
        HttpRequests.getWithParams(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only logged, and the stored nickname and avatar stay as they were.
                Logger.debug("SinaHelper", String.format("SinaAuth onFailure, statusCode=%s,responseString=%s", statusCode, responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    String nickname = jo.getString("screen_name");
                    String userImgUrl = jo.getString("profile_image_url");
                    SpUtils.putString(activity, "KEY_SINA_NICKNAME", nickname);
                    SpUtils.putString(activity, "KEY_SINA_HEAD_IMG_URL", userImgUrl);
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks a field empties both stored values.
                    SpUtils.putString(activity, "KEY_SINA_NICKNAME", "");
                    SpUtils.putString(activity, "KEY_SINA_HEAD_IMG_URL", "");
                    e.printStackTrace();
                }
            }
        });
    }

    private BaseActivity getBaseActivity() {
        // Returns null when the activity is not a BaseActivity; share then registers no result
        // listener.
        return (activity != null && activity instanceof BaseActivity) ? (BaseActivity) activity : null;
    }

    private Handler getMainHandler(BaseActivity activity) {
        if (activity == null) {
            return null;
        }
        // Created once and reused by every later dispatch.
        if (mainHandler == null) {
            mainHandler = new Handler(activity.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Removes the listener through a message posted to the main thread, not within the current
     * call.
     */
    private void dispatchCallback(final ActivityListener listener) {
        if (getBaseActivity() != null) {
            Handler handler = getMainHandler(getBaseActivity());
            if (handler != null && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getBaseActivity().removeActivityListener(listener);
                    }
                });
            }
        }
    }

    /**
     * Listener of the current share, kept so the next share can unregister it first.
     */
    ActivityListener shareListener;
    private WbShareHandler shareHandler;

    public void share(WeiboMultiMessage weiboMessage) {
        // When Weibo is not installed, a toast is shown and ShareEvent(3, null) is posted; no
        // share is attempted.
        if (!WbSdk.isWbInstall(activity)) {
            ToastUtils2.showTextToast(activity, activity.getString(R.string.fx_share_thirdshare_sina_error_not_installed));
            EventBus.getDefault().post(new ShareEvent(3, null));
        } else {
            if (shareHandler == null) {
                // Created and registered only on the first share; later shares reuse it.
                shareHandler = new WbShareHandler(activity);
                shareHandler.registerApp();
            }

            if (getBaseActivity() != null) {
                if (shareListener != null) {
                    // Removing the previous listener keeps repeated shares from stacking listeners
                    // on the activity.
                    getBaseActivity().removeActivityListener(shareListener);
                }
                shareListener = new ActivityListener() {
                    @Override
                    public void onNewIntent(Intent intent) {
                        // The result intent is parsed by WbShareHandler, which reports success,
                        // cancel or failure to the callback below.
                        shareHandler.doResultIntent(intent, new WbShareCallback () {
                            @Override
                            public void onWbShareSuccess() {
                                ToastUtils2.makeResToast(activity, R.string.fx_share_success);
                                EventBus.getDefault().post(new ShareEvent(0, 5, null));
                                dispatchCallback(shareListener);
                            }

                            @Override
                            public void onWbShareCancel() {
                                ToastUtils2.makeResToast(activity, R.string.fx_share_cancel);
                                EventBus.getDefault().post(new ShareEvent(2));
                                dispatchCallback(shareListener);
                            }

                            @Override
                            public void onWbShareFail() {
                                ToastUtils2.makeResToast(activity, R.string.fx_share_fail);
                                EventBus.getDefault().post(new ShareEvent(1));
                                dispatchCallback(shareListener);
                            }
                        });
                    }
                };
                getBaseActivity().addActivityListener(shareListener);
            }
            // Without a BaseActivity the share still starts, but no listener receives its result.
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

}
