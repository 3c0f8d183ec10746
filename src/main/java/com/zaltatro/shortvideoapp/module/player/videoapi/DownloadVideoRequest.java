package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the address of the watermarked copy of a video; the data of the answer is that address.
 */
public class DownloadVideoRequest extends BaseProtocol {

    public DownloadVideoRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void downloadVideo(String videoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("video_id", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.video.example/mfx-shortvideo/video/markLink", args, callback);
    }
}
