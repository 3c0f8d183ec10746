/*
 * Feeds the multi-show grid, choosing a cell by each entity's mode. Mode 1 gets a freshly inflated
 * play cell driven by a MultiShowPlayDelegate. Any other mode gets the single preview view passed
 * to the constructor, driven by a MultiShowGlDelegate. Each holder creates and attaches its
 * delegate once, in its constructor. The adapter forwards window attach and recycle events to the
 * holders, which pass them on to their delegates. Binding writes step 1 into the entity and then
 * hands it to the delegate, and play holders also relay recording and activity lifecycle events.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowGlDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowPlayDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.RecordingCallback;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.delegate.RecordStateCallback;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class MultiShowRecordAdapter extends HolderAdapter<SVMultiShowVideoEntity, BaseViewHolder<SVMultiShowVideoEntity>> {

    /**
     * The one view shared by every item whose view type is not 1. When it is null, no holder is
     * built for those items.
     */
    private View previewGlView;

    private Activity activity;

    public MultiShowRecordAdapter(Activity activity, View view) {
        this.activity = activity;
        this.previewGlView = view;
    }


    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getItemViewType(int position) {
        SVMultiShowVideoEntity videoEntity = getItem(position);
        // Entity mode 1 maps to view type 1, a play cell; every other mode maps to 2, the shared
        // preview cell.
        if (videoEntity.mode == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public BaseViewHolder<SVMultiShowVideoEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("jdoe", "onCreateViewHolder: ");
        BaseViewHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.sv_multi_show_play_item_layout, parent, false);
            // The ratio flag is read when the holder is made, so holders created while the list
            // had two items keep false after more items are added.
            holder = new PlayItemHolder(activity, view, isRatioEnabled());
        } else {
            if (previewGlView != null) {
                // Every non-play item wraps this same previewGlView instance.
                holder = new PreviewItemHolder(activity, previewGlView, isRatioEnabled());
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<SVMultiShowVideoEntity> holder, int position) {
        SVMultiShowVideoEntity data = getItem(position);
        // Step 1 is written into the entity before binding; PreviewAdapter overrides this method
        // to write 2.
        if (data != null) {
            data.step = 1;
        }
        // The holder can be null when onCreateViewHolder had no preview view to wrap.
        if (holder != null) {
            holder.bindData(data);
        }
    }

    public boolean isRatioEnabled() {
        // True only with more than two items: 3 items gives true, and 2 gives false.
        return (getItemCount() > 2);
    }

    /**
     * Owns one MultiShowPlayDelegate per cell and forwards recording, record-state and activity
     * lifecycle events to it.
     */
    public static class PlayItemHolder extends BaseViewHolder implements RecordingCallback, RecordStateCallback, ActivityDelegate {

        protected MultiShowPlayDelegate delegate;

        public PlayItemHolder(Activity activity, View itemView, boolean totalRatioEnabled) {
            super(itemView);
            // The delegate is created and attached to the cell view once; later binds only pass
            // new data to it.
            delegate = new MultiShowPlayDelegate(activity, totalRatioEnabled);
            delegate.attachView(itemView);
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMultiShowVideoEntity) data);
        }

        @Override
        public void onAttached() {
            // The RecyclerView attach here and the ActivityDelegate onAttach below both end in
            // delegate.onAttach.
            super.onAttached();
            if (delegate != null) {
                delegate.onAttach();
            }
        }

        public void bindEntity(SVMultiShowVideoEntity videoEntity) {
            delegate.bindData(videoEntity);
        }

        @Override
        public void onRecycled() {
            // Recycling ends with the delegate's onDestroy, the same call the activity onDestroy
            // below makes.
            super.onRecycled();
            if (delegate != null) {
                delegate.onDestroy();
            }
        }

        @Override
        public void onStartRecording() {
            if (delegate != null) {
                delegate.onStartRecording();
            }
        }

        @Override
        public void onStopRecording() {
            if (delegate != null) {
                delegate.onStopRecording();
            }
        }

        @Override
        public void onRecordDeleted(long restMs) {
            if (delegate != null) {
                // restMs is passed to the delegate unchanged.
                delegate.onRecordDeleted(restMs);
            }
        }

        /**
         * Activity results are not passed to the delegate.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public int getId() {
            // Identity hash, so each holder reports its own id.
            return hashCode();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            if (delegate != null) {
                delegate.onHiddenChanged(hidden);
            }
        }

        @Override
        public void onTrimMemory(int level) {
            if (delegate != null) {
                delegate.onTrimMemory(level);
            }
        }

        @Override
        public void onLowMemory() {
            if (delegate != null) {
                delegate.onLowMemory();
            }
        }

        @Override
        public void onRecordStop() {
            if (delegate != null) {
                delegate.onRecordStop();
            }
        }

        @Override
        public void onRecordStart() {
            if (delegate != null) {
                delegate.onRecordStart();
            }
        }

        @Override
        public void onResume() {
            if (delegate != null) {
                // setStep runs before onResume so the delegate resumes in step 1;
                // PlayPreviewHolder does the same with 2.
                delegate.setStep(1);
                delegate.onResume();
            }
        }

        @Override
        public void onPause() {
            if (delegate != null) {
                delegate.onPause();
            }
        }

        @Override
        public void onStart() {
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onStop() {
            if (delegate != null) {
                delegate.onStop();
            }
        }

        @Override
        public void onDestroy() {
            if (delegate != null) {
                delegate.onDestroy();
            }
        }

        @Override
        public void onAttach() {
            if (delegate != null) {
                delegate.onAttach();
            }
        }
    }


    /**
     * Wraps the shared preview view in a MultiShowGlDelegate and handles only bind, attach and
     * recycle, with no recording or activity events.
     */
    public static class PreviewItemHolder extends BaseViewHolder {

        private MultiShowGlDelegate delegate;

        public PreviewItemHolder(Activity activity, View itemView, boolean totalRatioEnabled) {
            super(itemView);
            delegate = new MultiShowGlDelegate(activity, totalRatioEnabled);
            delegate.attachView(itemView);
        }

        @Override
        public void bindData(Object data) {
            bindEntity((SVMultiShowVideoEntity) data);
        }

        public void bindEntity(SVMultiShowVideoEntity videoEntity) {
            delegate.bindData(videoEntity);
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            if (delegate != null) {
                delegate.onDestroy();
            }
        }

        @Override
        public void onAttached() {
            super.onAttached();
            if (delegate != null) {
                delegate.onAttach();
            }
        }
    }

    /**
     * Lets the base adapter handle the attach first, then tells the holder, which passes it on to
     * its delegate.
     */
    public void onViewAttachedToWindow(BaseViewHolder<SVMultiShowVideoEntity> holder) {
        super.onViewAttachedToWindow(holder);
        if (holder != null) {
            holder.onAttached();
        }
    }

    /**
     * Same order for recycling: the base adapter first, then the holder, which destroys its
     * delegate.
     */
    public void onViewRecycled(BaseViewHolder<SVMultiShowVideoEntity> holder) {
        super.onViewRecycled(holder);
        if (holder != null) {
            holder.onRecycled();
        }
    }
}
