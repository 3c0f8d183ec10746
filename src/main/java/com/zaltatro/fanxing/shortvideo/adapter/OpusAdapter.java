package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoItemBinder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * The videos found by the search. A tap on a video or on its author's avatar goes to the
 * OnOpusClickListener given as item click listener.
 */
public class OpusAdapter extends BaseOpusAdapter {

    public interface OnOpusClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onOpusClick(OpusInfo entity, int position);

        void onOpusAvatarClick(OpusInfo entity);
    }

    public OpusAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindItem(OpusViewHolder holder, final OpusInfo entity, final int position) {
        ShortVideoItemBinder.bindOpusItem(position, holder.contentView, entity, getActivity());
        final BaseRecyclerAdapter.OnItemClickListener listener = getOnItemClickListener();
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof OnOpusClickListener) {
                    ((OnOpusClickListener) listener).onOpusClick(entity, position);
                } else if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        View avatar = holder.contentView.getAuthorAvatarIv();
        if (avatar != null) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener instanceof OnOpusClickListener) {
                        ((OnOpusClickListener) listener).onOpusAvatarClick(entity);
                    }
                }
            });
        }
    }
}
