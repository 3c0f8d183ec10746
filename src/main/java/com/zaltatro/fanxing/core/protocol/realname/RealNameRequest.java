/*
 * Posts a JSONObject with no fields added to a fixed real-name info address, clearing the base-url
 * flag first, with responses tied to ConfigKeys.REALNAME_INFO.
 */
package com.zaltatro.fanxing.core.protocol.realname;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * 实名认证用户的信息
 */

public class RealNameRequest extends BaseProtocol {

    public RealNameRequest(Context context) {
        super(context);
    }

    public void fetchRealNameInfo(long kugouId, ProtocolCallback callback) {
        JSONObject jobj = new JSONObject();
        setNeedBaseUrl(false);
        String path = "http://acshow.music.example/mfx-shortvideo/realname/info";
        super.requestPost(path, jobj, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.REALNAME_INFO;
    }
}
