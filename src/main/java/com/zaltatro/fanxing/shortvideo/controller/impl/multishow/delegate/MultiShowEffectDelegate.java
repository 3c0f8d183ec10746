/*
 * Sets up the video preview on the effect edit screen, inflating one of two ViewStubs depending on
 * the record session's mode. In multi-show mode it builds a two-column grid whose adapter receives
 * a separately inflated preview container holding the player. In single mode it uses a player
 * taken straight from the stub. Both modes load a cover image from the session's preview cover
 * file and hide it once the player is playing and frames arrive. Record start and stop events and
 * seek bar progress are then sent to the grid items that are visible at that moment.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.delegate;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.SeekBar;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowAbsDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.RecordingCallback;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.imageloader.uil.core.download.ImageDownloader;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SimpleSurfaceTextureListener;

/**
 * 多人秀的效果委托
 */
public class MultiShowEffectDelegate extends MultiShowAbsDelegate implements FrameEditorView.ProgressListener {

    private RecordSession recordSession;
    private SvEditPlayView editPlayView;
    private EditController controller;
    /**
     * Set only in multi-show mode; it holds the player and cover and is handed to the adapter as
     * its preview view.
     */
    private View previewContainer;
    private SVFrescoImageView coverView;
    /**
     * Created only in multi-show mode and filled with the session's multi-show videos.
     */
    private MultiShowAdapter adapter;

    public MultiShowEffectDelegate(Activity activity, EditController controller) {
        super(activity);
        this.controller = controller;
        // The session is read once here; attachView uses its mode to pick the layout.
        recordSession = controller.getRecordSession();
    }

    @Override
    public void attachView(View editView) {
        // Each branch inflates a ViewStub, which can inflate only once, so a later attach is
        // ignored.
        if (editPlayView != null || editView == null) {
            return;
        }
        // rootView is set from the inflated stub before super.attachView so the base class
        // receives the new layout rather than the edit view.
        if (recordSession.isMultiShowMode()) {
            //多人秀视频模式,使用两列布局
            ViewStub vs = (ViewStub) editView.findViewById(R.id.sv_multi_show_vs);
            rootView = vs.inflate();
            super.attachView(rootView);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.sv_multi_show_recycleview);
            // This is the only place here that sets layoutManager, so in single mode the dispatch
            // and seek methods return early.
            layoutManager = new FanxingGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            // Inflated with no parent, so the container gets its layout params when the adapter
            // places it in the grid, which updateLayout then resizes.
            previewContainer = LayoutInflater.from(getActivity()).inflate(R.layout.sv_multi_show_gl_preview_item_layout, null);
            editPlayView = (SvEditPlayView) previewContainer.findViewById(R.id.sv_multi_show_preview);
            coverView = (SVFrescoImageView) previewContainer.findViewById(R.id.sv_play_cover);
            adapter = new MultiShowAdapter(getActivity(), previewContainer);
            adapter.setData(recordSession.getMultiShowVideos());
            recyclerView.setAdapter(adapter);
        } else {
            //非多人秀，视频单显示模式
            ViewStub vs = (ViewStub) editView.findViewById(R.id.sv_effect_gl_vs);
            rootView = vs.inflate();
            super.attachView(rootView);
            editPlayView = (SvEditPlayView) rootView.findViewById(R.id.sv_edit_pv);
            coverView = (SVFrescoImageView) rootView.findViewById(R.id.sv_play_cover);
        }
        // The cover is loaded from the session's preview cover path wrapped as a file URI.
        if (coverView != null) {
            DraweeHelper.DraweeLoaderBuilder draweeLoaderBuilder = DraweeHelper.forView(coverView)
                    .setUri(android.net.Uri.parse(ImageDownloader.Scheme.FILE.wrap(recordSession.mPreviewCover)));
            int videoWidth = recordSession.getVideoWidth();
            int videoHeight = recordSession.getVideoHeight();
            // The resize is applied only when both dimensions are positive, so a session with an
            // unknown size loads the cover at its natural size.
            if (videoWidth > 0 && videoHeight > 0)
                draweeLoaderBuilder.setResize(videoWidth, videoHeight);
            draweeLoaderBuilder.display();
        }
        // The cover stays visible until frames arrive while the player is actually playing, and it
        // is shown again when the surface is destroyed, so a dead surface never shows an empty
        // frame.
        editPlayView.setExternalListener(new SimpleSurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (Logger.enabled)
                    Logger.log("SVMultiShowEffectDelegate", "onSurfaceTextureUpdated: " + editPlayView.isPlaying());
                if (coverView != null && editPlayView.isPlaying()) {
                    coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (coverView != null) coverView.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }


    /**
     * Does nothing outside multi-show mode, where there is no grid.
     */
    public void updateLayout() {
        if (recyclerView != null) {
            // Posted so the size is computed after the list has been laid out and its width is
            // known.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (previewContainer == null || recyclerView == null) return;
                    ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
                    int targetWidth = recyclerView.getWidth();
                    // With a 720-pixel-wide list each item is 360 wide and 16/9 × 360 + 5 = 645
                    // high; an odd width such as 721 rounds the half column up to 361.
                    int itemWidth = (int) Math.ceil((double) targetWidth / 2d);

                    int targetHeight = (int) Math.ceil(((1f / (9f / 16f)) * itemWidth + 5));//强制处理
                    layoutParams.width = itemWidth;
                    layoutParams.height = targetHeight;
                    previewContainer.setLayoutParams(layoutParams);
                    editPlayView.setFitMode(3);
                    // The same width and height go in as both size pairs, so the video is laid out
                    // at exactly the item's size.
                    editPlayView.updateVideoLayout(itemWidth, targetHeight, itemWidth, targetHeight);
                }
            });
        }
    }

    /**
     * Null until attachView has run.
     */
    public EditPlayerView getEditPlayView() {
        return editPlayView;
    }

    /**
     * Returns the same player as getEditPlayView.
     */
    public EditPlayerView getPlayerView() {
        return getEditPlayView();
    }

    /**
     * The other videos of a multi-show play along while an effect is being applied.
     */
    public void syncPlay() {
        // Sends event 1, so every visible grid item that implements RecordStateCallback gets
        // onRecordStart.
        startRecordingCallbacks();
    }

    public void syncPause() {
        // Sends event 2, so visible items get onRecordStop.
        stopRecordingCallbacks();
    }

    /**
     * Returns whichever stub layout attachView inflated, or null before it runs.
     */
    public View getPreviewView() {
        return rootView;
    }

    public void startRecordingCallbacks() {
        dispatchLifeCycle(1);
    }

    public void stopRecordingCallbacks() {
        dispatchLifeCycle(2);
    }

    private void dispatchLifeCycle(int event) {
        // Returns when no layout manager is set, which is the case in single mode and before
        // attachView.
        if(layoutManager == null) return;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        Logger.log("SVMultiShowEffectDelegate", "onStopRecording: first = " + firstVisiblePosition + ",last = " + lastVisiblePosition);
        // The range runs from the first through the last visible position, both inclusive;
        // instanceof skips holders that are null or do not implement the callback.
        for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof RecordStateCallback) {
                RecordStateCallback r = (RecordStateCallback) holder;
                // The dispatcher maps event 1 to onRecordStart and event 2 to onRecordStop, and
                // ignores any other code.
                RecordStateCallback.CallbackDispatcher.dispatch(r, event);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //do nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    /**
     * Passes the seek bar progress to all visible items.
     *
     * @param seekBar seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Returns in single mode, before attach, or when no seek bar is given.
        if(layoutManager == null || seekBar == null) return;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        Logger.log("SVMultiShowEffectDelegate", "onStopRecording: first = " + firstVisiblePosition + ",last = " + lastVisiblePosition);
        for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            // Only holders implementing RecordingCallback receive the value, and it is the
            // progress at the moment the touch ends; the other holders are skipped.
            if (holder instanceof RecordingCallback) {
                RecordingCallback r = (RecordingCallback) holder;
                r.onRecordDeleted(seekBar.getProgress());
            }
        }
    }

}
