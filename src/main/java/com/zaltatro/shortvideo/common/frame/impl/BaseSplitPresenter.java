/*
 * Declares a lifecycle-step enum and an empty main-thread MessageEvent hook for subclasses to
 * override; it holds no state.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.MessageEvent;

public class BaseSplitPresenter<T, M> {

    public enum LifeStatus {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }


    /**
     * 主线程通知消息
     * @param event 消息事件
     */
    public void onEventMainThread(MessageEvent event) {
    }
}
