/*
 * Wraps the WeChat SDK for sharing to a chat session or the timeline and for WeChat login. The
 * constructor creates the IWXAPI on the application context and registers the app id. Share
 * requests first hand their scene to WXEntryActivity, then send the message with a transaction id
 * built from the media type and current time. Results are not returned to this class.
 */
package com.zaltatro.fanxing.thirdparty.helper;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.core.auth.AuthHandler;
import com.zaltatro.shortvideoapp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class WeChatHelper {
    private Context context;
    private IWXAPI api;
    public static boolean initialized = false;

    public WeChatHelper(Activity activity, boolean init) {
        // Only the application context is kept, so the helper holds no reference to the activity.
        context = activity.getApplicationContext();
        String appid = "YOUR_WECHAT_APP_ID";

        api = WXAPIFactory.createWXAPI(context, appid, false);
        api.registerApp(appid);
    }

    public void shareToSession(WXMediaMessage message) {
        sendMessage(SendMessageToWX.Req.WXSceneSession, message);
    }

    public void shareToTimeline(WXMediaMessage message) {
        sendMessage(SendMessageToWX.Req.WXSceneTimeline, message);
    }

    private void sendMessage(int scene, WXMediaMessage message) {
        // When the installed client lacks API support, a toast is shown and ShareEvent(3) with the
        // same message is posted instead of sending.
        if (!api.isWXAppSupportAPI()) {
            ToastUtils2.showTextToast(context, context.getString(R.string.fx_share_thirdshare_wechat_error_not_installed));
            EventBus.getDefault().post(new ShareEvent(3,
                    context.getString(R.string.fx_share_thirdshare_wechat_error_not_installed)));
        } else {
            // The scene is stored on WXEntryActivity before the request goes out.
            WXEntryActivity.setShareScene(scene);
            String transaction = buildTransaction(message);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.scene = scene;
            req.transaction = transaction;
            req.message = message;
            api.sendReq(req);
        }
    }

    /**
     * Builds a prefix from the media type, then appends the current milliseconds. For example,
     * mediaObject type 2 gives "img" followed by the millis. A null message, null media or
     * unlisted type gives the millis alone.
     */
    private String buildTransaction(WXMediaMessage message) {
        String type = null;
        if (message != null && message.mediaObject != null) {
            switch (message.mediaObject.type()) {
                case 7:
                    type = "appdata";
                    break;
                case 8:
                    type = "emoji";
                    break;
                case 6:
                    type = "file";
                    break;
                case 2:
                    type = "img";
                    break;
                case 3:
                    type = "music";
                    break;
                case 1:
                    type = "text";
                    break;
                case 4:
                    type = "video";
                    break;
                case 5:
                    type = "webpage";
                    break;
            }
        }
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }

    public void loginWeChat() {
        // Clients whose supported API value is below this threshold get an auth error event
        // instead of a login request.
        if (api.getWXAppSupportAPI() < 553779201) {
            AuthHandler.postAuthError(36, context.getString(R.string.fx_thirdlogin_wechat_error_not_installed));
        } else {
            // State is the current millis, a colon, and a random UUID with its hyphens removed (32
            // hex characters).
            String wxRequestState = System.currentTimeMillis() + ":" + UUID.randomUUID().toString().replaceAll("-", "");

            try {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = wxRequestState;
                this.api.sendReq(req);
            } catch (Exception e) {
                // Any exception while sending becomes an auth error event with the generic failure
                // message.
                AuthHandler.postAuthError(36, this.context.getResources().getString(R.string.fx_thirdlogin_auth_fail));
            }

        }
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void release() {
        if (api != null) {
            // Unregisters the app and detaches the API; a null api is skipped.
            api.unregisterApp();
            api.detach();
        }
    }

}
