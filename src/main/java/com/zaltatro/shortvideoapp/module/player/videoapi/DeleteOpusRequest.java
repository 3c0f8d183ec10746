package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes works of the logged-in user: the JSON list of OpusDel items (type and id).
 */
public class DeleteOpusRequest extends BaseProtocol {

    public DeleteOpusRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void deleteOpus(String opusDelJson, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("kugou_id", UserSession.getKugouId());
            args.put("list", opusDelJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("http://api.video.example/mfx-shortvideo/video/delete", args, callback);
    }
}
