/*
 * Checked exception meaning a retry or request count has run out; ProxyCache throws it when its
 * read error counter reaches the ceiling.
 */
package com.zaltatro.svplayer.videocache;

/**
 * 异常：超出次数
 *
 */
public class OutOfCountException extends Exception {
    public OutOfCountException(String detailedMessage) {
        super(detailedMessage);
    }

    public OutOfCountException(String message, Throwable cause) {
        super(message, cause);
    }

    public OutOfCountException(Throwable cause) {
        super("No explanation error", cause);
    }
}
