/*
 * Asks the server whether there is anything new in the followed feed by posting with no parameters
 * to a fixed endpoint through BaseProtocol; the reply goes to the caller's callback.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 检测关注是否有新增
 */

public class HasNewFocusProtocol extends BaseProtocol {

    public HasNewFocusProtocol(Context context) {
        super(context);
    }

    public void checkHasNew(ProtocolCallback callback) {
        String url = "https://acshow.app.example/mfx-shortvideo/video/focus/has-new";
        super.requestPost(url, null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // The config key that BaseProtocol uses for this request.
        return ConfigKeys.FOCUS_HAS_NEW;
    }
}
