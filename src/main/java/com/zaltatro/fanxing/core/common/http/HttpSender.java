package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Sends a {@link RequestPackage}. A sender implements either get/post (the plain senders) or
 * send/sendWithRetry (the wrappers); the other pair maps onto it: send is a GET and sendWithRetry
 * is a POST.
 */
public interface HttpSender {

    default void get(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        send(request, responseHandler);
    }

    default void post(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        sendWithRetry(request, responseHandler);
    }

    /** Sends the request as a GET. */
    default void send(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        get(request, responseHandler);
    }

    /** Sends the request as a POST. */
    default void sendWithRetry(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        post(request, responseHandler);
    }
}
