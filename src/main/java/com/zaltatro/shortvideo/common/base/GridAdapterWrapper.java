package com.zaltatro.shortvideo.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Shows a list adapter's items as a grid in a ListView: each row of this adapter is a
 * horizontal line holding {@link #numColumns} items of the wrapped adapter.
 */
public abstract class GridAdapterWrapper<T extends BaseAdapter> extends BaseAdapter {

    protected final Context context;
    protected int numColumns = 1;
    private final T adapter;
    private DataListAdapter.ItemClickListener itemClickListener;
    /**
     * The cells whose click listener is the item click set here (a recycled cell gets it again).
     */
    private final Set<View> itemClickCells = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    /**
     * The empty cells that pad a short last line; they are never handed to the wrapped adapter.
     */
    private final Set<View> emptyCells = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public GridAdapterWrapper(Context context, T adapter) {
        this.context = context;
        this.adapter = adapter;
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public T getAdapter() {
        return adapter;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        notifyDataSetChanged();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setItemClickListener(DataListAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Number of lines: the items divided by the columns, rounded up.
     */
    @Override
    public int getCount() {
        int columns = Math.max(1, numColumns);
        int count = adapter.getCount();
        return (count + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position * Math.max(1, numColumns));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, adapter.getViewTypeCount());
    }

    /**
     * The type of the line's first item.
     */
    @Override
    public int getItemViewType(int position) {
        int first = position * Math.max(1, numColumns);
        return first < adapter.getCount() ? adapter.getItemViewType(first) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout line;
        if (convertView instanceof LinearLayout) {
            line = (LinearLayout) convertView;
        } else {
            line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return bindLine(position, line, parent);
    }

    /**
     * Fills the line view with the items of line {@code position}.
     */
    protected ViewGroup bindLine(int position, View lineView, ViewGroup parent) {
        ViewGroup line = (ViewGroup) lineView;
        int dataCount = adapter.getCount();
        int columns = Math.max(1, numColumns);
        int childNum = line.getChildCount();
        View[] cells = new View[columns];
        for (int i = 0; i < columns; i++) {
            int realPos = columns * position + i;
            if (realPos >= dataCount) {
                break;
            }
            View old = i < childNum ? line.getChildAt(i) : null;
            cells[i] = adapter.getView(realPos, old != null && !emptyCells.contains(old) ? old : null, line);
        }
        line.removeAllViews();
        for (int i = 0; i < columns; i++) {
            int realPos = columns * position + i;
            if (cells[i] == null) {
                fillEmptyCell(line, realPos);
                continue;
            }
            prepareChild(parent, cells[i]);
            bindItemClick(cells[i], position, realPos);
            line.addView(cells[i]);
        }
        return line;
    }

    /**
     * Adds an empty, equally wide cell so a short last line keeps the column widths.
     */
    protected void fillEmptyCell(ViewGroup line, int realPos) {
        View empty = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1, 1f);
        empty.setLayoutParams(lp);
        emptyCells.add(empty);
        line.addView(empty);
    }

    /**
     * Gives the cell an equal share of the line's width.
     */
    protected void prepareChild(ViewGroup parent, View child) {
        ViewGroup.LayoutParams old = child.getLayoutParams();
        int height = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
        if (old instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) old;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        child.setLayoutParams(lp);
    }

    /**
     * Spacing between cells: the given space on the left of every cell but the first of a line,
     * and below every cell.
     */
    protected void applySpacing(View cell, int realPos, int numColumns, int spacePixel) {
        ViewGroup.LayoutParams lp = cell.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            m.leftMargin = realPos % Math.max(1, numColumns) == 0 ? 0 : spacePixel;
            m.bottomMargin = spacePixel;
            cell.setLayoutParams(m);
        }
    }

    /**
     * Reports taps on the cell to the item click listener with the line and item positions. A cell
     * whose adapter gave it a click listener of its own keeps that one.
     */
    protected void bindItemClick(View cell, final int position, final int realPos) {
        if (cell.hasOnClickListeners() && !itemClickCells.contains(cell)) {
            return;
        }
        itemClickCells.add(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, realPos);
                }
            }
        });
    }
}
