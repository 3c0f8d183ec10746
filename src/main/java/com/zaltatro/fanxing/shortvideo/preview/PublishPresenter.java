package com.zaltatro.fanxing.shortvideo.preview;

import com.zaltatro.fanxing.shortvideo.topic.ui.TopicSelectActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.PublishAuthHelper;
import com.zaltatro.fanxing.shortvideo.controller.PublishContract;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.publish.PublishViewContract;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.event.ExitEvent;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Presenter of the publish page (SvPreUploadFragment + PublishView). It publishes the session
 * held by SessionManager: the title, topic, @-users and options the user sets go into the
 * session, the publish checks run (login, phone binding) and the session is queued for the
 * background upload (VideoUploadManager), after which the page leaves for the home page where
 * the upload progress shows.
 * <p>
 * Arguments: "key_src" the session source (default 0, the held session) and "key_stats_source"
 * the statistics source.
 */
public class PublishPresenter implements PublishContract.Presenter,
        com.zaltatro.fanxing.shortvideo.controller.publish.PublishPresenter {

    public static final int REQUEST_AT_USER = 1001;
    public static final int REQUEST_TOPIC = 1002;
    public static final int REQUEST_COVER = 1003;

    public static final String KEY_AT_USERS = "key_select_user_list";
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_COVER_PATH = "key_cover_path";

    private final PublishViewContract view;
    private final Bundle args;
    private RecordSession session;
    private String desc;
    private boolean saveToAlbum = true;
    private PublishAuthHelper authHelper;
    private Action1<Boolean> pendingSubmit;
    private boolean destroyed;

    public PublishPresenter(PublishViewContract view, Bundle args) {
        this.view = view;
        this.args = args != null ? args : new Bundle();
        this.session = SessionManager.getInstance().getSession(this.args.getInt("key_src", 0));
        view.attachPresenter(this);
    }

    // ------------------------------------------------------------ PublishContract.Presenter

    @Override
    public int getStatsSource() {
        return args.getInt("key_stats_source", session != null ? session.getOrigin() : 0);
    }

    /**
     * The session leaves the crash cache's auto save running while the page is open.
     */
    @Override
    public void init() {
        if (session != null) {
            SessionManager.getInstance().setRecording(true);
            SessionManager.getInstance().cancel();
        }
    }

    /**
     * The floating publish button shows only with the keyboard.
     */
    @Override
    public void onKeyboardVisibleChanged(boolean visible) {
        if (!destroyed) {
            view.setConfirmButtonVisible(visible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authHelper != null) {
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK || session == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_AT_USER:
                if (data != null) {
                    ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> users =
                            data.getParcelableArrayListExtra(KEY_AT_USERS);
                    session.setAtUsers(users);
                    view.showAtUsers(users);
                }
                break;
            case REQUEST_TOPIC:
                TopicEntity topic = data != null ? (TopicEntity) data.getParcelableExtra(KEY_TOPIC) : null;
                if (topic == null) {
                    session.setTopicInfo(null);
                    view.showTopic(null);
                } else {
                    session.setTopicInfo(new VideoTopicExtraInfoEntity(topic.getId(), topic.getTitle(),
                            topic.getMark(), topic.getParticipants(), topic.getAudios()));
                    view.showTopic(topic.getTitle());
                }
                break;
            case REQUEST_COVER:
                String coverPath = data != null ? data.getStringExtra(KEY_COVER_PATH) : null;
                if (!TextUtils.isEmpty(coverPath) && new File(coverPath).exists()) {
                    session.setVideoCover(coverPath);
                    view.showCover(Uri.fromFile(new File(coverPath)));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        if (session != null && !destroyed) {
            view.showAtUsers(session.getAtUsers());
        }
    }

    // ------------------------------------------------------------ the view's presenter

    @Override
    public RecordSession getRecordSession() {
        return session;
    }

    @Override
    public int getSource() {
        return getStatsSource();
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
        if (session != null) {
            session.setVideoTitle(desc);
        }
    }

    @Override
    public void setSyncKg(boolean sync) {
        if (session != null) {
            session.mSyncKg = sync;
        }
    }

    @Override
    public void setSaveDraft(boolean save) {
        saveToAlbum = save;
    }

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    /**
     * Fills the page from the session: title, topic, @-users, partners of a multi-show, the cover
     * and, for a session opened from a draft, the draft button.
     */
    @Override
    public void onViewReady() {
        if (session == null) {
            return;
        }
        if (!TextUtils.isEmpty(session.getVideoTitle())) {
            view.setTitle(session.getVideoTitle());
        }
        VideoTopicExtraInfoEntity topic = session.getTopicInfo();
        view.showTopic(topic != null ? topic.getTitle() : null);
        view.showAtUsers(session.getAtUsers());
        if (session.isMultiShowMode()) {
            view.showPartners(session.getMultiShowVideos());
        }
        if (hasCover()) {
            view.showCover(Uri.fromFile(new File(session.getVideoCover())));
        }
        view.showDraftButton();
    }

    @Override
    public boolean hasCover() {
        return session != null && !TextUtils.isEmpty(session.getVideoCover())
                && new File(session.getVideoCover()).exists();
    }

    @Override
    public void onViewDestroyed() {
        destroyed = true;
        pendingSubmit = null;
        authHelper = null;
    }

    @Override
    public void onAtUserClick() {
        Context context = view.getContext();
        if (context instanceof Activity && session != null) {
            Bundle extras = new Bundle();
            if (session.getAtUsers() != null) {
                extras.putParcelableArrayList(KEY_AT_USERS,
                        new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>(session.getAtUsers()));
            }
            Class<?> target = ActivityRouter.getInstance().findTarget("AtUserActivity");
            if (target != null) {
                Intent intent = new Intent(context, target);
                intent.putExtras(extras);
                ((Activity) context).startActivityForResult(intent, REQUEST_AT_USER);
            }
        }
    }

    /**
     * Saves the session as a draft, leaves the record flow and closes the page.
     */
    @Override
    public void onDraftClick() {
        if (session == null) {
            return;
        }
        if (!TextUtils.isEmpty(desc)) {
            session.setVideoTitle(desc);
        }
        SessionManager.getInstance().addListener(new com.zaltatro.common.shortvideo.helper.SessionManager.EmptyDraftListener() {
            @Override
            public void onDraftDeleted(boolean result, com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft videoDraft) {
                if (!destroyed && !view.isActivityGone()) {
                    ToastUtils2.makeTextToast(view.getContext(), result ? "成功保存草稿，可在个人主页查看" : "保存失败");
                    if (result) {
                        EventBus.getDefault().post(new ExitEvent());
                        view.finishHost();
                    }
                }
            }
        });
    }

    @Override
    public void onTopicClick() {
        Context context = view.getContext();
        if (context instanceof Activity) {
            // The video's music goes along: topics bound to songs accept only one of their songs.
            TopicEntity.AudioInfo audioInfo = null;
            AudioEntity audio = session != null ? session.getAudioEntity() : null;
            if (audio != null) {
                audioInfo = new TopicEntity.AudioInfo(audio.audio_id, audio.hash);
            }
            TopicSelectActivity.startForResult((Activity) context, audioInfo, REQUEST_TOPIC);
        }
    }

    @Override
    public void onCoverClick() {
        Context context = view.getContext();
        if (context instanceof Activity && session != null) {
            Class<?> target = ActivityRouter.getInstance().findTarget("CoverSelectActivity");
            if (target != null) {
                Intent intent = new Intent(context, target);
                intent.putExtra("key_video_path", session.getMergePath());
                intent.putExtra(KEY_COVER_PATH, session.generateTempCoverPath());
                ((Activity) context).startActivityForResult(intent, REQUEST_COVER);
            }
        }
    }

    /**
     * Checks login and phone binding first (PublishAuthHelper); once allowed, the session is
     * queued for upload and the callback hears true.
     */
    @Override
    public void submit(String title, final Action1<Boolean> callback) {
        if (session == null || view.isActivityGone()) {
            if (callback != null) {
                callback.call(false);
            }
            return;
        }
        session.setVideoTitle(title);
        session.setRemoveCache(!saveToAlbum);
        pendingSubmit = callback;
        authHelper = new PublishAuthHelper(view.getContext(), new PublishAuthHelper.PublishCallback() {
            @Override
            public void onAllowed() {
                startUpload();
            }
        });
        authHelper.checkLogin();
    }

    private void startUpload() {
        Action1<Boolean> callback = pendingSubmit;
        pendingSubmit = null;
        boolean started = false;
        if (session != null && !VideoUploadManager.getInstance().isUploading()) {
            SessionManager.getInstance().reset();
            VideoUploadManager.getInstance().enqueue(session);
            VideoUploadManager.getInstance().startUpload(false);
            started = true;
        } else if (!destroyed && !view.isActivityGone()) {
            ToastUtils2.makeTextToast(view.getContext(), "上一个视频正在发布，请稍后再试");
        }
        if (callback != null) {
            callback.call(started);
        }
    }

    /**
     * The upload runs in the background now: the record flow closes and home shows the progress.
     */
    @Override
    public void onPublishSuccess() {
        EventBus.getDefault().post(new ExitEvent());
        Context context = view.getContext();
        if (context != null) {
            ActivityRouter.getInstance().openWithFlags(context, "MainFrameActivity", null,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        view.finishHost();
    }

    @Override
    public void onSessionEnd() {
        SessionManager.getInstance().setRecording(false);
        SessionManager.getInstance().stopRecording();
    }

    /**
     * A video flow opened from the page reported back: a positive value ends the page.
     */
    @Override
    public void onVideoEvent(int value) {
        if (value > 0 && !destroyed) {
            view.finishHost();
        }
    }

    /**
     * The user's account changed (e.g. a phone was bound): the check of a waiting publish goes on.
     */
    @Override
    public void onUserChanged() {
        if (authHelper != null && pendingSubmit != null) {
            authHelper.markMobileBound();
        }
    }

    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtUsers() {
        return session != null ? session.getAtUsers() : null;
    }
}
