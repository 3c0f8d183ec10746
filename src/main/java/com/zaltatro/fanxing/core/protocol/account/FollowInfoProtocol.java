package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** Whether the logged-in user follows a user (data: FollowEntity {"isFollow": 0/1}). */
public class FollowInfoProtocol extends BaseProtocol {

    public static final String URL = "http://acshow.service.example/mfx-shortvideo/user/follow/info";

    public FollowInfoProtocol(Context context) {
        super(context);
    }

    public void requestFollowInfo(long kugouId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            params.put("fromKugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestPost(URL, params, callback);
    }
}
