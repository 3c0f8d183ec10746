/*
 * A lazily created, process-wide singleton that gates audio-track setup on the current
 * RecordSession. Both session methods return early on a null argument, in multi-show mode, or when
 * their own mode check fails. prepareAccompany starts a one-shot job on the RxJava io scheduler
 * and keeps its Subscription in a shared CompositeSubscription. addBackgroundAudio hands the
 * session's accompaniment path and time window to the player. mapVolume converts a slider value
 * into a signed offset.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.helper;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 音效 音频轨道管理
 */
public class SvSoundEffectHelper {

    private CompositeSubscription subscriptions;
    private static SvSoundEffectHelper instance;

    protected SvSoundEffectHelper() {
        subscriptions = new CompositeSubscription();
    }

    public static SvSoundEffectHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops a thread that waited on the lock from creating a second instance.
        if (null == instance) {
            synchronized (SvSoundEffectHelper.class) {
                if (null == instance) {
                    instance = new SvSoundEffectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 伴奏模式下准备伴奏数据
     */
    public void prepareAccompany(final IRecordManager recordManager, final RecordSession session) {
        if (null == recordManager) {
            return;
        }
        if (null == session) {
            return;
        }
        if (session.isMultiShowMode()) {
            return;
        }
        if (!session.isAccompanyMode()) {
            return;
        }
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                Logger.log("SvSoundEffectHelper", "call: thread = " + Thread.currentThread().getName());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        // Held in the composite alongside any other work the singleton starts, so all of it can be
        // unsubscribed together.
        subscriptions.add(subscription);
    }

    /**
     * 有人声时添加伴奏音轨
     */
    public void addBackgroundAudio(final EditPlayerView playerView, final RecordSession session) {
        if (null == playerView) {
            return;
        }
        if (null == session) {
            return;
        }

        if (session.isMultiShowMode()) {
            return;
        }
        if (!session.hasUserVoice()) {
            return;
        }
        // Adds the accompaniment over the session's start-to-end window. The trailing false is a
        // player flag passed through unchanged.
        playerView.addBackgroundAudioPath(session.getAccompanyPath(),
                session.getStartMls(), session.getEndMls(), false);
        if (session.getSrc() == 5) {
        } else {
        }
    }

    /**
     * 音量映射：0~10 映射到 -5~5
     */
    public int mapVolume(int volume) {
        // Clamps first, then shifts. For example, 12 clamps to 10 and maps to 5, -3 clamps to 0
        // and maps to -5, and 7 maps to 2.
        int transVolume = volume;
        if (transVolume > 10) {
            transVolume = 10;
        }
        if (transVolume < 0) {
            transVolume = 0;
        }
        transVolume = transVolume - 5;
        return transVolume;
    }

}
