/*
 * Requests one page of topics from an absolute endpoint with a GET request.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListRequest extends BaseProtocol {

    public TopicListRequest(Context context){
        super(context);
    }

    public void getTopicList(int cursor, int size, BaseProtocol.ProtocolCallback callback){
        String url = "http://api.example/mfx-shortvideo/topic/list/page";
        setNeedBaseUrl(false);
        JSONObject jo = new JSONObject();
        try {
            // The cursor argument is sent under the key page. Unlike putOpt, put can throw
            // JSONException, which is caught and printed here.
            jo.put("page", cursor);
            jo.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet(url,jo, callback);

    }
}
