/*
 * Fetches jump configuration with a GET to a fixed absolute address, naming one fixed module as
 * its only parameter and using no config key.
 */
package com.zaltatro.fanxing.core.protocol.jumps;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 跳转配置
 */

public class JumpsRequest extends BaseProtocol {

    public JumpsRequest(Context context) {
        super(context);
    }

    public void fetchJumps(ProtocolCallback callback){
        JSONObject object = new JSONObject();
        try {
            object.put("module", "shortvideo_duanku_lunch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared on each call before requestGet, unlike DecodeModeRequest, which clears it once
        // in its constructor.
        setNeedBaseUrl(false);
        String url = "http://acshow.music.example/mfx-shortvideo/operation/jumps";
        super.requestGet(url, object, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
