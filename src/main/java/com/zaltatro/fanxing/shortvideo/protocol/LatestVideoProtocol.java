/*
 * Loads pages of the most recently updated short videos through PagedProtocol, sending only page
 * and size.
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
 * Desc 最近更新
 */

public class LatestVideoProtocol extends BaseProtocol implements PagedProtocol {
    public LatestVideoProtocol(Context context) {
        super(context);
    }

    @Override
    public void loadPage(boolean needCache, int page, int size, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("http://api.example/mfx-shortvideo/video/latest", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Selects the config entry for the latest-videos list.
        return ConfigKeys.SHORT_VIDEO_LATEST;
    }
}
