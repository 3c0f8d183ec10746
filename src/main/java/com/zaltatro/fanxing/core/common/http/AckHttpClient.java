/*
 * Sends GET and POST requests through the shared default sender while walking an ordered list of
 * retry modes fetched for the request url. Before the first send the url is replaced with the
 * first mode's url. Each response goes to an AckResponseHandler that reports success or failure on
 * the current mode; after an exception it re-sends the same request with the next mode's url until
 * the list runs out. The request, the caller's handler, the mode list, the retry index and the
 * post flag live in fields shared by every attempt, and each get or post call overwrites them. The
 * caller's handler gets success, failure and finish only from the final attempt.
 */
package com.zaltatro.fanxing.core.common.http;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.retry.AckRetryManager;
import com.zaltatro.fanxing.core.ack.retry.AckRetryMode;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.shortvideo.common.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class AckHttpClient implements HttpSender {
    /**
     * Defaults to the process-wide sender, which picks asynchronous or synchronous sending by the
     * calling thread.
     */
    private HttpSender sender = DefaultHttpSender.getInstance();
    private List<AckRetryMode> ackModes;
    /**
     * Index of the mode in use within ackModes. It starts at 0, the mode applied in applyAckMode,
     * and each failure that reaches the retry logic advances it.
     */
    private int retryIndex = 0;
    private RequestPackage currentRequest;
    private AsyncHttpResponseHandler currentResponseHandler;
    private boolean isPost;

    public AckHttpClient() {
    }


    @Override
    public void get(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        prepareRequest( request, responseHandler);
        sender.get(request, new AckResponseHandler(responseHandler));
    }

    @Override
    public void post(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        // Read by retryRequest to re-send with the same method, and by the POST timeout check in
        // onFailure.
        isPost = true;
        prepareRequest( request, responseHandler);
        sender.post(request, new AckResponseHandler(responseHandler));

    }

    private void prepareRequest(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        currentRequest = request;
        currentResponseHandler = responseHandler;

        applyAckMode(request);
    }

    private void applyAckMode(RequestPackage request) {
        // With a null or empty list the url is left as is, and failures go straight to the caller.
        ackModes = AckRetryManager.getInstance().getRetryModes(request.url);
        if (ackModes != null && !ackModes.isEmpty()) {
            request.url = ackModes.get(0).getInfo().url;
        }
    }

    private void retryRequest() {
        Logger.debug("VerifyCodeTest", "AckHttpClient doRetry Thread:"+Thread.currentThread().getName());

        // Re-sends the same RequestPackage, whose url onFailure has already switched, with a fresh
        // wrapper around the caller's handler.
        if (isPost) {
            sender.post(currentRequest, new AckResponseHandler(currentResponseHandler));
        } else {
            sender.get(currentRequest, new AckResponseHandler(currentResponseHandler));
        }
    }

    private class AckResponseHandler extends DelegatingResponseHandler {
        /**
         * Set once this attempt has delivered a final success or failure. onFinish passes through
         * only when it is set, so attempts that triggered a retry hide their finish callback from
         * the caller.
         */
        private boolean finished;

        public AckResponseHandler(AsyncHttpResponseHandler originResponse) {
            super(originResponse);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Reports on the mode at retryIndex, the one whose url this attempt used, with the
            // elapsed time measured from that mode's startTime.
            AckRetryMode lastRetryMode = getLastRetryMode();
            if (lastRetryMode != null) {
                lastRetryMode.getInfo().costTime = SystemClock.elapsedRealtime() - lastRetryMode.getInfo().startTime;
                lastRetryMode.reportSuccess();
            }
            finished = true;
            super.onSuccess(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only Exception failures take the retry path. Other Throwables, and requests with no
            // modes, fail straight to the caller.
            if (ackModes != null && !ackModes.isEmpty() && error instanceof Exception) {
                Logger.debug("VerifyCodeTest", "AckHttpClient sendFailureMessage process ack logic, current url: " + currentRequest.url);
                int ackModeSize = ackModes.size();
                AckRetryMode nextRetryMode = null;
                // The pre-increment moves to the next mode. With three modes, the first failure
                // gives index 1 and retries with mode 1, and the second gives 2 and retries with
                // mode 2. The third gives 3, which leaves no next mode, so the last entry is
                // reported and the failure goes to the caller.
                if (++retryIndex < ackModeSize) {
                    nextRetryMode = ackModes.get(retryIndex);
                }

                AckRetryMode lastRetryMode = null;
                if (nextRetryMode != null) {
                    // The failed mode comes from the next mode's getPreviousMode while modes
                    // remain, and is the last entry once the list is exhausted.
                    lastRetryMode = nextRetryMode.getPreviousMode();
                } else {
                    lastRetryMode = ackModes.get(ackModeSize - 1);
                }

                Exception exception = (Exception) error;
                if (lastRetryMode != null) {
                    lastRetryMode.getInfo().costTime = SystemClock.elapsedRealtime() - lastRetryMode.getInfo().startTime;
                    lastRetryMode.reportFailure(exception);

                    // A timed-out POST is not re-sent when ConfigHelper.needsAck accepts the
                    // failed url's path; the failure is then passed to the caller below.
                    if (isPost && exception instanceof SocketTimeoutException) {
                        String url = lastRetryMode.getInfo().url;

                        try {
                            URI uri = new URI(url);
                            String requestPath = uri.getPath();
                            if (ConfigHelper.needsAck(requestPath)) {
                                nextRetryMode = null;//禁止了
                            }
                        } catch (URISyntaxException e) {
                            // A url that does not parse leaves the retry in place.
                            e.printStackTrace();
                        }
                    }
                }

                if (nextRetryMode != null) {
                    Logger.debug("VerifyCodeTest", "AckHttpClient sendFailureMessage retryMode not null, will do retry");
                    // Swapping the url on the shared request is what makes retryRequest target the
                    // next mode.
                    currentRequest.url = nextRetryMode.getInfo().url;
                    retryRequest();
                } else {
                    Logger.debug("VerifyCodeTest", "AckHttpClient sendFailureMessage retryMode is null, do fail");
                    super.onFailure(statusCode, headers, responseBody, error);
                    finished = true;
                }
            } else {
                super.onFailure(statusCode, headers, responseBody, error);
                finished = true;
            }
        }

        @Override
        public void onFinish() {
            if (finished) {
                super.onFinish();
            }
        }

        /**
         * Returns the mode at retryIndex, or null when there are no modes or the index has run
         * past the end, as it does after the list is exhausted.
         */
        private AckRetryMode getLastRetryMode() {
            AckRetryMode lastRetryMode = null;
            if (ackModes != null && !ackModes.isEmpty()) {
                int ackModeSize = ackModes.size();
                if (retryIndex >= 0 && retryIndex < ackModeSize) {
                    lastRetryMode = ackModes.get(retryIndex);
                }
            }
            return lastRetryMode;
        }
    }

}
