/*
 * Hosts the short-video edit screen. onCreate builds the edit data from the current record session
 * and finishes at once if there is none. Otherwise it sets the layout and pairs twelve panels with
 * presenters that share that data object and one PresenterDispatcher, each registered under its
 * contract interface. Lifecycle calls, activity results and network-state changes are forwarded to
 * the dispatcher, and the network receiver is registered only between onResume and onPause.
 * Leaving goes through onExitRequested, which asks for confirmation while the data is not ready
 * and reports exit statistics before finishing.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zaltatro.app.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils.DialogCallback;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyFilterContract.BeautyFilterPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas.VideoCanvasPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.clip.ClipEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.filter.FilterEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.edit.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditTimelinePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.split.SplitPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitScreenContract.SplitScreenPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.swap.SwapPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.tip.TipPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.topbar.TopBarPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BeautyPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.CanvasPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.ChangeMusicPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.ClippingPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.FilterPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.PresenterDispatcher;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.SplitEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.SplitScreenPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.SwapPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.VideoEditTimelinePresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.TipPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.TopBarPresenterImpl;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.VideoEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event.SizeConfig;

import java.util.List;

/**
 * 短视频编辑页面。
 * 1、结构：页面View及逻辑的代理，通过presenter分发，各模块独立开。
 */
public class VideoEditActivity extends BaseUIActivity {

    private String TAG = "VideoEditActivity";

    /**
     * Created on the first registerNetworkReceiver call and reused on every later resume.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Last known connectivity, seeded in onCreate and updated by the receiver, so the dispatcher
     * hears only real changes.
     */
    private boolean networkConnected;

    /**
     * Tracks registration so that resume and pause never register twice or unregister a receiver
     * that is not registered, which Android rejects with IllegalArgumentException.
     */
    private boolean receiverRegistered;

    /**
     * Stays null when onCreate returns early for missing data, which is why every lifecycle
     * forwarder below checks it.
     */
    private PresenterDispatcher presenterDispatcher;

    /**
     * Holds the VideoEditDataProvider built by loadDataProvider; the same instance is handed to
     * every presenter.
     */
    private VideoEditView dataProvider;


    /**
     * Built on the first exit request made while the data is not ready, and shown again on later
     * requests rather than recreated.
     */
    private Dialog exitDialog;

    /**
     * Starts at 1; loadDataProvider sets 0 for upload sessions and 4 for template ones and writes
     * the result into the beat entity, and onEventMainThread replaces it only while it equals 2.
     */
    private int materialType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 假如数据为空，则直接关闭离开
        dataProvider = loadDataProvider();
        // Stop before any layout or presenter is created; presenterDispatcher is left null.
        if (dataProvider == null) {
            finish();
            return;
        }

        // Read before the receiver exists, so the first broadcast has a state to compare against.
        networkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());

        setContentView(R.layout.sv_video_edit_layout);
        StatusBarUtil.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        WindowHelper.setup(this, false);
        initPresenters();

        SvHelperProvider.getHelpers().editHelper.init();

        SvHelperProvider.getHelpers().editHelper.start();
        // Filter index 2 also reports the template edit event; code 99 marks entering, and
        // exitEditor sends the same events with 100.
        if (dataProvider.getFilterIndex() == 2) {
            StatisticsReporter.onEvent("dk_template_edit", "99", "", dataProvider.getAudioPath());
        }
        StatisticsReporter.onEvent("dk_beatpoint_edit", "99", "",
                StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", "" + dataProvider.getFilterIndex()).build());
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Each panel is first added to the activity with addDelegate, then wrapped by its presenter
     * together with the shared dataProvider and dispatcher; registration waits until all twelve
     * presenters exist.
     */
    private void initPresenters() {
        presenterDispatcher = new PresenterDispatcher();

        VideoEditTopBarPanel editTitleDelegate = new VideoEditTopBarPanel(this);
        addDelegate(editTitleDelegate);
        TopBarPresenter titlePresenter
                = new TopBarPresenterImpl(editTitleDelegate, dataProvider, presenterDispatcher);

        VideoEditPlayDelegate editPlayDelegate = new VideoEditPlayDelegate(this);
        addDelegate(editPlayDelegate);
        VideoEditTimelinePresenter editPlayPresenter
                = new VideoEditTimelinePresenterImpl(editPlayDelegate, dataProvider, presenterDispatcher);

        VideoEditPanel editOptionDelegate = new VideoEditPanel(this);
        addDelegate(editOptionDelegate);
        EditPresenter editOptionPresenter
                = new VideoEditPresenter(editOptionDelegate, dataProvider, presenterDispatcher);

        FilterEditPanel editFilterDelegate = new FilterEditPanel(this);
        addDelegate(editFilterDelegate);
        FilterEditPresenter editFilterPresenter
                = new FilterPresenterImpl(editFilterDelegate, dataProvider, presenterDispatcher);

        BeautyFilterPanel editBeautyDelegate = new BeautyFilterPanel(this);
        addDelegate(editBeautyDelegate);
        BeautyFilterPresenter editBeautyPresenter
                = new BeautyPresenterImpl(editBeautyDelegate, dataProvider, presenterDispatcher);

        ClipEditPanel editClippingDelegate = new ClipEditPanel(this);
        addDelegate(editClippingDelegate);
        ClipEditPresenter editClippingPresenter
                = new ClippingPresenterImpl(editClippingDelegate, dataProvider, presenterDispatcher);

        VideoEditSplitPanel editSplitDelegate = new VideoEditSplitPanel(this);
        addDelegate(editSplitDelegate);
        SplitPresenter editSplitPresenter
                = new SplitEditPresenter(editSplitDelegate, dataProvider, presenterDispatcher);

        VideoCanvasPanel editCanvasDelegate = new VideoCanvasPanel(this);
        addDelegate(editCanvasDelegate);
        VideoCanvasPresenter editCanvasPresenter
                = new CanvasPresenterImpl(editCanvasDelegate, dataProvider, presenterDispatcher);

        ChangeMusicPanel editChangeMusicDelegate = new ChangeMusicPanel(this);
        addDelegate(editChangeMusicDelegate);
        // Fully qualified because the simple name VideoEditPresenter is already imported for the
        // edit-option presenter.
        com.zaltatro.shortvideoapp.module.videoedit.contract.music.VideoEditPresenter editChangeMusicPresenter
                = new ChangeMusicPresenterImpl(editChangeMusicDelegate, dataProvider, presenterDispatcher);

        VideoEditSwapPanel editSwapDelegate = new VideoEditSwapPanel(this);
        addDelegate(editSwapDelegate);
        SwapPresenter editSwapPresenter
                = new SwapPresenterImpl(editSwapDelegate, dataProvider, presenterDispatcher);

        VideoSplitScreenPanel editSplitScreenDelegate = new VideoSplitScreenPanel(this);
        addDelegate(editSplitScreenDelegate);
        SplitScreenPresenter editSplitScreenPresenter
                = new SplitScreenPresenterImpl(editSplitScreenDelegate, dataProvider, presenterDispatcher);

        VideoEditLongPressTipPanel editGuideDelegate = new VideoEditLongPressTipPanel(this);
        addDelegate(editGuideDelegate);
        TipPresenter editGuidePresenter
                = new TipPresenterImpl(editGuideDelegate, dataProvider, presenterDispatcher);


        // Presenters are keyed by their contract interface; each implementation must also be a
        // BasePresenter, or the cast throws ClassCastException during onCreate.
        presenterDispatcher.register(TopBarPresenter.class, (BasePresenter) titlePresenter);
        presenterDispatcher.register(VideoEditTimelinePresenter.class, (BasePresenter) editPlayPresenter);
        presenterDispatcher.register(EditPresenter.class, (BasePresenter) editOptionPresenter);
        presenterDispatcher.register(FilterEditPresenter.class, (BasePresenter) editFilterPresenter);
        presenterDispatcher.register(ClipEditPresenter.class, (BasePresenter) editClippingPresenter);
        presenterDispatcher.register(SplitPresenter.class, (BasePresenter) editSplitPresenter);
        presenterDispatcher.register(SwapPresenter.class, (BasePresenter) editSwapPresenter);
        presenterDispatcher.register(BeautyFilterPresenter.class, (BasePresenter) editBeautyPresenter);
        presenterDispatcher.register(VideoCanvasPresenter.class, (BasePresenter) editCanvasPresenter);
        presenterDispatcher.register(com.zaltatro.shortvideoapp.module.videoedit.contract.music.VideoEditPresenter.class, (BasePresenter) editChangeMusicPresenter);
        presenterDispatcher.register(SplitScreenPresenter.class, (BasePresenter) editSplitScreenPresenter);
        presenterDispatcher.register(TipPresenter.class, (BasePresenter) editGuidePresenter);
    }

    protected boolean needsStatusBarPadding() {
        return true;
    }

    private VideoEditView loadDataProvider() {
        // Session key 4; without a session or a beat entity the method returns null and onCreate
        // finishes.
        RecordSession recordSession = SvHelperProvider.getHelpers().sessionHelper.getRecordSession(4);
        VideoEditView dataProvider = null;
        if (recordSession != null && recordSession.getBeatEntity() != null) {
            BeatEntity beatEntity = recordSession.getBeatEntity();
            // Edit mode rule: upload sessions keep 3, template beat entities get 2 and all others
            // 1; for example, a non-upload template gives mode 2 with materialType 4.
            int editMode = 3;
            if(recordSession.isUploadMode()){
                materialType = 0;
            }else if (beatEntity != null) {
                // Writes the current value before any change; the assignment after the provider is
                // created writes the final one, so a template entity ends with 4.
                beatEntity.mMaterialType = materialType;
                if (beatEntity.isTemplateType()) {
                    editMode = 2;
                    materialType = 4;
                } else {
                    editMode = 1;
                }
            }
            dataProvider = new VideoEditDataProvider(editMode);
            beatEntity.mMaterialType = materialType;
            dataProvider.setRecordSession(recordSession);

            // A session canvas replaces the provider's entry with the same non-empty id and
            // selects it; with no match it is inserted and selected at index 2, which needs the
            // list to hold at least two entries.
            if (recordSession.getCanvasEntity() != null) {
                VideoCanvasEntity canvasEntity = recordSession.getCanvasEntity();
                List<VideoCanvasEntity> canvasList = dataProvider.getCanvases();
                int index = -1;
                for (int i = 0; i < canvasList.size(); i++) {
                    String id = canvasList.get(i).canvasId;
                    if (!TextUtils.isEmpty(id) && id.equals(canvasEntity.canvasId)) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    dataProvider.selectTrack(index);
                    canvasList.set(index, canvasEntity);
                } else {
                    dataProvider.selectTrack(2);
                    canvasList.add(2, canvasEntity);
                }
            }
            boolean hasImage = false;
            List<VideoEditPlayParam> playParamsList = recordSession.getBeatEntity()
                    .mEditPlayParamList;
            // Only the first play parameter stays selected; hasImage becomes true if any parameter
            // is an image, sound is enabled only in that case, and the statistic reports 1 with
            // images and 2 without.
            for (int i = 0; i < playParamsList.size(); i++) {
                VideoEditPlayParam playParam = playParamsList.get(i);
                if (playParam.isImageType) {
                    hasImage = true;
                }
                if (i == 0) {
                    playParam.isSelect = true;
                } else {
                    playParam.isSelect = false;
                }
            }
            if (hasImage) {
                dataProvider.setSoundEnabled(true);
            } else {
                dataProvider.setSoundEnabled(false);
            }
            StatisticsReporter.onValueEvent("dk_beatpoint_duang_grey", hasImage ? "1" : "2");

            // The translate and split-screen parameter lists are read from the provider and
            // written straight back before their flags are set.
            List<TranslateParamNode> translateList = dataProvider.getTranslateParams();
            dataProvider.setTranslateParams(translateList);
            // An apply-all type of -1 or less leaves the translation settings as the provider has
            // them; any other value enables translation at that index.
            if (recordSession.getTranslateApplyAllType() > -1) {
                dataProvider.setTranslateEnabled(true);
                dataProvider.setTranslateIndex(recordSession.getTranslateApplyAllType());
            }

            List<? extends SplitScreenParamNode> splitScreenParamNodes
                    = dataProvider.getSplitScreenParams();
            dataProvider.setSplitScreenParams(splitScreenParamNodes);
            dataProvider.setSplitScreenEnabled(recordSession.isSplitScreenApplyAll());
            dataProvider.removeSplitScreen(recordSession.getSplitScreenApplyAllType());

            // Template sessions use the downloaded resource path only when the file exists;
            // otherwise the provider's video path is left as it was.
            if (beatEntity != null && beatEntity.isTemplateType()) {
                String path = beatEntity.res.localPath;
                if (FileIoUtils.exists(path)) {
                    dataProvider.setVideoPath(path);
                }
            }

            if (recordSession.isAutoEffectAnim()) {
                dataProvider.setRepeating(true);
            } else {
                dataProvider.setRepeating(false);
            }
            List<? extends PictureDynamicParamNode> dynamicPicList = dataProvider.buildDynamicPicNodes();
            dataProvider.setDynamicPicNodes(dynamicPicList);

            // Only upload sessions, which keep mode 3, start with playback paused.
            if (editMode == 3) {
                dataProvider.pausePlayback();
            }
        }
        return dataProvider;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network receiver lives only while the screen is in the foreground;
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering here delivers the current
        // state, and any change made while paused reaches the dispatcher.
        SvHelperProvider.getHelpers().sessionHelper.onEditResume();
        registerNetworkReceiver();
        if (presenterDispatcher != null) {
            presenterDispatcher.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
        if (presenterDispatcher != null) {
            presenterDispatcher.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SvHelperProvider.getHelpers().sessionHelper.onEditStop();
        if (presenterDispatcher != null) {
            presenterDispatcher.onStop();
        }
    }

    public void onEventMainThread(SizeConfig event) {
        Logger.debug("BeatReportEvent " + event.count);
        // Events take effect only while materialType is 2; with any other value the count is just
        // logged.
        if(materialType == 2){
            materialType = event.count;
        }
    }

    @Override
    protected void onBeforeFinish() {
        super.onBeforeFinish();
        setPageActive(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after an early finish in onCreate, so the dispatcher may be null here.
        SvHelperProvider.getHelpers().sessionHelper.setEditing(false);
        Logger2.info("setShowingGuide false VideoEditActivity onDestroy");
        //页面销毁时新手引导仍在显示，则直接设置为新手引导结束
        if (GuideManager.isShowingGuide()) {
            GuideManager.setShowingGuide(false);
        }
        if (presenterDispatcher != null) {
            presenterDispatcher.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same readiness check as any other exit request instead of
        // finishing directly.
        onExitRequested();
    }

    public void onExitRequested() {
        // A ready provider exits at once; otherwise a confirmation dialog is built once and
        // reshown, and only its confirm button calls exitEditor.
        if (dataProvider.isReady()) {
            exitEditor();
        } else {
            if (exitDialog == null) {
                exitDialog = DialogUtils.showConfirmDialog(this,
                        null,
                        getString(R.string.fx_sv_exit_edit_notice_content),
                        "退出",
                        getString(R.string.fx_sv_cancel),
                        false,
                        true,
                        new DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                dialog.dismiss();
                                exitEditor();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                exitDialog.show();
            }
        }

    }

    private void exitEditor() {
        // Notifies the session helper and sends the exit statistics with code 100, pairing the 99
        // sent in onCreate, then finishes.
        SvHelperProvider.getHelpers().sessionHelper.onEditExit();
        if (dataProvider.getFilterIndex() == 2) {
            StatisticsReporter.onEvent("dk_template_edit", "100", "", dataProvider.getAudioPath());
        }
        StatisticsReporter.onEvent("dk_beatpoint_edit", "100", "",
                StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", "" + dataProvider.getFilterIndex()).build());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the dispatcher unchanged, with no filtering on requestCode
        // here.
        if (presenterDispatcher != null) {
            presenterDispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }

    }

    private void registerNetworkReceiver() {
        // The receiver is created once and kept, so registration always reuses the same instance
        // that unregisterNetworkReceiver removes.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only a change is forwarded: with networkConnected true, a broadcast
                    // reporting true is ignored, while one reporting false stores false and calls
                    // onNetworkChanged(false).
                    boolean curNetworkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    if (networkConnected != curNetworkState) {
                        networkConnected = curNetworkState;
                        if (presenterDispatcher != null) {
                            presenterDispatcher.onNetworkChanged(networkConnected);
                        }
                    }
                }
            };
        }
        // This guard stops a second resume from registering the same receiver again.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        }
    }
}
