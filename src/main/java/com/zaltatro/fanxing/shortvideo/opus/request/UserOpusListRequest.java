package com.zaltatro.fanxing.shortvideo.opus.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's works of a type (e.g. montages) for the bunch video player
 * ({"hasNext":..,"list":[..]}).
 */
public class UserOpusListRequest extends BaseProtocol {

    public UserOpusListRequest(Context context) {
        super(context);
    }

    public void requestOpusList(int type, long userId, int page, int pageSize, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "type", type);
        put(params, "kugouId", userId);
        put(params, "page", page);
        put(params, "pageSize", pageSize);
        put(params, "token", UserSession.getToken());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/user/list", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
