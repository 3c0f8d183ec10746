/*
 * Pages through kadian search results with GET requests to a fixed absolute url, using a fixed
 * page size and turning the caller's 1-based page into an offset; getConfigKey supplies the kadian
 * search key.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * 描述：搜索 卡点
 */

public class KadianSearchRequest extends BaseProtocol {
    
    /**
     * Fixed page size, sent as size and used for the offset; no setter exists.
     */
    private int pageSize = 20;

    public KadianSearchRequest(Context context) {
        super(context);
    }

    /**
     * 搜索卡点
     * @param keyword 搜索词
     * @param page 目标页码
     * @param callback 回调
     */
    public void searchKadian(String keyword, int page, ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("keyword", keyword);
            jsonObject.putOpt("size", pageSize);
            int offset = (page - 1) * pageSize;
            // Clamps to zero so page 0 or below asks for the first page: page 0 gives -20, which
            // is sent as 0, while page 2 gives 20.
            offset = Math.max(0, offset);
            jsonObject.putOpt("offset", offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://videoapi.example/mfx-shortvideo/kadian/search";
        setNeedBaseUrl(false);
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.KADIAN_SEARCH;
    }
}
