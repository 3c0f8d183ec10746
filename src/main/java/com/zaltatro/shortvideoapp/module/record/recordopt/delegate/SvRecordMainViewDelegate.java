/*
 * Runs the main controls of the video recording screen: it binds the tool buttons, progress bar,
 * GL surface and focus view from the page layout, turns taps, pinches and long presses into
 * presenter calls, and redraws itself when the presenter sends messages or switches modes. The
 * presenter must be bound through setPresenter before attachView, because onViewCreated reads its
 * handler and session at once. initDelegates builds the side panels and registers them with the
 * activity controller, and applyMode hides them all before showing the one for the new mode.
 * handleMessage first passes each message to every registered delegate that is a
 * RecordBasePresenter, then handles its own codes. Work that may arrive off the main thread checks
 * presenter.isMainThread and otherwise posts to uiHandler, which is the presenter's own handler.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.update.SupportChangedEvent;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.CameraZoomTips;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.effect.EffectDelegate;
import com.zaltatro.fanxing.shortvideo.widget.RecordImageView;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.ShortVideoGLSurfaceView;
import com.zaltatro.fanxing.shortvideo.widget.SvFocusingEfficiencyView;
import com.zaltatro.fanxing.shortvideo.widget.zoom.CameraZoomTrigger;
import com.zaltatro.fanxing.shortvideo.widget.zoom.ScaleGestureMonitor;
import com.zaltatro.fanxing.shortvideo.widget.zoom.ZoomTouchTrigger;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.RecyclingBitmapDrawable;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.widget.ScrollableViewpager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicCallback;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicDelegate;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicPanel;
import com.zaltatro.shortvideoapp.module.filter.ui.ScrollFilterDelegate;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.record.beauty.panel.SvRecordBeautyPanel;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.SpeedItem;
import com.zaltatro.shortvideoapp.module.record.sensear.ArContract;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;
import com.zaltatro.shortvideoapp.module.record.sensear.SvRecordArDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

/**
 * Serves as the click listener for its own buttons and as the RecordView the presenter drives. The
 * presenter comes in through setPresenter and not through the constructor, so there is a short
 * time when it is null.
 */
public class SvRecordMainViewDelegate extends BaseLifecycle implements View.OnClickListener, RecordContract.RecordView {
    /**
     * The tool buttons are looked up under rootView in bindViews, and bindClickListeners sets this
     * class as their click listener. onClick tells them apart by reference, so a button found
     * again by a second findViewById must also be stored back in its field.
     */
    private SvTextImageView djBtn;
    private SvTextImageView countdownBtn;
    private SvTextImageView cameraBtn;
    private SvTextImageView revertBtn;
    private SvTextImageView propBtn;
    private SvTextImageView beautyBtn;
    private SvTextImageView doneBtn;
    private SvTextImageView musicBtn;
    private SvTextImageView uploadBtn;

    private RecordProgressView progressView;
    private View pageView;

    /**
     * Bound through setPresenter or bindPresenter. Most methods here use it without a null check,
     * so it has to be set before attachView, onResume or any click arrives.
     */
    private RecordContract.RecordPresenter presenter;
    private RecordImageView startBtn;
    private TextView deleteText;
    private TextView feedbackBtn;
    /**
     * The side panels stay null until initDelegates creates them. In a multi-show session the
     * music, lyric, tab and effect panels are never created and multiShowDelegate is set in their
     * place. That is why their callers check them for null.
     */
    private SvRecordArDelegate sensearDelegate;
    private CountDownPanel countdownDelegate;
    private SvRecordMusicPanelDelegate lyricDelegate;
    private CutMusicDelegate cutMusicDelegate;
    private SvRecordBeautyPanel beautyDelegate;
    private VideoUploadDelegate uploadDelegate;
    /**
     * The activity's controller. It owns the delegate list that handleMessage walks, and it
     * provides addDelegate, removeDelegate and hideAllPanels for the panels built here.
     */
    private ActivityController delegateHost;
    private SvRecordModeDelegate propDelegate;
    private SvRecordLyricDelegate lyricHelper;
    private SvRecordMultiShowDelegate multiShowDelegate;
    private RecordingLayout recordingLayout;

    private TextView speedText, limitText;

    /**
     * Each field holds the dialog shown last, so that dismissErrorDialog and onDestroy can close
     * it. Error codes 0 and 2 share senseErrorDialog, so showing one of them closes the other.
     */
    private Dialog senseErrorDialog, mergingDialog, exitDialog, encoderErrorDialog, uploadHintDialog;
    private GLSurfaceView glSurfaceView;
    /**
     * Created on the first long-press recording start and tied to pageView. It stays null if the
     * user never records by long press.
     */
    private CameraZoomTips longPressRecorder;
    private SvFocusingEfficiencyView focusView;
    private EffectDelegate effectDelegate;
    private ScrollFilterDelegate filterDelegate;
    /**
     * Taken from presenter.getHandler() in onViewCreated. UI work is posted to it when the caller
     * is not on the main thread, so any off-thread call that arrives before the view is created
     * would find it null.
     */
    private Handler uiHandler;
    private ScrollableViewpager filterPager;
    private RecordModeTabs subtitleDelegate;
    private ZoomTouchTrigger zoomTouchTrigger;

    /**
     * The contract passes an Object. A presenter that is not a RecordContract.RecordPresenter
     * throws ClassCastException at this cast.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((RecordContract.RecordPresenter) presenter);
    }

    /**
     * The activity must be an AbsSlideFragmentActivity, or the cast throws. Its controller is kept
     * so panels can be registered with it and hidden later.
     */
    public SvRecordMainViewDelegate(Activity activity) {
        super(activity);
        delegateHost = ((AbsSlideFragmentActivity) activity).getController();
    }

    /**
     * Shows or hides the whole main-controls container. applyMode(0) calls this with false to
     * bring the controls back after a panel was open.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // progressView is set only by bindViews. The check skips handing over the session when the
        // view has not been bound yet.
        if(progressView != null){
            progressView.setSession(this.presenter.getRecordSession());
        }
        presenter.onViewResume();
        // Refreshes the controls at once with what is known now. The callback below refreshes them
        // again, because updateControls reads BeatRecordManager.isBeatRecordEnabled to choose
        // between the upload and done buttons.
        refreshControls();
        // The upload entry follows the server's device check (asked by the record entry).
        BeatRecordManager.getInstance().checkSupport(new BeatRecordManager.BeatRecordCallback() {
            @Override
            public void onPending() {
            }

            @Override
            public void onResult(boolean enable) {
                // onPending and onError leave the controls as the earlier refresh set them.
                refreshControls();
            }

            @Override
            public void onError() {
            }
        });
        // Runs on every resume. While PublishManager reports the open state, the same hint dialog
        // is shown again if it was closed.
        showUploadHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is told after the base pause, so the lifecycle work in the base class runs
        // first.
        this.presenter.onViewPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        //重置所有状态
        if (longPressRecorder != null) {
            // Hides the zoom tips left over from a long-press recording, if they were ever
            // created.
            longPressRecorder.hideTips();
        }
        // Sets the zoom value back to 0. This is the same setSpeed(-1, value) call the zoom
        // trigger uses, and getCurrentZoom reads it back through getSpeed, so the next session
        // starts unzoomed.
        presenter.setSpeed(-1,0F);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog(senseErrorDialog);
        dismissDialog(mergingDialog);
        dismissDialog(exitDialog);
        dismissDialog(encoderErrorDialog);
        dismissDialog(uploadHintDialog);
        // Dialogs are dismissed before presenter.onDestroy, because dismissDialog asks
        // presenter.isViewActive() and may post through the presenter's handler.
        this.presenter.onDestroy();
    }

    /**
     * The activity's controller hands in the page's root view once the layout exists.
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);
        // Setting up the view here means it runs once for each attach. onViewCreated reads the
        // presenter straight away.
        onViewCreated(view);
    }

    @Override
    public void onViewCreated(View view) {
        pageView = view;
        // bindViews must run before the two calls below, because both use the fields it fills.
        // bindViews also replaces rootView with the sv_record_main_view child before it looks up
        // the buttons.
        uiHandler = presenter.getHandler();
        bindViews(view);
        bindClickListeners();
        applySessionMode();
    }

    /**
     * In a multi-show session this hides the sing-mode and lyric entries and disables the music
     * button. updateControls keeps the music button disabled later through its own isMultiShowMode
     * check.
     */
    private void applySessionMode() {
        RecordSession session = presenter.getRecordSession();
        progressView.setSession(session);
        if (session.isMultiShowMode()) {
            rootView.findViewById(R.id.sv_record_show_sing_mode_rl).setVisibility(View.GONE);
            rootView.findViewById(R.id.sv_record_lyric_stiv).setVisibility(View.GONE);
            musicBtn.setEnabled(false);
        }
    }

    private void bindViews(View view) {
        progressView = view.findViewById(R.id.fx_sv_recorder_progress);
        rootView = view.findViewById(R.id.sv_record_main_view);
        // On the first bind the ViewStub is inflated and the surface is taken from the inflated
        // layout. Once inflated, a stub leaves the hierarchy, so a later lookup returns null and
        // the surface is found directly instead.
        ViewStub surfaceVs = view.findViewById(R.id.fx_sv_recorder_surface_vs);
        if (surfaceVs != null) {
            glSurfaceView = surfaceVs.inflate().findViewById(R.id.fx_sv_publish_surface);
        } else {
            glSurfaceView = view.findViewById(R.id.fx_sv_publish_surface);
        }
        // Only the app's own surface subclass is given a display mode. A plain GLSurfaceView is
        // used unchanged.
        if (glSurfaceView instanceof ShortVideoGLSurfaceView) {
            ((ShortVideoGLSurfaceView) glSurfaceView).setDisplayMode(1);
        }
        djBtn = rootView.findViewById(R.id.sv_record_dj_stiv);
        countdownBtn = rootView.findViewById(R.id.sv_record_tick_down_stiv);
        cameraBtn = rootView.findViewById(R.id.sv_record_camera_stiv);
        revertBtn = rootView.findViewById(R.id.sv_record_revert_stiv);
        startBtn = rootView.findViewById(R.id.fx_sv_recorder_start_btn);
        feedbackBtn = rootView.findViewById(R.id.fx_sv_feedback_btn);
        propBtn = rootView.findViewById(R.id.sv_record_mask_stiv);
        beautyBtn = rootView.findViewById(R.id.sv_record_beauty_stiv);
        musicBtn = rootView.findViewById(R.id.sv_record_music_stiv);
        uploadBtn = rootView.findViewById(R.id.sv_record_upload_stiv);
        {
            // The cast expects the upload icon to sit in a LinearLayout. Every side gets the same
            // 8dp margin, converted to pixels by ScreenUtils.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) uploadBtn.getImageView().getLayoutParams();
            if (layoutParams != null) {
                int margin = ScreenUtils.dpToPx(getContext(), 8f);
                layoutParams.rightMargin = margin;
                layoutParams.leftMargin = margin;
                layoutParams.bottomMargin = margin;
                layoutParams.topMargin = margin;
            }
        }
        doneBtn = rootView.findViewById(R.id.sv_record_done_stiv);
        deleteText = rootView.findViewById(R.id.sv_record_del_tv);
        // These three views are looked up in the whole page view and not in rootView.
        recordingLayout = view.findViewById(R.id.sv_long_press_recording_layout);
        speedText = rootView.findViewById(R.id.sv_record_mode_speed_tv);
        limitText = rootView.findViewById(R.id.sv_record_mode_limit_tv);
        focusView = view.findViewById(R.id.sv_record_focus_view);
        filterPager = view.findViewById(R.id.sv_scroll_filter_vp);
        // In chuanchuan recording the music button is only dimmed here. onClick is what actually
        // ignores taps on it.
        if (presenter.getRecordSession().isForChuanchuanRecord()) {
            musicBtn.setAlpha(0.6f);
        }
    }

    /**
     * Reads an icon URL from the remote config. If it is empty, the prop button keeps its layout
     * image. If it is set but fails to load, the bundled prop drawable is put back.
     */
    private void loadPropIcon() {
        String iconResId = DKConfigHelper.getString("record_prop_icon_url", "");
        if (!TextUtils.isEmpty(iconResId)) {
            AppGlobal.getImageLoader().displayImage(iconResId, propBtn.getImageView(), R.drawable.dk_recording_function_icon_prop_80x80,
                    new SimpleImageLoadListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, String failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            if (propBtn != null) {
                                propBtn.setSrcDrawable(getContext().getResources().getDrawable(R.drawable.dk_recording_function_icon_prop_80x80));
                            }
                        }
                    });
        }
    }

    /**
     * A pinch on focusView and a drag from startBtn both feed one CameraZoomTrigger. The zoom
     * value is stored through presenter.setSpeed(-1, value) and read back through getSpeed, so
     * both inputs continue from the same level.
     */
    private void setupZoomAndGesture(Context context) {
        final CameraZoomTrigger cameraZoomTrigger = new CameraZoomTrigger(new CameraZoomTrigger.ZoomCallback() {
            @Override
            public void onZoomChanged(float zoomValue, boolean isIncrease) {
                // Rounds the zoom to two decimals. For example, 1.23456 becomes 123.456,
                // Math.round gives 123, and dividing by 100 gives 1.23.
                float value = Math.round(zoomValue * 100F) / 100F;
                presenter.setSpeed(-1,value);
            }

            @Override
            public float getCurrentZoom() {
                return presenter.getSpeed();
            }
        });
        final ScaleGestureMonitor cameraScaleGestureDetectorMonitor = new ScaleGestureMonitor(context);
        cameraScaleGestureDetectorMonitor.bindView(focusView);
        cameraScaleGestureDetectorMonitor.setZoomTrigger(cameraZoomTrigger);
        cameraScaleGestureDetectorMonitor.setScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The statistics event is sent only on the first zoom of a session, because the
                // flag is set just after the check and stays set on the session.
                if (!presenter.getRecordSession().isChangeCameraZoom) {
                    StatisticsReporter.onEvent("dk_change_camera_zoom");
                }
                presenter.getRecordSession().isChangeCameraZoom = true;
                // Horizontal filter paging is turned off during a pinch so the same fingers do not
                // also swipe filters. It is turned on again 200 ms after the pinch ends, and the
                // runnable checks attached again because the view may be gone by then.
                if (filterPager != null && attached) {
                    filterPager.setScrollable(false);
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (filterPager != null && attached) {
                    filterPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (filterPager != null && attached) {
                                filterPager.setScrollable(true);
                            }
                        }
                    }, 200L);
                }
                super.onScaleEnd(detector);
            }
        });
        zoomTouchTrigger = new ZoomTouchTrigger(context);
        // The slop is half the screen width, for example 540 px on a screen 1080 px wide.
        zoomTouchTrigger.setTouchSlop(ScreenUtils.getScreenWidth(AppGlobal.getApplication()) / 2);
        // touchListener is a field initialiser, so it already exists when this runs after
        // construction. It handles the finger lifting that the empty onLongPressEnd does not.
        zoomTouchTrigger.setTouchListeners(startBtn, touchListener);
        zoomTouchTrigger.setZoomTrigger(cameraZoomTrigger);
        zoomTouchTrigger.setCallback(new ZoomTouchTrigger.TouchCallback() {
            @Override
            public void onLongPressStart() {
                if (!presenter.getRecordSession().isChangeCameraZoom) {
                    StatisticsReporter.onEvent("dk_change_camera_zoom");
                }
                presenter.getRecordSession().isChangeCameraZoom = true;
                delegateHost.hideAllPanels();
                startBtn.setVisibility(View.INVISIBLE);
                startLongPressRecord();
            }

            @Override
            public void onLongPressEnd() {
            }

            @Override
            public void onLongPressCancel() {
            }
        });
    }


    /**
     * Besides the click wiring, this builds the zoom and gesture helpers and starts the prop-icon
     * load, so all of that runs again on each onViewCreated.
     */
    private void bindClickListeners() {
        djBtn.setOnClickListener(this);
        countdownBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        revertBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        propBtn.setOnClickListener(this);
        beautyBtn.setOnClickListener(this);
        musicBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        rootView.findViewById(R.id.sv_record_mode_ll).setOnClickListener(this);
        rootView.findViewById(R.id.fx_sv_exit_btn).setOnClickListener(this);
        focusView.setTouchListeners(filterPager, new SvFocusingEfficiencyView.FocusListener() {
            @Override
            public boolean onFocus(Rect rect, PointF point) {
                // Returns true only when a focus point was passed to the camera. In states 0 or 3
                // with a null point nothing happens, and false is returned.
                boolean handled = false;
                if (presenter != null) {
                    // Tap-to-focus only in states 0 and 3; otherwise go back to the main mode
                    if (presenter.getRecordState() == 0
                            || presenter.getRecordState() == 3) {
                        if (point != null) {
                            presenter.setCameraFocus(point);
                            handled = true;
                        }
                    } else if (presenter.getRecordState() != 3) {
                        presenter.setRecordMode(0);
                    }
                }
                return handled;
            }
        });
        // activity comes from BaseLifecycle. It is the same activity that getContext returns
        // through getActivity.
        setupZoomAndGesture(activity);
        loadPropIcon();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isDestroyed() {
        // A finishing activity already counts as destroyed, so the presenter can stop driving the
        // view during shutdown.
        return getActivity() == null || getActivity().isFinishing();
    }

    public void bindPresenter(RecordContract.RecordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each panel behind a null check is built once and registered with the controller. The
     * music-related panels depend on the session: a multi-show session gets the multi-show panel,
     * and any other session gets the cut-music, lyric, tab, music and effect panels.
     */
    @Override
    public void initDelegates() {
        RecordSession session = presenter.getRecordSession();
        if (countdownDelegate == null) {
            countdownDelegate = new CountDownPanel(getActivity());
            countdownDelegate.attachPresenter(presenter);
            delegateHost.addDelegate(countdownDelegate);
        }
        if (filterDelegate == null) {
            filterDelegate = new ScrollFilterDelegate(getActivity(), presenter);
            delegateHost.addDelegate(filterDelegate);
        }
        if (sensearDelegate == null) {
            sensearDelegate = new SvRecordArDelegate(getActivity());
            sensearDelegate.setMaterialSelectListener(new ArContract.Callback<SvDaojuItemEntity>() {
                @Override
                public void onMaterialSelected(SvDaojuItemEntity daojuItemEntity) {
                    presenter.setStickerMaterial(daojuItemEntity);
                }

                @Override
                public void onClose() {
                    presenter.onClose();
                }
            });
            delegateHost.addDelegate(sensearDelegate);
        }
        if (propDelegate == null) {
            propDelegate = new SvRecordModeDelegate(getActivity());
            propDelegate.attachPresenter(presenter);
            delegateHost.addDelegate(propDelegate);
        }
        if (uploadDelegate == null) {
            uploadDelegate = new VideoUploadDelegate(getActivity());
            uploadDelegate.attachPresenter(presenter);
            delegateHost.addDelegate(uploadDelegate);
        }
        if (beautyDelegate == null) {
            beautyDelegate = new SvRecordBeautyPanel(getActivity());
            beautyDelegate.attachPresenter(presenter);
            delegateHost.addDelegate(beautyDelegate);
        }
         if (session.isMultiShowMode()) {
            multiShowDelegate = new SvRecordMultiShowDelegate(getActivity());
            multiShowDelegate.attachPresenter(presenter);
            delegateHost.addDelegate(multiShowDelegate);
        } else {
            if (cutMusicDelegate == null) {
                // The factory picks the cut-music panel from the session. The callback is set
                // after the panel is registered, and reloadCutMusicDelegate and onRecreate repeat
                // the same steps when they replace it.
                cutMusicDelegate = CutMusicDelegate.create(getActivity(), session);
                cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                delegateHost.addDelegate(cutMusicDelegate);
                cutMusicDelegate.setCallback(cutMusicCallback);
            }
            if (lyricHelper == null) {
                lyricHelper = new SvRecordLyricDelegate(getActivity());
                lyricHelper.bindPresenter(presenter);
                delegateHost.addDelegate(lyricHelper);
            }
            if (subtitleDelegate == null) {
                subtitleDelegate = new RecordModeTabs(getActivity());
                subtitleDelegate.attachPresenter(presenter);
                delegateHost.addDelegate(subtitleDelegate);
            }
            if (lyricDelegate == null) {
                lyricDelegate = new SvRecordMusicPanelDelegate(getActivity());
                lyricDelegate.setHasClearMusic(true);
                lyricDelegate.attachPresenter(presenter);
                delegateHost.addDelegate(lyricDelegate);
            }
            if (effectDelegate == null) {
                effectDelegate = new EffectDelegate(getActivity());
                effectDelegate.attachPresenter(presenter);
                delegateHost.addDelegate(effectDelegate);
            }
        }
    }

    @Override
    public void onFilterIndexChanged(int index) {
        if (filterDelegate != null) {
            filterDelegate.onFilterSelected(index);
        }
        if (beautyDelegate != null) {
            beautyDelegate.onFilterIndexChanged(index);
        }
    }

    @Override
    public void onPagerModeChanged(int page) {
        switch (page) {
            case 1:
                if (lyricHelper != null && presenter.isLyricShow()) {
                    lyricHelper.hide();
                }
                if (beautyDelegate != null) {
                    beautyDelegate.setBeautyActivated(false);
                }
                break;
            case 2:
                if (lyricHelper != null && presenter.isLyricShow()) {
                    lyricHelper.hide();
                }
                if (beautyDelegate != null) {
                    beautyDelegate.setBeautyActivated(false);
                }
                StatisticsReporter.onEvent("dk_shoot_beatpoint");
                break;
            case 0:
            default:
                if (lyricHelper != null && presenter.isLyricShow() && presenter.getRecordSession().hasLyricMode()) {
                    lyricHelper.show();
                }
                if (beautyDelegate != null) {
                    beautyDelegate.setBeautyActivated(true);
                }
                break;
        }
    }

    @Override
    public GLSurfaceView getSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public GLSurfaceView getPreviewView() {
        // Returns null unless this is a multi-show session, because only then does initDelegates
        // create multiShowDelegate.
        return multiShowDelegate != null ? multiShowDelegate.getPreviewView() : null;
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void showToast(CharSequence message) {
        ToastUtils2.makeTextToast(getContext(), message);
    }

    @Override
    public void showToastRes(int messageResId) {
        showToast(getContext().getString(messageResId));
    }

    @Override
    public void showErrorDialog(final int errorCode) {
        // Off the main thread the dialog is built later on uiHandler. errorCode is final so the
        // runnable can capture it.
        if (this.isPresenterActive()) {
            this.buildErrorDialog(errorCode);
        } else {
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SvRecordMainViewDelegate.this.buildErrorDialog(errorCode);
                }
            });
        }
    }

    /**
     * Code 0 warns about unsupported sensing, 1 reports an encoder failure, 2 asks before removing
     * a segment, 3 shows a merging spinner and 4 asks before exiting. Any other code does nothing.
     */
    private void buildErrorDialog(int errorCode) {
        final Context ctx = getContext();
        switch (errorCode) {
            case 0:
                // The old dialog is closed before the field is replaced, so two sense dialogs
                // never stack and the old one does not stay open after losing its reference.
                this.dismissDialog(this.senseErrorDialog);
                this.senseErrorDialog = DialogUtils.showConfirmDialog(ctx, ctx.getString(R.string.fx_sv_waring_title), ctx.getString(R.string.fx_sv_unsupported_sense),
                        ctx.getString(R.string.fx_Ensure), new DialogUtils.DialogCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // The field is cleared after the dismiss so that onDestroy and
                                // dismissErrorDialog skip this dialog later. Exceptions from the
                                // dismiss are only printed.
                                try {
                                    SvRecordMainViewDelegate.this.dismissDialog(SvRecordMainViewDelegate.this.senseErrorDialog);
                                    SvRecordMainViewDelegate.this.senseErrorDialog = null;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                try {
                                    SvRecordMainViewDelegate.this.dismissDialog(SvRecordMainViewDelegate.this.senseErrorDialog);
                                    SvRecordMainViewDelegate.this.senseErrorDialog = null;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                break;
            case 1:
                this.encoderErrorDialog = DialogUtils.showConfirmDialog(ctx, (CharSequence) null, ctx.getString(R.string.sv_record_create_encoder_fail), "确定",
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                SvRecordMainViewDelegate.this.dismissDialog(SvRecordMainViewDelegate.this.encoderErrorDialog);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                SvRecordMainViewDelegate.this.dismissDialog(SvRecordMainViewDelegate.this.encoderErrorDialog);
                            }
                        });
                // With setCancelable(false) the back key cannot close this dialog. Only its
                // buttons can.
                this.encoderErrorDialog.setCancelable(false);
                break;
            case 2:
                this.dismissDialog(this.senseErrorDialog);
                this.senseErrorDialog = DialogUtils.showTwoButtonDialog(ctx, "", ctx.getString(R.string.fx_sv_remove_segment), ctx.getString(R.string.fx_sv_remove),
                        ctx.getString(R.string.fx_sv_cancel_remove),
                        false, true, new DialogUtils.DialogCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // This confirm path calls discardSegment with true, while the
                                // delete text in onClick calls it with false.
                                SvRecordMainViewDelegate.this.presenter.discardSegment(true);
                                SvRecordMainViewDelegate.this.dismissDialog(SvRecordMainViewDelegate.this.senseErrorDialog);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                SvRecordMainViewDelegate.this.dismissDialog(SvRecordMainViewDelegate.this.senseErrorDialog);
                            }
                        });
                break;
            case 3:
                this.dismissDialog(this.mergingDialog);
                this.mergingDialog = DialogUtils.showLoadingDialog(ctx, ctx.getResources().getString(R.string.fx_sv_merging));
                // The merging spinner cannot be cancelled by the user. It closes only through
                // dismissErrorDialog(3) or onDestroy.
                this.mergingDialog.setCancelable(false);
                break;
            case 4:
                this.exitDialog = DialogUtils.showTwoButtonDialog(ctx, (CharSequence) null, ctx.getString(R.string.fx_sv_exit_record_notice_content), "退出", ctx.getString(R.string.fx_sv_cancel), false, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // Stops the shared session's recording before finishing the activity, so
                        // recording does not continue after the screen is gone.
                        dialog.dismiss();
                        SessionManager.getInstance().stopRecording();
                        ((Activity) SvRecordMainViewDelegate.this.getContext()).finish();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        }
    }

    @Override
    public void dismissErrorDialog(int errorCode) {
        // Follows the codes of buildErrorDialog. Codes 0 and 2 both close senseErrorDialog,
        // because they share it.
        switch (errorCode) {
            case 0:
            case 2:
                this.dismissDialog(this.senseErrorDialog);
                break;
            case 1:
                this.dismissDialog(this.encoderErrorDialog);
                break;
            case 3:
                this.dismissDialog(this.mergingDialog);
                break;
            case 4:
                this.dismissDialog(this.exitDialog);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Sub-panels that are RecordBasePresenter instances get each message before this view
        // handles it. Panels that are not are skipped.
        for (ActivityDelegate delegate : delegateHost.getDelegates()) {
            if (delegate instanceof RecordBasePresenter) {
                RecordBasePresenter subViewDelegate = (RecordBasePresenter) delegate;
                subViewDelegate.handleMessage(msg);
            }
        }
        presenter.getRecordSession();
        switch (msg.what) {
            // Code 31 refreshes the music button, which also refreshes the DJ button, and then
            // reloads the cut-music panel for the new audio.
            case 31:
                updateMusicButton();
                reloadCutMusicDelegate();
                break;
            case 37:
                if (startBtn != null) {
                    startBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 39: {
                final Bitmap coverBitmap = (Bitmap) msg.obj;
                // The drawable is set through uiHandler. A null bitmap leaves the upload button's
                // image unchanged.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (coverBitmap != null) {
                            uploadBtn.setSrcDrawable(new RecyclingBitmapDrawable(getContext().getResources(), coverBitmap));
                        }
                    }
                });
                break;
            }
            case 41:
                // Applies the filter at the controller's current index again.
                presenter.selectFilter(presenter.getFilterController().getCurrentIndex());
                break;
            case 29:
                // In chuanchuan recording the limit goes through formatTime, which divides the
                // milliseconds by 1000 as a float. Otherwise integer division drops the fraction,
                // so 15500 ms shows as 15.
                int duration = presenter.getMaxDuration();
                if(presenter.getRecordSession().isForChuanchuanRecord()) {
                    String time = formatTime(duration);
                    limitText.setText(time + "秒");
                } else {
                    limitText.setText(duration / 1000 + "秒");
                }
                // The progress bar gets the new minimum and maximum before updateControls, which
                // compares the recorded duration with the minimum.
                progressView.setMinDuration(presenter.getMinDuration());
                progressView.setMaxMls(presenter.getMaxDuration());
                updateControls();
                break;
            case 30:
                SpeedItem entity = presenter.getSelectedSpeed();
                if (entity != null) {
                    speedText.setText(entity.description);
                }
                break;
            case 18:
                updateDjButton();
                break;
            case 25:
                refreshControls();
                break;
            case 22:
                // arg1 equal to 1 allows tap-to-focus, and any other value blocks it.
                setCanFocus(msg.arg1 == 1);
                break;
        }
    }

    @Override
    public void switchMode(final int newMode) {
        // Uses the same main-thread-or-post pattern as showErrorDialog. Posting makes the mode
        // change run after the work already queued on uiHandler.
        if (this.isPresenterActive()) {
            this.applyMode(newMode);
        } else {
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SvRecordMainViewDelegate.this.applyMode(newMode);
                }
            });
        }
    }

    @Override
    public int getId() {
        return 0;
    }

    public void onBackPressed() {
        Logger.debug("SvRecordMainViewDelegat", "onBackPressed");
        // The presenter decides what back means. This view only reports the statistics event after
        // that.
        presenter.onBackPressed();
        StatisticsReporter.onEvent("dk_record_tab_back");
    }

    @Override
    public void onClick(View v) {
        // A tap from a user who is not logged in is dropped without any message.
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        RecordSession recordSession = presenter.getRecordSession();
        int id = v.getId();
        if (v == djBtn) {
            // Sends the opposite of the current checked state. updateDjButton then reads the
            // session again, so the button shows what the presenter actually stored, and the event
            // is sent only when DJ ended up on.
            boolean isChecked = !djBtn.isChecked();
            presenter.onDjEnabledChanged(isChecked);
            updateDjButton();
            if(djBtn.isChecked()){
                StatisticsReporter.onEvent("dk_record_dj_click");
            }
        } else if (v == countdownBtn) {
            // Mode 3 opens the countdown panel in applyMode. The start button uses the same path
            // below.
            if (presenter.canRecord()) {
                presenter.onModeChanged(3);
                StatisticsReporter.onEvent("dk_record_tab_downcount");
            } else {
                showToast("暂不可录");
            }
        } else if (v == cameraBtn) {
            // The zoom is set back to 0 before the camera is switched, so the new camera starts
            // unzoomed.
            presenter.setSpeed(-1,0F);
            presenter.switchCamera();
            StatisticsReporter.onEvent("dk_record_tab_switch");
        } else if (v == revertBtn) {
            // the revert button has no action here
        } else if (v == startBtn) {
            if (presenter.canRecord()) {
                presenter.onModeChanged(3);
                StatisticsReporter.onEvent("dk_record_tab_downcount");
            } else {
                ToastUtils2.makeTextToast(getContext(), "暂不可录");
            }
        } else if (v == propBtn) {
            // A recording in progress is stopped first, and then mode 4 opens the AR sticker
            // panel.
            if (presenter.isRecording()) {
                presenter.stopRecord();
            }
            presenter.onModeChanged(4);
            StatisticsReporter.onEvent("dk_record_tab_prop");
        } else if (v == beautyBtn) {
            presenter.onModeChanged(1);
            StatisticsReporter.onEvent("dk_record_tab_filter");
        } else if (v == musicBtn) {
            // Music taps do nothing in chuanchuan recording, to match the dimmed button from
            // bindViews.
            if (presenter.getRecordSession().isForChuanchuanRecord()) {
                return;
            }
            // With music already chosen, mode 11 opens the music panel. Without music, the
            // presenter starts the music selection.
            if(recordSession.hasMusic()) {
                presenter.onModeChanged(11);
            } else {
                presenter.selectMusic();
            }
        } else if (v == uploadBtn) {
            if (uploadDelegate != null) {
                uploadDelegate.checkUploadPermission();
            }
        } else if (v == doneBtn) {
            presenter.finishRecord();
            StatisticsReporter.onEvent("dk_record_tab_save");
        } else if (v == deleteText) {
            presenter.discardSegment(false);
            StatisticsReporter.onEvent("dk_record_tab_delete");
        } else if (id == R.id.fx_sv_exit_btn) {
            onBackPressed();
        } else if (id == R.id.sv_record_mode_ll) {
            // Mode 10 opens the record-mode panel, which is held in propDelegate.
            presenter.onModeChanged(10);
        } else if (v == feedbackBtn) {
            presenter.openFeedback();
        }
    }

    private void applyMode(int mode) {
        // All panels are hidden first, so at most one is shown after the switch. Mode 0 brings
        // back the main controls, 13 only hides the progress bar, and any mode not listed leaves
        // everything hidden.
        delegateHost.hideAllPanels();
        switch (mode) {
            case 0:
                progressView.setVisibility(View.VISIBLE);
                onHiddenChanged(false);
                if (subtitleDelegate != null) {
                    subtitleDelegate.onHiddenChanged(false);
                }
                updateControls();
                if (filterDelegate != null) {
                    filterDelegate.onHiddenChanged(false);
                }
                if (effectDelegate != null) {
                    effectDelegate.refresh();
                }
                break;
            case 1:
                if (beautyDelegate != null) {
                    beautyDelegate.onHiddenChanged(false);
                }
                break;
            case 4:
                if (sensearDelegate != null) {
                    sensearDelegate.onHiddenChanged(false);
                }
                break;
            case 3:
                if (countdownDelegate != null) {
                    countdownDelegate.onHiddenChanged(false);
                }
                break;
            case 8: {
                // Sends message 20 through the presenter before the cut-music panel is shown.
                presenter.dispatchMessage(20, Message.obtain());
                if (cutMusicDelegate != null) {
                    cutMusicDelegate.onHiddenChanged(false);
                }
            }
            break;
            case 10:
                if (propDelegate != null) {
                    propDelegate.onHiddenChanged(false);
                }
                break;
            case 11:
                if (lyricDelegate != null) {
                    lyricDelegate.onHiddenChanged(false);
                }
                break;
            case 13:
                progressView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void refreshControls() {
        // Same main-thread-or-post pattern as switchMode, used from onResume, the
        // BeatRecordManager callback and message 25.
        if (this.isPresenterActive()) {
            updateControls();
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SvRecordMainViewDelegate.this.updateControls();
                }
            });
        }
    }

    private void updateControls() {
        if (progressView != null) {
            // The progress bar is redrawn even while recording. The buttons are left as they are
            // during a take because of the early return below.
            progressView.invalidate();
        }
        RecordSession session = presenter.getRecordSession();
        boolean isRecording = presenter.isRecording();
        if (isRecording) {
            return;
        }
        // A session counts as segmented once it has at least one recorded file segment. A null
        // list counts as empty.
        boolean segmented = session.getFileSegments() != null && !session.getFileSegments().isEmpty();
        if (segmented) {
            deleteText.setVisibility(View.VISIBLE);
            if(subtitleDelegate != null) {
                subtitleDelegate.showDeleteHint();
            }
        } else {
            deleteText.setVisibility(View.GONE);
            if(subtitleDelegate != null) {
                subtitleDelegate.hideDeleteHint();
            }
        }
        recordingLayout.reset();
        startBtn.setVisibility(View.VISIBLE);
        // Music can be changed only before the first segment and outside multi-show.
        musicBtn.setEnabled(!segmented && !session.isMultiShowMode());
        boolean uploadEntryPer = (presenter.isUploadAllowed() && BeatRecordManager.isBeatRecordEnabled());
        // The comparison is strict, so a recorded duration exactly equal to the minimum still
        // leaves the done button disabled.
        boolean canDoneRecord = session.getRecordedDuration() > presenter.getMinDuration();
        doneBtn.setEnabled(segmented && canDoneRecord);
        // When uploads are allowed, the upload button shows before the first segment and the done
        // button replaces it after. A multi-show session always shows the done button. When
        // uploads are not allowed, only the done button shows.
        if (uploadEntryPer) {
            doneBtn.setVisibility(segmented || session.isMultiShowMode() ? View.VISIBLE : View.GONE);
            uploadBtn.setVisibility(!segmented && !session.isMultiShowMode() ? View.VISIBLE : View.GONE);
        } else {
            doneBtn.setVisibility(View.VISIBLE);
            uploadBtn.setVisibility(View.GONE);
        }
        // The feedback button is hidden while PublishManager reports the active state.
        boolean isInModelWhitelist = PublishManager.getInstance().isStateActive();
        feedbackBtn.setVisibility(isInModelWhitelist ? View.GONE : View.VISIBLE);
        startBtn.setEnabled(presenter.canRecord());
    }

    /**
     * Null dialogs and dialogs not showing are ignored. Off the view-active path the dismiss is
     * posted to uiHandler, and any exception is only printed.
     */
    private void dismissDialog(final Dialog dialog) {
        try {
            if (this.presenter.isViewActive()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } else {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ends long-press recording when the finger is lifted or the gesture is cancelled
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            boolean consum = false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean isHidden = !startBtn.isShown();
                    consum = isHidden;
                    // On every lift or cancel the recording is stopped if one is running, the
                    // start button is shown and mode 0 is set.
                    stopLongPressRecord();
                    startBtn.setVisibility(View.VISIBLE);
                    presenter.setRecordMode(0);
                    break;
            }
            return consum;
        }
    };

    private void startLongPressRecord() {
        // Starts only when nothing is recording and the presenter allows it, so repeated
        // long-press callbacks cannot start a second take.
        if (!presenter.isRecording() && presenter.canRecord()) {
            startRecorderControl();
            presenter.startRecordWithCountdown(0);
            recordingLayout.start();
            StatisticsReporter.onEvent("dk_record_start_longpress");
        }
    }

    private void stopLongPressRecord() {
        // Does nothing when no recording is running, so a lift after a tap without recording only
        // resets the UI in touchListener.
        if (presenter.isRecording()) {
            stopRecorderControl();
            if (Logger.debugEnabled)
                Logger.debug("SvRecordMainViewDelegat", "stop record : onLongPressEnd()");
            presenter.stopRecord();
            recordingLayout.reset();
        }
    }

    private void startRecorderControl() {
        // The tips helper is built on first use against pageView and reused for later takes.
        if (longPressRecorder == null) {
            longPressRecorder = new CameraZoomTips(pageView);
        }
        longPressRecorder.setRecording(true);
        longPressRecorder.scheduleShow();
    }

    private void stopRecorderControl() {
        if (longPressRecorder != null) {
            longPressRecorder.setRecording(false);
            longPressRecorder.hideTips();
        }
    }

    private void setCanFocus(final boolean isCanFocus) {
        // Same main-thread-or-post pattern, with focusView checked again inside the runnable
        // because it runs later.
        if (isPresenterActive()) {
            if (focusView != null) {
                focusView.setCanFocus(isCanFocus);
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        focusView.setCanFocus(isCanFocus);
                    }
                }
            });
        }
    }

    /** Views may be touched at once only on the main thread; other callers post to uiHandler. */
    private boolean isPresenterActive() {
        return this.presenter.isMainThread();
    }

    private void updateDjButton() {
        // The DJ button shows only when the session has a DJ source and accompaniment is off. Its
        // checked state and its label both follow the session's DJ audio flag.
        RecordSession session = presenter.getRecordSession();
        boolean result = session.hasDJSource() && !session.isOpenAccompany();
        djBtn.setVisibility(result ? View.VISIBLE : View.GONE);
        boolean isChecked = session.isAddDJAudio();
        djBtn.setChecked(isChecked);
        String newText = isChecked ? "DJ模式/开" : "DJ模式/关";
        djBtn.setText(newText);
    }

    private void updateMusicButton() {
        RecordSession recordSession = presenter.getRecordSession();
        AudioEntity entity;
        String title = "选音乐";
        String pic = null;
        boolean hasMusic = recordSession.hasMusic();
        // In multi-show music mode the audio comes from the multi-show data, and the button always
        // counts as having music.
        if (recordSession.isMultiShowMusicMode()) {
            SVMultiShowData multiShowData = recordSession.getSVMultiShowData();
            entity = multiShowData.audio;
            hasMusic = true;
        } else {
            entity = recordSession.getAudioEntity();
        }
        if (entity != null) {
            // For audio_type 3 the title and image come from song_name and img. For every other
            // type they come from audio_name and cover.
            boolean isUserAudio = entity.audio_type == 3;
            if (isUserAudio) {
                title = entity.song_name;
            } else {
                title = entity.audio_name;
            }
            if (isUserAudio) {
                pic = entity.img;
            } else {
                pic = entity.cover;
            }
        }
        if (hasMusic) {
            // With music, the button loads a 200x200 cover and uses the chosen title. Without
            // music, it shows the bundled music icon and the default label.
            pic = ImageUrlUtils.getSizedUrl(pic, "200x200");
            AppGlobal.getImageLoader().displayImage(pic, musicBtn.getImageView(), R.drawable.fx_svideo_video_album_an_cp_100x100);
            musicBtn.setText(title);
        } else {
            musicBtn.setText("选音乐");
            musicBtn.setSrcDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dk_recording_function_icon_bgm_80x80_bg));
        }
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) musicBtn.getImageView().getLayoutParams();
            if (params != null) {
                int margin = ScreenUtils.dpToPx(getContext(), 5f);
                int iconSize = ScreenUtils.dpToPx(getContext(), 30f);
                int size40 = ScreenUtils.dpToPx(getContext(), 40f);
                // With music the icon is 30dp with 5dp margins on every side. Without music it is
                // 40dp with no margins, so both cases fill the same 40dp square.
                if (!hasMusic) {
                    margin = 0;
                }
                params.bottomMargin = margin;
                params.rightMargin = margin;
                params.topMargin = margin;
                params.leftMargin = margin;

                if (!hasMusic) {
                    iconSize = size40;
                }
                params.height = iconSize;
                params.width = iconSize;
            }

        }
        // The DJ button is refreshed here because message 31 (music changed) reaches the DJ state
        // only through this call.
        updateDjButton();
    }

    /**
     * Goes back to full screen and mode 0, then brings the cut-music panel in line with the
     * session. If the panel's lyric mode matches, it gets the new audio and limit. Otherwise it is
     * rebuilt.
     */
    private void reloadCutMusicDelegate() {
        RecordSession session = presenter.getRecordSession();
        boolean hasLyric = session.hasLyricMode();
        ScreenUtils.setFullScreen(getActivity());
        if (presenter.getRecordState() != 0) {
            presenter.setRecordMode(0);
        }
        if (cutMusicDelegate != null) {
            boolean lyricMode = cutMusicDelegate.isLyricMode();
            if (lyricMode == hasLyric) {
                AudioEntity entity = session.getAudioEntity();
                if (entity != null) {
                    cutMusicDelegate.setAudio(entity);
                    cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                }
                cutMusicDelegate.refresh();
            } else {
                // The lyric mode changed, so the cut-music panel is rebuilt
                cutMusicDelegate.dismiss();
                // The old panel is dismissed, destroyed and unregistered before the new one is
                // made, so the controller never holds both. attachView is called by hand because
                // the new panel is created after the page view was bound.
                cutMusicDelegate.onDestroy();
                delegateHost.removeDelegate(cutMusicDelegate);
                cutMusicDelegate = CutMusicDelegate.create(getActivity(), session, hasLyric);
                cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                cutMusicDelegate.attachView(pageView);
                delegateHost.addDelegate(cutMusicDelegate);
                cutMusicDelegate.setCallback(cutMusicCallback);
            }
        }

    }

    /**
     * Only acts while PublishManager reports the open state. An existing dialog is shown again
     * instead of building a new one.
     */
    private void showUploadHint() {
        if (PublishManager.getInstance().isStateOpen()) {
            if (uploadHintDialog != null) {
                if (!uploadHintDialog.isShowing()) {
                    uploadHintDialog.show();
                }
            } else {
                uploadHintDialog = DialogUtils.showTwoButtonDialog(
                        getContext(),
                        "",
                        "本机型的拍摄功能内测中，可使用“上传视频“创建作品",
                        "上传视频",
                        "取消",
                        false,
                        false,
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // The positive button leaves the dialog open while the upload
                                // permission is checked. The negative button closes it and
                                // finishes the activity.
                                if (uploadDelegate != null) {
                                    uploadDelegate.checkUploadPermission();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                                finishActivity();
                            }
                        });
            }
        }
    }

    /**
     * Stored as a field so that every cut-music panel built in this class, including rebuilt ones,
     * gets the same callback.
     */
    private CutMusicCallback cutMusicCallback = new CutMusicCallback() {
        @Override
        public void onClipSelected(long begin, long end) {
            StatisticsReporter.onEvent("dk_record_clip_song_success");
            // Goes back to mode 0, stores the clip bounds on the session, turns cut-music mode on,
            // and then sends message 28 so listeners read the new bounds.
            presenter.setRecordMode(0);
            RecordSession session = presenter.getRecordSession();
            session.setStartMls(begin);
            session.setEndMls(end);
            session.setCutMusicMode(true);
            presenter.dispatchMessage(28, Message.obtain());
        }

        @Override
        public void onCancel() {
            presenter.setRecordMode(0);
        }

        @Override
        public void onRecreate() {
            // The old panel is taken apart in the same order as in reloadCutMusicDelegate. The new
            // one is a CutMusicPanel built directly and not through the factory, and mode 8
            // reopens it right away.
            if (cutMusicDelegate != null) {
                cutMusicDelegate.dismiss();
                cutMusicDelegate.onDestroy();
                delegateHost.removeDelegate(cutMusicDelegate);
                cutMusicDelegate = null;
            }
            if (presenter != null) {
                cutMusicDelegate = new CutMusicPanel(activity, presenter.getRecordSession());
                cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                // this is the anonymous callback itself, which is the same object held in
                // cutMusicCallback.
                cutMusicDelegate.setCallback(this);
                cutMusicDelegate.attachView(pageView);
                delegateHost.addDelegate(cutMusicDelegate);
                presenter.onModeChanged(8);
            }
        }
    };

    public String formatTime(long time) {
        // Turns milliseconds into seconds as a float and hands the result to
        // StringUtils.roundFloat with 1 as the digit argument.
        return StringUtils.roundFloat(time / 1000f, 1);
    }

    public void onEventMainThread(SupportChangedEvent event) {
        // Calls updateControls directly, without the thread check in refreshControls, so it
        // expects to be called on the main thread.
        updateControls();
    }

}
