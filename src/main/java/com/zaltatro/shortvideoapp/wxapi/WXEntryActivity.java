/*
 * Receives callbacks from the WeChat SDK for both login authorization and sharing, then finishes
 * itself. onCreate and onNewIntent pass the launching intent to an IWXAPI instance, which calls
 * back onResp. A successful login response starts two chained HTTP requests: the first exchanges
 * the code for an access token and open id, and the second fetches user info. The login outcome is
 * reported through AuthHandler, while a share response shows a toast and posts ShareEvent and
 * PlayerSignalEvent on EventBus.
 */
package com.zaltatro.shortvideoapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.events.StatisticsManager;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.auth.AuthHandler;
import com.zaltatro.shortvideoapp.module.player.event.PlayerSignalEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * This is static so a sharing caller can set it through setShareScene before WeChat starts
     * this activity. onResp maps 0 to callback type 3 and any other value to 4.
     */
    private static int shareScene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        final int commendType = intent.getIntExtra("_wxapi_command_type", 1);
        String appID = "YOUR_WEIXIN_APP_ID";
        // This must run before handleIntent; onNewIntent relies on this instance and skips
        // handling while it is null.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), appID);    //创建微信 API 实例
        wxApi.handleIntent(getIntent(), this);    //处理微信发送给应用的请求
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest WeChat callback.
        setIntent(intent);
        if(wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.onResume(this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests from WeChat are ignored; only responses are acted on.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Type 1 is handled as the login-authorization response; every other type goes down the
        // share path.
        if(resp.getType() == 1) { //授权登录的回调
            int errCode = resp.errCode;
            if (errCode == 0) {  //认证成功
                String code = ((SendAuth.Resp) resp).code;
                // The token request is asynchronous, so the activity stays open until one of the
                // finish helpers runs from its callback.
                requestAccessToken(code);
            }  else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //用户取消
                finishCancelled();
            } else {  //其他错误
                finishWithError(null);
            }
        }else {
            int callbackType;
            if (shareScene == 0) {
                callbackType = 3;
            } else {
                callbackType = 4;
            }

            // Whatever the share result, this path then posts PlayerSignalEvent and closes the
            // activity.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils2.makeResToast(this, R.string.fx_share_cancel);
                EventBus.getDefault().post(new ShareEvent(2));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils2.makeResToast(this, R.string.fx_share_success);
                EventBus.getDefault().post(new ShareEvent(0, callbackType, null));
            } else {
                ToastUtils2.makeResToast(this, R.string.fx_share_fail);
                EventBus.getDefault().post(new ShareEvent(1));
            }
            EventBus.getDefault().post(new PlayerSignalEvent());
            finish();
        }
    }

    /**
     * All three auth outcomes report the same code 36 to AuthHandler and close the activity, so
     * listeners tell them apart by which AuthHandler method fires.
     */
    private void finishWithError(String message) {
        final int errorCode = 36;
        AuthHandler.postAuthError(errorCode, message);
        finish();
    }

    private void finishCancelled() {
        final int errorCode = 36;
        AuthHandler.postAuthCancel(errorCode);
        finish();
    }

    private void finishWithLogin(String accessToken, String openId, String unionId) {
        final int type = 36;
        AuthHandler.postAuthSuccess(type, openId, accessToken, unionId);
        finish();
    }

    private void requestAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
                + code + "&grant_type=authorization_code";
        HttpRequests.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.error("--->获取 access token失败:" + responseString);
                finishWithError(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A 204 reply counts as failure because there is no body to parse.
                if (statusCode == 204) {
                    finishWithError(null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseString);
                    // getString throws JSONException when a key is missing, so a reply without
                    // access_token or openid ends in finishWithError.
                    String access_token = json.getString("access_token");
                    String openid = json.getString("openid");
                    requestUserInfo(access_token, openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishWithError(null);
                }
            }
        });
    }

    private void requestUserInfo(final String accessToken, final String openId) {
        // The token and open id from the first request are carried through so finishWithLogin can
        // report them together with the unionid.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        HttpRequests.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                finishWithError(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 204) { //请求成功但是返回的内容为空
                    finishWithError(null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseString);
                    // nickname and unionid are required through getString, while sex and
                    // headimgurl fall back to defaults through the opt getters.
                    String nickname = json.getString("nickname");
                    int sex = json.optInt("sex");
                    String headImgUrl = json.optString("headimgurl");
                    SpUtils.putString(WXEntryActivity.this, "KEY_WEIXIN_NICKNAME", nickname);
                    SpUtils.putString(WXEntryActivity.this, "KEY_WEIXIN_HEAD_IMG_URL", headImgUrl);
                    // If unionid is missing, the catch block resets the nickname and head image
                    // already stored above to empty strings before finishing with an error.
                    String unionId = json.getString("unionid");
                    finishWithLogin(accessToken, openId, unionId);
                } catch (JSONException e) {
                    SpUtils.putString(WXEntryActivity.this, "KEY_WEIXIN_NICKNAME", "");
                    SpUtils.putString(WXEntryActivity.this, "KEY_WEIXIN_HEAD_IMG_URL", "");
                    e.printStackTrace();
                    finishWithError(null);
                }
            }
        });
    }

    private IWXAPI wxApi;

    public static void setShareScene(int shareScene) {
        WXEntryActivity.shareScene = shareScene;
    }
}
