/*
 * Runs the screen where the user picks video material for audio segments. It builds a
 * SelectionCollection from the intent and publishes it on the SelectionSpec singleton. It then
 * pairs each view delegate with a presenter, and registers presenters in a shared PresenterManager
 * keyed by contract interface. When selectMode is 2 it loads a single audio segment, and only the
 * list and title-bar pairs are created. Otherwise it loads a beat entity's audio and segments,
 * adds the create bar and audio bar, and queues pending local materials for upload. Back presses
 * unwind search and catalog views before deciding between an exit dialog and leaving. The spec is
 * reset once, when the activity finishes.
 */
package com.zaltatro.svmontage.material.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.MaterialPlayerContract.ControllerContract;
import com.zaltatro.svmontage.material.contract.PlaybackControl.PlaybackMarker;
import com.zaltatro.svmontage.material.contract.PreviewContract.PreviewController;
import com.zaltatro.svmontage.material.contract.ToolbarContract.ToolbarController;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.presenter.AudioPresenter;
import com.zaltatro.svmontage.material.presenter.BigEntryPresenter;
import com.zaltatro.svmontage.material.presenter.MaterialSelectPresenter;
import com.zaltatro.svmontage.material.presenter.PresenterManager;
import com.zaltatro.svmontage.material.presenter.SelectionPresenter;
import com.zaltatro.svmontage.material.selection.SelectionCollection;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;
import com.zaltatro.svmontage.material.view.deleget.MaterialAudioBarDelegate;
import com.zaltatro.svmontage.material.view.deleget.MaterialSelectView;
import com.zaltatro.svmontage.material.view.deleget.MvCreateDelegate;
import com.zaltatro.svmontage.material.view.deleget.TitleBarDelegate;
import com.zaltatro.svmontage.upload.SMUploadManager;
import com.zaltatro.svmontage.upload.SMUploadService;

import java.util.ArrayList;
import java.util.List;

public class VideoMaterialActivity extends BaseUIActivity {
    private MaterialSelectView mainDelegate;

    private PresenterManager materialCollector;
    private SelectionPresenter mainPresenter;
    private SelectionCollection materialModel;
    private boolean released = false;
    private boolean savedReplaceSpec;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_material);
        ScreenUtils.fitStatusBar(findView(R.id.ll_title), this);
        // Captured once here and written back in onResume, so a replaceSpec value changed while
        // this screen was in the background is restored when it returns.
        savedReplaceSpec = SelectionSpec.replaceSpec;
        initMaterialModel();

        // initMaterialModel must run first; onResume reads this same collection back from the spec
        // as a MaterialDataSource.
        SelectionSpec.getInstance().collection = materialModel;
        // The screen draws its own title bar (ll_title), so the common one is hidden.
        hideTopBar();

        materialCollector = new PresenterManager();
        // In mode 2 the manager is left uninitialised, and the bar presenters below are never
        // created or registered.
        if (SelectionSpec.getInstance().selectMode != 2) {
            materialCollector.init();
        }

        mainDelegate = new MaterialSelectView(this);
        addDelegate(mainDelegate);
        mainPresenter = new SelectionPresenter(mainDelegate, materialModel, materialCollector);

        if (SelectionSpec.getInstance().selectMode != 2) {
            SMUploadManager.getInstance().clearShortVideoCache();
            MvCreateDelegate mSelectBarDelegate = new MvCreateDelegate(this);
            addDelegate(mSelectBarDelegate);
            BigEntryPresenter mSelectBarPresenter = new BigEntryPresenter(mSelectBarDelegate, materialModel, materialCollector);
            materialCollector.register(PlaybackMarker.class, mSelectBarPresenter);

            MaterialAudioBarDelegate mAudioBarDelegate = new MaterialAudioBarDelegate(this);
            addDelegate(mAudioBarDelegate);
            AudioPresenter mAudioPlayPresenter = new AudioPresenter(mAudioBarDelegate, materialModel, materialCollector);
            materialCollector.register(ControllerContract.class, mAudioPlayPresenter);
        }
        TitleBarDelegate mSelectTitleDelegate = new TitleBarDelegate(this);
        addDelegate(mSelectTitleDelegate);
        MaterialSelectPresenter mSelectTitlePresenter = new MaterialSelectPresenter(mSelectTitleDelegate, materialModel, materialCollector);

        // Registration keys each presenter by contract interface, so the list presenter answers as
        // ToolbarController and the title presenter as PreviewController.
        materialCollector.register(ToolbarController.class, mainPresenter);
        materialCollector.register(PreviewController.class, mSelectTitlePresenter);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has built the model and every delegate, so the selection is cleared
        // only once the whole screen is wired.
        if (materialModel != null) {
            materialModel.clearSelection();
        }
    }


    private void initMaterialModel() {
        // Both extras are read without null checks, so a mode 2 caller must supply the segment;
        // its mMaterial is nulled so the single segment starts with no material.
        if (SelectionSpec.getInstance().selectMode == 2) {
            AudioSegementEntity audioSegementEntity = getIntent().getParcelableExtra("EXTRA_AUDIO_SEGEMENT_ENTITY");
            AudioEntity audioEntity = getIntent().getParcelableExtra("EXTRA_AUDIO_ENTITY");
            materialModel = new SelectionCollection(this);
            audioSegementEntity.mMaterial = null;
            List<AudioSegementEntity> list = new ArrayList<>();
            list.add(audioSegementEntity);
            materialModel.setSegments(list);
            materialModel.setAudio(audioEntity);
        } else {
            BeatEntity beatEntity = getIntent().getParcelableExtra("EXTRA_DATA");
            String sessionId = getIntent().getStringExtra("EXTRA_SESSION_ID");
            materialModel = new SelectionCollection(this);
            // A non-empty session id marks the session as a draft, which makes onBackPressed offer
            // the exit dialog for a dirty collection even when nothing is selected.
            if (!TextUtils.isEmpty(sessionId)) {
                materialModel.getSession().setSessionId(sessionId);
                materialModel.getSession().isDraft = true;
            }
            materialModel.setAudio(beatEntity.audio);
            materialModel.setSegments(beatEntity.mAudioSegements);
            uploadMaterials(beatEntity);
        }
    }

    /**
     * Only segments whose material has a localId but no videoId yet are enqueued. Segments with no
     * material, or with a videoId already set, are skipped.
     */
    private void uploadMaterials(BeatEntity beatEntity) {
        for (AudioSegementEntity audioSegementEntity : beatEntity.mAudioSegements) {
            VideoMaterialEntity videoMaterialEntity = audioSegementEntity.mMaterial;
            if (videoMaterialEntity != null && TextUtils.isEmpty(videoMaterialEntity.videoId) && !TextUtils.isEmpty(videoMaterialEntity.localId)) {
                SMUploadService.enqueueVideo(AppGlobal.getApplication(), videoMaterialEntity);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stays empty when the collection has no audio, so the exposure report below is still
        // sent.
        String songId = "";
        if (materialModel.getAudio() != null) {
            songId = materialModel.getAudio().albumAudioId;
        }

        if (materialCollector != null) {
            materialCollector.pauseIfPlaying();
        }
        SelectionSpec.replaceSpec = savedReplaceSpec;
        MaterialDataSource dataSource = SelectionSpec.getInstance().collection;
        // Falls back to 0 when no collection is published on the spec.
        int alreadyCount = dataSource != null ? dataSource.getMaxCount() : 0;
        StatsReporter.reportCcMaterialExp(songId, SelectionSpec.getInstance().selectFrom, alreadyCount);

        // With no result listener on the spec, the screen finishes itself on every resume.
        if ( SelectionSpec.getInstance().resultListener == null ) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ordinary pauses keep the spec; it is reset only when the activity is really finishing.
        if (isFinishing()) {
            releaseOnce();
        }
    }

    /**
     * The released flag makes initSpec run at most once per instance, even if onPause is reached
     * again while finishing.
     */
    private void releaseOnce() {
        if (!released) {
            SelectionSpec.initSpec();
            released = true;
        }
    }

    @Override
    protected void onStop() {
        // The manager is told on every stop, not only when finishing.
        super.onStop();
        if (materialCollector != null) {
            materialCollector.onActivityPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Order matters: an open search is closed first and the list presenter re-enabled, then an
        // enabled catalog is closed, and only then is leaving the screen considered.
        if (mainDelegate.isSearchShown()) {
            mainDelegate.onRefresh();
            mainPresenter.enable();
        } else if (mainDelegate.isEnabled()) {
            mainDelegate.onCatalogClose();
        } else {
            int curSelectedCount = materialModel.getSelectedCount();
            int pgcUsedCount = materialModel.getMaxCount();
            StatsReporter.reportCcMaterialBackClick(curSelectedCount, pgcUsedCount);
            if (SelectionSpec.getInstance().selectMode == 2) {
                StatisticsReporter.onEvent("dk_lv_local_video_list_backup_click");
                exitActivity();
                return;
            }
            // A collection that passes validateSelection exits directly, without the dialog.
            if (materialModel.validateSelection()) {
                exitActivity();
                return;
            }
            // The dialog appears only for a dirty collection that is a draft or has at least one
            // selection; a clean or empty non-draft collection exits at once.
            if (materialModel.isDirty() && (materialModel.getSession().isDraft || materialModel.getSelectedCount() > 0)) {
                mainPresenter.showExitDialog();
            } else {
                exitActivity();
            }
        }
    }

    /**
     * Removes the draft session except in mode 2, reports active time, and releases the shared
     * media player before finishing.
     */
    public void exitActivity() {
        if (SelectionSpec.getInstance().selectMode != 2) {
            DraftHelper.getInstance().removeSession();
        }
        if (materialCollector != null) {
            materialCollector.reportActiveTime("1");
        }
        SvHelperProvider.getHelpers().svMediaPlayerHelper.release();
        finish();
    }


    /**
     * Every finish path, including those in onResume and onEventMainThread, gets the bottom-slide
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overrideFinishTransition();
    }

    protected void overrideFinishTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }

    /**
     * The event's contents are ignored; any MaterialPlayParam closes the screen when selectFrom is
     * 5.
     */
    public void onEventMainThread(MaterialPlayParam event) {
        if (SelectionSpec.getInstance().selectFrom == 5) {
            finish();
        }
    }
}
