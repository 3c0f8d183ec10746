/*
 * Requests the play record for a song on the kadian record endpoint. It sends session, device and
 * song identifiers together with a source value chosen by the caller.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordPlayProtocol extends BaseProtocol {

    public RecordPlayProtocol(Context context) {
        super(context);
    }

    /**
     * Session values are read at call time. Empty ids fall back to the number 0 rather than being
     * omitted.
     */
    public void playRecord(String songHash, String mixSongId, String onlyAudioId, int source, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("vipType", UserSession.getVipLevel());
            if (!TextUtils.isEmpty(mixSongId)) {
                params.put("album_audio_id", mixSongId);
            } else {
                params.put("album_audio_id", 0);
            }
            params.put("hash", songHash);
            params.put("token",UserSession.getToken());
            params.put("appid", 2881);
            params.put("mid", RequestSigner.getDeviceId());
            params.put("version", RequestSigner.getAppVersion());
            // An empty id and "-1" both mean no audio id. For example, "-1" sends audio_id 0,
            // while "77" sends "77".
            if (!TextUtils.isEmpty(onlyAudioId) && !onlyAudioId.equals("-1")) {
                params.put("audio_id", onlyAudioId);
            } else {
                params.put("audio_id", 0);
            }
            // source is sent as given, with no range check.
            params.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/kadian/record/play";
        super.requestGet(url, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Selects the config entry for kadian play records.
        return ConfigKeys.SHORT_VIDEO_KADIAN_RECORD_PLAY;
    }
}
