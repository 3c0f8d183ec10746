package com.zaltatro.fanxing.core.widget.ptr;

import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

/** Every state change and position change of a PtrFrameLayout. */
public interface PtrStatusListener {

    void onStateReset(PtrFrameLayout frame);

    void onStatePrepare(PtrFrameLayout frame);

    void onStateBegin(PtrFrameLayout frame);

    void onStateComplete(PtrFrameLayout frame);

    void onPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
