/*
 * Sends GET requests for an audio track's segment list to a fixed full address, passing the album
 * audio id and hash as JSON parameters and handing the reply to the caller's ProtocolCallback. A
 * second variant adds extra parameters, and the class supplies BaseProtocol with its config key.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class AudioSegmentRequest extends BaseProtocol {

    public AudioSegmentRequest(Context mContext) {
        super(mContext);
    }

    public void requestSegments(String album_audio_id, String hash,final ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips a null value, so a null id or hash is simply left out. An exception is
        // printed, and the request still goes out with whatever was added.
        try {
            jsonObject.putOpt("album_audio_id", album_audio_id);
            jsonObject.putOpt("hash", hash);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Set before requestGet, which receives the complete address rather than a path.
        setNeedBaseUrl(false);
        super.requestGet("http://media-api.example/mfx-shortvideo/audio/segements",  jsonObject, callback);
    }

    public void requestSegmentsByAudio(String album_audio_id, String hash, String audio_id, final ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("album_audio_id", album_audio_id);
                jsonObject.putOpt("hash", hash);
                // Unlike requestSegments, this variant always adds a fixed biz value, and adds
                // audio_id only when it is non-empty.
                jsonObject.putOpt("biz", "cc_record");
                if (!TextUtils.isEmpty(audio_id)) {
                    jsonObject.putOpt("audio_id", audio_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        setNeedBaseUrl(false);
        super.requestGet("http://media-api.example/mfx-shortvideo/audio/segements",  jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.AUDIO_SEGMENTS;
    }
}
