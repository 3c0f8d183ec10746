package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;

import java.util.List;

/**
 * The bar above the recorder: each take of the session as a filled stretch with a gap after it,
 * over the whole allowed length (maxMls), and a mark where the shortest allowed video ends.
 */
public class RecordProgressView extends View {

    private final Paint backgroundPaint = new Paint();
    private final Paint segmentPaint = new Paint();
    private final Paint gapPaint = new Paint();
    private final Paint minPaint = new Paint();
    private RecordSession session;
    private long minDuration;
    private long maxMls = 15000;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(0x33FFFFFF);
        segmentPaint.setColor(0xFFFF3B5C);
        gapPaint.setColor(Color.WHITE);
        minPaint.setColor(Color.WHITE);
    }

    public void setSession(RecordSession session) {
        this.session = session;
        invalidate();
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
        invalidate();
    }

    public void setMaxMls(long maxMls) {
        this.maxMls = maxMls > 0 ? maxMls : 15000;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, backgroundPaint);
        float gap = Math.max(1f, getResources().getDisplayMetrics().density);
        if (session != null) {
            List<RecordFileSegment> segments = session.getFileSegments();
            float x = 0;
            if (segments != null) {
                for (RecordFileSegment seg : segments) {
                    if (seg == null || seg.isRemoved()) {
                        continue;
                    }
                    float len = w * (float) seg.getDuration() / maxMls;
                    float end = Math.min(w, x + len);
                    canvas.drawRect(x, 0, end, h, segmentPaint);
                    canvas.drawRect(end, 0, Math.min(w, end + gap), h, gapPaint);
                    x = end + gap;
                    if (x >= w) {
                        break;
                    }
                }
            }
        }
        if (minDuration > 0 && minDuration < maxMls) {
            float mx = w * (float) minDuration / maxMls;
            canvas.drawRect(mx, 0, mx + gap, h, minPaint);
        }
    }
}
