/*
 * Creates or updates a topic by POSTing its title and description to an absolute endpoint.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class TopicSaveRequest extends BaseProtocol {


    public TopicSaveRequest(Context context) {
        super(context);
    }


    public void saveTopic(String id, String title, String desc, BaseProtocol.ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty id is left out of the body. For example, saveTopic(null, …) sends
            // only title and mark.
            if (!TextUtils.isEmpty(id)) {
                jsonObject.putOpt("id", id);
            }
            jsonObject.putOpt("title", title);
            // The description is sent under the key mark. putOpt leaves out title or mark when the
            // value is null.
            jsonObject.putOpt("mark", desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example/mfx-shortvideo/topic/save";
        setNeedBaseUrl(false);
        super.requestPost(false, url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

}
