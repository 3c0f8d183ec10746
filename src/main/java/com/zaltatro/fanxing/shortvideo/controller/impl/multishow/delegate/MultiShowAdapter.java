/*
 * Grid adapter for the multi-show preview that builds a playable item holder for view type 1 and
 * leaves every other type to the preview adapter it extends. Before each bind it sets the item's
 * step to 3. The nested holder reuses the record screen's play holder but sends lifecycle event 3
 * to its delegate before resuming it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.delegate;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.preview.PreviewAdapter;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowRecordAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class MultiShowAdapter extends PreviewAdapter {

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> onCreateViewHolder(ViewGroup group, int i) {
        // All holder creation goes through createItemHolder, so the choice by view type is made in
        // one place.
        return createItemHolder(group, i);
    }

    public MultiShowAdapter(Activity activity, View previewView) {
        super(activity, previewView);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> createItemHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder;
        Activity activity = getActivity();
        // Only type 1 gets the play item layout; any other type falls back to the preview
        // adapter's holder.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.sv_multi_show_play_item_layout, parent, false);
            // The false argument is the useBothRatio flag of the record screen's holder.
            holder = new PlayItemHolder(activity, itemView, false);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder, int position) {
        SVMultiShowVideoEntity videoEntity = getItem(position);
        if (videoEntity != null) {
            // The step is overwritten on every bind, so an entity always shows step 3 here
            // whatever it held before; a null entity is still passed to bindData.
            videoEntity.step = 3;
        }
        holder.bindData(videoEntity);
    }

    static class PlayItemHolder extends MultiShowRecordAdapter.PlayItemHolder {

        public PlayItemHolder(Activity activity, View itemView, boolean useBothRatio) {
            super(activity, itemView, useBothRatio);
        }

        @Override
        public void onResume() {
            if (delegate != null) {
                // The delegate gets event 3 from the lifecycle dispatcher before its own onResume,
                // and nothing happens when no delegate is set.
                com.zaltatro.shortvideo.common.base.ActivityDelegate.LifeCycleDispatcher.dispatch(delegate, 3);
                delegate.onResume();
            }
        }
    }
}
