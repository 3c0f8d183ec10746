package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the logged-in user has liked a video; the data of the answer is "true" or "false".
 */
public class CheckLikedRequest extends BaseProtocol {

    public CheckLikedRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void checkLiked(String videoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("kugou_id", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.video.example/mfx-shortvideo/video/isLiked", args, callback);
    }
}
