/*
 * Sends a share request for a video: shareVideo builds a protocol on the application context, and
 * requestShare passes a JSON body with video_id and type, together with a fixed URL, to
 * BaseProtocol.request, which delivers the outcome to the caller's callback.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;

import org.json.JSONObject;

public class ShareVideoProtocol extends BaseProtocol{
    public ShareVideoProtocol(Context context) {
        super(context);
        this.setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SHARE_VIDEO_URL;
    }

    public void requestShare(String video_id, int type, ProtocolCallback callback) {
        JSONObject requestJson = new JSONObject();
        // A null video_id leaves that key out, because JSONObject.put removes the key when given
        // null.
        try {
            requestJson.put("video_id", video_id);
            requestJson.put("type", type);
        } catch (Throwable e) {

        }
        String url = "http://share-api.example/mfx-shortvideo/activity/video/share";
        super.request(url, requestJson, callback);
    }

    /**
     * Static shortcut, so callers need no Context of their own.
     */
    public static void shareVideo(String video_id, int type, ProtocolCallback callback) {
        ShareVideoProtocol task = new ShareVideoProtocol(BaseCommonApplication.getAppContext());
        task.requestShare(video_id, type, callback);
    }
}
