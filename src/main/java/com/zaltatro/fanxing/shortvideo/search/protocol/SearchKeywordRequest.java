/*
 * Searches by keyword and page, optionally with an attach value, through the base protocol's GET.
 * Unlike the other requests here, it passes a null url and never calls setNeedBaseUrl, leaving the
 * address to the base class and the search keyword config key.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class SearchKeywordRequest extends BaseProtocol {
    public SearchKeywordRequest(Context context) {
        super(context);
    }

    public void searchByKeyword(String keyword, int page, int attach, ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("keyword", keyword);
            jsonObject.putOpt("page", page);
            // attach is sent only when positive; 0 or a negative value leaves the key out
            // entirely.
            if (attach > 0) jsonObject.putOpt("attach", attach);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.requestGet(null, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SEARCH_KEYWORD;
    }
}
