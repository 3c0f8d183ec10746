/*
 * Posts changed profile fields (nickname, logo, sex, location) through BaseProtocol.requestPost
 * under the UPDATE_USER_PROFILE config key. Only fields that pass validation go into the body.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户基本信息(昵称、头像、性别、地区)
 *
 */
public class UserProfileUpdateRequest extends BaseProtocol {

    /**
     * 初始化
     * */
    public UserProfileUpdateRequest(Context appContext) {
        super(appContext);
    }

    public void updateProfile(String nickName, String userLogo, Integer gender, String province,
            BaseProtocol.ProtocolCallback callback) {
        JSONObject jobj = new JSONObject();
        try {
            // Empty fields are omitted rather than sent as blanks, so the server keeps their
            // current values.
            if (!StringValidate.isEmpty(nickName)) {
                jobj.put("nickName", nickName);
            }

            if (!StringValidate.isEmpty(userLogo)) {
                jobj.put("userLogo", userLogo);
            }

            // 只接受0到2之间的取值
            if (gender != null && gender >= 0 && gender <= 2) {
                jobj.put("sex", gender);
            }

            if (!StringValidate.isEmpty(province))
                jobj.put("location", province);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With every field left out, an empty JSON object is still posted.
        super.requestPost("", jobj, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.UPDATE_USER_PROFILE;
    }
}
