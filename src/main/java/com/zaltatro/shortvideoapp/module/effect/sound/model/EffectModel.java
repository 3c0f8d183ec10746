package com.zaltatro.shortvideoapp.module.effect.sound.model;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effects being edited for the current record session, with a preview of the video's
 * sound to place them on. Effects are kept apart from the session until saveEffect.
 */
public class EffectModel {

    /** Told when the effects, the tab or the preview position change. */
    public interface Listener {
        void onEffectsChanged(List<EffectParam> effects);

        void onTabSelected(int tab);

        void onProgress(int positionMs, int durationMs);

        void onPlayStateChanged(boolean playing);
    }

    private static final int PROGRESS_INTERVAL_MS = 50;

    private final Activity activity;
    private final RecordSession session;
    private final List<EffectParam> effects = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private boolean resumePlay;
    private int selectedTab;
    private boolean changed;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                int position = player.getCurrentPosition();
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onProgress(position, getDuration());
                }
                if (player.isPlaying()) {
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        }
    };

    public EffectModel(Activity activity, Bundle args) {
        this.activity = activity;
        this.session = SvHelperProvider.getHelpers().sessionHelper.getRecordSession(4);
        if (session != null && session.getAEParams() != null) {
            for (EffectParam param : session.getAEParams()) {
                effects.add(copy(param));
            }
        }
        preparePlayer();
    }

    private static EffectParam copy(EffectParam param) {
        EffectParam copy = new EffectParam(param.getmEffectType(), param.getmStartTime(), param.getmEndTime());
        copy.setmIndex(param.getmIndex());
        return copy;
    }

    private void preparePlayer() {
        String path = session != null ? session.getMergePath() : null;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                notifyProgress();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                mp.seekTo(0);
                notifyPlayState(false);
                notifyProgress();
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            player.release();
            player = null;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public RecordSession getSession() {
        return session;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public List<EffectParam> getEffects() {
        return effects;
    }

    public int getDuration() {
        if (player != null && prepared) {
            return player.getDuration();
        }
        return session != null ? (int) session.getVideoDuration() : 0;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /** Adds an effect over startMs..endMs; ranges shorter than 100 ms are dropped. */
    public void addEffect(int effectType, int startMs, int endMs) {
        if (endMs - startMs < 100) {
            return;
        }
        EffectParam param = new EffectParam(effectType, startMs, endMs);
        param.setmIndex(effects.size());
        effects.add(param);
        changed = true;
        notifyEffects();
    }

    /** Takes back the last effect added. */
    public void undo() {
        if (!effects.isEmpty()) {
            effects.remove(effects.size() - 1);
            changed = true;
            notifyEffects();
        }
    }

    public void selectTab(int tab) {
        selectedTab = tab;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(tab);
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void play() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            notifyPlayState(true);
        }
    }

    public void pausePlay() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            notifyPlayState(false);
        }
    }

    public void seekTo(int positionMs) {
        if (player != null && prepared) {
            player.seekTo(Math.max(0, positionMs));
            notifyProgress();
        }
    }

    /** The page went to the background: the preview stops and resumes with it. */
    public void pause() {
        resumePlay = isPlaying();
        pausePlay();
    }

    public void resume() {
        if (resumePlay) {
            resumePlay = false;
            play();
        }
    }

    /** Effects differ from the ones the session holds. */
    public boolean hasUnsavedChanges() {
        return changed;
    }

    /** Writes the effects into the session. */
    public void saveEffect() {
        if (session != null) {
            session.clearAE();
            for (EffectParam param : effects) {
                session.addAENode(param);
            }
        }
        changed = false;
    }

    /** Drops the edits and goes back to the session's effects. */
    public void discardEffect() {
        effects.clear();
        if (session != null && session.getAEParams() != null) {
            for (EffectParam param : session.getAEParams()) {
                effects.add(copy(param));
            }
        }
        changed = false;
        notifyEffects();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
        prepared = false;
    }

    private void notifyEffects() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEffectsChanged(effects);
        }
    }

    private void notifyProgress() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onProgress(getCurrentPosition(), getDuration());
        }
    }

    private void notifyPlayState(boolean playing) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(playing);
        }
    }
}
