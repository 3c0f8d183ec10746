/*
 * Fetches the dynamic-resource configuration with a GET to a fixed absolute address and no
 * parameters. The base URL is turned off first, so the address is used as is, and the result goes
 * to the callback.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

public class DynamicResConfRequest extends BaseProtocol {
    public DynamicResConfRequest(Context context) {
        super(context);
    }

    public void requestConfig(ProtocolCallback callback) {
        setNeedBaseUrl(false);
        super.requestGet("http://dynres.example/mfx-shortvideo/conf/dynamic-resource", null, callback);
    }
}
