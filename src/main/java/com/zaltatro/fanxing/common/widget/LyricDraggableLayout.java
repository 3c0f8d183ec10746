package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 歌词可拖动布局
 */
public class LyricDraggableLayout extends FrameLayout {

    private View draggableView;
    private ViewDragHelper dragHelper;

    public LyricDraggableLayout(Context context) {
        this(context, null);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context);
    }

    private void initDragHelper(Context context) {
        // Sensitivity 0.8 makes the touch slop 1.25 times larger, so a drag starts a little later.
        dragHelper = ViewDragHelper.create(this, 0.8f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int id) {
                return child == draggableView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                final int leftBound = getPaddingLeft();
                // The right bound mirrors the left padding. If the child is wider than the layout,
                // this bound is below leftBound and wins.
                final int rightBound = getWidth() - child.getWidth() - leftBound;
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // 限定在父布局的垂直范围内
                final int topBound = getPaddingTop();
                final int bottomBound = getHeight() - child.getHeight() - topBound;
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (changedView == draggableView) {
                    // Saved so later layout passes keep the dragged position instead of resetting
                    // the child.
                    lastPosition.x = draggableView.getLeft();
                    lastPosition.y = draggableView.getTop();
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper intercept drags on the draggable child; other
                // children return 0.
                return draggableView == child ? child.getWidth() : 0;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return draggableView == child ? child.getHeight() : 0;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Once a child is captured, ancestors may no longer take the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Events are consumed only while a drag is in progress.
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    private Point lastPosition = new Point();
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out normally first, then the draggable child is moved to its saved
        // place.
        super.onLayout(changed, left, top, right, bottom);

        // Requires at least one child; draggableView is read here without a null check.
        final int lh = draggableView.getMeasuredHeight();
        final int height = bottom - top;
        // Before any drag the saved position is (0, 0), the top-left corner of the layout.
        int cLeft = lastPosition.x;
        int cTop = lastPosition.y;
        // Pulls the child up when the layout shrinks, e.g. height 300, child 100, saved top 250
        // gives top 200.
        if (cTop + lh > height) {
            cTop = height - lh;
        }

        // Hidden while the layout is not taller than the child; visibility is changed only when it
        // differs.
        if (height <= lh && draggableView.getVisibility() == VISIBLE) {
            draggableView.setVisibility(INVISIBLE);
        } else if (height > lh && draggableView.getVisibility() != VISIBLE) {
            draggableView.setVisibility(VISIBLE);
        }
        draggableView.layout(cLeft, cTop, cLeft + draggableView.getMeasuredWidth(), cTop + draggableView.getMeasuredHeight());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The last child in XML order becomes the draggable view.
        draggableView = getChildAt(getChildCount() - 1);
    }

    public Point getLastPosition() {
        // Returns a copy, so callers cannot move the stored position.
        return new Point(lastPosition);
    }
}
