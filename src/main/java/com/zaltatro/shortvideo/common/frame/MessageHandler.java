package com.zaltatro.shortvideo.common.frame;

import android.os.Message;

/**
 * Receives the messages a page's presenter dispatches.
 */
public interface MessageHandler {

    /**
     * Handles the message; true when it was consumed.
     */
    boolean onMessage(Message message);
}
