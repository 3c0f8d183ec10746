/*
 * Adapts comment messages to a list of comment rows followed by an optional footer row. Row type 1
 * is the footer and type 2 a comment, and createHolder inflates the matching layout. Comment
 * holders fill in the user name, relative time, text, avatar and video cover. They forward reply,
 * avatar, name and long-press clicks to the adapter's click listener, but only when that listener
 * implements CommentListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

/**
 * @desc 消息列表适配器:评论
 */
public class CommentAdapter extends FooterAdapter {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The footer counts only when there is at least one comment, so an empty list has zero
        // rows. For example, 3 comments with the footer shown give 4 rows.
        return items.size() > 0 ? items.size() + getFooterCount() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The check position > 0 keeps a single row from being taken as the footer.
        if (isFooterShown() && position == getItemCount() - 1 && position > 0) {//footer
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Type 1 inflates the footer layout; any other type becomes a comment row.
     */
    public BaseRecyclerAdapter.BaseViewHolder<SVComment> createHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder<SVComment> holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_msg_list_common_adapter_footer, parent, false);
            holder = new FooterHolder<>(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_mine_like_list_adapter, parent, false);
            holder = new CommentItemHolder<>(view);
        }
        return holder;
    }

    static class FooterHolder<T> extends SimpleHolder<T> {

        @Override
        public void bindData(T t) {
            bindComment((SVComment) t);
        }

        public FooterHolder(View itemView) {
            super(itemView);
        }

        /**
         * The footer row displays no comment data, so binding leaves it as inflated.
         */
        public void bindComment(SVComment svComment){

        }
    }

    static class CommentItemHolder<T> extends DetailHolder<T> {
        /**
         * Picked up from the adapter's click listener on each bind; it stays null when that
         * listener is not a CommentListener, and then every click below is ignored.
         */
        private CommentListener listener;

        @Override
        public void bindData(T t) {
            bindComment((SVComment) t);
        }
        public CommentItemHolder(View itemView) {
            super(itemView);
        }

        public void bindComment(SVComment data) {
            latestView.setText(data.user_name);
            // The raw addtime is parsed first and then shown relative to the current time.
            timeView.setText(DateTimeUtil.formatRelativeTime(DateTimeUtil.parseDateTime(data.addtime)));
            replyView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.content);
            // The avatar is requested at "85x85", with separate drawables for loading and failure.
            AvatarLoader.loadAvatarWithSize(headerImage, data.user_pic, R.drawable.dk_pub_label_icon_head2_160x160, R.drawable.dk_pub_label_icon_head3_160x160, "85x85");
            DraweeHelper.forView(likeHeaderImage)
                    .load(data.video_cover)
                    .setRoundingParams(RoundingParams.fromCornersRadius(ScreenUtils.dipToPx(likeHeaderImage.getContext(), 4.0F)))
                    .setPlaceholder(R.drawable.dk_shape_dark_corners_4radius)
                    .apply();

            BaseRecyclerAdapter.OnItemClickListener clickListener = getClickListener();
            if (clickListener != null && clickListener instanceof CommentListener) {
                listener = (CommentListener) clickListener;
            }

            // Listeners are set again on every bind and read getAdapterPosition when clicked, so
            // they report the row's current position rather than the one it was bound at.
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFocusClick(getAdapterPosition());
                    }
                }
            });

            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPosition(getAdapterPosition());
                    }
                }
            });

            latestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPosition(getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v, getAdapterPosition(), data);
                    }
                    // The long press is always consumed, even when no listener is set.
                    return true;
                }
            });
        }
    }

    /**
     * Adds reply and long-press callbacks to the onPosition callback that the avatar and name use.
     */
    public interface CommentListener extends PositionListener {
        void onItemLongClick(View v, int position, SVComment data);
        void onFocusClick(int position);
    }
}
