package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * The timeline of the effect editor: a seek bar over the video's length (in ms). Moving it is
 * reported to the progress listener.
 */
public class FrameEditorView extends FrameLayout {

    /**
     * Hears the timeline being moved.
     */
    public interface ProgressListener extends SeekBar.OnSeekBarChangeListener {
    }

    private final SeekBar seekBar;

    public FrameEditorView(Context context) {
        this(context, null);
    }

    public FrameEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_VERTICAL));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setMaxProgressValue(long maxMs) {
        seekBar.setMax((int) Math.max(0, Math.min(Integer.MAX_VALUE, maxMs)));
    }

    public void setProgress(int progressMs) {
        seekBar.setProgress(progressMs);
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
