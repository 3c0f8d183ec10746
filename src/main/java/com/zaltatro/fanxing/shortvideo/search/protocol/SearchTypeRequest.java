/*
 * Runs a category search by GET to a fixed absolute url, sending type, page, page size and keyword
 * and handing the response to the callback; getConfigKey returns null, so no config key is
 * supplied.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * 带分类的搜索
 */

public class SearchTypeRequest extends BaseProtocol {

    public SearchTypeRequest(Context context) {
        super(context);
    }

    /**
     * @param type 搜索类别
     * @param page 页数
     * @param pageSize 分页大小
     * @param kw 搜索词
     */
    public void searchByType(int type, int page, int pageSize, String kw, ProtocolCallback callback) {
        setNeedBaseUrl(false);
        String url = "http://videoapi.example/mfx-shortvideo/search";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type", type);
            // The page number is sent as given rather than turned into an offset, unlike the audio
            // and lv searches.
            jsonObject.putOpt("page", page);
            jsonObject.putOpt("size", pageSize);
            jsonObject.putOpt("kw", kw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
