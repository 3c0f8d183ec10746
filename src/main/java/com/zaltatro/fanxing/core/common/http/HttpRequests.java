/*
 * Static entry points that turn a url plus an optional context, headers, params, entity and
 * content type into a RequestPackage and hand it to a new VerifyRetryRequest. Every helper funnels
 * into doGet or doPost. GETs go through send and POSTs through sendWithRetry, and both build the
 * package with buildRequest, which runs the url through ConfigKeys.resolveUrl. Several helpers
 * differ only in which arguments they pass as null.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * HTTP客户端
 */
public final class HttpRequests {

    /**
     * Makes the same call as postWithContentType.
     */
    public static void postEntity(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, null, null, entity, contentType, responseHandler);
    }

    public static void get(String url, AsyncHttpResponseHandler callback) {
        // Null context, headers and params, the same as getDefault.
        doGet((Context)null, url, (Header[])null, (RequestParams)null, callback);
    }

    public static void getWithParams(String url, RequestParams params, AsyncHttpResponseHandler callback) {
        doGet((Context)null, url, null, params, callback);
    }

    public static void getWithHeaders(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Goes through doPost, so this sends a POST carrying the headers and params with no entity
        // and no content type.
        doPost(context, url, headers, params, null, null, responseHandler);
    }

    public static void postWithContentType(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler callback) {
        doPost(context, url, null, null, entity, contentType, callback);
    }

    public static void postWithEntity(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler callback) {
        doPost(context, url, null, null, entity, null, callback);
    }

    public static void postWithHeaders(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler callback) {
        doPost(context, url, headers, null, entity, contentType, callback);
    }

    /**
     * @param context 协议调用的可能来源
     * @param url 请求地址
     * @param params 请求参数
     * @param responseHandler 回调
     */
    public static void getWithContext(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        doGet(context, url, null, params, responseHandler);
    }

    /** 
    * @param headers 请求头参数
    */
    public static void getWithHeadersContext(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        doGet(context, url, headers, params, responseHandler);
    }

    public static void getDefault(String url, AsyncHttpResponseHandler callback) {
        doGet((Context)null, url, (Header[])null, (RequestParams)null, callback);
    }

    private static void doGet(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        RequestPackage request = buildRequest(context, url, headers, params, null, null);
        // Each call creates its own VerifyRetryRequest, so no sending object is shared between
        // calls here.
        new VerifyRetryRequest().send(request, responseHandler);
    }

    private static void doPost(Context context, String url, Header[] headers, RequestParams params, HttpEntity entity,
            String contentType, AsyncHttpResponseHandler responseHandler) {
        RequestPackage request = buildRequest(context, url, headers, params, entity, contentType);
        // POSTs use sendWithRetry, while GETs use send.
        new VerifyRetryRequest().sendWithRetry(request, responseHandler);
    }

    private static RequestPackage buildRequest(Context context, String url, Header[] headers, RequestParams params, HttpEntity entity, String contentType) {
        // Fields left null here tell DefaultHttpSender to send params instead of an entity body.
        RequestPackage request = new RequestPackage();
        request.context = context;
        // The host of every request comes from the server setting when one is set.
        request.url = ConfigKeys.resolveUrl(url);
        request.headers = headers;
        request.params = params;
        request.contentType = contentType;
        request.entity = entity;
        return request;
    }
}
