package com.zaltatro.fanxing.core.common.base;

import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

/**
 * Adapter that hands every bound holder the click listener and its item. Header and footer counts
 * are fixed at 0, so positions index the items directly.
 */
public class HolderAdapter<T, S extends BaseRecyclerAdapter.BaseViewHolder<T>> extends BaseRecyclerAdapter<T, S>
{
    public int getHeaderCount()
    {
        return 0;
    }

    public int getFooterCount()
    {
        return 0;
    }

    /** RecyclerView binds through onBindHolder, which subclasses extend. */
    @Override
    public void onBindViewHolder(S holder, int position)
    {
        onBindHolder(holder, position);
    }

    /**
     * The listener is set before bindData, so bindData can already see it.
     */
    public void onBindHolder(S holder, int position)
    {
        if (holder != null)
        {
            holder.setOnItemClickListener(getOnItemClickListener());
            holder.bindData(getItem(position));
        }
    }
}
