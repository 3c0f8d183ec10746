/*
 * Fetches one page of a user's favorited short videos with a GET and hands the reply to a raw
 * GenericObjectHandler. The pid argument is sent under the same id key that the like list and
 * profile home requests use for the profile owner. USER_FAVORITE_SHORTVIDEO is the config key.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户收藏短视频
 */

public class FavoriteVideoRequest extends BaseProtocol{

    public FavoriteVideoRequest(Context context) {
        super(context);
    }

    /**
     *
     * @param pid       用户pid
     * @param page      数据页数
     * @param size      每页数据大小
     * @param callback  短视频列表数据回调
     */
    public void fetchFavorites (
            long pid,
            int page,
            int size,
            GenericObjectHandler callback){

        JSONObject params = new JSONObject();
        try {
            // Only the given pid identifies the user here; no session pid is added, unlike the
            // fans/follows and home requests.
            params.put("kugouId", pid);
            params.put("page", page);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String fullUrl = "http://api.example/mfx-shortvideo/user/favorite/shortvideo";
        super.requestGet(fullUrl, params, callback);

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.USER_FAVORITE_SHORTVIDEO;
    }

}
