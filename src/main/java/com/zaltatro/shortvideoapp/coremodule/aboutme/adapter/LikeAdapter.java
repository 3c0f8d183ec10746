/*
 * Backs the list of liked short videos: each row shows who liked which video, and a footer row
 * follows the last item when the base adapter reports it shown. The view type and count are
 * overridden so that an empty list shows nothing, not a lone footer. currentUserId is copied into
 * each row holder at creation and decides whether the row text addresses the reader as 你 or as Ta.
 * Avatar taps reach the click listener only if it is a PositionListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;

/**
 * <p/>
 * 描述：★赞的短视频列表适配器类
 */
public class LikeAdapter extends FooterAdapter {

    private long currentUserId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 (footer) applies only to the last position, when the footer is shown and that
        // position is not 0. For example, 3 items plus a footer give a count of 4, so position 3
        // is the footer and positions 0 to 2 are rows of type 2.
        return isFooterShown() && position == getItemCount() - 1 && position > 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // The footer count is added only when there is at least one item, so an empty list reports
        // 0 entries.
        return items.size() > 0 ? items.size() + getFooterCount() : items.size();
    }

    public BaseViewHolder<SVMineLikeListEntity.SVMineLikeEntity> createHolder(final ViewGroup parent, final int viewType) {
        BaseViewHolder holder;
        if (viewType == 1) {
            View fooyerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_msg_list_common_adapter_footer, parent, false);
            holder = new LikeFooterHolder(fooyerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_mine_like_list_adapter, parent, false);
            LikeItemHolder itemHolder = new LikeItemHolder(itemView);
            // Copied once here, so calling setCurrentUserId after holders exist does not reach
            // them.
            itemHolder.currentUserId = getCurrentUserId();
            holder = itemHolder;
        }
        return holder;
    }

    static class LikeFooterHolder extends SimpleHolder {

        public LikeFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMineLikeListEntity.SVMineLikeEntity) data);
        }

        public void bindEntity(SVMineLikeListEntity.SVMineLikeEntity data) {

        }
    }

    static class LikeItemHolder extends DetailHolder {

        long currentUserId;

        public LikeItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMineLikeListEntity.SVMineLikeEntity) data);
        }

        public void bindEntity(SVMineLikeListEntity.SVMineLikeEntity data) {
            if (data == null) {
                return;
            }
            latestView.setText(data.nick_name);
            timeView.setText(DateTimeUtil.formatRelativeTime(data.time * 1000L));
            replyView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
            // If the viewed user id equals the logged-in one, the text reads 赞了你的短视频《title》;
            // otherwise 你 is replaced by Ta.
            String targetName = currentUserId == UserSession.getKugouId() ? "你" : "Ta";
            StringBuilder descBuffer = new StringBuilder();
            descBuffer.append("赞了").append(targetName).append("的短视频《").append(data.title).append("》");
            descView.setText(descBuffer);
            // The liker's avatar goes through the shared avatar loader. The video cover gets 4dp
            // rounded corners and a dark rounded placeholder.
            AvatarLoader.loadAvatar(headerImage, data.img);
            DraweeHelper.forView(likeHeaderImage).roundingParams(
                    RoundingParams.fromCornersRadius(ScreenUtils.dip2px(likeHeaderImage.getContext(), 4.0F)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .url(data.cover).show();
            // Avatar taps pass the row's current adapter position to the listener, but only if it
            // is a PositionListener.
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemClickListener clickListener = getClickListener();
                    if (clickListener instanceof PositionListener) {
                        PositionListener likeClickListener = (PositionListener) clickListener;
                        likeClickListener.onPosition(getAdapterPosition());
                    }
                }
            });
        }

    }

}
