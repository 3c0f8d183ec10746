/*
 * Adds an optional footer row after the items of a HolderAdapter, with a flag that drives the
 * footer count and the insert or remove notifications. It also holds the shared PositionListener
 * callback and two base holders: an empty one and one that looks up the avatar, name, time, reply,
 * text and cover views of a detail row.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * @desc 自定义footer
 */
public class FooterAdapter<T> extends HolderAdapter<T, BaseRecyclerAdapter.BaseViewHolder<T>> {
    private boolean footerShown = false;
    public boolean isFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean isShown) {
        // RecyclerView is notified only on a real change. The footer row sits right after the last
        // item, so with 4 items it is row 4.
        if (footerShown != isShown) {
            footerShown = isShown;

            if (footerShown) {
                notifyItemInserted(getItems().size());
            } else {
                notifyItemRemoved(getItems().size());
            }
        }
    }

    @Override
    public int getFooterCount() {
        return isFooterShown() ? 1 : 0;
    }

    /**
     * Click listener that also receives a row position, used for avatar and name taps.
     */
    public interface PositionListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onPosition(int position);
    }

    abstract static class SimpleHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {

        public SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up its child views once in the constructor, so binding only sets values on them.
     */
    abstract static class DetailHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        SVFrescoImageView headerImage;
        TextView latestView;
        TextView timeView;
        TextView replyView;
        TextView descView; // 回复的内容
        SVFrescoImageView likeHeaderImage; // 视频封面

        public DetailHolder(View itemView) {
            super(itemView);
            headerImage = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
            likeHeaderImage = (SVFrescoImageView) itemView.findViewById(R.id.like_header_iv);
            latestView = (TextView) itemView.findViewById(R.id.latest_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            replyView = (TextView) itemView.findViewById(R.id.reply_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
        }
    }
}
