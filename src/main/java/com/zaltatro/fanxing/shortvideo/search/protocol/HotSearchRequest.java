/*
 * Fetches the hot search list with a parameterless GET to a fixed absolute url and hands the
 * response to the callback; getConfigKey returns null, so no config key is supplied.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class HotSearchRequest extends BaseProtocol {
    public HotSearchRequest(Context context) {
        super(context);
    }

    public void fetchHot(ProtocolCallback callback) {
        setNeedBaseUrl(false);
        String url = "http://videoapi.example/mfx-shortvideo/search/hot";
        super.requestGet(url, null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
