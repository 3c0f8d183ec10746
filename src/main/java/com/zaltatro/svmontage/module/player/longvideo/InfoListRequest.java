/*
 * Fetches the basic long video info list with a GET, sending the signed-in user's id, VIP level,
 * token, a fixed appid and the device id as parameters; the result goes to the callback.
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
 * Function: 获取长视频基本信息
 */
public class InfoListRequest extends BaseProtocol {

    public InfoListRequest(Context context) {
        super(context);
    }

    public void requestInfoList(BaseProtocol.ProtocolCallback cb) {
        String url = "https://acshow.zaltatro.com/shortvideo/chuanchuan/longVideo/play/infoList";
        JSONObject object = new JSONObject();
        try {
            // Values are read from UserSession at call time, so a request made before sign-in
            // carries whatever the session holds then.
            object.putOpt("kugouId", UserSession.getKugouId());
            object.put("vipType", UserSession.getVipLevel());
            object.put("token", UserSession.getToken());
            // appid is a fixed number, the same one sent by the play address request.
            object.putOpt("appid", 2881);
            object.putOpt("device", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestGet(url, object, cb);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.LONG_VIDEO_INFO_LIST;
    }
}
