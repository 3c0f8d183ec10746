package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST of a report about a video: who reports, the video, the reason text, the uploaded picture
 * URLs and the report type.
 */
public class ReportProtocol extends BaseProtocol {

    public ReportProtocol(Context context) {
        super(context);
    }

    public void report(long kugouId, String videoId, String content, String images, int type, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("kugouId", kugouId);
            args.put("videoId", videoId == null ? "" : videoId);
            args.put("content", content);
            args.put("imgs", images == null ? "" : images);
            args.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("http://api.example/mfx-shortvideo/video/report", args, callback);
    }
}
