package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a user's album (data: {"count", "list": [PhotoInfo]}). cacheMode 1 reads the saved
 * reply first; replies are saved for later.
 */
public class PhotoListProtocol extends BaseProtocol {

    public static final String PATH = "/photo/album/list";

    public PhotoListProtocol(Context context) {
        super(context, true, false);
    }

    /** The logged-in user's album. */
    public void request(int page, int pageSize, int cacheMode, ProtocolCallback callback) {
        request(page, UserSession.getUserId(), pageSize, cacheMode, callback);
    }

    public void request(int page, long userId, int pageSize, int cacheMode, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(cacheMode == 1, PATH, params, callback);
    }
}
