/*
 * Sends play-record queries for an audio item to one fixed endpoint, in three forms that share the
 * same parameter shape. requestAudioRecordPlay sends only the song identifiers and device values.
 * requestAuthAudioRecordPlay adds the session's user id, VIP level and token.
 * requestAudioRecordPlayAsync sends that same fuller set through requestGetSync and returns a
 * ResultCallback instead of taking one. Each call builds a fresh JSONObject, so nothing carries
 * over between requests apart from the flag set by setNeedBaseUrl.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordPlayProtocol extends BaseProtocol {

    public AudioRecordPlayProtocol(Context context) {
        super(context);
    }

    /**
     * This variant sends no kugouId, vipType or token. Empty ids fall back to 0, so an onlyAudioId
     * of "" sends audio_id 0.
     */
    public void requestAudioRecordPlay(String hash, String mixSongId, String onlyAudioId,  BaseProtocol.ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mixSongId)) {
                params.put("album_audio_id", mixSongId);
            } else {
                params.put("album_audio_id", 0);
            }
            params.put("hash", hash);
            params.put("appid", 2881);
            params.put("mid", RequestSigner.getDeviceId());
            params.put("version", RequestSigner.getAppVersion());
            if (!TextUtils.isEmpty(onlyAudioId)) {
                params.put("audio_id", onlyAudioId);
            } else {
                params.put("audio_id", 0);
            }
        } catch (JSONException e) {
            // A failed put is printed and skipped, and the request is still sent with whatever
            // keys were added before it.
            e.printStackTrace();
        }
        // This is set before requestGet so the call goes out with the flag already cleared for the
        // complete URL below.
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/audio/record/play";
        super.requestGet(url, params, callback);
    }

    /**
     * Uses the same endpoint and the same 0 fallbacks as requestAudioRecordPlay, plus the
     * session's kugouId, vipType and token, read at call time.
     */
    public void requestAuthAudioRecordPlay(String hash, String mixSongId, String onlyAudioId,  BaseProtocol.ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("vipType", UserSession.getVipLevel());
            if (!TextUtils.isEmpty(mixSongId)) {
                params.put("album_audio_id", mixSongId);
            } else {
                params.put("album_audio_id", 0);
            }
            params.put("hash", hash);
            params.put("token", UserSession.getToken());
            params.put("appid", 2881);
            params.put("mid", RequestSigner.getDeviceId());
            params.put("version", RequestSigner.getAppVersion());
            if (!TextUtils.isEmpty(onlyAudioId)) {
                params.put("audio_id", onlyAudioId);
            } else {
                params.put("audio_id", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/audio/record/play";
        super.requestGet(url, params, callback);
    }

    /**
     * Returns the base class key unchanged.
     */
    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /**
     * 返回接收请求结果的回调对象
     */
    public ResultCallback requestAudioRecordPlayAsync(String hash, String mixSongId, String onlyAudioId) {
        // Created first so the same object can be handed to requestGetSync and then returned to
        // the caller.
        ResultCallback resultCallback = new ResultCallback();
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("vipType", UserSession.getVipLevel());
            if (!TextUtils.isEmpty(mixSongId)) {
                params.put("album_audio_id", mixSongId);
            } else {
                params.put("album_audio_id", 0);
            }
            params.put("hash", hash);
            params.put("token",UserSession.getToken());
            params.put("appid", 2881);
            params.put("mid", RequestSigner.getDeviceId());
            params.put("version", RequestSigner.getAppVersion());
            if (!TextUtils.isEmpty(onlyAudioId)) {
                params.put("audio_id", onlyAudioId);
            } else {
                params.put("audio_id", 0);
            }
        } catch (JSONException e) {
            // As in the other builders, a failed put leaves the params partly filled and the
            // request still proceeds.
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/audio/record/play";
        // This is the only call in this file that passes an explicit false as the first argument.
        // The result goes into resultCallback rather than into a callback supplied by the caller.
        super.requestGetSync(false, url, params, resultCallback);
        return resultCallback;
    }
}
