package com.zaltatro.shortvideoapp.module.effect.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.R;

import java.util.List;
import java.util.Locale;

/**
 * 音效编辑条: a seek bar over the video's length (in ms) above a track that draws the sound
 * effects placed so far. The two time views show the current position and the total length.
 */
public class SvSoundEffectTrackView extends FrameLayout {

    /**
     * Hears the seek bar of the track being moved.
     */
    public interface TrackListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTracking(SeekBar seekBar);

        void onStopTracking(SeekBar seekBar);
    }

    private SvAudioTrackView audioTrackView;
    private TextView startTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private TrackListener listener;

    public SvSoundEffectTrackView(Context context) {
        this(context, null);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SvSoundEffectTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Wires the time views and seek bar from the layout. Every seek bar event is forwarded to the
     * outer listener when one is set.
     */
    protected void initView(Context context, AttributeSet set) {
        View mRoot = LayoutInflater.from(context).inflate(R.layout.sv_sound_effect_track_layout, this);
        startTimeView = (TextView) mRoot.findViewById(R.id.time_start);
        endTimeView = (TextView) mRoot.findViewById(R.id.time_end);
        audioTrackView = (SvAudioTrackView) mRoot.findViewById(R.id.sv_ae_track);
        seekBar = (SeekBar) mRoot.findViewById(R.id.sv_effect_sb);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (startTimeView != null) {
                    startTimeView.setText(formatTime(progress));
                }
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
        // Sets the default range of 15000 on both the seek bar and the track view, so the
        // time-to-pixel scaling matches the seek bar.
        setMaxProgressValue(15000L);
    }

    public void setTrackListener(TrackListener listener) {
        this.listener = listener;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setProgress(int progressMs) {
        if (seekBar != null) {
            seekBar.setProgress(progressMs);
        }
    }

    public void setTrackEnable(boolean enable) {
        if (seekBar != null) {
            seekBar.setEnabled(enable);
        }
    }

    /**
     * Only stores the list. It shows up on the next refreshTrack or redraw.
     */
    public void setEffectList(List<EffectParam> mEffectList) {
        audioTrackView.setParam(mEffectList);
    }

    public void refreshTrack() {
        audioTrackView.invalidate();
    }

    /**
     * Keeps the track view's max in step with the seek bar. The track view draws nothing while the
     * max is 0.
     */
    public void setMaxProgressValue(long max) {
        if (seekBar != null) {
            seekBar.setMax((int) max);
        }
        if (endTimeView != null) {
            endTimeView.setText(formatTime(max));
        }
        audioTrackView.setMaxValue(max);
    }

    private static String formatTime(long ms) {
        long seconds = Math.max(0L, ms) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
