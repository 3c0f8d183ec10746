package com.zaltatro.fanxing.core.protocol.config;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动配置：服务地址、图片地址等（ConfigHelper 保存）。Sent to the main server
 * (BaseProtocol uses ServerUrls.getMainUrl() + "/mfx" as the base of this protocol).
 */
public class StartConfigProtocol extends BaseProtocol {

    public static final String PATH = "/appconfig/startConfig";

    public StartConfigProtocol(Context context) {
        super(context);
    }

    public void requestStartConfig(ProtocolCallback callback) {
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
