/*
 * Drives a panel for choosing the time window of one video clip at a time, either by scrolling a
 * strip of extracted frames or, in template mode, by dragging handles on a SlideClippingView.
 * showPanel inflates the views from a ViewStub on first use. bindPlayParam then sets up a
 * FrameProvider and FrameAdapter for the clip's file and turns the clip's start time into a
 * horizontal scroll offset. Scroll, seek-bar and handle callbacks turn pixel offsets back into
 * milliseconds, keep them in clipStartTime and clipEndTime, and send each settled, changed range
 * to the ClipEditPresenter. Working copies of edited clips stay in editedParams while the previous
 * and next buttons step between non-image items; confirm passes them all to the presenter, and
 * cancel asks it to restore the clip.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FrameAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.clip.ClipEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.clip.ClipEditView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.List;

/**
 * 视频片段截取
 */

public class ClipEditPanel extends BaseLifecycle implements View.OnClickListener, ClipEditView {
    /**
     * Located in attachView and inflated only by initClipViews; panelView stays null until then,
     * which is how showPanel recognises the first showing.
     */
    private ViewStub panelStub;
    private View panelView;
    /**
     * Clip currently bound; bindPlayParam replaces it and clearPlayParam nulls it, after which the
     * normal-mode scroll callbacks skip their time math.
     */
    private VideoEditPlayParam playParam;
    private VideoEditView dataProvider;

    private RecyclerView frameList;
    private SlideClippingView slideClipping;


    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;
    private TextView clipSelectedText;
    private View verticalSpace;

    private FrameAdapter frameAdapter;
    private View confirmButton;
    private View cancelButton;

    private View seekBarLayout;
    private TextView totalStartText;
    private TextView totalEndText;

    /**
     * Current window in ms on the clip's own timeline (relative to smartClipStartTime for
     * smart-split clips). Each newly computed range is compared with this pair, so the presenter
     * is called only when the range actually changes.
     */
    private long clipStartTime;
    private long clipEndTime;

    /**
     * Running total of the frame list's horizontal scroll in px, built from onScrolled deltas
     * rather than read back from the RecyclerView; it must be zeroed whenever the list is rebound
     * or the panel is reset.
     */
    private int scrollX;

    private SeekBar clipSeekBar;
    /**
     * True while the user drags the seek bar. It stops the scroll listener from pushing progress
     * back into the bar and from applying clips on idle, so the two controls don't feed back into
     * each other.
     */
    private boolean scrubbing = false;

    /**
     * Length in ms that the frame strip represents; also the denominator for seek-bar progress.
     */
    private long sourceDurationMs;

    private ClipEditPresenter presenter;

    /**
     * Rebuilt only when the bound clip's path changes, and the previous one is released first.
     */
    private FrameProvider frameExtractor;

    public ClipEditPanel(Activity activity) {
        super(activity);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean checkInvalid() {
        return isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (ClipEditPresenter) presenter;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // Only the stub is found here; inflation waits until the first showPanel.
        panelStub = (ViewStub) rootView.findViewById(R.id.sv_video_edit_func_clipping);
    }

    /**
     * Set once in initClipViews from getFilterIndex() == 3 and not updated afterwards, so it
     * reflects the provider's state at the first showing.
     */
    private boolean templateMode;

    /**
     * Runs once, on the first showPanel. attachView must have run and presenter and dataProvider
     * must already be set, because all three are dereferenced here.
     */
    private void initClipViews() {
        panelView = panelStub.inflate();
        navigateLayout = rootView.findViewById(R.id.sv_clip_item_navigate_layout);
        prevButton = rootView.findViewById(R.id.sv_clip_previous);
        prevButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.sv_clip_next);
        nextButton.setOnClickListener(this);
        positionText = (TextView) rootView.findViewById(R.id.sv_clip_position_tv);

        int width = presenter.getPanelWidth();
        // A zero or negative width from the presenter falls back to 190dp.
        if (width <= 0) {
            width = ScreenUtils.dp2px(activity, 190f);
        }
        positionText.getLayoutParams().width = width;

        int panelHeight;
        // Panel height uses the template dimension only when getFilterIndex returns 2, while
        // templateMode below is keyed on 3, so the two checks are independent.
        if (dataProvider.getFilterIndex() == 2) {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.height = panelHeight;


        seekBarLayout = panelView.findViewById(R.id.sv_clip_seekbar_layout);
        startTimeText = (TextView) panelView.findViewById(R.id.sv_filter_start_time);
        endTimeText = (TextView) panelView.findViewById(R.id.sv_filter_end_time);
        selectTimeText = (TextView) panelView.findViewById(R.id.sv_filter_select_time);
        clipSelectedText = (TextView) panelView.findViewById(R.id.sv_clip_selected_time);
        verticalSpace = panelView.findViewById(R.id.sv_vertical_space);
        confirmButton = panelView.findViewById(R.id.sv_video_edit_clipping_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = panelView.findViewById(R.id.sv_video_edit_clipping_cancel);
        cancelButton.setOnClickListener(this);

        clipSeekBar = (SeekBar) panelView.findViewById(R.id.sv_clipping_seekbar);
        clipSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (scrubbing) {
                    // Maps progress 0..100 to a time in ms, then to pixels at getScaleWidth px per
                    // getScaleDuration×1000 ms. For example, sourceDurationMs 60000 at progress 25
                    // gives 15000 ms, and with 100 px per 5 scale units that is 15000×100/5000 =
                    // 300 px.
                    int time = (int) (sourceDurationMs * (progress / 100f));
                    int displayX = (int) (time * slideClipping.getScaleWidth() / (slideClipping.getScaleDuration() * 1000f));

                    // Scrolls only by the difference from the tracked scrollX; onScrolled then
                    // adds the same dx back into scrollX. Frame loading is paused for the length
                    // of the drag.
                    int x = displayX - scrollX;
                    if (x != 0) {
                        frameList.scrollBy(x, 0);
                        frameAdapter.pauseLoading();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scrubbing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The clip is applied only when the drag ends. The window length stays
                // playParam.duration and only its start moves.
                if (scrubbing) {
                    scrubbing = false;
                    int scrollX2 = scrollX;
                    // Inverse of the mapping in onProgressChanged: 300 px at 100 px per 5 scale
                    // units gives 300×5×1000/100 = 15000 ms.
                    long startTime = (long) (scrollX2 * slideClipping.getScaleDuration() * 1000f / slideClipping.getScaleWidth());

                    long endTime = startTime + playParam.duration;
                    frameAdapter.resumeLoading();

                    if (clipStartTime == startTime && clipEndTime == endTime) {
                        // do nothing
                    } else {
                        clipStartTime = startTime;
                        clipEndTime = endTime;
                        applyClipRange(startTime, endTime);
                    }
                }
            }
        });

        totalStartText = (TextView) panelView.findViewById(R.id.sv_total_duration_start);
        totalEndText = (TextView) panelView.findViewById(R.id.sv_total_duration_end);


        frameList = (RecyclerView) panelView.findViewById(R.id.sv_video_edit_func_clipping_frame);
        slideClipping = (SlideClippingView) panelView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);

        templateMode = dataProvider.getFilterIndex() == 3;
        slideClipping.setTemplateMode(templateMode);
        slideClipping.setMode(templateMode ? SlideClippingView.MODE_TEMPLATE : SlideClippingView.MODE_NORMAL);

        if (templateMode){
            // In template mode the frame list gets no scroll listener; the slide view's handles
            // define both the start and the length of the window.
            slideClipping.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {

                @Override
                public void onScrollStateChanged(ScrollState scrollState) {
                    int scrollX2 = scrollX;
                    // The left handle's position is added to the list offset before converting to
                    // ms. The end uses the handle-selected length, scaled by 1000 into the same
                    // units, so here the window can change size.
                    long startTime = (long) ((scrollX2 + slideClipping.getStartPosition()) * slideClipping.getScaleDuration() * 1000f / slideClipping.getScaleWidth());
                    long endTime = (long) (startTime + slideClipping.getClippingDuration() * 1000f);



                    // Labels refresh on every state change, but the presenter is called only once
                    // scrolling is idle.
                    updateTimeLabels(startTime,endTime);
                    selectTimeText.setText("已选" + dataProvider.formatTime(endTime - startTime));

                    if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                        Log.d("zgq", "mStartTime = " + clipStartTime + " mEndTime = " + clipEndTime);

                        if (clipStartTime == startTime && clipEndTime == endTime) {
                            // do nothing
                        } else {
                            clipStartTime = startTime;
                            clipEndTime = endTime;
                            applyClipRange(clipStartTime, clipEndTime);
                        }
                    }
                }
            });
        }else {
            frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // This is the only place scrollX grows, so scrolls driven by the seek bar and
                    // by bindPlayParam also reach it through here.
                    scrollX += dx;
                    if (playParam != null){
                        // The end keeps the fixed clip duration, so the window slides along the
                        // strip without resizing.
                        long startTime = (long) (scrollX * slideClipping.getScaleDuration() * 1000f / slideClipping.getScaleWidth());
                        long endTime = startTime + playParam.duration;
                        updateTimeLabels(startTime, endTime);
                        slideClipping.setUnderViewScrollX(scrollX);
                        slideClipping.invalidate();
                        // Mirrors the start into the seek bar as a percentage unless the user is
                        // dragging it; a start of 15000 of 60000 ms gives progress 25.
                        if (clipSeekBar != null && !scrubbing) {
                            int progress = (int) (startTime * 1f / sourceDurationMs * 100);
                            clipSeekBar.setProgress(progress);
                        }
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Acts only while the panel is shown, not paused and not being scrubbed, so
                    // the seek bar's own stop handler is the one that applies the range after a
                    // drag.
                    if (playParam != null && shown && !paused && !scrubbing) {
                        int scrollX2 = scrollX;
                        long startTime = (long) (scrollX2 * slideClipping.getScaleDuration() * 1000f / slideClipping.getScaleWidth());
                        long endTime = startTime + playParam.duration;
                        // On idle, frame loading resumes and a changed range is applied; any other
                        // state pauses loading while the list moves.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            frameAdapter.resumeLoading();

                            if (clipStartTime == startTime && clipEndTime == endTime) {
                                // do nothing
                            } else {
                                clipStartTime = startTime;
                                clipEndTime = endTime;
                                applyClipRange(startTime, endTime);
                            }
                        } else {
                            frameAdapter.pauseLoading();
                        }
                    }

                }
            });
        }

        // The board padding centres a 212dp area in the screen width. On a 1080 px screen at 3×
        // density that is (1080 − 636) / 2 = 222 px.
        int rodWidth = ScreenUtils.dp2px(activity, 15f);
        int padding = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 212f)) / 2;


        slideClipping.setSlideRodWidth(rodWidth);
        // Template mode uses a fixed padding of 30 instead of the centred value.
        slideClipping.setBoardPadding(templateMode?30:padding);
        slideClipping.setInnerRectHeight(ScreenUtils.dp2px(activity, 45f));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startTimeText.getLayoutParams();
        // The time labels line up with the board edges, shifted outward by 5dp on the left and 2dp
        // on the right.
        params.leftMargin = padding - ScreenUtils.dp2px(activity, 5f);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) clipSelectedText.getLayoutParams();
        params2.rightMargin = padding - ScreenUtils.dp2px(activity, 2f);
    }

    /**
     * Smart-split windows are kept relative to smartClipStartTime, so they are shifted back to
     * absolute source time for the presenter. For example, smartClipStartTime 10000 with a window
     * of 2000–7000 sends 12000–17000.
     */
    private void applyClipRange(long startTime, long endTime) {
        if (playParam.isSmartSplit) {
            presenter.applyClip(playParam.itemIndex, playParam.smartClipStartTime + startTime,
                    playParam.smartClipStartTime + endTime);
        } else {
            presenter.applyClip(playParam.itemIndex, startTime, endTime);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_clipping_confirm) {
            // The index is captured before resetState sets currentIndex back to -1.
            int index = currentIndex;
            resetState();
            boolean[] isModified = new boolean[]{false};
            if (playParam != null) {
                if (playParam.startTime != clipStartTime || playParam.endTime != clipEndTime) {
                    isModified[0] = true;
                }

                // Smart-split clips store the window as smartStartOffset and change duration only
                // in template mode; other clips get start, end and duration rewritten.
                if (isModified[0]) {
                    if (playParam.isSmartSplit) {
                        playParam.smartStartOffset = clipStartTime;
                        if (templateMode){
                            playParam.duration = clipEndTime - clipStartTime;
                        }
                    } else {
                        playParam.startTime = clipStartTime;
                        playParam.endTime = clipEndTime;
                        playParam.duration = clipEndTime - clipStartTime;
                    }
                    editedParams.put(playParam.itemIndex, playParam);
                }

                // Every edited clip, the current one included, goes to the presenter in a single
                // call, after which the cache is emptied.
                presenter.applyClips(editedParams, index, dataProvider.getFilterIndex());
                editedParams.clear();
            }
            frameAdapter.pauseLoading();
            frameAdapter.cancelPendingLoads();

        } else if (id == R.id.sv_video_edit_clipping_cancel) {

            // Hides the panel, asks the presenter to restore the current clip, and then drops
            // every cached edit.
            resetState();

            // 恢复到进入界面时的状态
            presenter.restoreClip(playParam);

            frameAdapter.pauseLoading();
            frameAdapter.cancelPendingLoads();
            editedParams.clear();
        } else if (id == R.id.sv_clip_previous) {
            // find previous
            // 首先存下之前编辑的，然后修改引用，显示新的对象，发布新的请求，然后返回

            VideoEditPlayParam storePlayParam = editedParams.get(playParam.itemIndex);
            // Before moving, the current window is written into this clip's cached copy, so coming
            // back to the clip shows the edit.
            if (playParam.isSmartSplit) {
                storePlayParam.smartStartOffset = clipStartTime;
                if (templateMode){
                    storePlayParam.duration = clipEndTime - clipStartTime;
                }
            } else {
                storePlayParam.startTime = clipStartTime;
                storePlayParam.endTime = clipEndTime;
                storePlayParam.duration = clipEndTime - clipStartTime;
            }

            // Steps backward past image items; if getPlayParam returns null, the loop ends without
            // showing anything.
            currentIndex--;
            VideoEditPlayParam prevParam = dataProvider.getPlayParam(currentIndex);

            while (prevParam != null) {
                if (prevParam.isImageType) {
                    currentIndex--;
                    prevParam = dataProvider.getPlayParam(currentIndex);
                } else {
                    // A cached, edited copy takes precedence over the provider's object.
                    // currentOrdinal moves by exactly one because image items are not counted.
                    VideoEditPlayParam tmp = editedParams.get(prevParam.itemIndex);
                    if (tmp != null) {
                        prevParam = tmp;
                    }
                    currentOrdinal--;
                    showPanel(prevParam);
                    presenter.previewClip(prevParam);
                    break;
                }
            }

        } else if (id == R.id.sv_clip_next) {
            // find next
            VideoEditPlayParam storePlayParam = editedParams.get(playParam.itemIndex);
            if (playParam.isSmartSplit) {
                storePlayParam.smartStartOffset = clipStartTime;
                if (templateMode){
                    storePlayParam.duration = clipEndTime - clipStartTime;
                }
            } else {
                storePlayParam.startTime = clipStartTime;
                storePlayParam.endTime = clipEndTime;
                storePlayParam.duration = clipEndTime - clipStartTime;
            }

            // Mirror of the previous-button walk, stepping forward instead.
            currentIndex++;
            VideoEditPlayParam nextParam = dataProvider.getPlayParam(currentIndex);
            while (nextParam != null) {
                if (nextParam.isImageType) {
                    currentIndex++;
                    nextParam = dataProvider.getPlayParam(currentIndex);
                } else {
                    VideoEditPlayParam tmp = editedParams.get(nextParam.itemIndex);
                    if (tmp != null) {
                        nextParam = tmp;
                    }
                    currentOrdinal++;
                    showPanel(nextParam);
                    presenter.previewClip(nextParam);
                    break;
                }
            }


        }
    }

    /**
     * Per-clip working copies keyed by itemIndex. cacheEditedParam fills it lazily, navigation and
     * confirm write into it, and confirm and cancel clear it.
     */
    private SparseArray<VideoEditPlayParam> editedParams = new SparseArray<>();

    /**
     * Clones a clip only the first time its itemIndex appears, so later visits keep earlier edits.
     * It checks this.playParam, which bindPlayParam sets just before calling it. If clone throws,
     * nothing is cached and the exception is only printed.
     */
    private void cacheEditedParam(VideoEditPlayParam playParam) {
        if (this.playParam != null) {
            // 缓存一份
            VideoEditPlayParam editedParam = editedParams.get(playParam.itemIndex);
            if (editedParam == null) {
                try {
                    editedParam = (VideoEditPlayParam) playParam.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (editedParam != null) {
                    editedParams.put(editedParam.itemIndex, editedParam);
                }
            }
        }
    }

    @Override
    public void setDataProvider(VideoEditView provider) {
        this.dataProvider = provider;
    }

    /**
     * -1 means unset; bindPlayParam then seeds it from getBeatCount, and the navigation buttons
     * move it through getPlayParam positions.
     */
    private int currentIndex = -1;

    /**
     * 1-based position among selectable clips, shown as "ordinal/total"; together with
     * totalSelectable == 0 it means the count has not been made yet.
     */
    private int currentOrdinal = 0;
    private int totalSelectable = 0;

    private TextView positionText;
    private View navigateLayout;
    private View prevButton;
    private View nextButton;

    private boolean shown = false;

    @Override
    public void showPanel(final VideoEditPlayParam playParam) {

        shown = true;
        // On the first showing, binding is posted to run on a later pass of the UI thread after
        // inflation; later showings bind straight away.
        if (panelView == null) {
            initClipViews();
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    bindPlayParam(playParam);
                }
            });
        } else {
            bindPlayParam(playParam);
        }

        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        }

        if (navigateLayout != null) {
            navigateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides hiding the views and stopping frame loading, this clears the navigation counters and
     * scroll offset so the next showPanel starts fresh. The adapter, extractor and editedParams
     * are left untouched.
     */
    public void resetState() {
        shown = false;
        if (frameAdapter != null) {
            frameAdapter.pauseLoading();
            frameAdapter.cancelPendingLoads();
        }

        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        if (navigateLayout != null) {
            navigateLayout.setVisibility(View.GONE);
        }

        currentIndex = -1;

        scrollX = 0;
        currentOrdinal = 0;
        totalSelectable = 0;
    }

    private void bindPlayParam(VideoEditPlayParam playParam) {
        // A null param or empty path leaves the panel bound to whatever it showed before.
        if (playParam == null || TextUtils.isEmpty(playParam.path)) {
            return;
        }

        // Clips from the same file reuse the extractor and adapter; only a path change rebuilds
        // them.
        if (this.playParam == null || !playParam.path.equals(this.playParam.path)) {
            // 目标文件发生变化才新建
            if (frameExtractor != null) {
                frameExtractor.release();
            }
            frameExtractor = SvHelperProvider.getHelpers().frameProviderFactory.createFrameProvider(playParam.path);
            frameExtractor.prepare();

            if (frameAdapter != null) {
                frameAdapter.pauseLoading();
            }
            frameAdapter = new FrameAdapter(activity, frameExtractor);
        }

        this.playParam = playParam;
        // Matches the fresh layout manager set below, which starts the list at offset zero.
        scrollX = 0;

        cacheEditedParam(playParam);

        // 源文件时长
        if (playParam.isSmartSplit) {
            // The strip covers the smart range in template mode, or smartClipStartTime through
            // endTime otherwise; a zero result falls back to the full sourceDuration.
            if (templateMode){
                sourceDurationMs = playParam.smartClipEndTime - playParam.smartClipStartTime;
            }else {
                sourceDurationMs = playParam.endTime - playParam.smartClipStartTime;
            }
        } else {
            sourceDurationMs = playParam.sourceDuration;
        }
        int duration = (int) playParam.duration;

        if (sourceDurationMs == 0) {
            sourceDurationMs = playParam.sourceDuration;
        }

        //  设置视频时长
        slideClipping.setVideoDuration(sourceDurationMs);
        // 设置滑竿可滑动的最大时长
        slideClipping.setMaxDuration(templateMode?(int)sourceDurationMs:duration);
        // 设置滑杆最小时长
        slideClipping.setMinClippingDuration(1000L);


        if (templateMode){
            if (playParam.isSmartSplit){
                slideClipping.setStartTime(this.playParam.smartStartOffset);
                slideClipping.setEndTime(this.playParam.smartStartOffset+playParam.duration);
            }else {
                slideClipping.setStartTime(this.playParam.startTime);
                slideClipping.setEndTime(this.playParam.startTime+playParam.duration);
            }
        }

        // Strip width in px is scale count × scale width, cut into 50dp thumbnails and rounded up.
        // For example, 1000 px with 150 px thumbnails gives 6.67 + 1 = 7.67, cast to 7, while an
        // exact 900 px gives 6.
        float frameCountFloat = slideClipping.getScaleCounts() * slideClipping.getScaleWidth();
        // 50 是图片的固定宽度
        int minWidth = ScreenUtils.dp2px(activity, 50f);
        int floor = (int) ((frameCountFloat % minWidth) == 0.f ? (frameCountFloat / minWidth) : frameCountFloat / minWidth + 1);
        // At least one frame, so the interval division below never divides by zero.
        if (floor == 0) {
            floor = 1;
        }
        long timeStep = sourceDurationMs;
        // Frames are spread evenly over the source; 60000 ms over 7 frames gives 8571 ms apart.
        frameExtractor.setFrameInterval(timeStep / floor);

        frameAdapter.setFrameCount(floor);
        int offsetCount = 0;
        if (playParam.isSmartSplit) {
            // For smart-split clips this counts the thumbnails that fall before
            // smartClipStartTime, rounded up the same way.
            float startFloat = playParam.smartClipStartTime * slideClipping.getScaleWidth() / (slideClipping.getScaleDuration() * 1000f);
            offsetCount = (int) ((startFloat % minWidth) == 0.f ? (startFloat / minWidth) : startFloat / minWidth + 1);
        }
        frameAdapter.setOffsetCount(offsetCount);

        frameAdapter.resumeLoading();

        // The last thumbnail takes the leftover width: 150 + 1000 − 150×7 = 100 px in the example
        // above.
        int lastFrameWidth = (int) (minWidth + frameCountFloat - minWidth * floor);
        frameAdapter.setWidths(minWidth, (int) slideClipping.getPaddingWidth(), lastFrameWidth);
        frameList.setLayoutManager(new HorizontalLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(frameAdapter);

        frameAdapter.refresh();

        // Restores the window from the bound clip, so a cached copy brings back its earlier edit.
        if (playParam.isSmartSplit){
            clipStartTime = playParam.smartStartOffset;
            clipEndTime = playParam.smartStartOffset + playParam.duration;
        }else {
            clipStartTime = playParam.startTime;
            clipEndTime = playParam.startTime + playParam.duration;
        }


        updateTimeLabels(clipStartTime, clipEndTime);
        if (!templateMode){
            // In normal mode the list is scrolled so the window start sits at the board's left
            // edge; onScrolled adds this offset into scrollX.
            int x = (int) (clipStartTime * slideClipping.getScaleWidth() / (slideClipping.getScaleDuration() * 1000f));
            frameList.scrollBy(x, 0);
        }

        if (currentIndex == -1) {
            currentIndex = dataProvider.getBeatCount();
        }

        // Selectable clips are counted once per showing; resetState zeroes the total so the next
        // showing recounts.
        if (totalSelectable == 0) {
            countSelectableItems(playParam);
        }
        positionText.setText(currentOrdinal + "/" + totalSelectable);

        // Previous is dimmed and disabled on the first selectable clip, and next on the last.
        if (currentOrdinal > 1) {
            prevButton.setAlpha(1f);
            prevButton.setEnabled(true);
        } else {
            prevButton.setAlpha(0.5f);
            prevButton.setEnabled(false);
        }
        prevButton.setVisibility(View.VISIBLE);


        if (currentOrdinal < totalSelectable) {
            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
        } else {
            nextButton.setAlpha(0.5f);
            nextButton.setEnabled(false);
        }
        nextButton.setVisibility(View.VISIBLE);


        // Sources longer than 30000 ms outside template mode get the coarse seek bar and
        // total-length labels; shorter ones hide it.
        if (sourceDurationMs > 30000L && !templateMode) {
            seekBarLayout.setVisibility(View.VISIBLE);
            verticalSpace.setVisibility(View.VISIBLE);

            clipSelectedText.setText("已选" + dataProvider.formatTime(this.playParam.duration));
            clipSelectedText.setVisibility(View.VISIBLE);
            selectTimeText.setVisibility(View.GONE);

            totalStartText.setText("0s");
            // Total length in seconds with one decimal, e.g. 45300 ms shows "45.3s".
            totalEndText.setText(String.format("%.1f", sourceDurationMs / 1000f) + "s");

            int progress = (int) (clipStartTime * 1f / sourceDurationMs * 100);
            clipSeekBar.setProgress(progress);
        } else {
            seekBarLayout.setVisibility(View.GONE);
            verticalSpace.setVisibility(View.INVISIBLE);

            clipSelectedText.setText("");
            clipSelectedText.setVisibility(View.INVISIBLE);
            selectTimeText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Counts non-image clips whose source is at least as long as their duration, and records the
     * given clip's 1-based rank among them as currentOrdinal; if that clip is not counted,
     * currentOrdinal keeps its old value.
     */
    private void countSelectableItems(VideoEditPlayParam playParam) {
        List<VideoEditPlayParam> playParams = dataProvider.getPlayParams();
        for (int i = 0; i < playParams.size(); i++) {
            VideoEditPlayParam param = playParams.get(i);
            if (!param.isImageType && param.sourceDuration >= param.duration) {
                totalSelectable++;
                if (param.itemIndex == playParam.itemIndex) {
                    currentOrdinal = totalSelectable;
                }
            }
        }
    }

    /**
     * The start and end labels show absolute source time, shifted by smartClipStartTime for
     * smart-split clips. The selected-length text uses playParam.duration rather than endTime −
     * startTime, and goes to whichever label the 30000 ms rule makes visible.
     */
    private void updateTimeLabels(long startTime, long endTime) {
        if (playParam.isSmartSplit) {
            startTimeText.setText(dataProvider.formatTime(playParam.smartClipStartTime + startTime));
            endTimeText.setText(dataProvider.formatTime(playParam.smartClipStartTime + endTime));
        } else {
            startTimeText.setText(dataProvider.formatTime(startTime));
            endTimeText.setText(dataProvider.formatTime(endTime));
        }
        if (sourceDurationMs > 30000L && !templateMode) {
            clipSelectedText.setText("已选" + dataProvider.formatTime(playParam.duration));
            clipSelectedText.setVisibility(View.VISIBLE);
            selectTimeText.setVisibility(View.GONE);
        } else {
            clipSelectedText.setText("");
            clipSelectedText.setVisibility(View.INVISIBLE);
            selectTimeText.setText("已选" + dataProvider.formatTime(playParam.duration));
            selectTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is ignored. Nulling playParam also makes the next bindPlayParam rebuild the
     * extractor and adapter, even for the same file.
     */
    @Override
    public void clearPlayParam(int oritation) {
        playParam = null;
    }

}
