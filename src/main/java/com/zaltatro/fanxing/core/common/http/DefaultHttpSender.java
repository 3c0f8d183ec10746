/*
 * Sends RequestPackage requests with one of two SSL-configured loopj clients, chosen by the
 * calling thread. The main thread gets the asynchronous client; any other thread gets the
 * synchronous one, which runs the request on that thread. One instance is shared through
 * getInstance and is created by the holder class on first use.
 */
package com.zaltatro.fanxing.core.common.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

public class DefaultHttpSender implements HttpSender {
    private AsyncHttpClient asyncClient;
    private SyncHttpClient syncClient;

    /**
     * The JVM initialises the holder's static field once, thread-safely, when getInstance first
     * touches the class.
     */
    private static class SingletonHolder {
        private static DefaultHttpSender instance = new DefaultHttpSender();
    }

    public static DefaultHttpSender getInstance() {
        return SingletonHolder.instance;
    }

    private DefaultHttpSender() {
        asyncClient = new SslAsyncHttpClient();
        syncClient = new SslSyncHttpClient();
    }

    @Override
    public void get(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Turns synchronous mode off, so loopj posts the callbacks back through the main
            // looper instead of running them on the worker thread.
            responseHandler.setUseSynchronousMode(false);
            asyncClient.get(request.context, request.url, request.headers, request.params, responseHandler);
        } else {
            syncClient.get(request.context, request.url, request.headers, request.params, responseHandler);
        }
    }

    @Override
    public void post(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            responseHandler.setUseSynchronousMode(false);
            // A non-null entity is sent as the body and params are ignored; otherwise params form
            // the body.
            if (request.entity == null) {
                asyncClient.post(request.context, request.url, request.headers, request.params, request.contentType, responseHandler);
            } else {
                asyncClient.post(request.context, request.url, request.headers, request.entity, request.contentType, responseHandler);
            }
        } else {
            if (request.entity == null) {
                syncClient.post(request.context, request.url, request.headers, request.params, request.contentType, responseHandler);
            } else {
                syncClient.post(request.context, request.url, request.headers, request.entity, request.contentType, responseHandler);
            }
        }
    }
}
