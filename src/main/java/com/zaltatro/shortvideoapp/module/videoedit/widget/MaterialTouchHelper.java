package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Drag to reorder (or to the delete area) for the edit page's clip list. Besides the
 * ItemTouchHelper callbacks the callback hears where the dragged item is, when the list scrolls
 * under it and when it is let go. Dragging can be switched off (for example while transitions
 * are being edited).
 */
public class MaterialTouchHelper extends ItemTouchHelper {

    public abstract static class MaterialTouchCallback extends ItemTouchHelper.Callback {

        private boolean dragEnabled = true;
        private boolean dragging;

        void setDragEnabled(boolean enabled) {
            this.dragEnabled = enabled;
        }

        boolean isDragEnabled() {
            return dragEnabled;
        }

        /**
         * The dragged item moved; x and y are its centre in the coordinates of the list's parent.
         */
        public void onItemMoving(RecyclerView.ViewHolder viewHolder, float x, float y) {
        }

        /** The list scrolled by this much while an item is dragged. */
        public void onContentScroll(int scrollX, int scrollY) {
        }

        /** The dragged item was let go. */
        public void onDragReleased() {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragging = true;
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragging) {
                dragging = false;
                onDragReleased();
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                View item = viewHolder.itemView;
                float x = recyclerView.getLeft() + item.getLeft() + dX + item.getWidth() / 2f;
                float y = recyclerView.getTop() + item.getTop() + dY + item.getHeight() / 2f;
                onItemMoving(viewHolder, x, y);
            }
        }

        boolean isDragging() {
            return dragging;
        }
    }

    private final MaterialTouchCallback callback;

    public MaterialTouchHelper(MaterialTouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setDragEnabled(boolean enabled) {
        callback.setDragEnabled(enabled);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (callback.isDragEnabled()) {
            super.startDrag(viewHolder);
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (callback.isDragging()) {
                        callback.onContentScroll(dx, dy);
                    }
                }
            });
        }
    }
}
