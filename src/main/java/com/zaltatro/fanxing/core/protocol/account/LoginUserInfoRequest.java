/*
 * Posts a user id to the getLoginUserInfo path through BaseProtocol.requestPost, with
 * LOGIN_USER_INFO as the config key.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录用户信息
 *
 */
public class LoginUserInfoRequest extends BaseProtocol {

    /**
     * 初始化
     * */
    public LoginUserInfoRequest(Context appContext) {
        super(appContext);
    }

    public void getLoginUserInfo(long userId, BaseProtocol.ProtocolCallback callback) {
        JSONObject jobj = new JSONObject();
        try {
            // userId is a primitive long, so it is never null and putOpt adds it to the body.
            jobj.putOpt("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A relative path, sent without setNeedBaseUrl(false), unlike the absolute URLs in
        // StarStatusRequest and UserSignUpdateRequest.
        super.requestPost("/mfx-user/user/getLoginUserInfo", jobj, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.LOGIN_USER_INFO;
    }
}
