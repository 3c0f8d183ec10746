package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * The music cut panel as the recorder uses it: the part is as long as the longest recording, and
 * the choice goes to a CutMusicCallback instead of the session.
 */
public class CutMusicDelegate extends CutMusicController {

    private CutMusicCallback callback;

    public CutMusicDelegate(Activity activity, RecordSession session) {
        this(activity, session, session != null && session.hasLyricMode());
    }

    public CutMusicDelegate(Activity activity, RecordSession session, boolean lyricMode) {
        super(activity, session, lyricMode);
    }

    public static CutMusicDelegate create(Activity activity, RecordSession session) {
        return new CutMusicDelegate(activity, session);
    }

    public static CutMusicDelegate create(Activity activity, RecordSession session, boolean lyricMode) {
        return new CutMusicDelegate(activity, session, lyricMode);
    }

    public void setCallback(CutMusicCallback callback) {
        this.callback = callback;
    }

    /** The longest recording, ms: the length of the part. */
    public void setMaxDuration(int maxDurationMs) {
        setDuration(maxDurationMs);
    }

    public void setAudio(AudioEntity audio) {
        setAudioEntity(audio);
    }

    public void dismiss() {
        hide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    @Override
    protected void onConfirmClicked() {
        hide();
        confirmedStartMs = startMs;
        if (callback != null) {
            callback.onClipSelected(startMs, startMs + duration);
        }
    }

    @Override
    protected void onCancelClicked() {
        hide();
        startMs = confirmedStartMs;
        if (callback != null) {
            callback.onCancel();
        }
    }
}
