/*
 * Sends requests through an AckHttpClient and checks each successful response for verification
 * headers before the caller's handler sees it. send and sendWithRetry store the request and
 * handler in fields, then send through a VerifyResponseHandler. A "Verify: true" header starts the
 * verify-code flow, which ends in a failure carrying VerifyCodeException. A non-empty SSA-CODE
 * header starts risk-control verification; if it passes, a VerifyData header is appended and the
 * same request is sent again by the same method. Because the request, handler and retry flag live
 * in instance fields, one instance tracks one request at a time.
 */
package com.zaltatro.fanxing.core.common.http;

import android.text.TextUtils;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.VerifyCodeHelper;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Arrays;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class VerifyRetryRequest implements HttpSender {

    private HttpSender requestClient; // 代理请求行为
    private RequestPackage requestPackage;
    private AsyncHttpResponseHandler responseHandler;
    /**
     * Set by sendWithRetry so that a resend after verification uses the same sending method.
     * Nothing in this class sets it back to false.
     */
    private boolean isRetry;

    public VerifyRetryRequest() {
        requestClient = new AckHttpClient();
    }

    @Override
    public void send(RequestPackage requestPackage, AsyncHttpResponseHandler responseHandler) {
        // The request must be stored before sending, because the response handler and the
        // verification callbacks read requestPackage and responseHandler from the fields rather
        // than from parameters.
        storeRequest(requestPackage, responseHandler);

        requestClient.send(requestPackage, new VerifyResponseHandler(responseHandler));
    }

    @Override
    public void sendWithRetry(RequestPackage requestPackage, AsyncHttpResponseHandler responseHandler) {
        isRetry = true;

        storeRequest(requestPackage, responseHandler);

        requestClient.sendWithRetry(requestPackage, new VerifyResponseHandler(responseHandler));
    }

    private void storeRequest(RequestPackage requestPackage, AsyncHttpResponseHandler responseHandler) {
        this.requestPackage = requestPackage;
        this.responseHandler = responseHandler;
    }

    private void handleVerifyRequired(final int statusCode, final Header[] headers) {
        // On the countdown callback, the caller receives onFailure with an empty body and a
        // VerifyCodeException in place of the real response. The wrapper's finished flag stays
        // false, so its onFinish stays suppressed on this path.
        SvHelperProvider.getHelpers().verifyCodeHelper.requestVerifyCode(requestPackage.url, new VerifyCodeHelper.VerifyCodeCallback() {
            @Override
            public void onCountdown(int step, int errorCode) {
                responseHandler.onFailure(200, headers, "".getBytes(), new VerifyCodeException());
            }
        });
    }

    private void requestVerifyCode(String eventId, final int statusCode, final Header[] headers, final byte[] responseBody) {
        // The event id is the SSA-CODE header value. Success resends through a fresh
        // VerifyResponseHandler, so the new response is checked again. Failure gives the caller
        // the original response as a success and then calls onFinish directly, because the wrapper
        // withheld it.
        RiskControlVerifier.getInstance().wash(requestPackage.url, eventId, new RiskControlVerifier.VerifyCallback() {
            @Override
            public void onSucceed(String verifyData) {
                appendVerifyHeader(verifyData, requestPackage);

                if (isRetry) {
                    requestClient.sendWithRetry(requestPackage, new VerifyResponseHandler(responseHandler));
                } else {
                    requestClient.send(requestPackage, new VerifyResponseHandler(responseHandler));
                }
            }

            @Override
            public void onFailed() {
                responseHandler.onSuccess(statusCode, headers, responseBody);
                responseHandler.onFinish();
            }
        });
    }

    private void appendVerifyHeader(String verifyData, RequestPackage requestPackage) {
        // An empty verifyData or a null package leaves the headers unchanged, but the caller still
        // resends the request.
        if (!TextUtils.isEmpty(verifyData) && requestPackage != null) {
            // With 3 existing headers, this copies them into an array of length 4 and puts
            // VerifyData at index 3; null headers give an array of length 1. Each call appends one
            // more header and keeps earlier VerifyData headers.
            Header[] newHeaders = (requestPackage.headers == null) ? new Header[1] : Arrays.copyOf(requestPackage.headers, requestPackage.headers.length + 1);
            newHeaders[newHeaders.length - 1] = new BasicHeader("VerifyData", verifyData);

            requestPackage.headers = newHeaders;
        }
    }

    /******************************
     * Inner Classes
     ******************************/

    private class VerifyResponseHandler extends DelegatingResponseHandler {

        /**
         * Set only when the response is actually passed on to the caller. It gates onFinish while
         * a verification is pending.
         */
        private boolean finished;

        public VerifyResponseHandler(AsyncHttpResponseHandler mOriginResponse) {
            super(mOriginResponse);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (headers != null) {
                boolean isNeedRcv = true;

                for (Header header : headers) {
                    // Headers are checked in order and the first match wins. If a Verify header
                    // comes before an SSA-CODE header, the verify-code flow runs and SSA-CODE is
                    // ignored.
                    if ("Verify".equalsIgnoreCase(header.getName()) && "true".equalsIgnoreCase(header.getValue())) {
                        handleVerifyRequired(statusCode, headers);
                        return;
                    }

                    // For verify URLs, SSA-CODE handling depends on the config switch
                    // sv_rcv_switch. It is off unless the value is 1, with 0 as the default. For
                    // other URLs isNeedRcv stays true.
                    if (RiskControlVerifier.isVerifyUrl(requestPackage.url)) {  // 判断是否属于安全验证接口
                        isNeedRcv = (DKConfigHelper.getInt("sv_rcv_switch", 0) == 1);
                    }

                    if (isNeedRcv && "SSA-CODE".equalsIgnoreCase(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                        requestVerifyCode(header.getValue(), statusCode, headers, responseBody);
                        return;
                    }
                }
            }

            // Reached when the headers are null or none of them triggered verification.
            finished = true;

            super.onSuccess(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            finished = true;

            super.onFailure(statusCode, headers, responseBody, error);
        }

        /**
         * 安全验证结束之前，不能调用
         */
        @Override
        public void onFinish() {
            // Without this gate, the caller would see onFinish from the first response while
            // verification and a resend are still in progress.
            if (finished) {
                super.onFinish();
            }
        }
    }

}
