/*
 * Lets the user choose which part of a source video a material's fixed-length segment covers.
 * loadFrames sets up a frame provider and a strip of thumbnail frames; scrolling the strip turns
 * the scroll offset into a start time, and the end is always start plus material.duration. When
 * scrolling stops on a new range, or once 500 ms after the view is attached, the presenter
 * receives that range through trimRange. Confirm writes the range into the material and builds a
 * cover image at savePath on an io thread. On success it goes back and posts the material on
 * EventBus; cancel finishes the activity.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.SegmentListeners;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;
import com.zaltatro.svmontage.material.view.adapter.FrameAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description: 素材视频片段剪切
 */
public class PageCache extends BaseLifecycle implements View.OnClickListener, SegmentListeners.VolumeListener {


    private RecyclerView frameRecycler;
    private SlideClippingView clippingView;
    private TextView durationText;

    private FrameAdapter frameAdapter;
    private TextView confirmButton, cancelButton;
    private int scrollX;
    /**
     * Gets every chosen range through trimRange; it is set by casting the attached presenter.
     */
    private SegmentListeners.TrimController presenter;
    /**
     * Supplies the frames the adapter loads; it is released before being replaced and in
     * onDestroy.
     */
    private FrameProvider videoController;

    /**
     * scrollX is the running total of horizontal scroll deltas and is reset to 0 when frames
     * reload. startTime and endTime hold the last range sent to the presenter, which confirm
     * copies into the material.
     */
    private long sourceDuration;
    private long endTime;
    private long startTime;
    private VideoMaterialEntity material;
    private final String savePath;

    @Override
    public void attachPresenter(Object p) {
        setPresenter((Presenter) p);
    }

    public PageCache(Activity activity,  VideoMaterialEntity playParam, String savePath) {
        super(activity);
        this.material = playParam;
        this.savePath = savePath;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        StatisticsReporter.report("dk_lv_clip_video_page_show", StatisticsParams.create());
        this.rootView = rootView;
        initViews();
        // The initial range is sent 500 ms later, after the 100 ms task in loadFrames has copied
        // the material's start and end into startTime and endTime; if no frames load, both stay 0.
        loadFrames();

        ThreadExecutor.MAIN.schedule(new Runnable() {
            @Override
            public void run() {
                updateClipRange(startTime, endTime, false);
            }
        }, 500);

    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isActive() {
        return isInvalid();
    }

    private View rootView;

    public void initViews() {
        frameRecycler = (RecyclerView) rootView.findViewById(R.id.sv_video_edit_func_clipping_frame);

        clippingView = (SlideClippingView) rootView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        durationText = (TextView) rootView.findViewById(R.id.sv_filter_select_time);

        confirmButton = (TextView) rootView.findViewById(R.id.sv_video_edit_clipping_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (TextView) rootView.findViewById(R.id.sv_video_edit_clipping_cancel);
        cancelButton.setOnClickListener(this);
        clippingView.setSlideEnabled(false);
        clippingView.setNeedDrawProgress(true);
        clippingView.setMode(SlideClippingView.MODE_SCROLL);
        final int minRodWidth = ScreenUtils.dp2px(activity, 15.0f);
        // Half of what is left after a 212 dp window is taken from the screen width, so the window
        // is centered: with a 1080 px screen and 212 dp = 636 px, the padding is 222 px.
        final int boardPadding = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 212f)) / 2;
        clippingView.setSlideRodWidth(minRodWidth);
        clippingView.setBoardPadding(boardPadding);
        final int innerRectHeight = ScreenUtils.dp2px(activity, 45);
        clippingView.setInnerRectHeight(innerRectHeight);

        frameRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
                super.onScrolled(recyclerView, dX, dY);
                //更新总的滚动的距离
                scrollX += dX;
                if (null != material) {
                    // 更新裁剪开始和结束的时间
                    long start = (long) (scrollX * clippingView.getScaleDuration() * 1000f / clippingView.getScaleWidth());
                    long end = start + material.duration;
                    updateDurationText(start, end);
                    clippingView.setUnderViewScrollX(scrollX);
                    clippingView.invalidate();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Both branches are skipped while the page is paused, so frame loading is neither
                // paused nor resumed then.
                if (null != material && !paused) {
                    int offsetWidth = scrollX;
                    long start = (long) (offsetWidth * clippingView.getScaleDuration() * 1000f / clippingView.getScaleWidth());
                    long end = start + material.duration;
                    //更新播放的范围
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Frames load only while the strip is idle. A range is sent only when it
                        // differs from the last one, and a settled scroll asks for playback with
                        // isPlay true.
                        frameAdapter.resumeLoading();
                        if (startTime != start || endTime != end) {
                            startTime = start;
                            endTime = end;
                            updateClipRange(start, end, true);
                        }
                    } else {
                        frameAdapter.pauseLoading();
                    }
                }
            }
        });

    }

    /**
     * 更新剪切范围
     */
    private void updateClipRange(long start, long end, boolean isPlay) {
        presenter.trimRange(start, end, isPlay);
    }

    private void loadFrames() {
        // Does nothing without a material or with an empty link, so the strip stays empty and
        // startTime and endTime keep their old values.
        if (null != material && !TextUtils.isEmpty(material.link)) {
            if (videoController != null) {
                videoController.release();
            }
            videoController = SvHelperProvider.getHelpers().frameControllerFactory.create(material.link);
            videoController.start();

            if (frameAdapter != null) {
                frameAdapter.pauseLoading();
            }
            frameAdapter = new FrameAdapter(activity, videoController);
            scrollX = 0;
            sourceDuration = material.sourceDuration;
            clippingView.setVideoDuration(sourceDuration);
            clippingView.setMaxDuration((int) (material.duration));
            // The minimum selection is 1000 ms, while the maximum is the segment's own duration.
            clippingView.setMinClippingDuration(1000);//最小选区1s

            // Runs 100 ms later, and gives up if the clipping view still reports zero total width
            // by then.
            ThreadExecutor.MAIN.schedule(new Runnable() {
                @Override
                public void run() {
                    final float totalWith = clippingView.getScaleCounts() * clippingView.getScaleWidth();
                    int frameWidth = ScreenUtils.dp2px(activity, 50);
                    if (totalWith == 0) {
                        return;
                    }
                    // Rounds the frame count up, using float division: with a total width of 1000
                    // px and 150 px frames, 1000 % 150 is not 0, so the count is (int) (6.67 + 1)
                    // = 7.
                    int frameCount = (int) (totalWith % frameWidth == 0 ? totalWith / frameWidth : (totalWith / frameWidth) + 1);
                    // Spaces the frames evenly over the source: 14000 over 7 frames gives 2000
                    // between frames.
                    videoController.setFrameInterval(sourceDuration / frameCount);
                    frameAdapter.setFrameCount(frameCount);
                    frameAdapter.setOffsetCount(0);
                    frameAdapter.resumeLoading();

                    // The width of the last, partial frame: 150 + 1000 - 150 * 7 = 100 px in the
                    // example above.
                    int bitmapWidth = (int) (frameWidth + totalWith - (frameWidth * (frameCount)));
                    frameAdapter.setFrameSizes(frameWidth, (int) clippingView.getPaddingWidth(), bitmapWidth);
                    frameRecycler.setLayoutManager(new HorizontalLayoutManager(getContext(), 0, false));
                    frameRecycler.setAdapter(frameAdapter);
                    frameAdapter.notifyDataSetChanged();

                    startTime = material.startTime;
                    endTime = material.startTime + material.duration;
                    updateDurationText(startTime, endTime);
                }
            }, 100);
        }
    }

    private void updateDurationText(long start, long end) {
        // The text always shows the fixed segment length, whatever the start and end passed in;
        // 12345 ms becomes 12.345 seconds before StringUtils.roundFloat formats it.
        durationText.setText("片段时长" + formatDuration(material.duration));
        durationText.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sv_video_edit_clipping_confirm) {
            // The range is written into the material before the cover is built, so the posted
            // material carries it.
            material.startTime = startTime;
            material.endTime = endTime;
            File file = new File(ServiceConfig.templateImgDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            final Dialog dialog = DialogUtils.showLoadingDialog(getActivity());
            StatisticsReporter.report("dk_lv_clip_video_upload_click", StatisticsParams.create());

            rx.Observable.just(material.link).observeOn(Schedulers.io()).map(new rx.functions.Func1<String, Boolean>() {
                @Override
                public Boolean call(String link) {
                    // The cover is taken at startTime and saved to savePath; firstFrameImg points
                    // to that file only when the call returns true.
                    boolean isPicUploaded = ImageUtils.makeCover(link, savePath, startTime);
                    if(isPicUploaded){
                        material.firstFrameImg = Uri.fromFile(new File(savePath)).toString();
                    }
                    return isPicUploaded;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // Results that arrive after the activity is finishing are dropped, and the
                    // dialog is left as it is.
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (aBoolean) {
                            // The activity goes back before MaterialPlayParam is posted on
                            // EventBus with the edited material.
                            getActivity().onBackPressed();
                            EventBus.getDefault().post(new MaterialPlayParam(material));
                        } else {
                            ToastUtils2.makeTextToast(AppGlobal.getApplication(),"截取失败,请稍后重试");
                        }
                    }
                }
            });

        } else if (id == R.id.sv_video_edit_clipping_cancel) {
            StatisticsReporter.onEvent("dk_lv_clip_video_cancel_click");
            getActivity().finish();
        }
    }

    public String formatDuration(long duration) {
        float secs = duration / 1000f;
        return StringUtils.roundFloat(secs, 1) + "s";
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (SegmentListeners.TrimController) presenter;
    }

    /**
     * The value is passed on as the clipping view's drawn progress, and the call is posted to the
     * view's message queue.
     */
    @Override
    public void onVolumeChanged(final float newVolume) {
        if (null != clippingView) {
            clippingView.post(new Runnable() {
                @Override
                public void run() {
                    clippingView.setProgress(newVolume);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoController != null) {
            videoController.release();
        }
    }
}
