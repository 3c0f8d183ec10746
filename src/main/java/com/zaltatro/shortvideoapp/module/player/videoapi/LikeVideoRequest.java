package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes or unlikes a short video, or one segment of a bunch (long) video, for the logged-in user.
 */
public class LikeVideoRequest extends BaseProtocol {

    public LikeVideoRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void likeVideo(String videoId, boolean like, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("kugou_id", UserSession.getKugouId());
            args.put("status", like ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("http://api.video.example/mfx-shortvideo/video/like", args, callback);
    }

    public void likeBunchVideo(String lvid, String videoId, long itemId, boolean like, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("lvid", lvid);
            args.put("video_id", videoId);
            args.put("item_id", itemId);
            args.put("kugou_id", UserSession.getKugouId());
            args.put("status", like ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("http://api.video.example/mfx-shortvideo/longvideo/like", args, callback);
    }
}
