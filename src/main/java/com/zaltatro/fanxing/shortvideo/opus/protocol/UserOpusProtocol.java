package com.zaltatro.fanxing.shortvideo.opus.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's works ({"hasNext":..,"list":[..]}); opusType picks the kind of works
 * (0 all, 1 short videos, 2 montages).
 */
public class UserOpusProtocol extends BaseProtocol {

    private final int opusType;

    public UserOpusProtocol(Context context) {
        this(context, 0);
    }

    public UserOpusProtocol(Context context, int opusType) {
        super(context);
        this.opusType = opusType;
    }

    public void requestUserOpus(long kugouId, int page, int pageSize, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "kugouId", kugouId);
        put(params, "type", opusType);
        put(params, "page", page);
        put(params, "pageSize", pageSize);
        put(params, "token", UserSession.getToken());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/user/list", params, callback);
    }

    /**
     * The same list for the works feed, by list mode (1 the user's own).
     */
    public void fetchOpusList(int listMode, long kugouId, int page, int pageSize, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "kugouId", kugouId);
        put(params, "type", opusType);
        put(params, "listMode", listMode);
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
