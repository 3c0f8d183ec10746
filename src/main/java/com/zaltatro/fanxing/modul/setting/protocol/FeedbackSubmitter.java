package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs of complaints: about a user (submitComplaint) or about a video that copies another
 * (submitVideoComplaint, with the reported video and the original one).
 */
public class FeedbackSubmitter extends BaseProtocol {

    public FeedbackSubmitter(Context context) {
        super(context);
    }

    public void submitComplaint(long kugouId, String content, String contact, String images, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("kugouId", kugouId);
            args.put("content", content);
            args.put("contact", contact);
            args.put("imgs", images == null ? "" : images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("http://api.example/mfx-shortvideo/feedback/complaint", args, callback);
    }

    public void submitVideoComplaint(long kugouId, int type, String content, String contact, String images,
                                     String videoId, String originVideoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("kugouId", kugouId);
            args.put("type", type);
            args.put("content", content);
            args.put("contact", contact);
            args.put("imgs", images == null ? "" : images);
            args.put("videoId", videoId == null ? "" : videoId);
            args.put("originVideoId", originVideoId == null ? "" : originVideoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("http://api.example/mfx-shortvideo/feedback/video/complaint", args, callback);
    }
}
