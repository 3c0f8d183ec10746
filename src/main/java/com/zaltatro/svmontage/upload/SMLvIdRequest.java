/*
 * Requests an id from the server with one synchronous GET to a fixed absolute URL, and returns a
 * callback object that the base protocol fills with the response.
 */
package com.zaltatro.svmontage.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

/**
 * Description：请求串串ID
 */
public class SMLvIdRequest extends BaseProtocol {
    public SMLvIdRequest(Context context) {
        super(context);
        // The base URL prefix is turned off because each request here passes a full absolute URL.
        setNeedBaseUrl(false);
    }

    /**
     * 获取串串id
     * 接口：lv/id
     */
    public ResultCallback requestLvId() {
        ResultCallback result = new ResultCallback();
        super.requestGetSync(false, "http://api.example/shortvideo/chuanchuan/lv/id", null, result);
        return result;
    }
}
