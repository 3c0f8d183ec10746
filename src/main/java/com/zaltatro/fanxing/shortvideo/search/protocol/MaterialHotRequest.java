/*
 * Fetches hot material search terms with a parameterless GET to a fixed absolute url and hands the
 * response to the callback; getConfigKey supplies the material hot key.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 搜索 -- 热搜
 */

public class MaterialHotRequest extends BaseProtocol {
    public MaterialHotRequest(Context context) {
        super(context);
    }

    public void fetchMaterialHot(ProtocolCallback callback) {
        setNeedBaseUrl(false);
        String url = "http://videoapi.example/shortvideo/chuanchuan/material/search/hot";
        super.requestGet(url, null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MATERIAL_SEARCH_HOT;
    }
}
