/*
 * Turns touch input on the lyric view into vertical drags, optional flings, cell clicks and long
 * presses. onTouchEvent hands each event to the default View handling unless lyric cells exist and
 * touch and sliding are enabled. Otherwise DOWN goes to initTouch and a delayed long press. MOVE
 * goes to handleMove, which shifts scrollOffset through applyCellColors once the touch slop is
 * passed. UP and CANCEL go to handleRelease, which flings or snaps to the cell under the start
 * offset, and then rebuildCells resets all per-gesture state. The flinging field marks an active
 * drag, and the VelocityTracker lives only from DOWN until that reset.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.framework.lyric3.cell.LyricCell;

public class EventLyricView extends BaseLyricView {
    private ViewConfiguration viewConfiguration;
    private VelocityTracker velocityTracker;
    /**
     * Scaled distance in pixels a finger must move vertically before the gesture counts as a drag.
     */
    private float touchSlop;
    /**
     * Set at each release to the last cell's end position, then used both as the velocity cap and
     * as the fling's maximum Y.
     */
    private float maxFlingVelocity;
    private float minFlingVelocity;
    /**
     * Lowest Y a fling may reach; it stays 0 after onInit.
     */
    private float minFlingOffset;
    /**
     * Pointer whose coordinates drive the drag; -1 between gestures.
     */
    private int activePointerId;
    private int prevPointerId;
    /**
     * scrollDelta is the Y movement of the latest drag step, possibly clamped by updateCellTexts,
     * and is subtracted from scrollOffset.
     */
    private int downX, downY, lastX, lastY, scrollDelta, prevScrollDelta;

    private boolean multiTouch;
    private boolean touchEnabled, slidingEnabled, flingEnabled;
    private LongPressRunnable pendingLongPress;
    /**
     * Set when the delayed long press fired and was handled, so the following UP does not also
     * click.
     */
    private boolean longPressTriggered;
    /**
     * Extra distances allowed beyond the first and last cells; -1 disables the limit on that side.
     */
    private int topScrollRange;
    private int bottomScrollRange;
    private OnLyricSlidingListener slidingListener;
    private OnCellClickListener clickListener;


    /**
     * 延迟触发长按回调
     */
    private final class LongPressRunnable implements Runnable {
        public float pressX, pressY;

        @Override
        public void run() {
            // No long press once the finger has started dragging.
            if (!flinging && handleCellLongClick(pressX, pressY)) {
                longPressTriggered = true;
            }
        }
    }


    public EventLyricView(Context context) {
        this(context, null);
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        super.onInit();
        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        minFlingOffset = 0;
        touchEnabled = true;
        slidingEnabled = true;
        // Flinging is off by default, so a release snaps to a cell unless setCanFling(true) is
        // called.
        flingEnabled = false;
        longPressTriggered = false;
        topScrollRange = -1;
        bottomScrollRange = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without lyric cells, or with touch or sliding disabled, the event goes to the default
        // View handling.
        if (!updateStartOffset() || !clampVisibleRange()) {
            return super.onTouchEvent(event);
        }

        boolean handled = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_CANCEL:
            // CANCEL does the same release work as UP but never delivers a click.
            handleRelease(event);
            trackVelocity(event);
            // rebuildCells runs last because handleRelease and handleUpClick still read flinging,
            // longPressTriggered and the tracker that it clears.
            rebuildCells();
            break;

        case MotionEvent.ACTION_UP:
            handleRelease(event);
            trackVelocity(event);
            handleUpClick(event);
            rebuildCells();
            break;

        case MotionEvent.ACTION_DOWN:
            handleDown(event);
            trackVelocity(event);
            handleDownLongPress(event);
            break;
        case MotionEvent.ACTION_MOVE:
            handleMove(event);
            trackVelocity(event);
            break;

        case MotionEventCompat.ACTION_POINTER_DOWN: // 多指按下
            // A new finger takes over the drag, and lastX and lastY are rebased to it so the next
            // MOVE delta does not jump.
            prevPointerId = activePointerId;
            final int index = event.getActionIndex();
            activePointerId = MotionEventCompat.getPointerId(event, index);
            lastY = (int) event.getY(index);
            lastX = (int) event.getX(index);
            updateMultiTouch(event);
            trackVelocity(event);
            // Still reported to the default handler, whose result becomes the return value.
            handled = super.onTouchEvent(event);
            break;

        case MotionEventCompat.ACTION_POINTER_UP: // 多指抬起
            handlePointerUp(event);
            updateMultiTouch(event);
            trackVelocity(event);
            handled = super.onTouchEvent(event);
            break;

        default:
            handled = super.onTouchEvent(event);
            break;
        }
        return handled;
    }

    private void handlePointerUp(MotionEvent ev) {
        // Index of the finger that lifted, unpacked from the action value.
        final int pointerIndex =
                (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = (int) ev.getX(newPointerIndex);
            lastY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void updateMultiTouch(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            multiTouch = true;
        } else {
            multiTouch = false;
        }
    }

    private void trackVelocity(MotionEvent e) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(e);
        }
    }

    private void requestParentDisallowIntercept(boolean b) {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(b);
        }
    }

    private void handleDown(MotionEvent e) {
        initTouch(e);
        // 用户点下，回调
        onTouchDown(e);
    }

    private void handleDownLongPress(MotionEvent e) {
        // The delay becomes the long-press timeout minus the tap timeout, both taken from
        // ViewConfiguration.
        schedulePendingLongPress(ViewConfiguration.getTapTimeout(), e.getX(),
                e.getY());
    }

    private void handleUpClick(MotionEvent e) {
        // A drag or a long press that already fired suppresses the click.
        if (!flinging && !longPressTriggered && isClickable()) {
            // Cancels the pending long press before the click is delivered.
            scrollToCurrentCell();
            handleCellClick(e.getX(), e.getY());
        }
    }

    private void scrollToCurrentCell() {
        if (pendingLongPress != null) {
            removeCallbacks(pendingLongPress);
        }
    }

    /**
     * After a drag, flings when enabled and fast enough. Otherwise it snaps the cell at offsetIndex to
     * the scroll offset and reports that cell's begin time.
     */
    private void handleRelease(MotionEvent event) {
        onTouchUp(event);
        // Fling only when a drag happened, flinging and touch are enabled, and a tracker exists.
        if (flinging && scaleBigIfNeed() && velocityTracker != null) {
            // The last cell's end position caps the velocity in pixels per second and also bounds
            // the fling's final Y in startFling.
            maxFlingVelocity = cellViews.get(cellViews.size() - 1)
                    .getEndPosition();
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);// 计算初速度
            final int velocity =
                    (int) velocityTracker.getYVelocity(activePointerId);
            // Slower releases fall through to the snap below.
            if ((Math.abs(velocity)) > minFlingVelocity) {
                // pendingScroll lets a DOWN during the fling run the scroll task early in
                // initTouch.
                pendingScroll = true;
                startFling((int) scrollOffset, velocity);
                return;
            }
        }
        if (flinging) {
            // offsetIndex is the cell under the start offset, as last set by applyCellColors during
            // the drag.
            final LyricCell c = cellViews.get(offsetIndex);
            if (c != null) {
                onPlayTimeChange(c.getBeginTime(), false);
                final float delta =
                        cellViews.get(offsetIndex).getStartPosition() - scrollOffset;

                scrollToOffset(delta, needsScrollAnimation());
                if (isAutoScrollEnabled()) {
                    // Seeks to the snapped cell's begin time over 500 ms.
                    scrollToTimeWithDuration(c.getBeginTime(), 500);
                }
            }
        }
    }

    protected boolean isAutoScrollEnabled() {
        return true;
    }

    /**
     * 触碰滑动监听
     */
    protected void onTouchDown(MotionEvent e) {
    }

    protected void onTouchUp(MotionEvent e) {
    }

    protected void onTouchMove(MotionEvent e) {
    }

    @Override
    protected void onPlayTimeChange(long time, boolean formScrolling) {
        // Release times from handleRelease arrive with formScrolling false and are forwarded to
        // the listener's onFling.
        if (slidingListener != null) {
            slidingListener.onFling(time, formScrolling);
        }
    }

    private void initTouch(MotionEvent event) {
        // Clears any leftover state from a previous gesture before the new DOWN is recorded.
        rebuildCells();
        downX = (int) event.getX();
        downY = (int) event.getY();
        lastX = downX;
        lastY = downY;
        dragging = true;

        activePointerId = MotionEventCompat.getPointerId(event, 0);
        prevPointerId = activePointerId;
        // The tracker is recycled in rebuildCells.
        velocityTracker = VelocityTracker.obtain();

        // A DOWN stops any queued or running fling.
        handler.removeMessages(MSG_START_FLING);
        if (!scroller.isFinished()) {
            // If a fling was still running, the scroll task is pointed at the cell under the
            // scroller's current Y and run at once, before the animation is aborted.
            if (isPendingScroll()) {
                pendingScroll = false;
                if (scrollTask != null) {
                    int finalY = scroller.getCurrY();
                    int newN = findCellIndexAtOffset(finalY);
                    LyricCell cell = cellViews.get(newN);
                    if (cell != null) {
                        scrollTask.cellView = cell;
                    }
                    scrollTask.run();
                }
            }

            scroller.abortAnimation();
            scrolling = false;
        }
    }

    private void rebuildCells() {
        // Lets the parent intercept touches again after the drag.
        requestParentDisallowIntercept(false);
        downX = 0;
        downY = 0;
        scrollDelta = 0;
        prevScrollDelta = 0;
        lastX = 0;
        lastY = 0;
        multiTouch = false;
        flinging = false;
        dragging = false;
        longPressTriggered = false;
        activePointerId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        scrollToCurrentCell();
    }

    private void handleMove(MotionEvent e) {
        int x;
        int y;
        final int deltaX;
        final int deltaY;
        int pointerIndex =
                MotionEventCompat.findPointerIndex(e, activePointerId);
        // The active pointer is missing from this event, so index 0 takes over and this MOVE is
        // skipped; the delta starts again from the next one.
        if (pointerIndex == -1) {
            pointerIndex = 0;
            activePointerId = e.getPointerId(pointerIndex);
        } else {
            // With one finger the primary coordinates are used; pointerIndex matters only when
            // several fingers are down.
            y =
                    (int) (multiTouch ? e.getY(pointerIndex)
                            : e.getY());
            x =
                    (int) (multiTouch ? e.getX(pointerIndex)
                            : e.getX());
            deltaY = y - lastY;
            deltaX = x - lastX;
            // A drag starts once vertical movement since the last recorded point exceeds the slop
            // and also exceeds horizontal movement, for example dy 12, dx 5 and slop 8. Until then
            // lastY is not updated, so the delta keeps growing from the DOWN point.
            if (!flinging && Math.abs(deltaY) > touchSlop
                    && Math.abs(deltaY) > Math.abs(deltaX)) {
                // From here on the parent may not take over the gesture.
                requestParentDisallowIntercept(true);
                if (slidingListener != null) {
                    slidingListener.onDragStart();
                }
                flinging = true;
            }
            if (flinging) {
                scrollDelta = deltaY;
                // lastY advances only while dragging, so each later MOVE contributes just its own
                // step.
                lastY = y;
                lastX = x;
                applyCellColors();
                invalidate();
            }

            onTouchMove(e);
        }
    }

    @Override
    protected void onTimeSeek(long time) {
        if (slidingListener != null) {
            slidingListener.onScroll(time);
        }
    }

    /**
     * Applies scrollDelta to scrollOffset after updateCellTexts has clamped it. It then picks
     * offsetIndex as the cell half a line plus half a margin below startOffset, kept within
     * cutStartIndex..cutEndIndex where those are set, and reports that cell's begin time through
     * onScroll.
     */
    private void applyCellColors() {
        updateCellTexts();
        float old = scrollOffset;
        // A finger moving down gives a positive delta, which lowers scrollOffset and shows earlier
        // cells.
        setScrollOffset(scrollOffset - scrollDelta);
        onScrollDistance(old - scrollOffset);
        offsetIndex = getCellIndexAt(0.0F,
                startOffset + fontHeight / 2.0F + cellMargin / 2.0F);
        if (cutStartIndex != -1 && offsetIndex < cutStartIndex) {
            offsetIndex = cutStartIndex;
        }
        if (cutEndIndex != -1 && offsetIndex > cutEndIndex) {
            offsetIndex = cutEndIndex;
        }

        if (hasCellHeader()) {
            setCurrentCell(offsetIndex, true, false, "startDrag");
        }

        if (slidingListener != null) {
            LyricCell cell = cellViews.get(offsetIndex);
            if (cell != null) {
                slidingListener.onScroll(cell.getBeginTime());
            }
        }
    }

    /**
     * Limits scrollDelta so scrollOffset stays within the configured top and bottom ranges;
     * returns at once when neither range is set.
     */
    private void updateCellTexts() {
        if (topScrollRange == -1 && bottomScrollRange == -1) {
            return;
        }
        if (topScrollRange != -1) {
            float newOffset = scrollOffset - scrollDelta;

            float start = 0;
            if (cutStartIndex > 0) {
                // Offset of the first cell from the cut start, taken as the span of all cells
                // before it.
                start = getCellSpan(0, cutStartIndex - 1);
            }
            // Example: scrollOffset 100, topScrollRange 50, start 0 and scrollDelta 200 give a new
            // offset of -100, which is below -50, so scrollDelta becomes 150 and the offset stops
            // at -50.
            if (topScrollRange + newOffset < start) {
                scrollDelta = (int) (scrollOffset + topScrollRange - start);
            }
        }
        if (bottomScrollRange != -1) {
            float newOffset = scrollOffset - scrollDelta;
            // 最后一个cell的尾部
            float end;
            if (cutEndIndex > -1) {
                end = getCellSpan(0, cutEndIndex);
            } else {
                end = cellViews.get(cellViews.size() - 1).getEndPosition();
            }
            // The upper bound is the end of the last cell plus bottomScrollRange, minus one normal
            // cell height.
            if (newOffset > end + bottomScrollRange - getNormalCellHeight()) {
                scrollDelta =
                        (int) (scrollOffset - end - bottomScrollRange + getNormalCellHeight() - 1);
            }
        }
    }

    /**
     * 滚动
     * 
     * @param velocity
     *            the initial velocity of the fling (y)
     */
    public int startFling(int offset, int velocity) {
        int n = -1;
        // While a scroll is already running the call does nothing and returns -1. Otherwise the
        // scroller's final Y predicts the landing cell, which becomes the scroll task's target and
        // whose index is returned.
        if (!scrolling) {
            scrolling = true;
            // Velocity is negated because a downward finger movement lowers the offset; Y is
            // bounded by minFlingOffset and maxFlingVelocity.
            scroller.fling(0, offset, 0, -velocity, 0, 0, (int) minFlingOffset,
                    (int) maxFlingVelocity);
            long duration = scroller.getDuration();
            int location = scroller.getFinalY();

            n = findCellIndexAtOffset(location);
            LyricCell cell = cellViews.get(n);
            if (cell != null) {
                scrollTask.cellView = cell;
            }

            invalidate();// 启动动画
        }
        return n;
    }

    /**
     * 计算滚动位置所在的cell下标
     * 
     * @param scrollFLingLength
     * @return cell下标
     */
    private int findCellIndexAtOffset(float scrollFLingLength) {
        // Walks the cells, summing heights from 0, and returns the first cell whose span contains
        // the offset. It returns 0 when the offset is above startOffset and the last index when
        // the offset lies past all cells. For example, heights 40, 40, 40, an offset of 50 and a
        // startOffset of at most 50 give index 1.
        int n = cellViews.size() - 1;
        if (startOffset - scrollFLingLength > 0) {
            return 0;
        }
        float position = 0.0f;
        for (int i = 0; i < cellViews.size(); i++) {
            LyricCell cell = cellViews.get(i);
            if ((position - scrollFLingLength <= 0) &&
                    (0.0 < position + cell.getHeight() - scrollFLingLength)) {
                n = i;
                break;
            }
            position += cell.getHeight();
        }
        return n;
    }

    private void schedulePendingLongPress(int timeSinceDown, float x, float y) {
        // Only clickable and long-clickable views get a long press, and the runnable is reused
        // across gestures.
        if (isClickable() && isLongClickable()) {
            longPressTriggered = false;
            if (pendingLongPress == null) {
                pendingLongPress = new LongPressRunnable();
            }
            pendingLongPress.pressX = x;
            pendingLongPress.pressY = y;
            postDelayed(pendingLongPress,
                    ViewConfiguration.getLongPressTimeout() - timeSinceDown);
        }
    }

    public boolean handleCellClick(float x, float y) {
        // The View's own click handling runs first, and a hit on a lyric row also counts as
        // handled.
        boolean handled = super.performClick();
        if (clickListener != null) {
            int index = findRowIndexAt(x, y);
            if (index >= 0) {
                clickListener.onCellClick(index);
                handled = true;
            }
        }
        return handled;
    }

    /** 长按内容 */
    public boolean handleCellLongClick(float x, float y) {
        boolean handled = super.performLongClick();
        if (clickListener != null) {
            int index = findRowIndexAt(x, y);
            if (index >= 0) {
                clickListener.onCellLongClick(index);
                handled = true;
            }
        }
        return handled;
    }

    protected boolean clampVisibleRange() {
        // Checked together with updateStartOffset on every event: both sliding and touch must be
        // enabled.
        return slidingEnabled && touchEnabled;
    }

    protected boolean scaleBigIfNeed() {
        // Decides in handleRelease whether a fling may start.
        return flingEnabled && touchEnabled;
    }

    protected boolean updateStartOffset() {
        // Touch handling needs lyric data and at least one cell; beyond that it follows
        // touchEnabled.
        return lyricData != null && hasLyricData && cellViews != null && cellViews.size() > 0 ?
                touchEnabled : false;
    }

    protected boolean hasCellHeader() {
        return true;
    }

    /** 设置view可不可以移动 */
    public void setCanSlide(boolean canSlide) {
        this.slidingEnabled = canSlide;
    }

    /** 设置view可不可以惯性移动 */
    public void setCanFling(boolean canFling) {
        this.flingEnabled = canFling;
    }

    /** 设置view可不可以触摸 */
    public void setCanTouch(boolean canTouch) {
        this.touchEnabled = canTouch;
    }

    /**
     * 设置滑动限制
     */
    public void setScrollRange(int topRange, int bottomRange) {
        // Pass -1 for either side to leave that side unlimited.
        this.topScrollRange = topRange;
        this.bottomScrollRange = bottomRange;
    }

    /** 设置歌词滑动监听 */
    public void setOnKtvLyricSlidingListener(
            OnLyricSlidingListener mOnKtvLyricSlidingListener) {
        this.slidingListener = mOnKtvLyricSlidingListener;
    }

    /** 设置歌词cell点击监听 */
    public void setOnKtvLyricClickListener(
            OnCellClickListener mOnKtvLyricClickListener) {
        // handleUpClick delivers clicks only when the view is clickable.
        this.setClickable(true);// 设置当前 View 是可点击的
        this.clickListener = mOnKtvLyricClickListener;
    }

    /**
     * 歌词滑动监听
     */
    public interface OnLyricSlidingListener {
        void onScroll(long time);

        void onDragStart();

        void onFling(long time, boolean playNow);
    }

    public interface OnCellClickListener {
        void onCellClick(int index);

        void onCellLongClick(int index);
    }
}
