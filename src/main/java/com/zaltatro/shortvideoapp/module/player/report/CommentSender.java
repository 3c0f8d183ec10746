/*
 * Sends a report request for a video through ReportVideoRequest and retries failed attempts
 * through a Handler. Only the final outcome reaches the caller's callback. Each send call counts
 * one attempt. A failure below the limit posts message 1 with a one-second delay, and ReplyHandler
 * calls send again when that message arrives. Success or the final failure clears pending
 * messages, drops the handler and forwards the result to the callback if it is still reachable.
 */
package com.zaltatro.shortvideoapp.module.player.report;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.player.videoapi.ReportVideoRequest;

import java.lang.ref.WeakReference;

public class CommentSender {

    private ReportVideoRequest request;

    private int retryCount = 0;
    private String videoId;
    private String content;
    private int type;
    private long replyId;

    /**
     * Held weakly so a pending retry does not keep the caller's callback alive; if it has been
     * collected, the outcome is dropped silently.
     */
    private WeakReference<BaseProtocol.ProtocolCallback> callbackRef;

    private ReplyHandler handler;

    public CommentSender(String videoId, String content, int type, long replyId, BaseProtocol.ProtocolCallback callback) {
        this.videoId = videoId;
        this.content = content;
        this.type = type;
        this.replyId = replyId;
        this.callbackRef = new WeakReference<>(callback);
        // The no-argument Handler constructor binds to the current thread's Looper, so the sender
        // must be created on a thread that has one.
        handler = new ReplyHandler(this);
    }

    private void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    public void send() {

        if (request==null){
            // Created on the first attempt and reused by every retry.
            request = new ReportVideoRequest(AppGlobal.getApplication());
        }

        // Counts attempts including the first, so attempts 1 and 2 fail into a retry and attempt 3
        // gives up.
        retryCount++;

        request.reportVideo(videoId, content, type, replyId, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(final String data) {
                releaseHandler();
                if (callbackRef!=null) {
                    BaseProtocol.ProtocolCallback callback = callbackRef.get();
                    if (callback!=null) {
                        callback.onSuccess(data);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors take the same retry path as server failures.
                onFail(-1, "");
            }

            @Override
            public void onFail(final Integer errorCode, final String data) {
                // give up after three attempts, otherwise retry after one second
                if (retryCount >= 3) {
                    releaseHandler();
                    if (callbackRef!=null) {
                        BaseProtocol.ProtocolCallback callback = callbackRef.get();
                        if (callback!=null) {
                            // The final failure reports -1 with empty data rather than the
                            // server's code and data.
                            callback.onFail(-1, "");
                        }
                    }
                } else {
                    // Clearing any queued message first keeps at most one retry pending.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }

        });
    }

    private static class ReplyHandler extends Handler {

        /**
         * Weak so a queued retry does not keep a discarded sender alive.
         */
        WeakReference<CommentSender> owner;

        public ReplyHandler(CommentSender sender) {
            owner = new WeakReference<>(sender);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CommentSender helper = owner.get();
            if (helper == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    helper.send();
                    break;
            }
        }
    }
}
