package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes a short video for a user who is not logged in; the device id stands for the user.
 */
public class AnonymousLikeProtocol extends BaseProtocol {

    public AnonymousLikeProtocol(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void requestLike(String videoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("device", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("http://api.video.example/mfx-shortvideo/video/anonymousLike", args, callback);
    }

    public void likeVideo(String videoId, ProtocolCallback callback) {
        requestLike(videoId, callback);
    }
}
