/*
 * Backs the fans or follow list on the personal page. It builds a header, footer or user row
 * holder from the view type the base adapter reports, and feeds each holder the entity returned by
 * getFansEntity. The header has no stored entity, so one is built on demand from the adapter's
 * running count and its followMode flag. followMode and the host state are copied into each row
 * holder only when it is created, so setFollowMode should be called before rows are built. Row
 * holders report taps on the follow button only to a click listener that implements
 * OnFollowClickListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

/**
 * <p/>
 * 描述：★粉丝列表适配器类
 */
public class FansAdapter extends HeaderFooterAdapter {

    /**
     * Chooses the header label and is copied into each row holder at creation, so holders made
     * before a change keep the old value.
     */
    private boolean followMode;
    /**
     * Total shown in the header, set from outside through setFansCount and kept separately from
     * the loaded rows.
     */
    private int fansCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public Object getItem(int position) {
        return getFansEntity(position);
    }

    public void setFollowMode(boolean model) {
        this.followMode = model;
    }

    public boolean isFollowMode() {
        return followMode;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * Lowers the header total by one but clamps at zero, so a count of 0 stays 0 instead of
     * becoming -1. It does not refresh the header view itself.
     */
    public void decrementFansCount() {
        fansCount--;
        if (fansCount < 0) {
            fansCount = 0;
        }
    }

    private int getFansCount() {
        return fansCount;
    }

    /**
     * Type 0 is the header, which has no item in the base list. For it, a fresh entity is built
     * whose time field holds the count and whose isFollow is 1 in follow mode, else 0. Every other
     * position is taken from the base adapter and cast.
     */
    public SVMineFansFollowListEntity.SVMineFansFollowEntity getFansEntity(int position) {
        int type = getItemViewType(position);
        SVMineFansFollowListEntity.SVMineFansFollowEntity entity;
        if (type == 0) {
            // header row: carries the total count and whether it is the fans or the follow list
            entity = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
            entity.time = getFansCount();
            entity.isFollow = followMode ? 1 : 0;
        } else {
            entity = (SVMineFansFollowListEntity.SVMineFansFollowEntity) super.getItem(position);
        }
        return entity;
    }

    public BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> createHolder(final ViewGroup parent, final int viewType) {
        BaseViewHolder holder;
        // Type 0 is the header, type 1 the footer, and any other type a user row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_mine_fans_list_adapter_header_layout, parent, false);
            holder = new FansHeaderHolder(view);
        } else if (viewType == 1) {
            View fooyerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_msg_list_common_adapter_footer, parent, false);
            holder = new FansFooterHolder(fooyerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_mine_fans_list_adapter_layout, parent, false);
            FansItemHolder itemHolder = new FansItemHolder(itemView);
            // Row holders read these flags only here, so later changes to isHostState or
            // followMode reach only holders created afterwards.
            itemHolder.selected = isHostState();
            itemHolder.followMode = this.followMode;
            holder = itemHolder;
        }
        return holder;
    }

    static class FansHeaderHolder extends HeaderHolder {

        public FansHeaderHolder(View itemView) {
            super(itemView);
            // Replaces any click listener on the header row with none.
            itemView.setOnClickListener(null);
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.fx_viewlist_tag_back));
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMineFansFollowListEntity.SVMineFansFollowEntity) data);
        }

        public void bindEntity(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
            if (data == null) {
                return;
            }
            // isFollow is the flag set in getFansEntity: 1 (follow mode) selects the total-fans
            // label, and anything else the total-follows label. Either label is followed by the
            // count carried in the time field.
            if (data.isFollow == 1) {
                titleView.setText("总粉丝数 " + data.time);
            } else {
                titleView.setText("总关注数 " + data.time);
            }
            // The cast assumes the title sits in a LinearLayout. The 15dp left margin is converted
            // to pixels for the current screen density.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = ScreenUtils.dip2px(titleView.getContext(), 15.0F);
            titleView.setLayoutParams(lp);
        }

    }

    static class FansFooterHolder extends BaseViewHolder {

        public FansFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMineFansFollowListEntity.SVMineFansFollowEntity) data);
        }

        public void bindEntity(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {

        }
    }

    static class FansItemHolder extends UserItemHolder {

        public boolean followMode = true;

        public FansItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMineFansFollowListEntity.SVMineFansFollowEntity) data);
        }

        public void bindEntity(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
            if (data == null) {
                return;
            }
            nicknameView.setText(data.nick_name);
            descView.setText(data.sign);
            // time is scaled by 1000, treated as seconds turned into milliseconds. The 1000L
            // literal keeps the product in long arithmetic so large values do not overflow int.
            timeView.setText(DateTimeUtil.formatRelativeTime(data.time * 1000L));
            // An empty image, or one containing either of the two listed paths, falls back to a
            // local default head image. Any other URL is loaded as a circle with a white overlay,
            // showing a placeholder while it loads.
            if (TextUtils.isEmpty(data.img)
                    || data.img.contains("/fxusercmdavata/system.gif")
                    || data.img.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                headerImage.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
            } else {
                DraweeHelper.forView(headerImage).url(data.img)
                        .placeholder(R.drawable.dk_pub_label_icon_head3_160x160)
                        .roundingParams(RoundingParams.asCircle().setOverlayColor(Color.WHITE)).show();
            }
            // The logged-in user's own row gets no follow button. INVISIBLE keeps the button's
            // space, so rows stay aligned.
            if (data.kugou_id == UserSession.getKugouId()) {
                focusView.setVisibility(View.INVISIBLE);
            } else {
                focusView.setVisibility(View.VISIBLE);
                // Status 3 shows as already followed and 4 as mutual follow. Both count as
                // followed: the icon is dropped and the button is unchecked. Any other status
                // shows the plain follow label with an icon, checked.
                final boolean isEach = data.status == 3 || data.status == 4;
                String followText;
                if (isEach) {
                    if (data.status == 3) {
                        followText = "已关注";
                    } else {
                        followText = "互相关注";
                    }
                } else {
                    followText = "关注";
                }
                int tipsIcon = isEach ? 0 : R.drawable.dk_pub_list_icon_follow_24x24;
                focusView.setChecked(!isEach);
                focusView.setText(followText);
                focusView.setCompoundDrawablesWithIntrinsicBounds(tipsIcon, 0, 0, 0);
                // isEach is captured at bind time, while the position is read at click time, so
                // the listener gets the state shown and the row's current position. Nothing is
                // called for a listener that does not implement OnFollowClickListener.
                focusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnItemClickListener clickListener = getClickListener();
                        if (clickListener instanceof OnFollowClickListener) {
                            OnFollowClickListener itemClickListener = (OnFollowClickListener) clickListener;
                            itemClickListener.onFollowClick(isEach, getAdapterPosition());
                        }
                    }
                });
            }
        }

    }

}
