package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** Follow (isFollow 1) or unfollow (0) a user, as the logged-in user. */
public class FollowProtocol extends BaseProtocol {

    public static final String URL_FOLLOW = "http://acshow.service.example/mfx-shortvideo/user/follow/add";
    public static final String URL_UNFOLLOW = "http://acshow.service.example/mfx-shortvideo/user/follow/cancel";

    public FollowProtocol(Context context) {
        super(context);
    }

    public void requestFollow(long userKugouId, int isFollow, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", userKugouId);
            params.put("fromKugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestPost(isFollow == 1 ? URL_FOLLOW : URL_UNFOLLOW, params, callback);
    }
}
