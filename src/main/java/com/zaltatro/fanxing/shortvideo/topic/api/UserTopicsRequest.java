/*
 * Fetches a page of topics that belong to the user pid, with a POST request to an absolute
 * endpoint.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class UserTopicsRequest extends BaseProtocol {


    public UserTopicsRequest(Context context) {
        super(context);
    }


    public void getUserTopics(long pid, int page, int size, BaseProtocol.ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // All three values are primitives, so putOpt always includes them. page and size are
            // forwarded exactly as given.
            jsonObject.putOpt("pid", pid);
            jsonObject.putOpt("page", page);
            jsonObject.putOpt("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example/mfx-shortvideo/user/topics";
        setNeedBaseUrl(false);
        super.requestPost(false, url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Supplies no config key; the request uses the explicit URL above, set after
        // setNeedBaseUrl(false).
        return null;
    }

}
