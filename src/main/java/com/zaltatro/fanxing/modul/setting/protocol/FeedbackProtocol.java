package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST of the user's feedback: its text, how to reach the user, the uploaded picture URLs
 * (comma separated) and the feedback type.
 */
public class FeedbackProtocol extends BaseProtocol {

    public FeedbackProtocol(Context context) {
        super(context);
    }

    public void submit(long kugouId, String content, String contact, String images, int type, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("kugouId", kugouId);
            args.put("content", content);
            args.put("contact", contact);
            args.put("imgs", images == null ? "" : images);
            args.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("http://api.example/mfx-shortvideo/feedback/submit", args, callback);
    }
}
