/*
 * Runs the short-video preview and edit page. It binds the page's publish buttons, lyric line,
 * function bar and music badge, and builds the bottom panels (multi-show, cut music, song
 * recognition, volume, music options, effects and filters), registering each with the host
 * activity's controller. User actions go to an EditContract.PanelListener presenter, and the
 * EditContract.EditView methods here (setMusicInfo, setLyricVisible, the visibility setters and so
 * on) update the page. setPresenter must run first: it builds the panels and binds the activity's
 * content view, and almost every handler reads the session through the presenter. Showing a panel
 * usually hides the publish layout through onHiddenChanged(true), and closing it calls
 * onHiddenChanged(false).
 */
package com.zaltatro.fanxing.shortvideo.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.db.draft.dao.DraftDao;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.EditContract;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.preview.MultiShowPublishDelegate;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.event.ActivityCloseEvent;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.SingleRowLyricView;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicController;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicDelegate;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicListener;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.ui.DistinguishController;
import com.zaltatro.shortvideoapp.module.distinguishsong.ui.DistinguishListener;
import com.zaltatro.shortvideoapp.module.effect.sound.ui.VolumeController;
import com.zaltatro.shortvideoapp.module.filter.ui.BeautyFilterDelegate;
import com.zaltatro.shortvideoapp.module.filter.ui.ScrollFilterDelegate;
import com.zaltatro.shortvideoapp.module.player.report.RotateAnimator;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordStateListener;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BottomDialogPresenter;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.SvRecordMusicPanelDelegate;
import com.zaltatro.shortvideoapp.module.ugc.OnClippedListener;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Lifecycle delegate driven by the host's ActivityController. It is also the listener for the
 * page's buttons and check boxes, the cut-music panel's results and clips, and song-recognition
 * results.
 */
public class SvPreviewEditDelegate extends BaseLifecycle implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        EditContract.EditView,
        CutMusicListener,
        DistinguishListener,
        OnClippedListener {

    /**
     * Static, so every instance shares it. It is false from construction, set to true only when
     * the user picks save-and-exit in the exit dialog, and set back to false in onDestroy.
     */
    public static boolean sExiting = false;
    /**
     * Save-draft choice dialog. confirmExit dismisses and clears any previous one before a new one
     * is shown.
     */
    private Dialog exitDialog;

    /**
     * Bottom panels, each created once in initControllers and added to the host.
     * cutMusicController is the only one replaced later (in onLyricStateChanged and
     * onMusicReplaced). initControllers leaves it null for Ting UGC and multi-show sessions.
     */
    private MultiShowPublishDelegate multiShowController;
    private CutMusicController cutMusicController;
    private DistinguishController distinguishController;
    private BeautyFilterDelegate filterController;
    private ScrollFilterDelegate effectController;
    private VolumeController volumeController;
    private SvRecordMusicPanelDelegate recordOptController;

    /**
     * Function-bar buttons, each paired with its spacer so hiding or showing one also reflows the
     * bar. selectMusicFunc wraps a layout rather than a CheckBox, so checked-state calls do
     * nothing on it.
     */
    private FuncItem selectMusicFunc;
    private FuncItem lyricSwitchFunc;
    private FuncItem aeFunc;
    private FuncItem effectFunc;
    private FuncItem volumeFunc;
    private FuncItem filterFunc;
    private FuncItem djFunc;

    /**
     * Spins the music badge. It is created the first time setMusicInfo gets music, and started
     * only while hasSong is true and the page is resumed.
     */
    private RotateAnimator animator;

    /**
     * The constructor casts the activity to AbsSlideFragmentActivity, so any other activity throws
     * ClassCastException.
     */
    private ActivityController host;
    private EditContract.PanelListener presenter;

    /**
     * Created lazily by getHandler on the looper of its first caller.
     */
    private Handler handler;
    /**
     * Whole bound root. null means the page is not bound yet; setPresenter and attachView test
     * this so the page is bound only once.
     */
    private View fullRootView;
    private SingleRowLyricView lyricView;
    private TextView bgmTextView;
    private ImageView bgmImageView;
    private View previewFuncLayout;

    /**
     * Last hasMusic value passed to setMusicInfo. It decides whether the badge spins on resume and
     * whether the music button opens the options panel or the song picker.
     */
    private boolean hasSong;

    private Dialog convertingDialog;
    @Override
    public void attachPresenter(Object presenter) {
        // Untyped entry point. The cast throws ClassCastException for anything that is not a
        // PanelListener, and setPresenter then builds and binds the page.
        setPresenter((EditContract.PanelListener) presenter);
    }

    public SvPreviewEditDelegate(Activity context) {
        super(context);
        host = ((AbsSlideFragmentActivity) context).getController();
        // Clears the shared flag, which an earlier page instance may have left true.
        sExiting = false;
    }

    /**
     * attachListeners runs last because it needs every FuncItem already built. It ends with
     * presenter.initPanels(), which therefore runs with all views looked up.
     */
    @Override public void bindRootView(View rootView) {
        fullRootView = rootView;

        bindPublishButtons(rootView);
        bindLyricView(rootView);
        bindFuncButtons(rootView);
        bindBgmViews(rootView);

        attachListeners();
    }

    @Override public void setLyricVisible(boolean visible) {
        lyricView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // setCheckedState uses CheckBox.setChecked, which calls the check listener when the state
        // changes. Once listeners are attached, this also reaches presenter.onLyricToggle with the
        // same value.
        lyricSwitchFunc.setCheckedState(visible);
        lyricSwitchFunc.setText(visible ? "字幕/开" : "字幕/关");
    }

    @Override public void onResume() {
        super.onResume();
        presenter.resume();

        // The badge resumes spinning only when a song is set, while onPause cancels it whether or
        // not one is set.
        if (animator != null && hasSong) {
            animator.start();
        }
    }

    @Override public void onPause() {
        super.onPause();
        presenter.pause();

        if (animator != null) {
            animator.cancel();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            getHandler().removeCallbacks(pendingRunnable);
        }
        // removeCallbacksAndMessages(null) drops every post still pending on this handler,
        // including the 200 ms refresh from onDelayedRefresh. That refresh therefore cannot run
        // against the page after presenter.destroy().
        getHandler().removeCallbacksAndMessages(null);
        presenter.destroy();
        dismissMusicChangeDialog();
        sExiting = false;
    }

    /**
     * Reads the session, so the presenter must already be set. For a Chuanchuan record session the
     * bottom bar is hidden and the next button is relabelled, matching the copy-out path that
     * onClick takes for that mode.
     */
    private void bindPublishButtons(View rootView) {
        // this.rootView is only the publish layout that onHiddenChanged toggles. The parameter
        // shadows it, and the full root is kept in fullRootView for attaching cut-music views.
        this.rootView = rootView.findViewById(R.id.sv_pub_normal_layout);

        rootView.findViewById(R.id.sv_publish_next_btn).setOnClickListener(this);
        rootView.findViewById(R.id.fx_sv_publish_exit_btn).setOnClickListener(this);

        if (presenter.getSession().isForChuanchuanRecord()) {
            rootView.findViewById(R.id.sv_pub_bottom_rl).setVisibility(View.GONE);
            TextView textView = (TextView) rootView.findViewById(R.id.sv_publish_next_btn);
            textView.setText("上传");
        }
    }

    private void bindLyricView(View rootView) {
        lyricView = (SingleRowLyricView) rootView.findViewById(R.id.fx_song_lyric);
        // The 18 dp text size is converted to pixels for the current screen density before it is
        // passed on.
        lyricView.setTextSize(ScreenUtils.dipToPx(rootView.getContext(), 18));
        lyricView.setFrontColor(rootView.getContext().getResources().getColor(R.color.dk_white));
        lyricView.setBackgroundColor(Color.WHITE);
        lyricView.setHightLight(false);
        lyricView.setGravityCenter(true);
        int shadowColor = ContextCompat.getColor(getContext(), R.color.sv_black_40);
        lyricView.setShadow(3, 1, 1, shadowColor);
    }

    private void bindFuncButtons(View rootView) {
        previewFuncLayout = rootView.findViewById(R.id.sv_preview_func_ll);

        // Each FuncItem tags its view with itself. reLayoutFunc reads that tag back to find the
        // spacer of the first and last visible button.
        djFunc = new FuncItem((CheckBox) rootView.findViewById(R.id.sv_dj_tv),
                rootView.findViewById(R.id.sv_dj_tv_sp));
        lyricSwitchFunc = new FuncItem((CheckBox) rootView.findViewById(R.id.sv_lyric_switch_tv),
                rootView.findViewById(R.id.sv_lyric_switch_tv_sp));
        effectFunc = new FuncItem((CheckBox) rootView.findViewById(R.id.sv_effect_tv),
                rootView.findViewById(R.id.sv_effect_tv_sp));
        aeFunc = new FuncItem((CheckBox) rootView.findViewById(R.id.sv_ae_tv),
                rootView.findViewById(R.id.sv_ae_tv_sp));
        // The volume button is paired with the spacer whose id is sv_cut_music_sp.
        volumeFunc = new FuncItem((CheckBox) rootView.findViewById(R.id.sv_vol),
                rootView.findViewById(R.id.sv_cut_music_sp));
        selectMusicFunc = new FuncItem(rootView.findViewById(R.id.fx_sv_publish_select_music_layout),
                rootView.findViewById(R.id.sv_chose_music_sp));
        filterFunc = new FuncItem((CheckBox) rootView.findViewById(R.id.sv_filter_tv),
                rootView.findViewById(R.id.sv_filter_tv_sp));

        // The music button is only dimmed here. onClick also ignores it for this session type.
        if (presenter.getSession().isForChuanchuanRecord()) {
            selectMusicFunc.funcView.setAlpha(0.6F);
        }
    }

    private void bindBgmViews(View rootView) {
        bgmTextView = (TextView) rootView.findViewById(R.id.fx_sv_publish_bgm_txt);
        bgmImageView = (ImageView) rootView.findViewById(R.id.fx_sv_publish_bgm_igv);
    }

    private void attachListeners() {
        // The lyric and DJ items use check listeners, so their state flows through
        // onCheckedChanged. All the others use click listeners and are handled in onClick.
        selectMusicFunc.setClickListener(this);
        djFunc.setCheckListener(this);
        lyricSwitchFunc.setCheckListener(this);
        effectFunc.setClickListener(this);
        aeFunc.setClickListener(this);
        volumeFunc.setClickListener(this);
        filterFunc.setClickListener(this);

        presenter.initPanels();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Toggles only the publish layout kept in this.rootView, not the function bar's own root.
        // Panels call this with true while they cover the page.
        rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);

        if (effectController != null) {
            effectController.onHiddenChanged(hidden);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityFinishing() {
        // A missing activity counts as finishing, so callers never touch a null activity through
        // this check.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * The presenter calls this from its constructor, after it loaded the session. The page is then
     * bound: the panels are built first (the bound views refresh through them), then the views
     * under the activity's content are looked up.
     */
    @Override
    public void setPresenter(EditContract.PanelListener presenter) {
        this.presenter = presenter;
        if (presenter != null && fullRootView == null && getActivity() != null) {
            View content = getActivity().findViewById(android.R.id.content);
            if (content != null) {
                initControllers();
                if (!getActivity().isFinishing()) {
                    bindRootView(content);
                }
            }
        }
    }

    /**
     * The host hands its root over after onCreate. The page was already bound when the
     * presenter was set, and that binding (this.rootView is the publish layout onHiddenChanged
     * toggles) is kept.
     */
    @Override
    public void attachView(View view) {
        if (fullRootView == null && view != null && presenter != null) {
            bindRootView(view);
        }
    }

    /**
     * What the music options panel reports, in the presenter's terms: cancel closes it, change
     * music opens the music choice, cut shows the music cut panel, clear goes back to the
     * original sound, and "my music" restores the music the video was recorded with.
     */
    private RecordStateListener musicPanelListener() {
        // Record-state callbacks are reused as panel actions: onPrepare, onStart and onPause map
        // to music actions, and both onResume and onStop dismiss the panel.
        return new RecordStateListener() {
            @Override
            public void onPrepare() {
                presenter.onSelectMusicClick();
            }

            @Override
            public void onStart() {
                presenter.onUseOriginalSoundClick();
            }

            @Override
            public void onPause() {
                presenter.onRestoreMusicClick();
            }

            @Override
            public void onResume() {
                presenter.onDismissClick();
                // After a dismiss through onResume, the page is restored through
                // onLyricStateChanged with the cut controller's current mode. Because the modes
                // match, that keeps the existing controller and only resumes its UI.
                if (cutMusicController != null) {
                    onLyricStateChanged(cutMusicController.isLyricMode());
                }
            }

            @Override
            public void onStop() {
                presenter.onDismissClick();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Every click first passes LoginChecker.check(); when it returns false the click is
        // dropped. Function buttons are matched by view identity, and the publish and exit buttons
        // by id.
        boolean isLogin = LoginChecker.check();
        if (!isLogin) {
            return;
        }

        int id = v.getId();
        if (v == effectFunc.funcView) {
            presenter.showEffect();
            StatisticsReporter.onEvent("dk_video_editor_effect_click");

        } else if (v == aeFunc.funcView) {
            presenter.showAe();

        } else if (v == volumeFunc.funcView) {
            if (volumeController != null) {
                StatisticsReporter.onEvent("dk_publish_volume_click");
                volumeController.show();
            }

        } else if (v == selectMusicFunc.funcView) {
            if (!presenter.getSession().isForChuanchuanRecord()) {
                // Example: with hasSong true and no recognized track, a session in original
                // accompaniment mode with unchanged audio asks for confirmation first. Once the
                // audio was changed, or outside that mode, the options panel opens directly.
                // Without a song, or with a recognized track outside UGC mode, the song picker
                // opens instead.
                if (hasSong && (presenter.getSession().getTrackSongEntity() == null
                        || presenter.getSession().isUgcMode())) {
                    if (!presenter.getSession().isAudioChanged()
                            && presenter.getSession().isOrgAccompanyMode) {
                        showMusicChangeDialog();
                    } else {
                        updateRecordOptions();
                    }
                } else {
                    presenter.showMusicSelect();
                    StatisticsReporter.onEvent("dk_video_editor_select_music_show");
                }
            }

        } else if (id == R.id.sv_publish_next_btn) {
            // Chuanchuan path: instead of opening upload, the finished video is handed back as a
            // material clip.
            RecordSession recordSession = presenter.getSession();
            if (recordSession.isForChuanchuanRecord()) {
                Logger2.debug("recordSession.getMergePath(): " + recordSession.getMergePath());
                // One UUID names both copies, so the video and its cover share a base name in the
                // segments directory. They are copied before SessionManager.clearAll() so the
                // entity refers to files of its own.
                String uuid = UUID.randomUUID().toString();

                String videoPath = ServiceConfig.segmentsDir + uuid + ".mp4";
                String coverPath = ServiceConfig.segmentsDir + uuid + ".jpg";
                FileIoUtils.copyFile(recordSession.getMergePath(), videoPath);
                Logger2.debug("newVideoPath: " + videoPath);
                FileIoUtils.copyFile(recordSession.getVideoCover(), coverPath);
                SessionManager.getInstance().clearAll();
                VideoMaterialEntity videoMaterialEntity = new VideoMaterialEntity();
                videoMaterialEntity.link = videoPath;
                videoMaterialEntity.firstFrameImg = Uri.fromFile(new File(coverPath)).toString();
                // The clip spans the whole video: start is 0, and end, source duration and
                // duration all equal the session's video duration.
                videoMaterialEntity.startTime = 0;
                videoMaterialEntity.endTime = recordSession.getVideoDuration();
                videoMaterialEntity.sourceDuration = recordSession.getVideoDuration();
                videoMaterialEntity.duration = recordSession.getVideoDuration();
                videoMaterialEntity.isLocal = true;
                videoMaterialEntity.mIsFromChuanChuanRecord = true;

                EventBus.getDefault().post(new MaterialPlayParam(videoMaterialEntity, true));
            } else {
                // Opens the pre-upload screen with an empty Bundle.
                SvPreUploadFragment.start(getContext(), new Bundle());

                StatisticsReporter.onEvent("dk_video_editor_next");
            }
        } else if (id == R.id.fx_sv_publish_exit_btn) {
            handleExit();
        } else if (v == filterFunc.funcView) {
            // The publish layout is hidden before the filter panel shows. The filter panel's
            // onDialogCancel listener shows it again.
            onHiddenChanged(true);
            if (filterController != null) {
                filterController.onHiddenChanged(false);
            }
            StatisticsReporter.onEvent("dk_video_editor_filter_click");
        }

    }

    @Override
    public void onFilterSelected(int position) {
        if (effectController != null) {
            effectController.onFilterSelected(position);
        }
    }

    @Override
    public void onPositionReset(int mFilterPosition) {
        if (filterController != null) {
            filterController.onFilterSelected(mFilterPosition);
        }
    }

    private void showMusicChangeDialog() {
        // Built once and reused. dismissMusicChangeDialog does not clear the field, so later calls
        // show the same dialog again. Confirm leads on to the options panel; cancel only closes
        // the dialog.
        if (musicChangeDialog == null) {
            musicChangeDialog = DialogUtils.showConfirmDialog(getContext(), "",
                    "修改音乐\n你录制的音乐将会被更换！",
                    "确认修改", "取消", new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dismissMusicChangeDialog();
                            updateRecordOptions();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissMusicChangeDialog();
                        }
                    });
        }
        musicChangeDialog.show();
        DialogUtils.applyWindowStyle(musicChangeDialog.getWindow());
    }

    /**
     * Does nothing until initControllers has built the options panel. Each flag is set from the
     * current session just before show. For example, a session with music in accompaniment mode
     * gets no cut option, and one with user voice always gets the clear option.
     */
    private void updateRecordOptions() {
        if (recordOptController != null) {
            RecordSession session = presenter.getSession();
            recordOptController.setCutMusicVisible(session.hasMusic() && !session.isAccompanyMode());
            recordOptController.setHasMineMusic(session.isOrgAccompanyMode && session.isAudioChanged());
            recordOptController.setHasClearMusic(session.hasUserVoice()
                    || session.getOrigin() == 2);
            recordOptController.show();
        }
    }

    private Dialog musicChangeDialog;
    /**
     * Only dismisses; the reference is kept for reuse. onDestroy also calls this so the dialog
     * does not outlive the page.
     */
    private void dismissMusicChangeDialog() {
        if (musicChangeDialog != null) {
            musicChangeDialog.dismiss();
        }
    }

    @Override
    public void onSessionReset() {
        // Hides the publish layout, then refreshes the presenter before the cut panel so the panel
        // reads the refreshed session.
        onHiddenChanged(true);
        presenter.refresh();

        if (cutMusicController != null) {
            cutMusicController.refresh();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires for programmatic changes made through setLyricVisible and setDjOpen,
        // whenever those flip the box.
        if (buttonView == lyricSwitchFunc.funcView) {
            presenter.onLyricToggle(isChecked);
        } else if (buttonView == djFunc.funcView) {
            presenter.onDjToggle(isChecked, true);
            StatisticsReporter.onEvent("dk_publish_tab_dj_click");
        }
    }

    @Override
    public void setDjOpen(boolean open) {
        djFunc.setCheckedState(open);
        djFunc.setText(open ? "DJ模式/开" : "DJ模式/关");
    }

    @Override
    public void onLyricStateChanged(boolean lyricMode) {
        // Closes the keyboard and any other host panel, then shows the publish layout before the
        // cut panel is brought up.
        ScreenUtils.hideSoftInput(getActivity());
        host.dismissOthers();
        onHiddenChanged(false);

        RecordSession session = presenter.getSession();
        if (cutMusicController != null) {
            // When the controller already runs in the requested mode, it is refreshed in place
            // with the session's audio and duration. Otherwise it is hidden, destroyed, removed
            // from the host and replaced by one built for the new mode. When no cut controller
            // exists, only the page is restored.
            if (cutMusicController.isLyricMode() == lyricMode) {
                AudioEntity audioEntity = session.getAudioEntity();
                if (audioEntity != null) {
                    cutMusicController.setAudioEntity(audioEntity);
                    // The session's duration is narrowed to int for the panel.
                    cutMusicController.setDuration((int) session.getVideoDuration());
                }
                cutMusicController.resumeUi();
            } else {
                cutMusicController.hide();
                cutMusicController.onDestroy();
                host.removeDelegate(cutMusicController);
                cutMusicController = CutMusicController.createWithLyric(getActivity(), session, lyricMode);
                // The new controller is attached to fullRootView, the whole page, not to the
                // publish layout kept in this.rootView.
                cutMusicController.attachView(fullRootView);
                host.addDelegate(cutMusicController);

                cutMusicController.setListener(this);
                cutMusicController.setClippedListener(this);
            }
        }
    }

    @Override
    public Handler getHandler() {
        // new Handler() binds to the calling thread's looper, so the first call must come from a
        // thread that has one, such as the main thread.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    public LyricView getLyricView() {
        return lyricView;
    }

    @Override
    public void showToast(CharSequence text, int gravity) {
        ToastUtils2.makeTextToastWithGravity(getContext(), text, gravity);
    }

    @Override public void initControllers() {
        // With no session, the activity is finished and nothing is built. Finishing makes
        // isFinishing true, so setPresenter then skips binding the views.
        RecordSession session = presenter.getSession();
        if (session == null) {
            finishActivity();
            return;
        }

        // Each panel is created only while its field is null, so a repeated call does not add
        // duplicates to the host.
        if (multiShowController == null) {
            multiShowController = new MultiShowPublishDelegate(getActivity(), session);
            multiShowController.setListener(presenter);
            host.addDelegate(multiShowController);
        }

        // Cut music is not built for Ting UGC or multi-show sessions. Every handler that touches
        // it checks for null.
        if (cutMusicController == null && !session.isUgcFromTing()
                && !session.isMultiShowMode()) {
            cutMusicController = CutMusicController.create(getActivity(), session);
            host.addDelegate(cutMusicController);
            cutMusicController.setListener(this);
            cutMusicController.setClippedListener(this);
        }
        if (distinguishController == null) {
            distinguishController = new DistinguishController(getActivity());
            distinguishController.setListener(this);
            host.addDelegate(distinguishController);
        }
        if (volumeController == null) {
            volumeController = new VolumeController(getActivity());
            volumeController.setPresenter(presenter);
            // The volume and music-options panels hide the publish layout while shown and restore
            // it when cancelled.
            volumeController.setOnShowChangeListener(new BottomDialogPresenter.OnShowChangeListener() {
                @Override
                public void onDialogShow() {
                    onHiddenChanged(true);
                }

                @Override
                public void onDialogCancel() {
                    onHiddenChanged(false);
                }
            });
            host.addDelegate(volumeController);
        }
        if (recordOptController == null) {
            recordOptController = new SvRecordMusicPanelDelegate(getActivity());
            recordOptController.setPresenter(musicPanelListener());
            recordOptController.setOnShowChangeListener(new BottomDialogPresenter.OnShowChangeListener() {
                @Override
                public void onDialogShow() {
                    onHiddenChanged(true);
                }

                @Override
                public void onDialogCancel() {
                    onHiddenChanged(false);
                }
            });
            host.addDelegate(recordOptController);
        }
        if (effectController == null) {
            effectController = new ScrollFilterDelegate(getActivity(), presenter);
            host.addDelegate(effectController);
        }
        if (filterController == null) {
            filterController = new BeautyFilterDelegate(getActivity());
            filterController.setPresenter(presenter);
            // The filter panel only restores the layout on cancel, because onClick already hid it
            // before showing the panel.
            filterController.setOnShowChangeListener(new BottomDialogPresenter.OnShowChangeListener() {
                @Override
                public void onDialogShow() {
                }

                @Override
                public void onDialogCancel() {
                    onHiddenChanged(false);
                }
            });
            host.addDelegate(filterController);
        }

    }

    @Override public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public void handleMessage(Message message) {
        // Message 1 carries a duration in arg1 for the cut panel. Any other message is ignored, as
        // is message 1 when no cut controller exists.
        switch (message.what) {
        case 1:
            if (cutMusicController != null) {
                cutMusicController.setDuration(message.arg1);
            }
            break;
        }
    }

    @Override public void onClipFinished(long clippedTime, final long accDuration) {
        // The cut panel is closed and the page refreshed first. The session's audio, now clipped,
        // is then applied again through the presenter with false as the second argument.
        resetMusicPanel();

        RecordSession session = presenter.getSession();
        presenter.applyAudio(session.getAudioEntity(), false);

        StatisticsReporter.onEvent("dk_video_editor_music_clip_success");
    }

    /**
     * Shows the publish layout again, hides the cut panel if one exists and refreshes through the
     * presenter.
     */
    @Override public void resetMusicPanel() {
        onHiddenChanged(false);
        if (cutMusicController != null) {
            cutMusicController.hide();
        }

        presenter.refresh();
    }

    @Override
    public boolean isBackBlocked() {
        return false;
    }

    @Override public void handleExit() {
        // Chuanchuan sessions leave at once, passing whether the session came from a draft. Other
        // sessions get the save-draft dialog only when the host does not block back.
        if (presenter.getSession().isForChuanchuanRecord()) {
            presenter.onExit(SessionManager.getInstance().isFromDraft());
            finishActivity();
        } else if (!host.isBackBlocked()) {
            confirmExit();
        }
    }

    @Override public void onMusicReplaced() {
        // The old controller is removed from the host before it is hidden and destroyed, so the
        // host no longer drives it.
        if (cutMusicController != null) {
            host.removeDelegate(cutMusicController);
            cutMusicController.hide();
            cutMusicController.onDestroy();
            cutMusicController = null;
        }

        // Unlike initControllers, this builds a plain CutMusicDelegate for any session, as long as
        // a presenter is set.
        if (presenter != null) {
            cutMusicController =
                    new CutMusicDelegate(getActivity(), presenter.getSession());
            cutMusicController.setListener(this);
            cutMusicController.setClippedListener(this);
            cutMusicController.attachView(fullRootView);
            host.addDelegate(cutMusicController);
            cutMusicController.refresh();
        }
    }

    @Override
    public void onAudioProgress(long currTime, long totalTime, long audioTime, int position) {
    }

    @Override
    public void onDistinguishResult(AudioEntity audioEntity) {
        StatisticsReporter.onEvent("dk_publish_modify_distinguish");
        RecordSession session = presenter.getSession();
        // A manual pick clears ocr_flag and stores the chosen hash on the session. The badge then
        // shows the chosen song as music.
        if (session != null && audioEntity != null) {
            session.ocr_flag = 0;
            session.manual_hash = audioEntity.hash;
            setMusicInfo(audioEntity.audio_name, audioEntity.cover, true);
        }
        // The reset, page restore, refresh and thank-you toast run even when the session or the
        // entity is null.
        if (distinguishController != null) {
            distinguishController.resetState();
        }
        onHiddenChanged(false);
        presenter.refresh();
        showToast("感谢你的反馈", Gravity.CENTER);
    }

    @Override
    public void onTrackSongSelected() {
        // The badge and album audio id change only when the session holds a track. The refresh
        // after needsRefresh() runs in addition to the unconditional one just before it.
        RecordSession session = presenter.getSession();
        TrackSongEntity songEntity = session.getTrackSongEntity();
        if (songEntity != null) {
            setMusicInfo(songEntity.songname, songEntity.cover, true);
            session.setAlbumAudioId(songEntity.albumAudioId);
        }
        if (distinguishController != null) {
            distinguishController.resetState();
        }
        onHiddenChanged(false);
        presenter.refresh();

        if (presenter.needsRefresh()) {
            presenter.refresh();
        }
        showToast("感谢你的反馈", Gravity.CENTER);
    }

    @Override
    public void onDistinguishFailed() {
        // Does nothing without the recognition controller. Unlike a success, this path hides the
        // publish layout and clears ocr_flag.
        if (distinguishController != null) {
            distinguishController.dismissTips();
            onHiddenChanged(true);
            presenter.refresh();
            RecordSession session = presenter.getSession();
            if (session != null) {
                session.ocr_flag = 0;
            }
        }
    }

    private Runnable pendingRunnable;

    @Override
    public void onDelayedRefresh() {
        // Work runs 200 ms later on the handler. onDestroy drops it if it is still pending.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (distinguishController != null) {
                    distinguishController.resetState();
                }
                onHiddenChanged(false);
                if (presenter.needsRefresh()) {
                    presenter.refresh();
                }
                getRootView().postInvalidate();
            }
        }, 200);
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    public void showToastRes(int resId) {
        ToastUtils2.makeResToast(getActivity(), resId);
    }

    /**
     * Example: with music the badge is 30 dp square with a 5 dp margin on every side, 40 dp
     * overall. Without music it is 40 dp with no margin, so its footprint stays 40 dp either way.
     */
    @Override
    public void setMusicInfo(String title, String cover, boolean hasMusic) {
        this.hasSong = hasMusic;
        // Without music the default icon is shown, and the spin is cancelled and finished.
        if (!hasSong) {
            bgmImageView.setImageResource(
                    R.drawable.dk_recording_function_icon_bgm_80x80_bg);
            if (animator != null) {
                animator.cancel();
                animator.finish();
            }
        } else {
            if (animator == null) {
                animator = new RotateAnimator(bgmImageView);
            }
            // The cover URL is built for a 200x200 image. A placeholder drawable is shown while it
            // loads.
            String url = ImageUrlUtils.buildUrl(cover, "200x200");
            AppGlobal.getImageLoader().display(url, bgmImageView,
                    R.drawable.fx_svideo_video_album_an_cp_100x100);

            if (animator != null) {
                animator.start();
            }
        }

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) bgmImageView.getLayoutParams();
        if (layoutParams != null) {
            int dp5 = ScreenUtils.dipToPx(getContext(), 5F);
            int dp30 = ScreenUtils.dipToPx(getContext(), 30F);
            int dp40 = ScreenUtils.dipToPx(getContext(), 40F);
            int margin = hasSong ? dp5 : 0;
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;

            int size = hasSong ? dp30 : dp40;
            layoutParams.height = size;
            layoutParams.width = size;
        }

        // An empty or null title is replaced by the default music label.
        if (TextUtils.isEmpty(title)) {
            title = "选音乐";
        }
        bgmTextView.setText(title);
        bgmTextView.setSelected(true);
    }

    @Override
    public void showRecognizeConfirm(String name) {
        // Does nothing without the recognition controller. Otherwise it clears the keyboard and
        // other panels, then anchors the question tip at the tips_shadow view and the badge image
        // inside the music button.
        if (distinguishController != null) {
            ScreenUtils.hideSoftInput(getActivity());
            host.dismissOthers();
            onHiddenChanged(false);
            String content = String.format(Locale.getDefault(), "视频里的音乐是不是《%s》?", name);
            View tv = selectMusicFunc.funcView.findViewById(R.id.fx_sv_publish_bgm_igv);
            View anchorView = fullRootView.findViewById(R.id.tips_shadow);
            distinguishController.showTips(anchorView, tv, content);
        }
    }

    @Override
    public void setAeVisible(boolean visible) {
        aeFunc.setVisibilityAll(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEffectVisible(boolean visible) {
        effectFunc.setVisibilityAll(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshFuncVisibility(boolean ugcFromTing) {
        previewFuncLayout.setVisibility(ugcFromTing ? View.GONE : View.VISIBLE);
        RecordSession session = presenter.getSession();
        boolean dJVisibility = session.hasDJSource() && !session.hasUserVoice();
        if (dJVisibility) {
            djFunc.setVisibilityAll(View.VISIBLE);
        } else {
            djFunc.setVisibilityAll(View.GONE);
        }
        lyricSwitchFunc.setVisibilityAll(!session.hasLyricMode() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setVolumeVisible(boolean visible) {
        volumeFunc.setVisibilityAll(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setConvertingVisible(boolean visible) {
        // The presenter uses this to show or close the blocking converting dialog.
        if (visible) {
            showConverting();
        } else {
            dismissConverting();
        }
    }

    private void showConverting() {
        try {
            // Any earlier dialog is dismissed first, so only one is kept in the field.
            dismissConverting();
            convertingDialog = DialogUtils.showLoadingDialog(getContext(),
                    getContext().getString(R.string.fx_sv_converting));
            convertingDialog.setCanceledOnTouchOutside(false);
            convertingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for the back key consumes it, so the dialog can be closed
                    // only through setConvertingVisible(false).
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissConverting() {
        try {
            if (convertingDialog != null) {
                convertingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDraft() {
        SessionManager.getInstance().addListener(new DraftDao.EmptyDraftListener() {
            @Override
            public void onDraftDeleted(boolean success, VideoDraft videoDraft) {

            }
        });
    }

    /**
     * Hides the music-options panel if it has been built.
     */
    @Override public void pauseRecordOpt() {
        if (recordOptController != null) {
            recordOptController.hide();
        }
    }

    private void confirmExit() {
        StatisticsReporter.onEvent("dk_publish_tab_back");
        // Any earlier exit dialog is dismissed and cleared before a new one is shown.
        dismissExitDialog();
        showExitDialog();
    }

    private void showExitDialog() {
        // Confirm is save-and-exit: it sets sExiting, calls saveDraft and posts an
        // ActivityCloseEvent. Cancel is exit without saving: it tells the presenter whether the
        // session came from a draft, then finishes the activity.
        exitDialog = DialogUtils.showOptionDialog(getContext(), null,
                "是否保存草稿箱", "保存并退出", "直接退出", true, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        sExiting = true;
                        dialog.dismiss();
                        saveDraft();
                        EventBus.getDefault().post(new ActivityCloseEvent());
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        presenter.onExit(SessionManager.getInstance().isFromDraft());
                        finishActivity();
                    }
                });
        DialogUtils.applyWindowStyle(exitDialog.getWindow());
    }
    /**
     * Runs on the main thread for an ActivityCloseEvent posted on the default EventBus while this
     * object is registered.
     */
    public void onEventMainThread(ActivityCloseEvent event) {
        finishActivity();
    }

    /**
     * Pairs a function button with its spacer. The tag set in the constructor lets reLayoutFunc
     * map a child view back to its item.
     */
    static class FuncItem {
        public FuncItem(View funcView, View spaceView) {
            this.funcView = funcView;
            this.spaceView = spaceView;
            this.funcView.setTag(this);
        }

        View funcView;
        View spaceView;

        /**
         * The spacer follows the button's visibility, so a hidden button leaves no gap. The bar is
         * then reflowed.
         */
        void setVisibilityAll(int v) {
            funcView.setVisibility(v);
            spaceView.setVisibility(v);

            reLayoutFunc();
        }

        void setClickListener(View.OnClickListener listener) {
            funcView.setOnClickListener(listener);
        }

        /**
         * Does nothing when the view is not a CheckBox, as for the music layout.
         */
        void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
            if (funcView instanceof CheckBox) {
                CheckBox cb = (CheckBox) funcView;
                cb.setOnCheckedChangeListener(listener);
            }
        }

        void setCheckedState(boolean checked) {
            if (funcView instanceof CheckBox) {
                CheckBox cb = (CheckBox) funcView;
                cb.setChecked(checked);
            }
        }

        /**
         * For the music layout, the label goes to its inner bgm text view, if one is found.
         */
        void setText(String text) {
            if (funcView instanceof CheckBox) {
                CheckBox cb = (CheckBox) funcView;
                cb.setText(text);
            } else {
                TextView textView = (TextView) funcView.findViewById(R.id.fx_sv_publish_bgm_txt);
                if (textView != null) {
                    textView.setText(text);
                }
            }
        }

        /**
         * The parent must be a LinearLayout, and each visible CheckBox or RelativeLayout in it
         * must carry a FuncItem tag, or the casts fail.
         */
        private void reLayoutFunc() {
            Log.d("SvPreviewEditDelegate", "reLayoutFunc: ");
            LinearLayout mFuncLayout  = (LinearLayout) funcView.getParent();
            int count = mFuncLayout.getChildCount();
            LinearLayout.LayoutParams params;
            FuncItem leftValidFunc = null;
            FuncItem rightValidFunc = null;
            int validFuncCount = 0;
            // First pass: every Space gets weight 1 and every visible button weight 0, and the
            // first and last visible items are remembered.
            for (int i = 0; i < count; ++i) {
                View child = mFuncLayout.getChildAt(i);
                if (child instanceof Space) {
                    params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.weight = 1;
                }
                if ((child instanceof CheckBox || child instanceof RelativeLayout)
                        && child.getVisibility() == View.VISIBLE) {
                    params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.weight = 0;
                    ++validFuncCount;
                    if (leftValidFunc == null) {
                        leftValidFunc = (FuncItem) child.getTag();
                    }
                    rightValidFunc = (FuncItem) child.getTag();
                }
            }
            // With more than two visible buttons, the last one's spacer is collapsed, so the gaps
            // fall only between buttons.
            if (validFuncCount > 2 && rightValidFunc != null) {
                params = (LinearLayout.LayoutParams) rightValidFunc.spaceView.getLayoutParams();
                params.weight = 0;
            } else if (validFuncCount < 2 && rightValidFunc != null) {
                // With exactly one visible button, leftValidFunc and rightValidFunc are the same
                // item, and its spacer is collapsed.
                params = (LinearLayout.LayoutParams) leftValidFunc.spaceView.getLayoutParams();
                params.weight = 0;
            } else if (rightValidFunc != null && leftValidFunc != null) {
                // 只有两个按钮
                params = (LinearLayout.LayoutParams) rightValidFunc.spaceView.getLayoutParams();
                // Both spacers are collapsed and each button takes weight 1, so the two split the
                // row evenly. The next pass resets their weights to 0.
                params.weight = 0;
                params =
                        (LinearLayout.LayoutParams) rightValidFunc.funcView.getLayoutParams();
                params.weight = 1;

                params = (LinearLayout.LayoutParams) leftValidFunc.spaceView.getLayoutParams();
                params.weight = 0;
                params =
                        (LinearLayout.LayoutParams) leftValidFunc.funcView.getLayoutParams();
                params.weight = 1;
            }
            // Weights were changed on the existing LayoutParams in place, so a layout pass is
            // requested to apply them.
            mFuncLayout.requestLayout();
        }
    }

}
