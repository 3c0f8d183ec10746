/*
 * Forwards the host activity's start, resume, pause, stop and destroy events to the list items on
 * screen whose ViewHolders implement ActivityDelegate. Each event calls the base lifecycle method
 * first, then posts a scan that reads the visible range from layoutManager and looks up the
 * holders in recyclerView. Subclasses must assign both fields before events arrive. Events are
 * dropped while rootView or layoutManager is null.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;

public abstract class MultiShowAbsDelegate extends BaseLifecycle{
    protected FanxingGridLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    public MultiShowAbsDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifeCycle(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifeCycle(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchLifeCycle(5);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifeCycle(4);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifeCycle(3);
    }

    // Lifecycle codes: 1 resume, 2 pause, 3 start, 4 stop, 5 destroy; forwarded to the visible holders
    private void dispatchLifeCycle(final int lifeCycler) {
        // rootView is inherited. Without it there is nothing to post to, so the event is lost
        // rather than queued.
        if (rootView == null) return;
        // Posting runs the scan later on the view's message queue, after the current lifecycle
        // call returns, so the visible range reflects the layout at that moment.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (layoutManager == null) return;
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                Logger.log("SVMultiShowAbsDelegate", "onStopRecording: first = " + first
                        + ",last = " + last + ",lifeCycler=" + lifeCycler
                        + ",belong=" + getActivity().getClass().getSimpleName());
                // Both ends are inclusive: first 2 and last 4 visits positions 2, 3 and 4.
                // Positions with no holder, or with a holder that does not implement
                // ActivityDelegate, are skipped.
                for (int pos = first; pos < last + 1; pos++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder instanceof ActivityDelegate) {
                        ActivityDelegate callback = (ActivityDelegate) viewHolder;
                        ActivityDelegate.LifeCycleDispatcher.dispatch(callback, lifeCycler);
                    }
                }
            }
        });
    }
}
