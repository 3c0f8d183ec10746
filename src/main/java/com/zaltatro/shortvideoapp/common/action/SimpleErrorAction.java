/*
 * RxJava Action1 that only logs each value it receives via Logger.i and takes no other action.
 */
package com.zaltatro.shortvideoapp.common.action;

import com.zaltatro.shortvideo.common.util.Logger;

import rx.functions.Action1;

/**
 * 只打印日志的回调
 * @param <T>
 */
public class SimpleErrorAction<T> implements Action1<T> {
    @Override
    public void call(T t) {
        Logger.i("SimpleErrorAction", "call() called with: t = [" + t + "]");
    }
}
