package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Context;
import android.widget.SeekBar;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;

import java.util.List;

/**
 * The video-effect editor (EditShortVideoActivity) as its view drives it: play the video, hold
 * an effect to apply it from the current position, take the last one back, save or leave.
 * The timeline's seek bar reports to it.
 */
public interface EditController extends SeekBar.OnSeekBarChangeListener {

    android.app.Activity getContext();

    RecordSession getSession();

    RecordSession getRecordSession();

    EffectProvider getEffectProvider();

    /**
     * The effects applied so far, in time order of adding.
     */
    List<RecordSession.EffectNode> getEffectList();

    void setPlayerView(EditPlayerView playerView);

    void setSeekBar(SeekBar seekBar);

    boolean isPlaying();

    void play(boolean fromCurrent);

    void pause();

    /**
     * Starts applying the effect of the given index from the current position, playing.
     */
    void startEffect(int effectIndex);

    /**
     * Ends the effect being applied at the current position.
     */
    void stopEffect();

    boolean isAddingEffect();

    boolean canRevoke();

    void revoke();

    /**
     * Leaves without keeping the effects added here.
     */
    void back();

    /**
     * Keeps the effects and goes back to the preview.
     */
    void next();
}
