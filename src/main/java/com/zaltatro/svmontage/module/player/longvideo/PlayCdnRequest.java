/*
 * Requests the play address of one long video with a GET, sending its lvid and author id together
 * with the current user's id, VIP level, token and a fixed appid, and passes the reply to the
 * callback.
 */
package com.zaltatro.svmontage.module.player.longvideo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 获取长视频地址
 */
public class PlayCdnRequest extends BaseProtocol {

    public PlayCdnRequest(Context context) {
        super(context);
    }

    public void requestPlayCdn(String lvid, long authorKugouId, BaseProtocol.ProtocolCallback cb) {
        String url = "https://acshow.zaltatro.com/shortvideo/chuanchuan/longVideo/play/cdn";
        JSONObject object = new JSONObject();
        try {
            // authorKugouId is the video author's id, kugouId the viewer's; both are sent even
            // when they are equal.
            object.putOpt("authorKugouId", authorKugouId);
            object.putOpt("kugouId", UserSession.getKugouId());
            object.put("vipType", UserSession.getVipLevel());
            object.put("token", UserSession.getToken());
            object.putOpt("appid", 2881);
            // putOpt leaves out lvid when it is null.
            object.putOpt("lvid", lvid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestGet(url, object, cb);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.LONG_VIDEO_PLAY_CDN;
    }
}
