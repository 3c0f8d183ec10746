/*
 * Asynchronous loopj client set up with the HTTP library's default SSL socket factory. It gives
 * each request its own HTTP context layered over the client's shared one.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class SslAsyncHttpClient extends AsyncHttpClient {

    public SslAsyncHttpClient() {
        super();
        setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        // A child BasicHttpContext reads through to the shared context but keeps attributes
        // written during this request to itself, so concurrent requests do not overwrite each
        // other's attributes.
        HttpContext threadContext = new BasicHttpContext(httpContext);
        return super.sendRequest(client, threadContext, uriRequest, contentType, responseHandler, context);
    }
}
