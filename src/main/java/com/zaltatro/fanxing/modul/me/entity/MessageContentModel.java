/*
 * Holds one message entry (type, time, text, read flag) and converts it to and from an org.json
 * object. toJsonObject and fromJson use the same keys, "type", "time", "msg" and "hasRead", so a
 * round trip keeps all four fields.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContentModel implements AreaInfo {
    public int type;
    public long time;
    public String msg;
    public boolean hasRead = false;

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);
            jsonObject.put("time",time);
            jsonObject.put("msg",msg);
            jsonObject.put("hasRead",hasRead);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    public static MessageContentModel fromJson(JSONObject jsonObject){
        MessageContentModel model = new MessageContentModel();
        // A null input returns a model with default field values. Missing keys fall back to the
        // opt defaults of 0, 0, empty string and false.
        if (jsonObject!=null){
            model.type = jsonObject.optInt("type");
            model.time = jsonObject.optLong("time");
            model.msg = jsonObject.optString("msg");
            model.hasRead = jsonObject.optBoolean("hasRead");
        }
        return model;
    }
}
