/*
 * Builds the remote configuration request. Its body carries the channel id and the loaded config
 * version, and the target address comes from the CONFIG_URL key.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置请求
 */
public class ConfigRequest extends BaseProtocol {

    public ConfigRequest(Context context) {
        super(context, false, true);
    }

    public void fetch(final BaseProtocol.ProtocolCallback callback) {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("channel", AppGlobal.getChannelId());
            // This is 0 when no version is loaded or the stored one is not numeric, because getInt
            // falls back to 0.
            jbody.put("lastid", ConfigManager.getInstance().getInt(ConfigKeys.LAST_ID));
            setAsyncResponse(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is still sent if a put above threw; the body then lacks the later fields.
        requestGet("", jbody, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.CONFIG_URL;
    }

}
