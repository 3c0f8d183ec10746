package com.zaltatro.fanxing.core.protocol;

import java.util.List;

/** Plain callback shapes for protocol results. */
public final class ProtocolCallbacks {

    private ProtocolCallbacks() {
    }

    public interface ListCallback<T> {
        void onSuccess(List<T> list);

        void onNetworkError();

        void onFail(Integer errorCode, String errorMessage);
    }

    public interface ObjectCallback<T> {
        void onSuccess(T object);

        void onNetworkError();

        void onFail(Integer errorCode, String errorMessage);
    }
}
