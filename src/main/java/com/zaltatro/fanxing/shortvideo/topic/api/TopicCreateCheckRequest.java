/*
 * Asks the server, with a GET request, whether the account pid may create a topic, calling
 * setNeedBaseUrl(false) before sending to an absolute endpoint.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class TopicCreateCheckRequest extends BaseProtocol {


    public TopicCreateCheckRequest(Context context) {
        super(context);
    }


    public void checkCreateAllowed(long pid, BaseProtocol.ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("pid", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example/mfx-shortvideo/topic/is-allow-create";
        setNeedBaseUrl(false);
        super.requestGet(false, url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Supplies no config key; the address is given by the explicit URL above.
        return null;
    }

}
