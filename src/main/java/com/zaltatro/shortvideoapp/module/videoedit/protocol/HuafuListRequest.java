/*
 * Issues a GET with no parameters for the huafu list from a fixed absolute URL through
 * BaseProtocol, and passes the outcome to the caller's callback.
 */
package com.zaltatro.shortvideoapp.module.videoedit.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class HuafuListRequest extends BaseProtocol {

    public HuafuListRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.huafuList;
    }

    public void fetchList(BaseProtocol.ProtocolCallback callback) {
        String url = "http://api.example/mfx-shortvideo/huafu/list";
        // The URL is already complete, so the base-URL flag is cleared before the request is made.
        setNeedBaseUrl(false);
        super.requestGet(url, null, callback);
    }
}
