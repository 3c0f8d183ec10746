package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the user may upload local videos (see LocalUploadEntity).
 */
public class UploadPrivilegeProtocol extends BaseProtocol {

    public UploadPrivilegeProtocol(Context context) {
        super(context);
    }

    public void checkUploadPrivilege(String kugouId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "kugouId", kugouId);
        put(params, "token", UserSession.getToken());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/upload/privilege", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
