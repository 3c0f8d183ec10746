/*
 * Requests the decode-mode configuration with a GET to a fixed absolute address, sending the
 * device model as the only parameter, with no config key.
 */
package com.zaltatro.fanxing.core.protocol.decode;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeModeRequest extends BaseProtocol {

    public DecodeModeRequest(Context context) {
        super(context);
        // Cleared once here rather than on each call as JumpsRequest and the other requests do.
        setNeedBaseUrl(false);
    }

    public void fetchDecodeMode(ProtocolCallback callback) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://acshow.music.example/mfx-shortvideo/conf/video/decode-mode", jObj, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
