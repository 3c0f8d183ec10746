/*
 * Turns a confirmed music-video session into a publish job. The constructor reads the publish
 * permission flag from shared preferences and removes this entity from the upload service. confirm
 * either refuses with a toast or broadcasts event 10 and calls startUpload. startUpload cuts a
 * cover image from the video on an IO thread and stores the session as a draft. Back on the main
 * thread it enqueues the video, launches the home screen with the session and starts publishing.
 * The view's playing flag marks the busy period, and both the result and error paths clear it
 * while the view is live.
 */
package com.zaltatro.svmontage.mv.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.presenter.PresenterManager;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.mv.ChangeState;
import com.zaltatro.svmontage.mv.contract.ClipContract;
import com.zaltatro.svmontage.upload.SMUploadManager;
import com.zaltatro.svmontage.upload.SMUploadService;

import de.greenrobot.event.EventBus;

import java.io.File;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MvUploadPresenter implements ClipContract.TitleView {

    /**
     * False unless the stored preference is a Boolean true; confirm checks it before any upload.
     */
    private boolean canPublish;
    /**
     * Held so that a repeated startUpload can cancel the previous cover job before starting
     * another.
     */
    private Subscription uploadSubscription;

    private final ClipContract.PlayingCallback view;

    private SMLvSession lvSession;
    private final VideoMaterialEntity mvData;
    private final String savePath;
    private final PresenterManager presenterManager;

    public MvUploadPresenter(ClipContract.PlayingCallback view, SMLvSession lvSession, String savePath,
                             PresenterManager presenterManager) {
        this.view = view;
        this.lvSession = lvSession;
        this.mvData = lvSession.mvData;
        this.presenterManager = presenterManager;
        this.savePath = savePath;
        view.bindPresenter(this);

        // Defaults to false; a stored value of any other type leaves canPublish false.
        Object uploadBigEntry = SpUtils.get(AppGlobal.getApplication(), "upload_big_entry", false);
        if (uploadBigEntry instanceof Boolean) {
            canPublish = (Boolean) uploadBigEntry;
        }

        SMUploadService.removeVideo(AppGlobal.getApplication(), mvData);
    }

    @Override
    public void onInit(Bundle arguments) {

    }

    @Override
    public boolean isViewDetached() {
        return view == null || view.isReleased();
    }

    @Override
    public void onEvent(int what, Bundle data) {

    }

    public void startUpload() {
        // Resets the upload manager and creates the template image directory if it is absent.
        SMUploadManager.getInstance().clearAll();
        File dir = new File(ServiceConfig.TEMPLATE_IMG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        EventBus.getDefault().post(new ChangeState(true));
        // Unsubscribing the earlier cover job means only the latest run delivers a result.
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }

        view.setPlaying(true);
        // Extract the cover frame from the video, then publish the session once it is saved
        uploadSubscription = rx.Observable.just(mvData.link)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String link) {
                        // Writes a frame taken at mvData.startTime to savePath. firstFrameImg is
                        // set to that file's URI, and the draft is saved, only when this succeeds.
                        boolean coverResult = ImageUtils.makeCover(link, savePath, mvData.startTime);
                        if (coverResult) {
                            mvData.firstFrameImg = Uri.fromFile(new File(savePath)).toString();
                            DraftHelper.getInstance().putSession(getSession());
                        }
                        return coverResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // A released view skips everything, including the enqueue and publish, so
                        // leaving the page mid-job publishes nothing.
                        if (!view.isReleased()) {
                            view.setPlaying(false);
                            if (result.booleanValue()) {
                                Logger.debug("xyz startUpload");

                                // The entity is marked as a music video before it is enqueued.
                                mvData.mIsMv = true;
                                SMUploadService.enqueueVideo(AppGlobal.getApplication(), mvData);
                                StatsReporter.reportLvMvPublishClick(lvSession.mAudioEntity.albumAudioId);
                                Context ctx = view.getContext();
                                Intent intent = new Intent();
                                // Opens the home screen on tab 1 with the session attached;
                                // CLEAR_TOP drops the activities stacked above it.
                                intent.setClassName(ctx, "com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity");
                                intent.putExtra("main_tabhost_fragment_id", 1);
                                intent.putExtra("public_type", 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("extra_key_lv_session", lvSession);
                                ctx.startActivity(intent);
                                // Publishing starts only after the video is enqueued and the home
                                // screen is launched.
                                SMUploadService.publishSession(lvSession);
                            } else {
                                ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "合成失败~请重试", Gravity.CENTER);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors thrown while making the cover land here and show the same
                        // centered failure toast.
                        if (!view.isReleased()) {
                            view.setPlaying(false);
                            ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "合成失败~请重试", Gravity.CENTER);
                        }
                    }
                });
    }

    @Override
    public void confirm() {
        if (!canPublish) {
            ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "暂无mv发布权限", Gravity.CENTER);
        } else {
            // Event 10 is broadcast to the other presenters before the upload begins.
            presenterManager.broadcast(this, 10);
            startUpload();
        }

    }

    @Override
    public SMLvSession getSession() {
        return lvSession;
    }

}
