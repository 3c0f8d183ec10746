package com.zaltatro.shortvideoapp.module.costarcollection.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The duet (co-star) videos made on one sound, page by page: {"hasNext":..,"list":[OpusInfo...]}.
 */
public class CostarListProtocol extends BaseProtocol {

    public CostarListProtocol(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void requestCostarVideos(String audioId, int page, int pageSize, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("audio_id", audioId);
            args.put("page", page);
            args.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.video.example/mfx-shortvideo/costar/list", args, callback);
    }
}
