package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of videos in a row of the category list (daily picks, same city): cover, play
 * count, title and author. A click reports the video, its position and the row's view type.
 */
public class DayMvAdapter extends RecyclerView.Adapter<DayMvAdapter.DayMvViewHolder> {

    private final List<OpusInfo> items = new ArrayList<OpusInfo>();
    private final CategoryParentAdapter.CategoryItemClickListener listener;
    private final int itemWidth;
    private final int itemHeight;
    private final int padding;
    private int viewType = 1;

    /**
     * wh: the cover's width and height; padding: the gap left of each item (and right of the last).
     */
    public DayMvAdapter(CategoryParentAdapter.CategoryItemClickListener listener, int[] wh, int padding) {
        this.listener = listener;
        this.itemWidth = wh[0];
        this.itemHeight = wh[1];
        this.padding = padding;
    }

    /**
     * Copies the list (null empties it); viewType is passed back with every click.
     */
    public void setData(List<OpusInfo> data, int viewType) {
        this.viewType = viewType;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public DayMvViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_category_day_mv_item, parent, false);
        DayMvViewHolder holder = new DayMvViewHolder(view);
        applyItemLayout(holder, type);
        return holder;
    }

    /** Type 1 (the last item) has the gap on both sides, the others on the left only. */
    private void applyItemLayout(DayMvViewHolder holder, int type) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null) {
            if (type == 1) {
                lp.width = itemWidth + padding * 2;
                holder.itemView.setPadding(padding, 0, padding, 0);
            } else {
                lp.width = itemWidth + padding;
                holder.itemView.setPadding(padding, 0, 0, 0);
            }
            holder.itemView.setLayoutParams(lp);
        }
        if (holder.childItemView != null && holder.childItemView.getCoverIv() != null) {
            ViewGroup.LayoutParams coverLp = holder.childItemView.getCoverIv().getLayoutParams();
            if (coverLp != null) {
                coverLp.width = itemWidth;
                coverLp.height = itemHeight;
                holder.childItemView.getCoverIv().setLayoutParams(coverLp);
            }
        }
    }

    @Override
    public void onBindViewHolder(DayMvViewHolder holder, final int position) {
        final OpusInfo opusInfo = items.get(position);
        SVDayMvItemView childItemView = holder.childItemView;
        if (opusInfo == null || childItemView == null) {
            return;
        }
        String url = ImageUrlUtils.getSizedUrl(opusInfo.getListShowCover(), "373x497");
        DraweeHelper.forView(childItemView.getCoverIv()).url(url)
                .roundingParams(RoundingParams.fromCornersRadius((float) ScreenUtils.dpToPx(childItemView.getContext(), 4.0f)))
                .placeholder(R.color.fx_sv_img_emtry)
                .load();
        childItemView.getPlayNumsTv().setText(StringUtils.formatCount(opusInfo.getViews()));
        childItemView.getTitleTv().setText(opusInfo.getTitle());
        childItemView.getAuthorTv().setText(opusInfo.getNick_name());
        childItemView.setVisibility(View.VISIBLE);
        childItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, opusInfo, position, viewType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    public static class DayMvViewHolder extends RecyclerView.ViewHolder {

        SVDayMvItemView childItemView;

        public DayMvViewHolder(View itemView) {
            super(itemView);
            childItemView = itemView instanceof SVDayMvItemView ? (SVDayMvItemView) itemView : null;
        }
    }
}
