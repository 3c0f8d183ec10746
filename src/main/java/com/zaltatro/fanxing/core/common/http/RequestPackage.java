package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * One HTTP request as the senders pass it along. The fields are public and mutable: the retry and
 * verify wrappers change url and headers before sending again.
 */
public class RequestPackage {
    public Context context;
    public String url;
    public Header[] headers;
    public RequestParams params;
    public HttpEntity entity;
    public String contentType;

    public RequestPackage() {
    }
}
