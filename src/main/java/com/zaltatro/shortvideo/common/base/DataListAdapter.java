/*
 * ListView adapter base holding items in an ArrayList, with mutators that change the list and then
 * call notifyDataSetChanged; subclasses supply getView.
 */
package com.zaltatro.shortvideo.common.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = new ArrayList<T>();
    public boolean loaded = false;

    public DataListAdapter(List<T> datas) {
        this.setData(datas);
    }

    public DataListAdapter() {
    }

    public void setData(List<T> datas) {
        items.clear();
        if (datas != null) {
            items.addAll(datas);
        }
        this.notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
            this.notifyDataSetChanged();
        }
    }

    public void addItem(int position, T item) {
        // position may equal the size to append; null items and out-of-range positions are
        // ignored.
        if (position >= 0 && position <= items.size() && item != null) {
            items.add(position, item);
            this.notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        if (item != null) {
            // Removes only the first item that equals the argument, and notifies even when nothing
            // matched.
            items.remove(item);
            this.notifyDataSetChanged();
        }
    }

    public void removeItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            this.notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        this.notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift as items are added or removed.
        return position;
    }

    /**
     * Tap on an item of a list whose rows may hold several items: {@code pos} is the row,
     * {@code realPos} the item.
     */
    public interface ItemClickListener {
        void onItemClick(int pos, int realPos);
    }
}
