package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * A grid of videos, each shown in a ShortVideoItemView (cover, title, author, counts). Subclasses
 * fill the item.
 */
public abstract class BaseOpusAdapter extends HolderAdapter<OpusInfo, BaseOpusAdapter.OpusViewHolder> {

    private final Activity activity;

    public BaseOpusAdapter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public OpusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShortVideoItemView itemView = (ShortVideoItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fx_sv_opus_item_view, parent, false);
        return new OpusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OpusViewHolder holder, int position) {
        holder.setPosition(position);
        holder.setOnItemClickListener(getOnItemClickListener());
        onBindItem(holder, getItem(position), position);
    }

    public abstract void onBindItem(OpusViewHolder holder, OpusInfo entity, int position);

    public static class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder<OpusInfo> {
        public final ShortVideoItemView contentView;

        public OpusViewHolder(ShortVideoItemView itemView) {
            super(itemView);
            contentView = itemView;
        }
    }
}
