package com.zaltatro.shortvideo.common.frame;

import android.os.Message;

/**
 * Sends a message of a type to the views that handle it.
 */
public interface MessageDispatcher {

    void dispatchMessage(int type, Message message);
}
