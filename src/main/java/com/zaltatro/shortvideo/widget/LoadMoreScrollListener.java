/*
 * Turns scroll callbacks from a RecyclerView or an AbsListView into load-more requests and a
 * repeating idle timer. Scroll positions are checked against a fraction of the item count, and
 * onLoadMore is called once that point is passed. Scroll-state changes record whether the list is
 * moving, then start the timer on idle or stop it otherwise. The nested handler posts delayed tick
 * messages, re-posting before each tick, and calls onTimerTick only while the list is still.
 * Subclasses supply the three abstract callbacks and can override getIntervalMs to set the tick
 * period.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
    // fraction of the items that must be passed before loading more
    private float threshold = 2.0f / 3;
    private boolean enabled = true;
    /**
     * Shared with TimerHandler, which skips both scheduling and ticks while this is true.
     */
    private boolean scrolling = false;
    /**
     * Off by default, so neither idle states nor startTimer post anything until
     * setScheduleEnabled(true) is called.
     */
    private boolean scheduleEnabled;
    private int intervalMs;

    private TimerHandler timer;
    private Activity activity;

    public LoadMoreScrollListener(Activity activity) {
        this(activity, 2.0f / 3);
    }

    public LoadMoreScrollListener(Activity activity, float factor) {
        timer = new TimerHandler(activity, this);
        this.activity = activity;
        threshold = factor;
        // Out-of-range factors fall back to 2/3: for example 1.5 becomes 2/3, while 0 and 1 are
        // kept.
        if (factor < 0 || factor > 1) {
            threshold = 2.0f / 3;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
        dispatchScrollState(scrollState);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        // Both idle constants are 0, so dispatchScrollState can compare a RecyclerView state
        // against the AbsListView constant.
        dispatchScrollState(newState);
        // Only the RecyclerView path forwards to onRecyclerScrollStateChanged.
        onRecyclerScrollStateChanged(recyclerView, newState);
    }

    public void setScheduleEnabled(boolean enableSchedule) {
        scheduleEnabled = enableSchedule;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            int totalItemsCount = manager.getItemCount();
            int lastVisibleItemPosition = 0;
            if (manager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                // Returns one position per span, so sorting and taking the last entry gives the
                // furthest visible item; other layout managers leave the position at 0.
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
                Arrays.sort(lastVisibleItemPositions);
                lastVisibleItemPosition = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];
            }
            // For example, with 30 items at 2/3, Math.round(20.0) is 20, so every onScrolled call
            // made while position 20 or later is visible reaches onLoadMore again.
            if (totalItemsCount > 0 && lastVisibleItemPosition >= Math.round(totalItemsCount * threshold)) {
                onLoadMore();
            }
        }
    }

    private void dispatchScrollState(int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    public void startTimer() {
        if (scheduleEnabled) {
            timer.schedule();
        }
    }

    public void stopTimer() {
        timer.cancel();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Header and footer views are subtracted only to check that real rows exist; the threshold
        // below still uses totalItemCount.
        int countSub = totalItemCount;
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            countSub -= listView.getHeaderViewsCount();
            countSub -= listView.getFooterViewsCount();
        }
        // For example, with 30 rows, first visible 15 and 5 visible, 20 >= Math.round(20.0), so it
        // loads.
        if (countSub > 0 && firstVisibleItem + visibleItemCount >= Math.round(totalItemCount * threshold)) {
            onLoadMore();
        }
    }

    protected abstract void onRecyclerScrollStateChanged(RecyclerView recyclerView, int newState);

    protected abstract void onLoadMore();

    protected abstract void onTimerTick();

    /**
     * Tick period read by TimerHandler.schedule; a value of 0 or less posts no tick.
     */
    protected int getIntervalMs() {
        return intervalMs;
    }

    /**
     * Holds the listener and activity weakly, so a pending delayed message does not keep either
     * reachable; it runs on the looper of the thread that builds the listener.
     */
    public static class TimerHandler extends Handler {
        private static final int TICK_TIMER = 0;
        private WeakReference<LoadMoreScrollListener> listenerRef;
        private WeakReference<Activity> activityRef;

        TimerHandler(Activity activity, LoadMoreScrollListener listener) {
            activityRef = new WeakReference<>(activity);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // Returning without rescheduling ends the tick chain once the activity is gone or
            // finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case TICK_TIMER:
                    // Rescheduling before the callback keeps ticks spaced by the interval;
                    // schedule itself posts nothing while scrolling.
                    schedule();
                    LoadMoreScrollListener listener = listenerRef.get();
                    if (listener != null && !listener.scrolling) {
                        listener.onTimerTick();
                    }
                    break;
                default:
                    break;
            }
        }

        void schedule() {
            // Removing any pending tick first keeps at most one in the queue.
            cancel();

            LoadMoreScrollListener listener = listenerRef.get();

            if (listener != null && !listener.scrolling) {
                int intervalMs = listener.getIntervalMs();
                if (intervalMs > 0) {
                    sendEmptyMessageDelayed(TICK_TIMER, listener.getIntervalMs());
                }
            }
        }

        void cancel() {
            removeMessages(TICK_TIMER);
        }
    }
}
