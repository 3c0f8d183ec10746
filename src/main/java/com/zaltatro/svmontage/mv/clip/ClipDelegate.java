/*
 * Drives the clip strip of the preview screen, a fixed-range SlideClippingView laid over a
 * horizontal list of thumbnail frames from the material's video. When the material has a link,
 * attachView starts a frame provider and adapter for it. It then posts frameTask after 100 ms to
 * size the strip, and loopTask after 500 ms to send the first loop range. When a scroll of the
 * list comes to rest, the new start and end times go to the LoopView presenter given through
 * setPresenter. Progress updates from that presenter move the marker and time text, and onDestroy
 * releases the provider and cancels pending tasks.
 */
package com.zaltatro.svmontage.mv.clip;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.view.adapter.FrameAdapter;
import com.zaltatro.svmontage.mv.contract.ClipContract;

public class ClipDelegate extends BaseLifecycle implements View.OnClickListener, ClipContract.ProgressCallback {


    private RecyclerView frameList;
    private SlideClippingView clipView;
    private ClipContract.LoopView loopPresenter;
    private VideoMaterialEntity material;
    private long sourceDuration;   //视频源时长
    private long endTime;         //视频结束时长
    private long startTime;       //视频开始时长
    private View rootView;
    private TextView timeText;
    private FrameProvider thumbnailLoader;
    private FrameAdapter frameAdapter;

    /**
     * Sends the range that frameTask stored, with render false. It is posted at 500 ms so that, on
     * schedule, it runs after the 100 ms frameTask.
     */
    private Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            updateLoop(startTime, endTime, false);
        }
    };

    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Total strip length in pixels, equal to the scale count times the scale width.
            float scrollLength = clipView.getScaleCounts() * clipView.getScaleWidth();
            int padding = ScreenUtils.dp2px(activity, 50);
            // A zero length skips the whole setup, leaving the list and times untouched.
            if (scrollLength != 0) {

                // Number of cells, each 50 dp wide, rounded up. For a length of 520 px and 150 px
                // cells, 520 / 150 + 1 truncates to 4; a length of 450 px gives exactly 3.
                int count = (int) ((scrollLength % padding == 0) ? (scrollLength / padding) : (scrollLength / padding + 1));
                // Video time covered by each cell; for example, 60000 ms over 4 cells gives 15000
                // ms.
                long interval = sourceDuration / count;

                thumbnailLoader.setFrameDuration(interval);
                frameAdapter.setFrameCount(count);
                frameAdapter.setOffsetCount(0);
                frameAdapter.resumeLoading();

                //计算item的宽度及最后一个item的宽度
                int lastFrameWidth = (int) (padding + scrollLength - padding * count);
                // The last cell takes the remainder, for example 150 + 520 - 600 = 70 px, so the
                // cell widths add up to the strip length.
                frameAdapter.setFrameSizes(padding, (int) clipView.getPaddingWidth(), lastFrameWidth);
                frameList.setLayoutManager(new HorizontalLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                frameList.setAdapter(frameAdapter);
                frameAdapter.notifyDataSetChanged();

                // The window starts at the material's saved start and keeps the material's
                // duration.
                startTime = material.startTime;
                endTime = material.startTime + material.duration;
                if (interval != 0) {
                    // Scrolls to the cell holding the start; for example, 32000 ms with 15000 ms
                    // cells gives position 2.
                    long slidePosition = startTime / interval;
                    frameList.scrollToPosition((int) slidePosition);
                }
                updateTimeText(startTime);
            }

        }
    };

    public ClipDelegate(Activity activity, VideoMaterialEntity material) {
        super(activity);
        this.material = material;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        StatisticsReporter.onEvent("dk_lv_clip_video_page_show");
        this.rootView = rootView;
        initViews();

        loadMaterial();
        this.rootView.postDelayed(loopTask, 500);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean checkInvalid() {
        return isInvalid();
    }

    public void initViews() {
        frameList = (RecyclerView) rootView.findViewById(R.id.sv_video_edit_func_clipping_frame);
        clipView = (SlideClippingView) rootView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        timeText = (TextView) rootView.findViewById(R.id.tv_song_play_time);
        clipView.setSlideEnabled(false);
        clipView.setNeedDrawProgress(true);
        clipView.setMode(SlideClippingView.MODE_FIXED_RANGE);

        int slideRodWidth = ScreenUtils.dp2px(activity, 15);
        // Side margin that centres a 212 dp strip, taking half of the remaining screen width on
        // each side.
        int listVietMargin = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 212)) / 2;

        clipView.setSlideRodWidth(slideRodWidth);
        clipView.setBoardPadding(listVietMargin);
        clipView.setInnerRectHeight(ScreenUtils.dp2px(activity, 45));

        frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (material != null) {
                    // Keeps the clip view's overlay in step with the list on every scroll frame.
                    clipView.setUnderViewScrollX(frameList.computeHorizontalScrollOffset());
                    clipView.invalidate();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // While paused, scroll-state changes neither switch thumbnail loading nor move the
                // range.
                if (material == null || paused) {
                    return;
                }

                //计算起始时长和结束时长，更新轮播容器显示位置
                int scrollDistance = frameList.computeHorizontalScrollOffset();
                // Converts scrolled pixels to a start time: offset times scale duration times
                // 1000, divided by scale width. For example, offset 300, scale duration 2 and
                // width 150 give 4000.
                long startTime = (long) (scrollDistance * clipView.getScaleDuration() * 1000.0f / clipView.getScaleWidth());
                // Only the start moves; the window length is always the material's duration.
                long endTime = startTime + material.duration;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    frameAdapter.resumeLoading();
                    // A range is sent only if it changed, and with render true, unlike the first
                    // send from loopTask.
                    if (ClipDelegate.this.startTime != startTime || ClipDelegate.this.endTime != endTime) {
                        ClipDelegate.this.startTime = startTime;
                        ClipDelegate.this.endTime = endTime;
                        updateLoop(startTime, endTime, true);
                    }
                } else {
                    // Thumbnail loading pauses while the list is dragging or settling and resumes
                    // when it is idle.
                    frameAdapter.pauseLoading();
                }
            }
        });
    }

    private void updateLoop(long startTime, long endTime, boolean render) {
        Logger.debug("updateLoopPlay startTime = " + startTime + "   --endTime = " + endTime + "  --isUpdate = "+render);
        // setPresenter must already have run, or loopPresenter is null here.
        loopPresenter.setLoopRange(startTime, endTime, render);
    }

    private void loadMaterial() {
        if (material != null && !TextUtils.isEmpty(material.link)) {
            // Releases any earlier provider and pauses the old adapter before replacing both.
            if (thumbnailLoader != null) {
                thumbnailLoader.release();
            }
            thumbnailLoader = SvHelperProvider.getHelpers().frameProviderFactory.create(material.link);
            thumbnailLoader.start();
            if (frameAdapter != null) {
                frameAdapter.pauseLoading();
            }
            frameAdapter = new FrameAdapter(activity, thumbnailLoader);

            sourceDuration = material.sourceDuration;
            clipView.setVideoDuration(sourceDuration);
            // The clip's maximum is the material duration, and its minimum is 1000 ms.
            clipView.setMaxDuration((int) material.duration);
            clipView.setMinClippingDuration(1000L);
            // frameTask reads the scale sizes from the clip view once it runs after this delay.
            rootView.postDelayed(frameTask, 100);
        }
    }

    private void updateTimeText(long processTime) {
        // The shown time is measured from the window start; at 19000 ms with a start of 15000 it
        // shows 4000 ms elapsed.
        long time = processTime - startTime;
        String playTime = DateTimeUtil.formatDuration(time, false);
        String totalDuration = DateTimeUtil.formatDuration(material.duration, false);
        String displayText = String.format("%s / %s", playTime, totalDuration);
        // The total-duration part of the label is drawn in its own colour.
        timeText.setText(StringUtils.highlightMatch(displayText, totalDuration, 0x66ffffff));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setPresenter(Presenter presenter) {
        // Any presenter that is not a LoopView makes this cast throw ClassCastException.
        loopPresenter = (ClipContract.LoopView) presenter;
    }

    @Override
    public void updateProgress(final float progressWidth, final long updateLocation) {
        if (clipView != null) {
            // The update is posted to the clip view, so the marker and label change on that view's
            // thread whichever thread calls this.
            clipView.post(new Runnable() {
                @Override
                public void run() {
                    clipView.setProgress(progressWidth);
                    updateTimeText(updateLocation);
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }

        if (rootView != null) {
            // Removes both pending tasks so neither runs after destroy; loopTask is also nulled.
            rootView.removeCallbacks(loopTask);
            rootView.removeCallbacks(frameTask);
            loopTask = null;
        }
    }
}
