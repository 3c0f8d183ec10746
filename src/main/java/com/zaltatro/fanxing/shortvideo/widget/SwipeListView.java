package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.shortvideo.common.base.GridAdapterWrapper;

/**
 * A ListView whose items can be swiped left to show a view on their right (rightViewWidth
 * pixels wide), one item at a time. Dragging an item past half the width opens it, else it
 * closes; the listener hears both.
 */
public class SwipeListView extends ListView {

    /**
     * Hears an item being swiped open or closed.
     */
    public interface SwipeStateListener {
        void onSwipeOpen(View itemView, int position);

        /**
         * The item's right view was hidden again.
         */
        default void onSwipeClose(View itemView) {
        }
    }

    /**
     * The same listener under the names some screens use (onOpened / onClosed).
     */
    public interface OnSwipeStateListener extends SwipeStateListener {
        default void onOpened(View itemView, int position) {
        }

        default void onClosed(View itemView) {
        }

        @Override
        default void onSwipeOpen(View itemView, int position) {
            onOpened(itemView, position);
        }

        @Override
        default void onSwipeClose(View itemView) {
            onClosed(itemView);
        }
    }

    private int rightViewWidth;
    private SwipeStateListener swipeStateListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private View touchedItem;
    private int touchedPosition = INVALID_POSITION;
    private View openedItem;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    public void setSwipeStateListener(SwipeStateListener listener) {
        this.swipeStateListener = listener;
    }

    /**
     * Shows the right view of the item at once.
     */
    public void showRightView(View itemView) {
        if (itemView != null) {
            itemView.scrollTo(rightViewWidth, 0);
            openedItem = itemView;
        }
    }

    /**
     * Hides the right view of the item at once.
     */
    public void hideRightView(View itemView) {
        if (itemView != null) {
            itemView.scrollTo(0, 0);
            if (openedItem == itemView) {
                openedItem = null;
            }
        }
    }

    /**
     * Scrolls the list so that the row at the given list position shows and opens its right
     * view (from is the screen's source, kept for its listeners).
     */
    public void scrollToShowRight(final int position, int from) {
        // In a grid's lines (GridAdapterWrapper) the item is the cell in its column of its line.
        GridAdapterWrapper<?> grid = position >= getHeaderViewsCount() ? gridAdapter() : null;
        final int columns = grid != null ? grid.getNumColumns() : 0;
        final int line = grid != null ? getHeaderViewsCount() + (position - getHeaderViewsCount()) / columns : position;
        setSelection(line);
        post(new Runnable() {
            @Override
            public void run() {
                View item = getChildAt(line - getFirstVisiblePosition());
                if (columns > 0 && item instanceof ViewGroup) {
                    item = ((ViewGroup) item).getChildAt((position - getHeaderViewsCount()) % columns);
                }
                if (item != null) {
                    showRightView(item);
                    if (swipeStateListener != null) {
                        swipeStateListener.onSwipeOpen(item, position - getHeaderViewsCount());
                    }
                }
            }
        });
    }

    /**
     * The list's adapter when it shows a grid's lines (GridAdapterWrapper), else null: the items
     * that slide are then the lines' cells, not the lines.
     */
    private GridAdapterWrapper<?> gridAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof GridAdapterWrapper ? (GridAdapterWrapper<?>) adapter : null;
    }

    /**
     * The cell of a grid's line under the list's x, or null.
     */
    private static View cellAt(ViewGroup line, float x) {
        for (int i = 0; i < line.getChildCount(); i++) {
            View cell = line.getChildAt(i);
            if (x >= line.getLeft() + cell.getLeft() && x < line.getLeft() + cell.getRight()) {
                return cell;
            }
        }
        return null;
    }

    private static int scrollOf(View item) {
        return item instanceof ItemScrollable ? ((ItemScrollable) item).getItemScrollX() : item.getScrollX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (rightViewWidth <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchedPosition = pointToPosition((int) downX, (int) downY);
                touchedItem = touchedPosition != INVALID_POSITION
                        ? getChildAt(touchedPosition - getFirstVisiblePosition()) : null;
                if (touchedItem instanceof ViewGroup && gridAdapter() != null && touchedPosition >= getHeaderViewsCount()) {
                    ViewGroup line = (ViewGroup) touchedItem;
                    touchedItem = cellAt(line, downX);
                    touchedPosition = getHeaderViewsCount()
                            + (touchedPosition - getHeaderViewsCount()) * gridAdapter().getNumColumns()
                            + line.indexOfChild(touchedItem);
                }
                if (openedItem != null && openedItem != touchedItem) {
                    closeItem(openedItem);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchedItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping || touchedItem == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int start = touchedItem == openedItem ? rightViewWidth : 0;
                int x = (int) (start - (ev.getX() - downX));
                touchedItem.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollOf(touchedItem) > rightViewWidth / 2) {
                    showRightView(touchedItem);
                    if (swipeStateListener != null) {
                        swipeStateListener.onSwipeOpen(touchedItem, touchedPosition - getHeaderViewsCount());
                    }
                } else {
                    closeItem(touchedItem);
                }
                swiping = false;
                touchedItem = null;
                return true;
            default:
                return true;
        }
    }

    private void closeItem(View item) {
        boolean wasOpen = scrollOf(item) != 0 || item == openedItem;
        hideRightView(item);
        if (wasOpen && swipeStateListener != null) {
            swipeStateListener.onSwipeClose(item);
        }
    }
}
