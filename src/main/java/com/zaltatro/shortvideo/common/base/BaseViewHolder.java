package com.zaltatro.shortvideo.common.base;

import android.view.View;

/**
 * Holder of a list row's views for a ListView adapter of type A showing items of type D. It is
 * stored as the row view's tag, so a recycled row gives it back.
 */
public abstract class BaseViewHolder<A, D> {

    protected final A adapter;
    protected final View itemView;

    public BaseViewHolder(A adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
        itemView.setTag(this);
    }

    public A getAdapter() {
        return adapter;
    }

    public View getItemView() {
        return itemView;
    }
}
