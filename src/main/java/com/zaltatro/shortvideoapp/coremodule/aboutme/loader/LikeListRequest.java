/*
 * Fetches one page of the short videos a profile has liked by sending the owner id, page and size
 * with a GET. The reply goes to a GenericObjectHandler typed to SVMineLikeListEntity, and
 * USER_SHORTVIDEO_LIKES is the config key reported to BaseProtocol.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取个人主页的点赞列表
 */

public class LikeListRequest  extends BaseProtocol{

    public LikeListRequest(Context context) {
        super(context);
    }

    /**
     *
     * @param kguoId 个人主页id
     * @param page      页码
     * @param size      每页数据大小
     * @param callback  输出结果回调
     */
    public void fetchLikeList(long kguoId,int page,int size,GenericObjectHandler<SVMineLikeListEntity> callback){

        JSONObject params = new JSONObject();
        try {
            params.put("kugouId",kguoId);
            params.put("page",page);
            params.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is set before requestGet so the call below already sees it when given the full URL.
        setNeedBaseUrl(false);

        String fullUrl = "http://api.example/mfx-shortvideo/user/shortvideo/likes";
        super.requestGet(fullUrl,params,callback);

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.USER_SHORTVIDEO_LIKES;
    }

}
