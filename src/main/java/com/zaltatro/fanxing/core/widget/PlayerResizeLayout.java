package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The player's frame: reports taps, double taps and slides over the video, and keyboard
 * open/close from its size changes (state -1 open, -2 closed).
 * <p>
 * An OnPlayerTouchListener gets taps, and horizontal slides as progress (the distance over the
 * width, 0..1) with speed (px/s): a slide from the right edge leftwards is a left slide, the other
 * way a right slide; vertical moves report onConfigChanged(1 up / 2 down, y). In single-player mode
 * there is nothing to slide to, so slides are not reported. A PlayerTouchListener gets the raw
 * touch steps and taps.
 */
public class PlayerResizeLayout extends FrameLayout {

    public interface OnPlayerTouchListener {
        void onConfigChanged(int configCode, int touchY);

        void onLeftSlide(float progress, float speed);

        void onLeftSlideFinished(float progress, float speed);

        void onRightSlide(float progress, float speed);

        void onTouchReleased();

        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);
    }

    public interface PlayerTouchListener {
        void onTouchDown(float x, float y);

        void onSingleTap(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp(float x, float y);

        void onTouchCancel();

        void onDoubleTap(float x, float y);
    }

    public interface OnResizeListener {
        void onKeyboardChanged(int state, int keyboardHeight);
    }

    private OnPlayerTouchListener playerTouchListener;
    private PlayerTouchListener touchListener;
    private OnResizeListener resizeListener;
    private boolean singlePlayer;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    private long downTime;
    private int slideDirection; // 0 none, 1 left, 2 right, 3 vertical

    public PlayerResizeLayout(Context context) {
        this(context, null);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (playerTouchListener != null) {
                    playerTouchListener.onSingleTap(e.getX(), e.getY());
                }
                if (touchListener != null) {
                    touchListener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (playerTouchListener != null) {
                    playerTouchListener.onDoubleTap(e.getX(), e.getY());
                }
                if (touchListener != null) {
                    touchListener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setPlayerTouchListener(OnPlayerTouchListener listener) {
        this.playerTouchListener = listener;
    }

    public void setPlayerTouchListener(PlayerTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
    }

    public boolean isSinglePlayer() {
        return singlePlayer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = event.getEventTime();
                slideDirection = 0;
                if (touchListener != null) {
                    touchListener.onTouchDown(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (touchListener != null) {
                    touchListener.onTouchMove(x, y);
                }
                float dx = x - downX;
                float dy = y - downY;
                if (slideDirection == 0 && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    slideDirection = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 1 : 2) : 3;
                    if (slideDirection == 3 && playerTouchListener != null) {
                        playerTouchListener.onConfigChanged(dy < 0 ? 1 : 2, (int) y);
                    }
                }
                reportSlide(dx, event.getEventTime(), false);
                return true;
            }
            case MotionEvent.ACTION_UP:
                reportSlide(x - downX, event.getEventTime(), true);
                if (touchListener != null) {
                    touchListener.onTouchUp(x, y);
                }
                if (playerTouchListener != null) {
                    playerTouchListener.onTouchReleased();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    touchListener.onTouchCancel();
                }
                if (playerTouchListener != null) {
                    playerTouchListener.onTouchReleased();
                }
                return true;
            default:
                return true;
        }
    }

    private void reportSlide(float dx, long time, boolean finished) {
        if (playerTouchListener == null || singlePlayer || getWidth() == 0) {
            return;
        }
        float progress = Math.min(1f, Math.abs(dx) / getWidth());
        long dt = Math.max(1, time - downTime);
        float speed = Math.abs(dx) * 1000f / dt;
        if (slideDirection == 1) {
            if (finished) {
                playerTouchListener.onLeftSlideFinished(progress, speed);
            } else {
                playerTouchListener.onLeftSlide(progress, speed);
            }
        } else if (slideDirection == 2 && !finished) {
            playerTouchListener.onRightSlide(progress, speed);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener == null || oldh == 0 || w != oldw) {
            return;
        }
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            resizeListener.onKeyboardChanged(-1, oldh - h);
        } else if (h - oldh > threshold) {
            resizeListener.onKeyboardChanged(-2, 0);
        }
    }
}
