/*
 * Forwards the start, progress, retry, success, failure, cancel and finish callbacks of an
 * AsyncHttpResponseHandler to a wrapped handler unchanged. A subclass can override only the
 * callbacks it needs to intercept and let the rest pass through.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class DelegatingResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Receives each forwarded callback and is reachable from subclasses. It is not null-checked,
     * so a null here throws on the first callback.
     */
    protected AsyncHttpResponseHandler delegate;

    public DelegatingResponseHandler(AsyncHttpResponseHandler mOriginResponse) {
        delegate = mOriginResponse;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        delegate.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        delegate.onFailure(statusCode, headers, responseBody, error);
    }

    @Override
    public void onFinish() {
        delegate.onFinish();
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        delegate.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onRetry(int retryNo) {
        delegate.onRetry(retryNo);
    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }
}
