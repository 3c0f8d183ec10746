package com.zaltatro.shortvideoapp.module.ugc.presenter;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaChoiceView;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaScanView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the songs on the device (the "local" tab of the music choice) as AudioEntity items that
 * play from their file.
 */
public class MediaPresenter implements MediaChoiceView {

    private static final int MIN_DURATION_MS = 1000;

    private final MediaScanView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;
    private volatile boolean loading;

    public MediaPresenter(MediaScanView view, Bundle params) {
        this.view = view;
        view.attachPresenter(this);
    }

    public void load(boolean showLoading) {
        loadData(showLoading);
    }

    @Override
    public void loadData(boolean showLoading) {
        if (loading || destroyed) {
            return;
        }
        if (!view.canLoad()) {
            // Without permission the page still gets an (empty) result to show its state.
            view.onDataLoaded(true, new ArrayList<AudioEntity>());
            return;
        }
        loading = true;
        if (showLoading) {
            view.setLoadingVisible(true);
        }
        final ContentResolver resolver = view.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SvUgcMediaEntity> media = MediaChoicePresenter.MediaScan.query(resolver,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2, MIN_DURATION_MS);
                final List<AudioEntity> audios = new ArrayList<AudioEntity>();
                for (SvUgcMediaEntity item : media) {
                    AudioEntity audio = new AudioEntity();
                    audio.path = item.mPath;
                    audio.audio_name = stripExtension(item.mName);
                    audio.song_name = audio.audio_name;
                    audio.author_name = item.mAuthor;
                    audio.start = 0;
                    audio.end = item.mDuration;
                    audio.playDurationMs = item.mDuration;
                    audio.duration = formatDuration(item.mDuration);
                    audio.mUgcMediaEntity = item;
                    audios.add(audio);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (destroyed || view.isActivityInvalid()) {
                            return;
                        }
                        view.setLoadingVisible(false);
                        view.setHasNextPage(false);
                        view.onDataLoaded(true, audios);
                    }
                });
            }
        }, "local-audio-scan").start();
    }

    @Override
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static String stripExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
