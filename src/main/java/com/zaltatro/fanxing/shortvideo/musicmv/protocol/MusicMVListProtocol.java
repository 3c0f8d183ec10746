/*
 * Requests one page of the hot music MV list as a GET with page and size parameters and returns
 * the results through the caller's callback. getConfigKey ties the request to the hot-list config
 * key.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicMVListProtocol extends BaseProtocol implements PagedProtocol {
    public MusicMVListProtocol(Context context) {
        super(context);
    }

    @Override
    public void loadList(boolean force, int page, int size, ProtocolCallback protocolCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full address is passed to requestGet below, so setNeedBaseUrl(false) is called first.
        setNeedBaseUrl(false);
        // force is negated for requestGet's first argument, so a forced load passes false.
        super.requestGet(!force, "http://acshow.example/mfx-shortvideo/video/audio/hot", jsonObject, protocolCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MUSIC_MV_HOT_LIST;
    }
}
