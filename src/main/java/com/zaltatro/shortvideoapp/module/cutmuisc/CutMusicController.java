package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.OnClippedListener;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.AudioPlayer;

import java.util.Locale;

/**
 * The panel that picks which part of the song goes under the video: a bar over the whole song
 * sets where the part starts, the part is as long as the video, and the part is played while
 * the bar moves. Confirm stores the part in the record session (startMls/endMls) and tells the
 * listener.
 */
public class CutMusicController extends BaseLifecycle {

    protected final RecordSession session;
    protected AudioEntity audioEntity;
    protected boolean lyricMode;
    /** Length of the part, ms. */
    protected int duration;
    protected long startMs;
    /** Start of the last confirmed part, ms. */
    protected long confirmedStartMs;

    private CutMusicListener listener;
    private OnClippedListener clippedListener;
    private AudioPlayer player;
    private View panel;
    private SeekBar seekBar;
    private TextView timeText;

    protected CutMusicController(Activity activity, RecordSession session, boolean lyricMode) {
        super(activity);
        this.session = session;
        this.lyricMode = lyricMode;
        if (session != null) {
            this.audioEntity = session.getAudioEntity();
            this.duration = (int) session.getVideoDuration();
            this.startMs = session.getStartMls();
            this.confirmedStartMs = startMs;
        }
    }

    public static CutMusicController create(Activity activity, RecordSession session) {
        return new CutMusicController(activity, session, session != null && session.hasLyricMode());
    }

    public static CutMusicController createWithLyric(Activity activity, RecordSession session, boolean lyricMode) {
        return new CutMusicController(activity, session, lyricMode);
    }

    public void setListener(CutMusicListener listener) {
        this.listener = listener;
    }

    public void setClippedListener(OnClippedListener clippedListener) {
        this.clippedListener = clippedListener;
    }

    public boolean isLyricMode() {
        return lyricMode;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
        startMs = 0;
        confirmedStartMs = 0;
        refresh();
    }

    public void setDuration(int durationMs) {
        this.duration = Math.max(0, durationMs);
        refresh();
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        if (panel == null && view instanceof ViewGroup) {
            panel = buildPanel();
            ((ViewGroup) view).addView(panel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            panel.setVisibility(View.GONE);
        }
    }

    private View buildPanel() {
        Activity activity = getActivity();
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xE6000000);
        int padding = (int) (16 * density);
        root.setPadding(padding, padding, padding, padding);
        root.setClickable(true);

        timeText = new TextView(activity);
        timeText.setTextColor(Color.WHITE);
        root.addView(timeText);

        seekBar = new SeekBar(activity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    startMs = progress;
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (player != null) {
                    player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                playPart();
            }
        });
        root.addView(seekBar);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextColor(Color.WHITE);
        cancel.setPadding(padding, padding / 2, padding, padding / 2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setTextColor(0xFFFF4D6A);
        confirm.setPadding(padding, padding / 2, padding, padding / 2);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        return root;
    }

    /** Length of the whole song, ms. */
    protected long getSongDuration() {
        if (audioEntity == null) {
            return 0;
        }
        if (audioEntity.time > 0) {
            return audioEntity.time * 1000L;
        }
        if (!TextUtils.isEmpty(audioEntity.duration)) {
            try {
                return (long) (Float.parseFloat(audioEntity.duration) * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /** Brings the bar and the time to the current song and part. */
    public void refresh() {
        if (seekBar == null) {
            return;
        }
        long songMs = getSongDuration();
        int max = (int) Math.max(0, songMs - duration);
        seekBar.setMax(max);
        if (startMs > max) {
            startMs = max;
        }
        seekBar.setProgress((int) startMs);
        updateTime();
    }

    private void updateTime() {
        if (timeText != null) {
            timeText.setText(String.format(Locale.getDefault(), "从 %s 开始，时长 %s", format(startMs), format(duration)));
        }
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void show() {
        if (panel != null) {
            refresh();
            panel.setVisibility(View.VISIBLE);
            playPart();
        }
    }

    public void hide() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        if (player != null) {
            player.pause();
        }
    }

    public boolean isShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /** Shows the panel again after the page came back. */
    public void resumeUi() {
        refresh();
        if (isShowing()) {
            playPart();
        }
    }

    private void playPart() {
        if (audioEntity == null || TextUtils.isEmpty(audioEntity.path)) {
            return;
        }
        if (player == null) {
            player = new AudioPlayer();
            player.setLooping(true);
        }
        final AudioPlayer current = player;
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (current == player && isShowing()) {
                    current.start();
                }
            }
        });
        int end = duration > 0 ? (int) (startMs + duration) : -1;
        player.setDataSource(audioEntity.path, (int) startMs, end);
    }

    protected void onConfirmClicked() {
        hide();
        long endMs = startMs + duration;
        confirmedStartMs = startMs;
        if (session != null) {
            session.setStartMls(startMs);
            session.setEndMls(endMs);
            session.setCutMusicMode(true);
        }
        if (audioEntity != null) {
            audioEntity.mPartStart = startMs;
            audioEntity.mPartEnd = endMs;
            audioEntity.mCutMusicMode = true;
        }
        if (clippedListener != null) {
            clippedListener.onClipped(startMs, endMs, duration, 1);
        }
        if (listener != null) {
            listener.onClipFinished(startMs, duration);
        }
    }

    protected void onCancelClicked() {
        hide();
        startMs = confirmedStartMs;
        if (clippedListener != null) {
            clippedListener.onClipped(startMs, startMs + duration, duration, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (panel != null && panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
    }
}
