/*
 * Fetches one user's info by userId through the generic request call with an empty path, using
 * ConfigKeys.USER_INFO and the constructor with both flags true.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseProtocol {

    public UserInfoRequest(Context context) {
        super(context, true, true);
    }

    public void fetchUserInfo(boolean refresh, long userId, ProtocolCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // The first argument inverts refresh: refresh true passes false, refresh false passes
        // true.
        super.request(!refresh, "", object, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.USER_INFO;
    }
}
