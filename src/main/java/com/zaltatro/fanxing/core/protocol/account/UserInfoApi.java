package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a kugou login: the app's user id for the account (data: UserIdInfo {"userId", "isNew"}),
 * creating the app user on first login with the nickname, sex and login type given.
 */
public class UserInfoApi extends BaseProtocol {

    public static final String PATH = "/user/login/userinfo";

    public UserInfoApi(Context context) {
        super(context);
    }

    public void request(long kugouId, String nickname, String deviceId, int loginType, int gender, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            params.put("token", UserSession.getToken());
            params.put("nickName", nickname == null ? "" : nickname);
            params.put("deviceId", deviceId == null ? "" : deviceId);
            params.put("loginType", loginType);
            params.put("sex", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
