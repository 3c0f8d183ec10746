/*
 * Shows opus items in a list by passing each row's position, content view, entity and host
 * activity to the shared short-video item binder, so this adapter keeps no per-row state of its
 * own.
 */
package com.zaltatro.shortvideoapp.module.homepage.list;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.adapter.BaseOpusAdapter;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoItemBinder;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusListAdapter extends BaseOpusAdapter
{
    public OpusListAdapter(Activity context)
    {
        super(context);
    }

    @Override
    public void onBindItem(final BaseOpusAdapter.OpusViewHolder holder, OpusInfo entity, int position)
    {
        ShortVideoItemBinder.bindOpusItem(position, holder.contentView, entity, getActivity());

    }
}
