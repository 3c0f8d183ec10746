/*
 * Builds a JSON POST that publishes a video body. The body is serialized to a JSON string and
 * nested under one key, next to client, device and user fields. The request is then sent
 * synchronously to a fixed absolute URL, and the caller's callback receives the outcome.
 */
package com.zaltatro.svmontage.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：发布串串
 */
public class SMLvPublishRequest extends BaseProtocol {
    public SMLvPublishRequest(Context context) {
        super(context);
        // The base URL prefix is turned off because publish passes a full absolute URL.
        setNeedBaseUrl(false);
    }

    public void publish(SMLvVideoBody video, ResultCallback result) {
        JSONObject json = new JSONObject();
        String body = JsonUtils2.toJson(video);
        // When the shared fromCode equals 99, the literal string "test" is sent in place of the
        // serialized video.
        if (StatisticFromMapper.fromCode == 99) {
            body = "test";
        }
        try {
            // putOpt adds nothing when the value is null, so a null serialization leaves
            // video_body out instead of throwing.
            json.putOpt("video_body", body);
            json.put("appid", String.valueOf(2881));
            // The client time is sent in whole seconds, and integer division drops the
            // milliseconds: 12345 ms becomes "12".
            json.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000L));
            json.put("clientver", String.valueOf(AppGlobal.getVersionCode()));
            String dfid = DeviceFingerprint.getCachedFingerprint();
            // When no fingerprint is cached, "-" is sent so that dfid is never empty.
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }
            json.put("dfid", dfid);
            json.put("mid", ScreenUtils.getMid(AppGlobal.getApplication()));
            json.put("platid", "1");
            json.put("pid", UserSession.getUserId());
            json.put("tfid", AppGlobal.getDeviceId());
            json.put("uuid", AppGlobal.getDeviceUuid());
            json.put("businessid", "1050");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPostSync(false, "http://api.example/shortvideo/chuanchuan/lv/publish", json, result);
    }
}
