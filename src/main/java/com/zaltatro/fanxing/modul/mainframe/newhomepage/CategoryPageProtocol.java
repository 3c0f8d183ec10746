/*
 * Fetches one page of category page data with a GET request whose JSON parameters are page, size
 * and a fixed iVersion of 1. The URL is absolute, so base URL prefixing is turned off before the
 * call. The callback is wrapped in a CacheRequest under a fixed cache key with its flag set to
 * true. getConfigKey ties the protocol to the svNewCategoryPage config key.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.cache.CacheRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPageProtocol extends BaseProtocol implements PagedProtocol {

    public CategoryPageProtocol(final Context mContext) {
        super(mContext);
    }

    @Override
    public void requestPage(final boolean showDlg, final int page, final int pageSize, final ProtocolCallback protocolCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", pageSize);
            jsonObject.put("iVersion", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.setNeedBaseUrl(false);
        final String url = "http://api.example/mfx-shortvideo/v2/index";
        super.requestGet(false, url, jsonObject,
                new CacheRequest(protocolCallback, "sv_new_category_page_cache_key", true));
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.svNewCategoryPage;
    }
}
