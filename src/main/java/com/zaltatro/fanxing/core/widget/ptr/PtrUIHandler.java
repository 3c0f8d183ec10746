package com.zaltatro.fanxing.core.widget.ptr;

import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

/** What the header (or another view) shows along a pull. */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onRefreshBegin(PtrFrameLayout frame);

    void onRefreshComplete(PtrFrameLayout frame);

    void onPositionChanged(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
