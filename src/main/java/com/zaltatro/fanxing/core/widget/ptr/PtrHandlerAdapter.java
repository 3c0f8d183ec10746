package com.zaltatro.fanxing.core.widget.ptr;

import android.view.View;

/**
 * PtrHandler with the usual pull rule; onPrepare() is told when a pull starts (before any
 * refresh).
 */
public abstract class PtrHandlerAdapter implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /** A pull has started. */
    public void onPrepare() {
    }
}
