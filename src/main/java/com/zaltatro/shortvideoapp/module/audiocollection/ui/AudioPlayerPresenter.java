/*
 * Presenter for the audio collection page. It builds an AudioHeaderDelegate and passes facade
 * events to it: new audio data, scroll state, tab changes and title visibility. It handles record,
 * bunch-video and share clicks, and for logged-out users it opens login with a request code that
 * onActivityResult uses to resume the same flow. Recording goes through a permission check, then
 * either the publish entrance or a record page built from the cached audio. controlsEnabled tracks
 * whether the entrance is usable, and scroll-driven header animations run only while it is true.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.Logger;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.protocol.AudioRecordPlayProtocol;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * 歌曲列表页的Presenter
 */
public class AudioPlayerPresenter extends BasePresenter implements AudioListContract.PlayerControls {

    //内容委托
    private AudioListContract.ListDelegate listDelegate;
    private AudioCollectionCacheService cacheService;
    private RecordMaterialManager materialManager;
    private boolean controlsEnabled = false;
    private boolean listCleared;
    private boolean listRefreshed;
    /**
     * Statistics source tag sent with click reports. It stays "0" when the source type is not 1, 2
     * or 3.
     */
    private String statFrom = "0";
    //录制入口模块
    private SvRecordEntranceHelper entranceHelper;
    /**
     * These two flags start true. Each one drops to false while its load is in progress, so each
     * load callback applies the result only when the other load has also finished.
     */
    private boolean stateReady = true;
    private boolean configReady = true;
    protected int audioType;
    protected int sourceType;

    public AudioPlayerPresenter(Facade facade) {
        super(facade);
        this.cacheService = facade.getService(AudioCollectionCacheService.class);
        this.listDelegate = new AudioHeaderDelegate(facade, this);
        this.materialManager = new RecordMaterialManager(0);
        this.entranceHelper = new SvRecordEntranceHelper(facade.getActivity());
        audioType = cacheService.getAudioType();
        sourceType = cacheService.getSourceType();
        // The source type maps to a report tag: 2 gives "1", 3 gives "2" and 1 gives "3".
        if (sourceType == 2) {
            statFrom = "1";
        } else if (sourceType == 3) {
            statFrom = "2";
        } else if (sourceType == 1) {
            statFrom = "3";
        }
    }

    @Override
    public void onViewClick(View rootView) {
        // The header views are bound here. Delegate methods that touch views rely on this having
        // run.
        listDelegate.bindViews(rootView);
    }

    @Override
    public void close() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void onRecordClick() {

        // A false result from LoginChecker.check ends the click before any report or navigation.
        if (!LoginChecker.check()) {
            return;
        }

        if (isHostFinishing()) {
            return;
        }

        // Only audio types 1 and 2 report a record click. Other types go straight on to the login
        // and permission step.
        if (audioType == 1) {
            StatisticsReporter.report("dk_music_collection_click_live", "", statFrom);
        } else if (audioType == 2) {
            StatisticsReporter.report("dk_personal_music_collection_rec_click", "", statFrom);
        }

        // When not logged in, login is opened with request code 3, and onActivityResult resumes
        // requestRecordPermission after a successful login.
        if (UserSession.isLoggedIn()) {
            requestRecordPermission();
        } else {
            // The login exposure tag "5" goes with request code 3, which resumes recording. The
            // bunch flow uses tag "3" with code 4.
            StatisticsReporter.report("dk_login_expose", "5");
            PageRouter.openLogin(facade.getActivity(), 3);
        }
    }

    @Override
    public void onMakeBunchVideoClick() {
        if (!LoginChecker.check()) {
            return;
        }

        if (isHostFinishing()) {
            return;
        }

        if (UserSession.isLoggedIn()) {
            //开始制作串烧MV
            AudioPlaybackManager.getInstance().stop();

            BeatEntity beatEntity = new BeatEntity();
            // The bunch flow gets the cached audio entity itself, not a copy built from its
            // fields.
            beatEntity.audio = cacheService.getAudioEntity();
            Logger.logDefault("mCacheService.getAudioEntity().album_audio_id" + cacheService.getAudioEntity().album_audio_id);
            SvHelperProvider.getHelpers().beatHelper.startBeatVideo(getHostActivity(), beatEntity);
            StatisticsReporter.report("dk_music_collection_bunch_video_click", cacheService.getAudioEntity().album_audio_id);
        } else {
            //若是未登陆，则先登录
            StatisticsReporter.report("dk_login_expose", "3");
            // Request code 4 makes onActivityResult re-run this method after login.
            PageRouter.openLogin(facade.getActivity(), 4);
        }
    }

    private void requestRecordPermission() {
        // The first runnable continues to startRecordEntrance. The second is empty, so that
        // outcome ends the flow here.
        PermissionUtils.checkRecordPermission(facade.getActivity(),
                facade.getActivity().getString(R.string.permission_denied_record),
                new Runnable() {
                    @Override
                    public void run() {
                        startRecordEntrance();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
    }

    private void startRecordEntrance() {
        // When the publish manager asks for its entrance, that replaces the record page. Otherwise
        // openRecordPage runs.
        if (PublishManager.getInstance().shouldShowEntrance()) {
            PublishManager.getInstance().startEntrance(facade.getActivity());
        } else {
            openRecordPage();
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Material is released before the entrance helper.
        releaseMaterial();
        if (entranceHelper != null)
            entranceHelper.release();
    }

    public void releaseMaterial() {
        AudioEntity audio = cacheService.getAudioEntity();
        // Release runs only when cached audio exists, which is when material may have been
        // prepared for it.
        if (audio != null && materialManager != null) {
            materialManager.release();
        }
    }

    @Override
    public void onShareClick() {
        // Event 1513 is sent without a bundle, so its handlers must not read one.
        facade.dispatchEvent(1513, null);
        StatisticsReporter.report("dk_music_collection_share", "", statFrom);
    }

    @Override
    public void refreshRecordButton() {
        // The type is re-read from the cache, while the delegate supplies the tab position it
        // remembers from the last setRange.
        int type = cacheService.getAudioType();
        listDelegate.selectIndex(type);
    }

    /**
     * 打开录制页
     */
    public void openRecordPage() {

        AudioEntity audio = cacheService.getAudioEntity();
        // User audio, where is_user_audio is 1, opens the recorder locally. Any other audio first
        // asks the server for its authorisation and record info.
        if (audio.is_user_audio == 1) {//自定义音乐
            openLocalRecord();
        } else {
            //请求收费状态，并且开始录制
            AudioRecordPlayProtocol protocol = new AudioRecordPlayProtocol(AppGlobal.getApplication());
            // audio_id is turned into a String by concatenating it with an empty literal.
            protocol.requestAuthAudioRecordPlay(audio.hash, audio.albumAudioId, audio.audio_id + "", new BaseProtocol.ClassObjectHandler<RecordAudioEntity>() {

                @Override
                public void onNetworkError() {
                    ToastUtils2.makeTextToast(getHostActivity(), "网络连接失败");
                }

                @Override
                public void onFail(Integer resultCode, String message) {
                    ToastUtils2.makeTextToast(getHostActivity(), "音乐下载失败");
                    // When the request fails, recording still opens with the default entrance.
                    if (entranceHelper != null) {
                        entranceHelper.openRecordDefault();
                    }
                }

                @Override
                public void onObject(RecordAudioEntity object) {
                    // A null result or partial audio falls back to the default recorder. Otherwise
                    // the returned info gets albumAudioId copied from album_audio_id and the
                    // record page flags set before it opens.
                    if (object != null && !object.is_part) {
                        if (object.is_replace) {
                            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "已为你替换为免费版本");
                        }
                        object.info.albumAudioId = object.info.album_audio_id;
                        object.info.downloadMatrialInRecordPage = true;
                        object.info.h5Source = "7";
                        object.info.isBeatPointTab = true;
                        entranceHelper.openRecord(0, null, object.info, null, 0);

                    } else if (entranceHelper != null) {
                        entranceHelper.openRecordDefault();
                    }
                }
            });
        }
    }

    private void openLocalRecord() {
        AudioEntity audioEntity = cacheService.getAudioEntity();
        // The default recorder opens when there is no cached audio or its audio_type is 0.
        if (audioEntity == null || audioEntity.audio_type == 0) {
            if (entranceHelper != null) {
                entranceHelper.openRecordDefault();
            }
            return;
        }
        cacheService.getAudioType();
        String md5 = null;
        // Type 1 uses hash, and types 2 and 3 use filenameHash. Any other type leaves md5 null,
        // which leads to the default recorder below.
        if (audioEntity.audio_type == 1) {
            md5 = audioEntity.hash;
        } else if (audioEntity.audio_type == 2 || audioEntity.audio_type == 3) {
            md5 = audioEntity.filenameHash;
        }
        if (TextUtils.isEmpty(md5)) {
            if (entranceHelper != null) {
                entranceHelper.openRecordDefault();
            }
            return;
        }
        if (materialManager != null) {
            // These are the same flags that openRecordPage sets on server results, here set
            // directly on the cached entity.
            audioEntity.downloadMatrialInRecordPage = true;
            audioEntity.h5Source = "7";
            audioEntity.isBeatPointTab = true;
            entranceHelper.openRecord(0, null, audioEntity, null, 0);
        }
    }

    @Override
    public void onEvent(int whatEvent, Bundle bundle) {
        switch (whatEvent) {
            case 7:
                // Event 7 carries a phone state. Only value 257 makes the entrance state refresh.
                int phoneState = bundle.getInt("extra_key_int");
                if (phoneState == 257) {
                    refreshEntranceState();
                }
                break;
            case 1503:
                // Event 1503 means the audio data is ready, so the title is filled in and the
                // button state is refreshed at the same point.
                AudioEntity audio = cacheService.getAudioEntity();
                //设置audio metadata
                listDelegate.setAudio(audio);
                //及时更新下入口按钮的状态
                refreshEntranceState();
                break;
            case 1504:
                // Scroll events are ignored while controls are disabled, so the record button does
                // not slide when it cannot be used.
                if (controlsEnabled) {
                    int scrollState = bundle.getInt("extra_key_int");
                    boolean moveDown = bundle.getBoolean("extra_key_boolean");
                    updateHeaderState(scrollState, moveDown);
                }
                break;
            case 1506:
                int type = cacheService.getAudioType();
                // The range is the tab position sent by the navigator's tab listener.
                int range = bundle.getInt("extra_key_int");
                listDelegate.setRange(type, range);
                break;
            case 1511:
                boolean show = bundle.getBoolean("extra_key_boolean");
                listDelegate.setVisible(show);
                break;
            default:
                break;
        }
    }

    private void refreshEntranceState() {
        // Logged-in users go through the full publish readiness check. For logged-out users the
        // button is enabled only when recording is possible and the entrance is not open, and
        // tapping it then leads to login.
        if (UserSession.isLoggedIn()) {
            ensureEntranceStates();
        } else if (PublishManager.getInstance().isRecordable() && !PublishManager.getInstance().isEntranceOpen()) {
            controlsEnabled = true;
            if (listDelegate != null) {
                listDelegate.setEnabled(true);
            }
        } else {
            controlsEnabled = false;
            if (listDelegate != null) {
                listDelegate.setEnabled(false);
            }
        }
    }

    public void ensureEntranceStates() {
        //看按钮是否可录制与是否展示用户引导
        if (PublishManager.getInstance().isFullyEnabled()) {
            controlsEnabled = true;
            if (listDelegate != null) {
                listDelegate.setEnabled(true);
            }
        } else {
            controlsEnabled = false;
            if (listDelegate != null) {
                listDelegate.setEnabled(false);
            }

            // The state load and the config load can run at the same time. For example, if the
            // state finishes first, configReady is still false and nothing changes; when the
            // config finishes, stateReady is true, so isFullyEnabled is applied once.
            if (!PublishManager.getInstance().isPublishReady()) {
                stateReady = false;
                PublishManager.getInstance().loadEntranceState(AppGlobal.getApplication(), new PublishManager.Callback() {

                    @Override
                    public void onComplete() {
                        stateReady = true;
                        if (configReady) {
                            if (PublishManager.getInstance().isFullyEnabled()) {
                                controlsEnabled = true;
                                if (listDelegate != null) {
                                    listDelegate.setEnabled(true);
                                }
                            } else {
                                controlsEnabled = false;
                                if (listDelegate != null) {
                                    listDelegate.setEnabled(false);
                                }
                            }
                        }
                    }
                });
            }

            if (!PublishManager.getInstance().hasConfig()) {
                configReady = false;
                PublishManager.getInstance().loadEntranceConfig(AppGlobal.getApplication(), new PublishManager.Callback() {

                    @Override
                    public void onComplete() {
                        configReady = true;
                        if (stateReady) {
                            if (PublishManager.getInstance().isFullyEnabled()) {
                                controlsEnabled = true;
                                if (listDelegate != null) {
                                    listDelegate.setEnabled(true);
                                }
                            } else {
                                controlsEnabled = false;
                                if (listDelegate != null) {
                                    listDelegate.setEnabled(false);
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    // scrollState: 0 静止，1 拖动，2 惯性滑动
    private void updateHeaderState(int scrollState, boolean maxTop) {
        if (scrollState == 0) {
            if (!listCleared) {
                listCleared = true;
                listRefreshed = false;
                listDelegate.clear();
            }
        } else if (scrollState == 1 || scrollState == 2) {
            // Dragging or flinging runs refresh only when maxTop is true. Other scroll events
            // leave the header alone.
            if (maxTop) {
                if (!listRefreshed) {
                    listRefreshed = true;
                    listCleared = false;
                    listDelegate.refresh();
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login with code 3, the permission step resumes; with code 4, the bunch click runs
        // again. If the user is still not logged in, nothing happens.
        if (3 == requestCode && UserSession.isLoggedIn()) {
            requestRecordPermission();
        }
        if (4 == requestCode && UserSession.isLoggedIn()) {
            onMakeBunchVideoClick();
        }
    }
}
