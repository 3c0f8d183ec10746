/*
 * Lays out a header, a tab bar and a pager found by id in a vertical column. As a nested-scrolling
 * parent it scrolls itself between 0 and topViewHeight, so the header collapses before the inner
 * list moves. Drag steps arrive in onNestedPreScroll, which moves this layout, hands the step to
 * the ScrollListener as a top slide when already at the top, or leaves it to the child. Flings go
 * from onNestedPreFling into an OverScroller that computeScroll steps through the clamping
 * scrollTo. While a top slide is active, flings and range updates are held off.
 */
package com.zaltatro.shortvideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * Together with the logger switch, gates the per-step log in onNestedPreScroll.
     */
    boolean debug = true;
    /**
     * Set when a drag is handed to the listener. While set, drags keep going to the listener,
     * flings do not move this layout and the scroll range is not recomputed.
     */
    boolean hasStartedOnTopSlide = false;
    /**
     * Delay in milliseconds before the top-slide flag is cleared after scrolling stops.
     */
    private int resetTime = 300;
    Runnable resetTopSlideRunnable = new Runnable() {
        @Override
        public void run() {
            hasStartedOnTopSlide = false;
        }
    };
    private View topView;
    private View viewPager;
    private View tabView;
    /**
     * Largest scroll offset, the part of the header that may be hidden; while it is zero or
     * negative, drag steps are left to the child.
     */
    private int topViewHeight;
    private float lastScrollY;
    /**
     * Sign of the last drag step, compared with the fling velocity to spot a reversed reading.
     */
    private int lastDy;
    private OverScroller scroller;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private Interpolator interpolator;
    private ValueAnimator scrollAnimator;
    /**
     * Pixels subtracted from both the scroll range and the pager height.
     */
    private int offset;

    ScrollListener scrollListener;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setResetTime(int resetTime) {
        this.resetTime = resetTime;
    }

    /**
     * With canScroll off, drags are left to the child and onNestedPreFling claims every fling
     * without moving. isBelowTopbar also subtracts the status bar height from both measurements.
     */
    private boolean isBelowTopbar = true, canScroll = true;

    public void setCanScroll(boolean isCanScroll) {
        canScroll = isCanScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (Logger2.isEnabled()) {
            Logger2.debug("StickyNavLayout mirolog", "onStartNestedScroll:" + nestedScrollAxes);
        }
        // Accepts any nested scroll that includes the vertical axis and refuses horizontal-only
        // ones.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        Logger2.info("StickyNavLayout mirolog", "onNestedScrollAccepted:" + nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        Logger2.info("StickyNavLayout mirolog", "onStopNestedScroll");
        // Only a top slide that reached the listener is reported as stopped. The reset is
        // rescheduled rather than stacked, so the flag clears resetTime ms after the last stop.
        if (hasStartedOnTopSlide && scrollListener != null) {
            scrollListener.onScrollStop();
            // 延迟重置顶部滑动状态
            removeCallbacks(resetTopSlideRunnable);
            postDelayed(resetTopSlideRunnable, resetTime);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Logger2.info("StickyNavLayout mirolog", "onNestedScroll dyConsumed:" + dyConsumed + "|dyUnconsumed:" + dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Example with topViewHeight 300 and scrollY 100: an upward step of dy=20 hides more
        // header and scrolls to 120, while a downward step of dy=-20 shows header only once the
        // child cannot scroll further up.
        if (topViewHeight > 0 && canScroll) {
            // 判断是否在上滑
            // 判断上滑处理事件 向上滑动隐藏TOP
            boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;
            // 记录本次滑动方向，供fling时校验
            lastDy = dy;
            //子view是否可以向上滚动，还是可以向下滚动
            boolean childCanScroll = dy > 0 ? ViewCompat.canScrollVertically(target, 1) : ViewCompat.canScrollVertically(target, -1);
            //如果是向下滚动&&Top视图未完全展示&&子view不可以向下滚动，显示Top视图
            boolean showTop = (dy < 0 && getScrollY() > 0 && !childCanScroll);
            if (Logger2.isEnabled() && debug) {
                Logger2.debug("StickyNavLayout mirolog", "onNestedPreScroll 当次滑动（正数向上）:" + dy
                        + "\nmTopViewHeight:" + topViewHeight + "\nhiddenTop:" + hiddenTop + "\nshowTop:" + showTop + "\ngetScrollY():" + getScrollY()
                        + "\nhasStartOnTopSlide:" + hasStartedOnTopSlide);
            }

            if (!hasStartedOnTopSlide && (hiddenTop || showTop)) {
                scrollBy(0, dy);
                // The whole dy is reported as consumed, so the child does not move in the same
                // step, even when the clamp in scrollTo moves this layout less.
                consumed[1] = dy;
            } else if (getScrollY() <= 0 && (dy < 0 || hasStartedOnTopSlide)) {
                // At the top, a downward drag, or any drag once a top slide has begun, goes to the
                // listener and is consumed; with no listener it is still consumed and nothing
                // moves.
                startTopScroll(dy);
                consumed[1] = dy;
            }
        }
    }

    private void startTopScroll(int dy) {
        if (scrollListener != null) {
            // The flag is set only when a listener exists to receive the slide.
            hasStartedOnTopSlide = true;
            scrollListener.onTopScroll(dy);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Logger2.verbose("StickyNavLayout mirolog",
                "onNestedFling \nvelocityY:" + velocityY + "\nconsumed:" + consumed);
        // Reports every fling left over after the child as consumed, without acting on it.
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // 处理点击事件抬起时的手势速度 和 真正滑动的手势不一致问题
        // target 表示处理Nested事件的View，如 RecyclerView。
        // return false表示父容器不拦截处理该Fling事件，由子View自身处理
        boolean result = true;
        if (canScroll) {
            boolean realData = true;
            // A velocity opposite to the last drag step is treated as a misreading and flipped;
            // for example, lastDy 15 with velocityY -2000 becomes 2000. A flipped reading that
            // leads to no header move is still claimed rather than left to the child.
            if ((lastDy > 0 && velocityY < 0) || (lastDy < 0 && velocityY > 0)) {
                if (Logger2.isEnabled()) {
                    Logger2.warn("mirolog StickyNavLayout", "onNestedPreFling --- " + "异常数据 velocityY:" + velocityY + " --- predy:" + lastDy);
                }
                // 状态异常处理
                velocityY = -velocityY;
                realData = false;
            }
            // 向上滑动关闭 HEADER 并且当前滑动高度小于 设置HEADER高度
            boolean hideHeader = velocityY > 0 && getScrollY() < topViewHeight;
            // 向下滑动打开 HEADER 并且已滚动距离大于0、子view已到顶
            boolean showHeader = velocityY < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);
            if (Logger2.isEnabled()) {
                Logger2.debug("mirolog StickyNavLayout", "onNestedPreFling --- \nY轴加速度:" + velocityY + "\nmTopViewHeight:" + topViewHeight +
                        "\ngetScrollY():" + getScrollY() + "\naction1:" + hideHeader + "\naction2:" + showHeader);
            }
            if (hideHeader || showHeader) {
                if (!hasStartedOnTopSlide) {
                    // The cast binds before the division, so 2001.7 becomes 2001 and then 1000. No
                    // fling starts during a top slide, yet the fling is still claimed.
                    fling((int) velocityY / 2);
                }
            } else {
                if (realData) {
                    // Only a genuine reading that moves no header is left for the child to fling.
                    result = false;// 不消费fling事件
                }
            }
        }
        return result;
    }

    @Override
    public int getNestedScrollAxes() {
        Logger2.info("StickyNavLayout mirolog", "getNestedScrollAxes");
        // 返回支持滚动传递的轴，如ViewCompat.SCROLL_AXIS_VERTICAL
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void animateScroll(float velocityY, int duration, boolean consumed) {
        // The animator is created once and reused, and any running animation is cancelled first;
        // the duration is capped at 600 ms. A non-negative velocity animates to the header's full
        // height, which scrollTo clamps to topViewHeight, while a negative one animates to 0 only
        // when consumed is false.
        final int currentOffset = getScrollY();
        final int topHeight = topView.getHeight();
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setInterpolator(interpolator);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        Logger2.info("StickyNavLayout mirolog", "animateScroll");
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            scrollAnimator.cancel();
        }
        scrollAnimator.setDuration(Math.min(duration, 600));
        if (velocityY >= 0) {
            // 向上滑动，让Header做折叠动画
            scrollAnimator.setIntValues(currentOffset, topHeight);
            scrollAnimator.start();
        } else {
            if (!consumed) {
                // 向下滑动，让Header做展开动画
                scrollAnimator.setIntValues(currentOffset, 0);
                scrollAnimator.start();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Measuring and sizing dereference all three views, so the inflated layout must contain
        // all three ids.
        topView = findViewById(R.id.sv_header);
        tabView = findViewById(R.id.sv_tab);
        viewPager = findViewById(R.id.sv_view_pager);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first child is measured with unlimited height, so it keeps its full natural height.
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // ViewPager高度 = 总高度 - Tab高度 (- 状态栏高度) - 偏移
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (isBelowTopbar) {
            // Example: 2000 tall, tab 100, status bar 60 and offset 40 give a pager height of
            // 1800; setting the layout parameter here does not remeasure the pager in this pass.
            layoutParams.height = getMeasuredHeight() - tabView.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(getContext()) - offset;
        } else {
            layoutParams.height = getMeasuredHeight() - tabView.getMeasuredHeight() - offset;
        }
        // The reported height is header plus tab plus pager, taller than the visible area, which
        // leaves room to scroll the header out.
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight() + tabView.getMeasuredHeight() + viewPager.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 顶部滑动过程中不更新可滚动高度
        if (!hasStartedOnTopSlide) {
            if (isBelowTopbar) {
                // Example: header 500, status bar 60 and offset 40 give a scroll range of 400.
                topViewHeight = topView.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(getContext()) - offset;
            } else {
                topViewHeight = topView.getMeasuredHeight() - offset;
            }
            Logger2.info("StickyNavLayout mirolog", "onSizeChanged mTopViewHeight:" + topViewHeight);
        }
    }

    // 设置是否位于标题栏下方
    public void setIsBelowTopbar(boolean isBelowTopbar) {
        this.isBelowTopbar = isBelowTopbar;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void fling(int velocityY) {
        // The fling range runs from 0 to topViewHeight; invalidate leads to computeScroll, which
        // applies each step.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    // 通知滚动监听，并将滚动范围限制在0到topViewHeight之间
    @Override
    public void scrollTo(int x, int y) {
        Logger2.debug("StickyNavLayout mirolog", "scrollTo y:" + y);
        if (scrollListener != null) {
            // The listener gets the requested y before clamping, and is called even when nothing
            // moves.
            scrollListener.onScrollChanged(x, y);
        }
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // An unchanged position skips the base call and leaves lastScrollY as it was.
        if (y != getScrollY()) {
            lastScrollY = y;
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while the scroller is active, and invalidating again schedules the
        // next step.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public int getTopOffsetHeight() {
        // Uses measured heights, so it is meaningful only after a measure pass; it ignores offset
        // and the status bar.
        return topView.getMeasuredHeight() + tabView.getMeasuredHeight();
    }

    // 对外方法 刷新可滚动的高度
    public void updateTopViewHeight() {
        // Skipped during a top slide, like onSizeChanged, so changes made meanwhile are picked up
        // only by a later call.
        if (!hasStartedOnTopSlide) {
            if (isBelowTopbar) {
                topViewHeight = topView.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(getContext()) - offset;
            } else {
                topViewHeight = topView.getMeasuredHeight() - offset;
            }
        }
    }

    /**
     * onTopScroll receives each drag step of a top slide, onScrollStop comes when such a slide's
     * nested scroll stops, and onScrollChanged gets every requested y before clamping.
     */
    public interface ScrollListener {
        void onTopScroll(int dy); // 顶部滑动事件

        void onScrollStop(); // 滑动停止事件

        void onScrollChanged(int x, int y); // 滑动偏移事件
    }
}
