/*
 * Adapts the record grid adapter for the publish preview. Each bind writes step 2 instead of 1,
 * and play cells are built with ratio mode off. Every item whose view type is not 1 is shown in
 * the shared preview view handed in by the publish delegate, through a holder that binds nothing
 * into it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.preview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowRecordAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class PreviewAdapter extends MultiShowRecordAdapter {

    private View previewView;


    public PreviewAdapter(Activity activity, View view) {
        super(activity, view);
        // Kept here as well because the parent's copy is private.
        this.previewView = view;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<SVMultiShowVideoEntity> holder, int position) {
        SVMultiShowVideoEntity data = getItem(position);
        // The step is written into the entity before binding so the holder reads 2; a null item
        // still reaches bindData.
        if (data != null) {
            data.step = 2;
        }
        holder.bindData(data);
    }

    @Override
    public BaseViewHolder<SVMultiShowVideoEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<SVMultiShowVideoEntity> holder = null;
        Activity activity = getActivity();
        if (viewType == 1) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.sv_multi_show_play_item_layout, parent, false);
            // Ratio mode is always off here, whatever the item count, unlike the parent, which
            // asks isRatioEnabled.
            holder = new PlayPreviewHolder(activity, view, false);
        } else {
            holder = new CoverHolder(previewView);
        }
        return holder;
    }

    static class PlayPreviewHolder extends PlayItemHolder {

        public PlayPreviewHolder(Activity activity, View itemView, boolean totalRatioEnabled) {
            super(activity, itemView, totalRatioEnabled);
        }

        @Override
        public void onResume() {
            // Sets step 2 before resuming, in place of the parent holder's step 1.
            if (delegate != null) {
                delegate.setStep(2);
                delegate.onResume();
            }
        }
    }


    static class CoverHolder extends BaseViewHolder {

        public CoverHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void bindData(Object data) {
            bindCover((SVMultiShowVideoEntity) data);
        }

        /**
         * Binding leaves the shared preview view exactly as the publish delegate set it up.
         */
        public void bindCover(SVMultiShowVideoEntity videoEntity) {

        }

    }
}
