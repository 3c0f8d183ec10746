/*
 * Sends a paged GET for audio-collection data to a fixed absolute URL, turning a 1-based page
 * number into an item offset. getConfigKey supplies the key BaseProtocol is built around.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class AudioCollectionPageRequest extends BaseProtocol {
    public AudioCollectionPageRequest(Context context) {
        super(context);
    }

    public void requestPage(String audio_id, String mixsongid, int page, int size,
                            ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("audio_id", audio_id);
            params.putOpt("mixsongid", mixsongid);
            // Page 3 with size 20 gives offset 40; page 1 gives 0, and page 0 would give a
            // negative offset.
            params.putOpt("offset", (page - 1) * size);
            params.putOpt("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before requestGet, which is given a full URL rather than a path.
        setNeedBaseUrl(false);
        super.requestGet("http://api.example/shortvideo/chuanchuan/lv/audio-collection", params,
                callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.CHUANCHUAN_AUDIO_COLLECTION;
    }
}
