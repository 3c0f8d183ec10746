/*
 * Loads a profile's fans or follows list, chosen once by the type given to the constructor: 0
 * selects fans and 1 selects follows. The same requestType picks both the URL in
 * fetchFansFollowList and the config key in getConfigKey, so the two always match for one
 * instance. Results come back through a GenericObjectHandler typed to SVMineFansFollowListEntity.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户个人主页-粉丝，关注 接口
 */

public class FansFollowListRequest extends BaseProtocol{

    /**
     * This is set only in the constructor, so fetching the other list needs a new instance.
     */
    private int requestType;

    public FansFollowListRequest(Context context,int type) {
        super(context);
        requestType = type;
    }

    /**
     *
     * @param ownerId       个人主页id
     * @param page
     * @param size
     * @param callback      返回相关数据的回调
     */
    public void fetchFansFollowList(
            long ownerId,
            int page,
            int size,
            GenericObjectHandler<SVMineFansFollowListEntity> callback){

        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", ownerId);
            params.put("page", page);
            params.put("size", size);
            // The session id is always sent as pid here, even when it is zero, unlike the message
            // list requests that add it only when positive.
            params.put("pid", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String fullUrl = null;
        switch (requestType) {
            //粉丝
            case 0:
                fullUrl = "http://api.example/mfx-shortvideo/user/status-fans";
                break;
            //关注
            case 1:
                fullUrl = "http://api.example/mfx-shortvideo/user/status-follows";
                break;
            default:
                break;
        }
        // For any type other than 0 or 1, fullUrl stays null, so no request is sent and the
        // callback is not called. getConfigKey also returns null for those types.
        if (!TextUtils.isEmpty(fullUrl)){
            super.requestGet(fullUrl, params, callback);
        }

    }

    @Override
    protected FxConfigKey getConfigKey() {
        FxConfigKey fxConfigKey = null;
        switch (requestType) {
            //粉丝
            case 0:
                fxConfigKey = ConfigKeys.USER_STATUS_FANS;
                break;
            //关注
            case 1:
                fxConfigKey = ConfigKeys.USER_STATUS_FOLLOWS;
                break;
            default:
                break;
        }

        return fxConfigKey;
    }

}
