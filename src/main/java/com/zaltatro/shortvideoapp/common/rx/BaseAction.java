package com.zaltatro.shortvideoapp.common.rx;

import rx.functions.Action1;

/**
 * An Action1 that remembers the last value it was called with; subclasses do their work in call
 * and end with super.call(value).
 */
public class BaseAction<T> implements Action1<T> {

    private T lastValue;
    private boolean called;

    @Override
    public void call(T value) {
        lastValue = value;
        called = true;
    }

    /** Whether call has run. */
    public boolean isCalled() {
        return called;
    }

    /** The value of the last call, or null. */
    public T getLastValue() {
        return lastValue;
    }
}
