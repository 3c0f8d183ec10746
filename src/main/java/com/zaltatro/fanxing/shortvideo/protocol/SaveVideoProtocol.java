/*
 * Reports a finished video to the save endpoint. Both methods build the same JSON body: the
 * PublishMultiShowSvEntity built from the session, serialised to a string under video_body, plus
 * client and device identity fields. They then post it through requestPostSync to a full URL.
 * saveVideo hands the outcome to the caller's callback, while saveVideoSync passes a new
 * ResultCallback and returns it so the caller can read the result from it.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.Logger;
import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveVideoProtocol extends BaseProtocol {

    public SaveVideoProtocol(Context context) {
        super(context, false, true);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.VIDEO_SAVE;
    }

    public final void saveVideo(RecordSession session, ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // video_body holds the payload as a JSON string nested inside the outer object, not as
            // a nested object.
            String videoBody = JsonUtils2.toJson(PublishMultiShowSvEntity.from(session));
            jsonObject.put("video_body", videoBody);
            jsonObject.put("appid", String.valueOf(2881));
            // clienttime is in whole seconds, e.g. 1234567 ms becomes "1234".
            jsonObject.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("clientver", String.valueOf(AppGlobal.getVersionCode()));
            String dfid = DeviceFingerprint.getCachedFingerprint();
            // A null or empty cached fingerprint is sent as "-".
            dfid = TextUtils.isEmpty(dfid) ? "-" : dfid;
            jsonObject.put("dfid", dfid);
            jsonObject.put("mid", ScreenUtils.getMid(AppGlobal.getApplication()));
            jsonObject.put("platid", "1");
            jsonObject.put("pid", UserSession.getKugouId());
            jsonObject.put("tfid", AppGlobal.getDeviceId());
            jsonObject.put("uuid", AppGlobal.getDeviceUuid());
            jsonObject.put("businessid", "1050");
        } catch (JSONException e) {
            // On a JSONException the request is still sent with whatever fields were put before
            // the failure.
            e.printStackTrace();
        }
        // Set before the request is made so that it applies to this request.
        setNeedBaseUrl(false);
        String acshow = "https://acshow.app.example/mfx-shortvideo/video/save/v2";
        super.requestPostSync(false, acshow, jsonObject, callback);
    }

    /**
     * 同步上报视频保存
     */
    public ResultCallback saveVideoSync(RecordSession session) {
        JSONObject jsonObject = new JSONObject();
        try {
            String videoBody = JsonUtils2.toJson(PublishMultiShowSvEntity.from(session));
            jsonObject.put("video_body", videoBody);
            jsonObject.put("appid", String.valueOf(2881));
            jsonObject.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("clientver", String.valueOf(AppGlobal.getVersionCode()));
            String dfid = DeviceFingerprint.getCachedFingerprint();
            dfid = TextUtils.isEmpty(dfid) ? "-" : dfid;
            jsonObject.put("dfid", dfid);
            jsonObject.put("mid", ScreenUtils.getMid(AppGlobal.getApplication()));
            jsonObject.put("platid", "1");
            jsonObject.put("pid", UserSession.getKugouId());
            jsonObject.put("tfid", AppGlobal.getDeviceId());
            jsonObject.put("uuid", AppGlobal.getDeviceUuid());
            jsonObject.put("businessid", "1050");
            Logger.logDefault("requestSync: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String acshow = "https://acshow.app.example/mfx-shortvideo/video/save/v2";
        // Created fresh for each call and returned once requestPostSync returns, so the caller
        // reads the result from this object.
        ResultCallback lock = new ResultCallback();
        super.requestPostSync(false, acshow, jsonObject, lock);
        return lock;
    }

}
