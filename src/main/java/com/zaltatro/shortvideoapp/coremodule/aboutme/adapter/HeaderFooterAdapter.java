/*
 * Lays out a list with one fixed header row at position 0, the items after it and an optional
 * footer row at the end. When there are no items, the header and footer rows vanish too. getItem
 * and removeItem turn a row position into an item index by subtracting the header count, and
 * getItemViewType tells the three kinds of row apart. The host state is only stored and returned
 * here.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * @desc 带一个头部和可选底部footer的列表适配器
 */
public class HeaderFooterAdapter<T> extends HolderAdapter<T, BaseRecyclerAdapter.BaseViewHolder<T>> {


    private boolean hasFooter = false;
    /**
     * Set by the fragment from its presenter on each reset load.
     */
    private boolean hostState;

    public boolean isHostState() {
        return hostState;
    }

    public void setHostState(boolean hostState) {
        this.hostState = hostState;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public void setFooterShown(boolean isShown) {
        if (hasFooter != isShown) {
            hasFooter = isShown;

            if (hasFooter) {
                // The footer row follows the header and the items, so with 5 items it is row 6.
                notifyItemInserted(getHeaderCount() + getItems().size());
            } else {
                notifyItemRemoved(getHeaderCount() + getItems().size());
            }
        }
    }

    @Override
    public int getFooterCount() {
        return hasFooter() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first, then row 0 is the header and every other row is an item.
        // For example, with 3 items and a footer, row 4 is the footer and rows 1 to 3 are items.
        if (hasFooter() && position == getItemCount() - 1 && position > 0) {//footer
            return 1;
        } else if(position == 0){
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public T getItem(int position) {
        T t = null;
        int viewType = getItemViewType(position);

        if(viewType == 0){
            //do nothing
        } else {
            // Item rows are shifted down by the header, so row 3 maps to item 2.
            int pos = position - getHeaderCount();
            t = super.getItem(pos);
        }
        return t;

    }

    @Override
    public void removeItem(int position) {
        int realPos = position - getHeaderCount();
        // The count is taken before removal, so the position is checked against the old row count.
        // Row 0 is also refreshed because the header may depend on the items. The last item takes
        // the header and footer rows with it, so then every old row is removed.
        int count = getItemCount();
        if (realPos >= 0 && realPos < items.size()) {
            items.remove(realPos);
        }
        if (position >= 0 && position < count) {
            if (items.isEmpty()) {
                notifyItemRangeRemoved(0, count);
            } else {
                notifyItemRemoved(position);
                notifyItemChanged(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // For example, 3 items with the footer shown give 1 + 3 + 1 = 5 rows, and no items give 0.
        return count == 0 ? 0 : getHeaderCount() + count + getFooterCount();
    }

    @Override
    public int getHeaderCount() {
        return 1;
    }

    /**
     * Looks up the title view once; binding leaves it unchanged.
     */
    static class HeaderHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_header);
        }

        @Override
        public void bindData(T t) {

        }
    }

    /**
     * Looks up the avatar, nickname, text, time and follow views once; binding sets nothing here.
     */
    static class UserItemHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        SVFrescoImageView headerImage;
        TextView nicknameView;
        TextView descView;
        TextView timeView;
        CheckedTextView focusView;
        boolean selected;

        public UserItemHolder(View itemView) {
            super(itemView);
            headerImage = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            focusView = (CheckedTextView) itemView.findViewById(R.id.focus_tv);
        }

        @Override
        public void bindData(T t) {

        }
    }

    /**
     * Reports a checked-state change together with the row position it happened on.
     */
    public interface StateListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onStateChanged(boolean checked, int position);
    }
}
