/*
 * Sends one audio search as a GET to a fixed absolute url and hands the response straight to the
 * given callback. The request carries paging computed from a 1-based page, session values from
 * UserSession and a uuid from RequestSigner. getConfigKey supplies the audio identity search key
 * to the base protocol.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONObject;

public class AudioSearchRequest extends BaseProtocol {
    public AudioSearchRequest(Context context) {
        super(context);
    }

    /**
     * 搜索音乐
     * @param page 目标页码
     * @param pageSize 分页大小
     * @param keyword 搜索词
     * @param callback 接口回调
     */
    public void searchAudio(int page, int pageSize, String keyword, ProtocolCallback callback) {
        setNeedBaseUrl(false);
        String url = "http://videoapi.example/mfx-shortvideo/audio/identity/search";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("keyword", keyword);
            // Page is treated as 1-based: page 1 with size 20 gives offset 0, and page 3 gives 40;
            // the value is sent as computed.
            int offset = (page - 1) * pageSize;
            jsonObject.putOpt("offset", offset);
            jsonObject.putOpt("size", pageSize);
            jsonObject.putOpt("vipType", UserSession.getVipLevel());
            jsonObject.putOpt("kugouId", UserSession.getKugouId());
            jsonObject.putOpt("token", UserSession.getToken());
            jsonObject.putOpt("appid", 0);
            jsonObject.putOpt("mid", RequestSigner.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.AUDIO_IDENTITY_SEARCH;
    }
}
