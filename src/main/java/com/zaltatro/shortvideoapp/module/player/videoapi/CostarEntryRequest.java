package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a user may record a duet (co-star) video; the answer is a CostarEnable.
 */
public class CostarEntryRequest extends BaseProtocol {

    public CostarEntryRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void requestCostarEntry(long kugouId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("kugou_id", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.video.example/mfx-shortvideo/costar/entry", args, callback);
    }
}
