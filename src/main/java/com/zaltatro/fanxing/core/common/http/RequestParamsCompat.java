/*
 * Subclass of loopj RequestParams whose four constructors and getParamString each pass straight
 * through to the parent. It therefore behaves like RequestParams and can be used wherever one is
 * expected.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RequestParamsCompat extends RequestParams {

    public RequestParamsCompat() {
        super();
    }

    public RequestParamsCompat(Map<String, String> source) {
        super(source);
    }

    public RequestParamsCompat(String key, String value) {
        super(key, value);
    }

    public RequestParamsCompat(Object... keysAndValues) {
        super(keysAndValues);
    }

    @Override
    public String getParamString() {
        return super.getParamString();
    }


}
