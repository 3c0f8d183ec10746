package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a comment (type 1) or a reply (type 0, to the user replyId) to the video service, which counts it on the video.
 */
public class ReportVideoRequest extends BaseProtocol {

    public ReportVideoRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void reportVideo(String videoId, String content, int type, long replyId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("kugou_id", UserSession.getKugouId());
            args.put("content", content);
            args.put("type", type);
            args.put("reply_id", replyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("http://api.video.example/mfx-shortvideo/video/commentReport", args, callback);
    }
}
