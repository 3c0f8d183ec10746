/*
 * Runs an lv search by GET to a fixed absolute url, sending the keyword, paging derived from a
 * 1-based page, session values from UserSession and a uuid from RequestSigner. It builds the same
 * parameter set as the audio search, and getConfigKey supplies the lv search key.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONObject;

public class LvSearchRequest extends BaseProtocol {

    public LvSearchRequest(Context context) {
        super(context);
    }

    public void searchLv(String keyword, int page, int pageSize, ProtocolCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("keyword", keyword);
            // Offset is computed without clamping: page 1 with size 10 gives 0, and page 4 gives
            // 30.
            jsonObject.putOpt("offset", (page - 1) * pageSize);
            jsonObject.putOpt("size", pageSize);
            jsonObject.putOpt("vipType", UserSession.getVipLevel());
            jsonObject.putOpt("kugouId", UserSession.getKugouId());
            jsonObject.putOpt("token", UserSession.getToken());
            jsonObject.putOpt("appid", 0);
            jsonObject.putOpt("mid", RequestSigner.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String url = "http://videoapi.example/shortvideo/chuanchuan/lv/search";
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.LV_SEARCH;
    }
}
