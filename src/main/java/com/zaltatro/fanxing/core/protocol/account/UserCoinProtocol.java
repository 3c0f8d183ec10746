package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** The logged-in user's coin balance (data: UserCoin). */
public class UserCoinProtocol extends BaseProtocol {

    public static final String PATH = "/user/coin/balance";

    public UserCoinProtocol(Context context) {
        super(context);
    }

    public void requestUserCoin(ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
