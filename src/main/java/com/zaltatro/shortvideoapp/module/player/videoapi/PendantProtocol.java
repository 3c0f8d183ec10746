package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the activity pendant shown over a video; the answer is an SVPendantResult.
 */
public class PendantProtocol extends BaseProtocol {

    public PendantProtocol(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void request(String videoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("kugou_id", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.video.example/mfx-shortvideo/activity/pendant", args, callback);
    }
}
