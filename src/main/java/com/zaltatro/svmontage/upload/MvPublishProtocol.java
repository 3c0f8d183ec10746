/*
 * Builds the JSON form for publishing an MV session and posts it to a fixed upload endpoint,
 * handing the outcome to the caller's ResultCallback. The request body wraps the serialized
 * SvMVCCBody together with client, device and user fields.
 */
package com.zaltatro.svmontage.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtil;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MvPublishProtocol extends BaseProtocol {

    public MvPublishProtocol(Context context) {
        super(context);
        // Paired with the absolute URL that upload passes to requestPostSync.
        setNeedBaseUrl(false);
    }

    public void upload(SvMVCCBody body, ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String video_body = JsonUtil.toJson(body);
        // When StatisticFromMapper.fromCode is 99, the serialized body is replaced by that literal
        // string before it is sent.
        if (StatisticFromMapper.fromCode == 99) {
            video_body = "test";
        }
        try {
            jsonObject.putOpt("video_body", video_body);
            jsonObject.put("appid", String.valueOf(2881));
            // Client time is sent in whole seconds, e.g. 12345678 ms becomes 12345.
            jsonObject.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000L));
            jsonObject.put("clientver", String.valueOf(AppGlobal.getVersionCode()));
            String dfid = DeviceFingerprint.getCachedFingerprint();
            // An empty or null cached fingerprint is sent as "-", so the field is never blank.
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }
            jsonObject.put("dfid", dfid);
            jsonObject.put("mid", ScreenUtils.getMid(AppGlobal.getApplication()));
            jsonObject.put("platid", "1");
            jsonObject.put("pid", UserSession.getKugouId());
            jsonObject.put("tfid", AppGlobal.getDeviceId());
            jsonObject.put("uuid", AppGlobal.getDeviceUuid());
            jsonObject.put("businessid", "1050");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // SMUploadManager reads the callback's success flag and data right after this call
        // returns.
        super.requestPostSync(false, "http://api.shortvideo.example/mfx-shortvideo/video/upload/big", jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MV_VIDEO_UPLOAD;
    }
}
