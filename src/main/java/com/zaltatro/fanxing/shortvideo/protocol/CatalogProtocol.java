/*
 * Fetches the short-video channel catalog list with a GET that has no parameters, leaving cache
 * use to the caller, under the catalog config key.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * Desc 小视频频道分类
 */

public class CatalogProtocol extends BaseProtocol {
    public CatalogProtocol(Context context) {
        super(context);
    }

    public void loadCatalogs(boolean useCache, ProtocolCallback callback) {
        setNeedBaseUrl(false);
        // useCache is passed unchanged as the first argument, whereas the topic, daily and
        // recommend protocols negate their flag.
        super.requestGet(useCache, "http://api.example/mfx-shortvideo/video/catalogs", null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SHORT_VIDEO_CATALOGS;
    }
}
