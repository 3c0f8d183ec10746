package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that a video was watched: for how long, in seconds, and how (type).
 */
public class ViewReportRequest extends BaseProtocol {

    public ViewReportRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void reportView(String videoId, int duration, int type, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("kugou_id", UserSession.getKugouId());
            args.put("duration", duration);
            args.put("type", type);
            args.put("device", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("http://api.video.example/mfx-shortvideo/video/view", args, callback);
    }
}
