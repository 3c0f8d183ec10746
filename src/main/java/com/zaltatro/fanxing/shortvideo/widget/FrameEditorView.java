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
    private final EffectSpanView spanView;

    public FrameEditorView(Context context) {
        this(context, null);
    }

    public FrameEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spanView = new EffectSpanView(context);
        addView(spanView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_VERTICAL));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setMaxProgressValue(long maxMs) {
        seekBar.setMax((int) Math.max(0, Math.min(Integer.MAX_VALUE, maxMs)));
        spanView.invalidate();
    }

    /**
     * The effects to mark on the timeline, each as a coloured stretch.
     */
    public void setEffectList(java.util.List<com.zaltatro.fanxing.shortvideo.entity.RecordSession.EffectNode> effects) {
        spanView.effects = effects;
        spanView.invalidate();
    }

    public void refreshEffects() {
        spanView.invalidate();
    }

    private class EffectSpanView extends android.view.View {
        private final android.graphics.Paint paint = new android.graphics.Paint();
        java.util.List<com.zaltatro.fanxing.shortvideo.entity.RecordSession.EffectNode> effects;

        EffectSpanView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            super.onDraw(canvas);
            int max = seekBar.getMax();
            if (effects == null || max <= 0) {
                return;
            }
            int left = seekBar.getPaddingLeft();
            int width = getWidth() - left - seekBar.getPaddingRight();
            for (com.zaltatro.fanxing.shortvideo.entity.RecordSession.EffectNode node : effects) {
                paint.setColor(COLORS[Math.abs(node.type) % COLORS.length]);
                float l = left + width * (float) node.startTime / max;
                float r = left + width * (float) node.endTime / max;
                canvas.drawRect(l, 0, Math.max(l + 1, r), getHeight(), paint);
            }
        }
    }

    private static final int[] COLORS = {0x88FF3B5C, 0x8800C8FF, 0x88FFD400, 0x8800E08A, 0x88B05CFF, 0x88FF8A00, 0x88FFFFFF};

    public void setProgress(int progressMs) {
        seekBar.setProgress(progressMs);
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
