package com.zaltatro.fanxing.core.common.share;

/**
 * Posted on EventBus when a share ends. status: 0 success, 1 failure, 2 cancelled, 3 not possible
 * (e.g. the app is not installed); type: the share target; message: text for the user.
 */
public class ShareEvent {
    public final int status;
    public final int type;
    public final String message;
    public final Object data;

    public ShareEvent(int status) {
        this(status, -1, null, null);
    }

    public ShareEvent(int status, String message) {
        this(status, -1, message, null);
    }

    public ShareEvent(int status, int type, Object data) {
        this(status, type, null, data);
    }

    private ShareEvent(int status, int type, String message, Object data) {
        this.status = status;
        this.type = type;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return status == 0;
    }
}
