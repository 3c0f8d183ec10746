/*
 * Posts a request for one page of costar messages and returns the raw reply through the caller's
 * ProtocolCallback. It uses the requestPost overload that takes an extra leading false, which is
 * passed straight through to BaseProtocol.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 costar 消息列表接口
 */

public class CostarListRequest extends BaseProtocol{

    public CostarListRequest(Context context) {
        super(context);
    }

    public void fetchCostarList(
            int page,
            int size,
            ProtocolCallback callback){

        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            // size is turned into a string before it is put, while page stays a number, so the two
            // go out with different JSON types.
            params.put("size", size+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String fullUrl = "http://api.example/mfx-shortvideo/msg/costar/list";
        super.requestPost(false,fullUrl, params, callback);

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MSG_COSTAR_LIST;
    }

}
