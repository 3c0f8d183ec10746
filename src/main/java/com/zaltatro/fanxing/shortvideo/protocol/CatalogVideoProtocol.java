/*
 * Loads one page of short videos for a single category through the PagedProtocol contract. The
 * category id is fixed per instance and is sent on every page request together with page and size.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 分类对应的小视频列表
 */

public class CatalogVideoProtocol extends BaseProtocol implements PagedProtocol {
    /**
     * Set once in the constructor; to page through another category, create a new instance.
     */
    private int categoryId;

    public CatalogVideoProtocol(Context context, int categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    public void loadPage(boolean needCache, int page, int size, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            // Sent under the key cid; the same id is used for every page of this instance.
            params.put("cid", this.categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("http://api.example/mfx-shortvideo/video/catalog/list", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Selects the config entry for catalog lists.
        return ConfigKeys.SHORT_VIDEO_CATALOG_LIST;
    }
}
