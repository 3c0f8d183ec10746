/*
 * Loads a user's profile home with a GET. It sends the owner id, main_state, a share flag derived
 * from main_state, and the session id as pid. The reply reaches a GenericObjectHandler typed to
 * SVMineHomeEntity, and USER_HOME is the config key.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询：获取个人主页接口
 */

public class MineHomeRequest extends BaseProtocol{

    public MineHomeRequest(Context context) {
        super(context);
    }

    public void fetchMineHome(long ownerId,int mainState,GenericObjectHandler<SVMineHomeEntity> callback){
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId",ownerId);
            params.put("main_state",mainState);
            // share follows main_state only for the value 1. mainState 1 sends share 1, while 0, 2
            // or any other value sends share 0.
            if (mainState == 1) {
                params.put("share",1);
            } else {
                params.put("share",0);
            }
            params.put("pid",UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String fullUrl = "http://api.example/mfx-shortvideo/user/home";
        requestGet(fullUrl,params,callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.USER_HOME;
    }
}
