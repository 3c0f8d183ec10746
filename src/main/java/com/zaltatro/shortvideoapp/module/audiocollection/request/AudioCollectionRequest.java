/*
 * Builds and sends a GET for an audio collection. audio_id, user_audio_id and mixsongid are added
 * only when non-empty, while sort, page, size, match_type and banzou are always sent. The kugouId
 * is added when a user is logged in.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class AudioCollectionRequest extends BaseProtocol {
    public AudioCollectionRequest(Context context) {
        super(context);
    }

    public void requestAudioCollection(int match, int banzou, String audio_id,
                                       String user_audio_id, String mixsongid, int sort,
                                       int page, int size, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(audio_id))
                params.putOpt("audio_id", audio_id);
            if (!TextUtils.isEmpty(user_audio_id))
                params.putOpt("user_audio_id", user_audio_id);
            // Sent under the key mixid, unlike the page request, which uses mixsongid.
            if (!TextUtils.isEmpty(mixsongid))
                params.putOpt("mixid", mixsongid);
            params.putOpt("sort", sort);
            params.putOpt("page", page);
            params.putOpt("size", size);
            params.putOpt("match_type", match);
            params.put("banzou", banzou);

            if (UserSession.isLoggedIn()) {
                // Concatenating with "" sends the id as a string; logged-out requests omit the
                // key.
                params.putOpt("kugouId", UserSession.getKugouId() + "");
            }
        } catch (Exception e) {
            // A JSON error is only printed, and the request still goes out with the parameters
            // added before the failure.
            e.printStackTrace();
        }

        setNeedBaseUrl(false);
        super.requestGet("http://api.example/mfx-shortvideo/video/audio-collection", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.AUDIO_COLLECTION;
    }
}
