package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the full, current data of one video (play addresses, counts, author); the answer is an OpusInfo.
 */
public class PlayCdnRequest extends BaseProtocol {

    public PlayCdnRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void fetchPlayCdn(String videoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
            args.put("kugou_id", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.video.example/mfx-shortvideo/video/playCdn", args, callback);
    }
}
