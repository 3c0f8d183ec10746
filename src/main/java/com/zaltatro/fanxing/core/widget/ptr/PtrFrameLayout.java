package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container. It holds the content (its first child that is not the header) and an
 * optional header above it. Pulling the content down from its top (as the PtrHandler allows) moves
 * it by the finger's distance divided by the resistance; let go past the refresh offset (the
 * header height, or 60dp without a header) and the refresh begins (PtrHandler.onRefreshBegin),
 * with the header kept in view when setKeepHeaderWhenRefresh(true). refreshComplete() sends the
 * content back. autoRefresh() starts a refresh without a pull.
 * <p>
 * Status: PTR_STATUS_INIT 1, PTR_STATUS_PREPARE 2, PTR_STATUS_LOADING 3, PTR_STATUS_COMPLETE 4.
 */
public class PtrFrameLayout extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private final List<PtrStatusListener> statusListeners = new ArrayList<PtrStatusListener>();
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator indicator = new PtrIndicator();
    private final Scroller scroller;
    private final int touchSlop;

    private byte status = PTR_STATUS_INIT;
    private float resistance = 1.7f;
    private boolean keepHeaderWhenRefresh = true;
    private boolean horizontalMoveDisabled;
    private boolean refreshEnabled = true;
    private int durationToClose = 200;
    private int durationToCloseHeader = 300;

    private float downX;
    private float downY;
    private float lastY;
    private boolean pulling;
    private boolean horizontalMove;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ------------------------------------------------------------------ settings

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    public void addStatusListener(PtrStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(PtrStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void removePtrUIHandler(PtrUIHandler handler) {
        uiHandlers.remove(handler);
    }

    public void setResistance(float resistance) {
        this.resistance = resistance <= 0 ? 1f : resistance;
    }

    public float getResistance() {
        return resistance;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    public boolean isKeepHeaderWhenRefresh() {
        return keepHeaderWhenRefresh;
    }

    /** Ignore pulls that start as horizontal moves (e.g. inside a ViewPager). */
    public void setHorizontalMoveDisabled(boolean disabled) {
        this.horizontalMoveDisabled = disabled;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        setHorizontalMoveDisabled(disable);
    }

    public void setRefreshEnable(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        setRefreshEnable(enabled);
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setDurationToClose(int ms) {
        durationToClose = ms;
    }

    public void setDurationToCloseHeader(int ms) {
        durationToCloseHeader = ms;
    }

    public void setHeaderView(View header) {
        if (headerView != null && headerView != header) {
            removeView(headerView);
            if (headerView instanceof PtrUIHandler) {
                removePtrUIHandler((PtrUIHandler) headerView);
            }
        }
        headerView = header;
        if (header != null && header.getParent() != this) {
            super.addView(header, -1, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (header instanceof PtrUIHandler) {
            addPtrUIHandler((PtrUIHandler) header);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        ensureContent();
        return contentView;
    }

    public byte getStatus() {
        return status;
    }

    public PtrIndicator getPtrIndicator() {
        return indicator;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    // ------------------------------------------------------------------ layout

    private void ensureContent() {
        if (contentView != null && contentView.getParent() == this) {
            return;
        }
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                contentView = child;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureContent();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
        }
        int refreshOffset = indicator.getHeaderHeight() > 0 ? indicator.getHeaderHeight()
                : (int) (60 * getResources().getDisplayMetrics().density);
        indicator.setOffsetToRefresh(refreshOffset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            headerView.layout(left, top + offset - h, left + headerView.getMeasuredWidth(), top + offset);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                continue;
            }
            child.layout(left, top + offset, left + child.getMeasuredWidth(), top + offset + child.getMeasuredHeight());
        }
    }

    // ------------------------------------------------------------------ touch

    private boolean canPull() {
        if (!refreshEnabled || status == PTR_STATUS_LOADING || status == PTR_STATUS_COMPLETE) {
            return false;
        }
        ensureContent();
        if (ptrHandler == null) {
            return false;
        }
        return ptrHandler.checkCanDoRefresh(this, contentView, headerView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || contentView == null && getChildCount() == 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                pulling = false;
                horizontalMove = false;
                indicator.setUnderTouch(true);
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dyTotal = ev.getY() - downY;
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!pulling) {
                    if (horizontalMoveDisabled && !horizontalMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dyTotal)) {
                        horizontalMove = true;
                    }
                    if (horizontalMove) {
                        return super.dispatchTouchEvent(ev);
                    }
                    if (dyTotal > touchSlop && canPull()) {
                        pulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (status == PTR_STATUS_INIT) {
                            changeStatus(PTR_STATUS_PREPARE);
                        }
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                }
                moveTo(indicator.getCurrentPosY() + (int) (dy / resistance));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator.setUnderTouch(false);
                if (pulling) {
                    pulling = false;
                    onRelease();
                    return true;
                }
                if (indicator.getCurrentPosY() > 0) {
                    onRelease();
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void onRelease() {
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            beginRefresh();
        } else if (status == PTR_STATUS_LOADING) {
            smoothMoveTo(keepHeaderWhenRefresh ? indicator.getOffsetToRefresh() : 0, durationToClose);
        } else {
            smoothMoveTo(0, durationToClose);
        }
    }

    // ------------------------------------------------------------------ moving

    private void moveTo(int posY) {
        int target = Math.max(0, posY);
        if (target == indicator.getCurrentPosY()) {
            return;
        }
        int delta = target - indicator.getCurrentPosY();
        indicator.setCurrentPos(target);
        if (headerView != null) {
            headerView.offsetTopAndBottom(delta);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                child.offsetTopAndBottom(delta);
            }
        }
        invalidate();
        if (target == 0 && status != PTR_STATUS_LOADING && !indicator.isUnderTouch()) {
            changeStatus(PTR_STATUS_INIT);
        }
        for (PtrUIHandler h : uiHandlers) {
            h.onPositionChanged(this, indicator.isUnderTouch(), status, indicator);
        }
        for (PtrStatusListener l : statusListeners) {
            l.onPositionChange(this, indicator.isUnderTouch(), status, indicator);
        }
    }

    private void smoothMoveTo(int posY, int duration) {
        int from = indicator.getCurrentPosY();
        if (from == posY) {
            if (posY == 0 && status != PTR_STATUS_LOADING) {
                changeStatus(PTR_STATUS_INIT);
            }
            return;
        }
        scroller.startScroll(0, from, 0, posY - from, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                if (indicator.getCurrentPosY() == 0 && status != PTR_STATUS_LOADING) {
                    changeStatus(PTR_STATUS_INIT);
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    // ------------------------------------------------------------------ refresh

    private void beginRefresh() {
        changeStatus(PTR_STATUS_LOADING);
        if (keepHeaderWhenRefresh) {
            smoothMoveTo(indicator.getOffsetToRefresh(), durationToClose);
        } else {
            smoothMoveTo(0, durationToClose);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    /** Starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        if (status == PTR_STATUS_LOADING) {
            return;
        }
        if (status == PTR_STATUS_INIT) {
            changeStatus(PTR_STATUS_PREPARE);
        }
        beginRefresh();
    }

    public void autoRefresh(boolean atOnce) {
        autoRefresh();
    }

    /** The refresh has ended: the content goes back to its place. */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            if (indicator.getCurrentPosY() > 0 && !indicator.isUnderTouch()) {
                smoothMoveTo(0, durationToCloseHeader);
            }
            return;
        }
        changeStatus(PTR_STATUS_COMPLETE);
        if (indicator.getCurrentPosY() > 0) {
            smoothMoveTo(0, durationToCloseHeader);
        } else {
            changeStatus(PTR_STATUS_INIT);
        }
    }

    private void changeStatus(byte newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        for (PtrUIHandler h : new ArrayList<PtrUIHandler>(uiHandlers)) {
            switch (newStatus) {
                case PTR_STATUS_INIT:
                    h.onUIReset(this);
                    break;
                case PTR_STATUS_PREPARE:
                    h.onUIRefreshPrepare(this);
                    break;
                case PTR_STATUS_LOADING:
                    h.onRefreshBegin(this);
                    break;
                case PTR_STATUS_COMPLETE:
                    h.onRefreshComplete(this);
                    break;
                default:
                    break;
            }
        }
        if (newStatus == PTR_STATUS_PREPARE && ptrHandler instanceof PtrHandlerAdapter) {
            ((PtrHandlerAdapter) ptrHandler).onPrepare();
        }
        for (PtrStatusListener l : new ArrayList<PtrStatusListener>(statusListeners)) {
            switch (newStatus) {
                case PTR_STATUS_INIT:
                    l.onStateReset(this);
                    break;
                case PTR_STATUS_PREPARE:
                    l.onStatePrepare(this);
                    break;
                case PTR_STATUS_LOADING:
                    l.onStateBegin(this);
                    break;
                case PTR_STATUS_COMPLETE:
                    l.onStateComplete(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The header stays the last child, so the content is always child 0 (as the list screens
     * read it).
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (headerView != null && child != headerView && headerView.getParent() == this) {
            int headerIndex = indexOfChild(headerView);
            if (index < 0 || index > headerIndex) {
                index = headerIndex;
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
