/*
 * Sends one GET request that looks up user details for a comma-separated string of kugou ids and
 * passes the response to the given BaseProtocol callback.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiAccountApi extends BaseProtocol {
    public MultiAccountApi(Context context) {
        super(context);
        // Base URL handling is turned off here to match the complete address that queryByKugouIds
        // passes to requestGet.
        setNeedBaseUrl(false);
    }

    public void queryByKugouIds(String kugouIds, BaseProtocol.ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouIds", kugouIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://acshow.example/mfx-user/cdn/user/getUserForMobileNumLogin", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.userForMobileNumLogin;
    }
}
