package com.zaltatro.fanxing.core.protocol.config;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频 key-value 配置（DKConfigHelper 保存）: a JSON object of switches and values.
 */
public class KvConfigProtocol extends BaseProtocol {

    public static final String PATH = "/shortvideo/config/kv";

    public KvConfigProtocol(Context context) {
        super(context);
    }

    public void requestKvConfig(ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", AppGlobal.getChannelId());
            params.put("appVersion", AppGlobal.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
