package com.zaltatro.shortvideoapp.module.effect.sound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.AppResources;

import java.util.List;

/**
 * 音效编辑条
 */

public class SvSoundEffectTrackView extends FrameEditorView {

    private SvAudioTrackView audioTrackView;

    public SvSoundEffectTrackView(Context context) {
        super(context);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Wires the inherited time views and seek bar from the layout. Every seek bar event is
     * forwarded to the outer listener when one is set.
     */
    @Override
    protected void initView(Context context, AttributeSet set) {
        View mRoot = LayoutInflater.from(context).inflate(AppResources.Layout2.sv_sound_effect_track_layout, this);
        startTimeView = (TextView) mRoot.findViewById(AppResources.Id.time_start);
        endTimeView = (TextView) mRoot.findViewById(AppResources.Id.time_end);
        audioTrackView = (SvAudioTrackView) mRoot.findViewById(AppResources.Id.sv_ae_track);
        seekBar = (SeekBar) mRoot.findViewById(AppResources.Id.sv_effect_sb);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }

                // Redraws after the listener has run, so any effect changes it makes during the
                // drag are shown.
                refreshTrack();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTracking(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTracking(seekBar);
                }
            }
        });
        // Sets the default range of 15000 on both the base seek bar logic and the track view, so
        // the time-to-pixel scaling matches the seek bar.
        setMaxProgressValue(15000L);
    }

    public void setTrackEnable(boolean enable){
        if(seekBar!=null){
            seekBar.setEnabled(enable);
        }
    }

    /**
     * Only stores the list. It shows up on the next refreshTrack or redraw.
     */
    @Override
    public void setEffectList(List<EffectParam> mEffectList) {
        audioTrackView.setParam(mEffectList);
    }

    @Override
    public void refreshTrack() {
        audioTrackView.invalidate();
    }

    /**
     * Keeps the track view's max in step with the seek bar. The track view draws nothing while the
     * max is 0.
     */
    @Override
    public void setMaxProgressValue(long max) {
        super.setMaxProgressValue(max);
        audioTrackView.setMaxValue(max);
    }

}
