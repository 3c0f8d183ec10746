package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a video cut into parts: one frame from each part, side by side with a gap between them.
 */
public class SplitBitmapView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private final List<Bitmap> frames = new ArrayList<>();
    private int gap;
    private Uri currentUri;
    private int currentCount;

    public SplitBitmapView(Context context) {
        super(context);
    }

    public SplitBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplitBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads count frames spread over the video in the background and draws them with gapPx
     * between them.
     */
    public void showSplitFrames(final Uri uri, final int count, int gapPx) {
        this.gap = gapPx;
        if (uri == null || count <= 0) {
            frames.clear();
            invalidate();
            return;
        }
        if (uri.equals(currentUri) && count == currentCount && frames.size() == count) {
            invalidate();
            return;
        }
        currentUri = uri;
        currentCount = count;
        frames.clear();
        invalidate();
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationMs = durationStr != null ? Long.parseLong(durationStr) : 0;
                    for (int i = 0; i < count; i++) {
                        long timeUs = (durationMs * 1000L / count) * i + durationMs * 500L / count;
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            loaded.add(frame);
                        }
                    }
                } catch (Exception e) {
                    // Unreadable media leaves the view empty.
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(currentUri) && count == currentCount) {
                            frames.clear();
                            frames.addAll(loaded);
                            invalidate();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = frames.size();
        if (count == 0) {
            return;
        }
        float cellWidth = (getWidth() - gap * (count - 1f)) / count;
        float height = getHeight();
        for (int i = 0; i < count; i++) {
            Bitmap frame = frames.get(i);
            if (frame == null || frame.isRecycled()) {
                continue;
            }
            float left = i * (cellWidth + gap);
            dst.set(left, 0, left + cellWidth, height);
            float cellRatio = cellWidth / height;
            int bw = frame.getWidth();
            int bh = frame.getHeight();
            if (bw / (float) bh > cellRatio) {
                int w = (int) (bh * cellRatio);
                src.set((bw - w) / 2, 0, (bw + w) / 2, bh);
            } else {
                int h = (int) (bw / cellRatio);
                src.set(0, (bh - h) / 2, bw, (bh + h) / 2);
            }
            canvas.drawBitmap(frame, src, dst, paint);
        }
    }
}
