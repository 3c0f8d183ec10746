package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows one comment at a time over the video and moves on to the next one every few seconds
 * while looping. In infinite mode the last comment is followed by the first. Near the end the
 * listener is asked to load more.
 */
public class CommentFlipper extends ViewPager {

    private static final long FLIP_INTERVAL = 3000;

    public interface FlipStateListener {
        void onLoadMore();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean infiniteMode;
    private boolean looping;
    private boolean paused;
    private FlipStateListener flipStateListener;

    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            if (!looping || paused) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter != null ? adapter.getCount() : 0;
            if (count > getShowItemCount()) {
                int next = getCurrentItem() + 1;
                if (next >= count) {
                    next = infiniteMode ? 0 : count - 1;
                }
                setCurrentItem(next, next != 0);
                if (flipStateListener != null && next >= count - 2) {
                    flipStateListener.onLoadMore();
                }
            }
            handler.postDelayed(this, FLIP_INTERVAL);
        }
    };

    public CommentFlipper(Context context) {
        super(context);
    }

    public CommentFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsInfinitMode(boolean infiniteMode) {
        this.infiniteMode = infiniteMode;
    }

    public void setFlipStateListener(FlipStateListener listener) {
        this.flipStateListener = listener;
    }

    /**
     * How many comments show at once.
     */
    public int getShowItemCount() {
        return 1;
    }

    public void startLoop() {
        looping = true;
        paused = false;
        handler.removeCallbacks(flipTask);
        handler.postDelayed(flipTask, FLIP_INTERVAL);
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(flipTask);
    }

    /**
     * Goes on flipping after a pause (if looping).
     */
    public void startFlip() {
        paused = false;
        if (looping) {
            handler.removeCallbacks(flipTask);
            handler.postDelayed(flipTask, FLIP_INTERVAL);
        }
    }

    public void pauseFlip() {
        paused = true;
        handler.removeCallbacks(flipTask);
    }

    public void resetPosition() {
        setCurrentItem(0, false);
    }

    public void refreshViews() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(flipTask);
        super.onDetachedFromWindow();
    }
}
