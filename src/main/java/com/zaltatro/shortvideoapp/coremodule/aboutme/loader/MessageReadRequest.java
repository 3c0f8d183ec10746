/*
 * Marks messages of one type as read for a pid by POSTing pid and msg_type, then passes the raw
 * reply to the caller's callback. MSG_READ is the config key reported to BaseProtocol.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReadRequest extends BaseProtocol {
    public MessageReadRequest(Context context) {
        super(context);
    }

    public void markMessageRead(long pid, int msgType, ProtocolCallback callback){
        JSONObject params = new JSONObject();
        try {
            params.put("pid",pid);
            // msgType is sent unchanged; this method does not limit its range.
            params.put("msg_type",msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String fullUrl = "http://api.example/mfx-shortvideo/msg/read";
        super.requestPost(fullUrl, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MSG_READ;
    }
}
