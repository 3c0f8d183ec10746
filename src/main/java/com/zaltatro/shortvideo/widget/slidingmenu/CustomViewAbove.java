package com.zaltatro.shortvideo.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer above the menu: it holds the page content and follows a horizontal drag to the
 * right. Released far enough (or flung), it slides fully aside ("opened", page 0); otherwise it
 * slides back ("closed", page 1).
 */
public class CustomViewAbove extends FrameLayout {

    /** Drags start only near the left edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Drags start anywhere. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No drags. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int SETTLE_MS = 220;
    private static final int MIN_FLING_DP = 400;
    private static final int MARGIN_DP = 48;

    /**
     * Page changes of the layer: page 0 is the menu (page swiped aside), page 1 the content.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private View content;
    private int touchMode = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private final List<View> ignoredViews = new ArrayList<>();
    private OnPageChangeListener pageChangeListener;
    private Runnable openedCallback;
    private Runnable closedCallback;

    private final int touchSlop;
    private final float density;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean unableToDrag;
    private VelocityTracker velocityTracker;
    private int scrollState = SCROLL_STATE_IDLE;
    private ValueAnimator settleAnimator;
    private int currentPage = 1;

    public CustomViewAbove(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Lets the window show what lies beneath while the page is swiped aside.
     */
    public static void register(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getContent() {
        return content;
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public int getTouchMode() {
        return touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    void setOpenedCallback(Runnable callback) {
        openedCallback = callback;
    }

    void setClosedCallback(Runnable callback) {
        closedCallback = callback;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public int getCurrentItem() {
        return currentPage;
    }

    /**
     * Slides to the content (1) or aside to the menu (0).
     */
    public void setCurrentItem(int item, boolean animate) {
        int target = item == 0 ? getWidth() : 0;
        if (animate) {
            settleTo(target);
        } else {
            applyOffset(target);
            pageSettled(target);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            if (v.getVisibility() == VISIBLE && v.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean canStartDrag(MotionEvent ev) {
        if (!slidingEnabled || content == null || touchMode == TOUCHMODE_NONE) {
            return false;
        }
        if (touchMode == TOUCHMODE_MARGIN && ev.getX() > MARGIN_DP * density) {
            return false;
        }
        return !isInIgnoredView(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                unableToDrag = !canStartDrag(ev);
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (unableToDrag) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop && dx > dy) {
                    startDrag(ev);
                } else if (dy > touchSlop || dx < -touchSlop) {
                    unableToDrag = true;
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocity();
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return !unableToDrag;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!unableToDrag && ev.getX() - downX > touchSlop) {
                        startDrag(ev);
                    } else {
                        return false;
                    }
                }
                float x = ev.getX();
                float offset = content.getTranslationX() + (x - lastX);
                lastX = x;
                applyOffset(Math.max(0f, Math.min(getWidth(), offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float velocity = 0f;
                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000);
                        velocity = velocityTracker.getXVelocity();
                    }
                    float translation = content.getTranslationX();
                    boolean open = velocity > MIN_FLING_DP * density
                            || (velocity > -MIN_FLING_DP * density && translation > getWidth() / 2f);
                    settleTo(open ? getWidth() : 0);
                }
                dragging = false;
                recycleVelocity();
                return true;
            default:
                return dragging;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void applyOffset(float offset) {
        if (content == null) {
            return;
        }
        content.setTranslationX(offset);
        int width = Math.max(1, getWidth());
        if (pageChangeListener != null) {
            if (offset <= 0f) {
                pageChangeListener.onPageScrolled(1, 0f, 0);
            } else {
                float positionOffset = 1f - offset / width;
                pageChangeListener.onPageScrolled(0, positionOffset, (int) (width - offset));
            }
        }
    }

    private void settleTo(final float target) {
        if (content == null) {
            return;
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        setScrollState(SCROLL_STATE_SETTLING);
        settleAnimator = ValueAnimator.ofFloat(content.getTranslationX(), target);
        settleAnimator.setDuration(SETTLE_MS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    applyOffset(target);
                    pageSettled(target);
                }
            }
        });
        settleAnimator.start();
    }

    private void pageSettled(float target) {
        int page = target > 0 ? 0 : 1;
        setScrollState(SCROLL_STATE_IDLE);
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(page);
            }
        }
        if (page == 0) {
            if (openedCallback != null) {
                openedCallback.run();
            }
        } else if (closedCallback != null) {
            closedCallback.run();
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
