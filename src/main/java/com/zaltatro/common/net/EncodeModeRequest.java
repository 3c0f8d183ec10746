/*
 * Sends a GET request for the short-video encode-mode config with the device model as its only
 * argument, and hands the reply to the caller's ProtocolCallback through BaseProtocol.
 */
package com.zaltatro.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class EncodeModeRequest extends BaseProtocol {

    public EncodeModeRequest(Context context, boolean isEnableCacheData, boolean isAsyncResponse) {
        super(context, isEnableCacheData, isAsyncResponse);
    }

    public void requestEncodeMode(boolean fromCache, BaseProtocol.ProtocolCallback protocolCallback) {
        // The path below is already a full URL, so BaseProtocol must not put its base URL in front
        // of it.
        setNeedBaseUrl(false);
        String path = "http://config.example/mfx-shortvideo/conf/video/encode-mode";
        if (!TextUtils.isEmpty(path)) {
            JSONObject args = new JSONObject();
            try {
                // Sending Build.MODEL lets the server answer per device; if put fails, the error
                // is only logged and the request still goes out.
                args.put("model", Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.requestGet(fromCache, path, args, protocolCallback);
        }
    }
}
