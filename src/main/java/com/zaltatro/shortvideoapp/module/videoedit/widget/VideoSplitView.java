package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of one clip's frames used to cut it into parts. The frames span the whole width; a
 * cursor marks the current time, which the user drags. Part boundaries are drawn as lines and the
 * part under the cursor is framed. Times are ms from the clip start; parts hold source times, so
 * the clip's source start is given with setOffset.
 */
public class VideoSplitView extends View {

    /** One part of the clip, in source time (ms). */
    public static class TimePart {
        public long start;
        public long end;

        public TimePart() {
        }

        public TimePart(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getDuration() {
            return end - start;
        }
    }

    /** Gives the frame shown at a time of the clip. */
    public interface FrameProvider {
        Bitmap getFrame(long offset);

        /** The strip moved to this time; frames that are not needed any more can be dropped. */
        void seekFrame(long offset);
    }

    public interface TimeChangeListener {
        /**
         * @param current       cursor time from the clip start
         * @param selectedIndex the part under the cursor
         * @param selected      whether the user is dragging
         */
        void onTimeChanged(long current, int selectedIndex, boolean selected);
    }

    public interface StateChangeListener {
        void onStateChanged(boolean onTouch);
    }

    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    private FrameProvider frameProvider;
    private TimeChangeListener timeChangeListener;
    private StateChangeListener stateChangeListener;

    private final List<TimePart> timeParts = new ArrayList<>();
    private long currentTime;
    private long offset;
    private long maxTimeValue;
    private int screenFrameCount = 6;
    private boolean touching;

    public VideoSplitView(Context context) {
        this(context, null);
    }

    public VideoSplitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(3 * density);
        selectPaint.setColor(0xFFFFE090);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(2 * density);
        emptyPaint.setColor(0xFF333333);
    }

    public void setSplitFrameProvide(FrameProvider provider) {
        this.frameProvider = provider;
        invalidate();
    }

    public void setOnTimeChangedListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /** Source start of the clip, subtracted from the parts' times. */
    public void setOffset(long offset) {
        this.offset = offset;
        invalidate();
    }

    public void setTimePartList(List<TimePart> parts) {
        timeParts.clear();
        if (parts != null) {
            timeParts.addAll(parts);
        }
        invalidate();
    }

    public void setMaxTimeValue(long maxTimeValue) {
        this.maxTimeValue = Math.max(0, maxTimeValue);
        invalidate();
    }

    public void setScreenFrameCount(int count) {
        this.screenFrameCount = Math.max(1, count);
        invalidate();
    }

    /** Length (ms) of clip one frame of the strip stands for. */
    public float getFrameDuration() {
        return screenFrameCount > 0 ? maxTimeValue / (float) screenFrameCount : 0f;
    }

    /** Start of a part, in ms from the clip start. */
    public long getOffsetOf(int index) {
        if (index < 0 || index >= timeParts.size()) {
            return 0;
        }
        return timeParts.get(index).start - offset;
    }

    /** Moves the cursor without telling the listener that the user moved it. */
    public void setCurrentTime(long time) {
        currentTime = clamp(time);
        notifyTimeChanged();
        invalidate();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void refresh() {
        invalidate();
    }

    public void clearAll() {
        timeParts.clear();
        currentTime = 0;
        maxTimeValue = 0;
        frameProvider = null;
        invalidate();
    }

    /** Index of the part holding a time from the clip start; the last part for the end. */
    public int indexOfTime(long time) {
        long source = time + offset;
        for (int i = 0; i < timeParts.size(); i++) {
            TimePart part = timeParts.get(i);
            if (source >= part.start && source < part.end) {
                return i;
            }
        }
        return timeParts.isEmpty() ? 0 : timeParts.size() - 1;
    }

    private long clamp(long time) {
        if (time < 0) {
            return 0;
        }
        return maxTimeValue > 0 && time > maxTimeValue ? maxTimeValue : time;
    }

    private float xOfTime(long time) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (maxTimeValue <= 0 || width <= 0) {
            return getPaddingLeft();
        }
        return getPaddingLeft() + width * (time / (float) maxTimeValue);
    }

    private long timeOfX(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return 0;
        }
        float ratio = (x - getPaddingLeft()) / width;
        return clamp((long) (ratio * maxTimeValue));
    }

    private void notifyTimeChanged() {
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChanged(currentTime, indexOfTime(currentTime), touching);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float frameWidth = (right - left) / (float) screenFrameCount;
        float frameDuration = getFrameDuration();
        for (int i = 0; i < screenFrameCount; i++) {
            dstRect.set(left + i * frameWidth, top, left + (i + 1) * frameWidth, bottom);
            Bitmap frame = frameProvider != null ? frameProvider.getFrame((long) (i * frameDuration)) : null;
            if (frame != null && !frame.isRecycled()) {
                // Centre-crop the frame into its cell.
                float cellRatio = dstRect.width() / dstRect.height();
                int bw = frame.getWidth();
                int bh = frame.getHeight();
                if (bw / (float) bh > cellRatio) {
                    int w = (int) (bh * cellRatio);
                    srcRect.set((bw - w) / 2, 0, (bw + w) / 2, bh);
                } else {
                    int h = (int) (bw / cellRatio);
                    srcRect.set(0, (bh - h) / 2, bw, (bh + h) / 2);
                }
                canvas.drawBitmap(frame, srcRect, dstRect, framePaint);
            } else {
                canvas.drawRect(dstRect, emptyPaint);
            }
        }
        // Boundaries between parts.
        for (int i = 1; i < timeParts.size(); i++) {
            float x = xOfTime(timeParts.get(i).start - offset);
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
        // The part under the cursor.
        if (!timeParts.isEmpty()) {
            int index = indexOfTime(currentTime);
            TimePart part = timeParts.get(index);
            dstRect.set(xOfTime(part.start - offset), top, xOfTime(part.end - offset), bottom);
            canvas.drawRect(dstRect, selectPaint);
        }
        float cursorX = xOfTime(currentTime);
        canvas.drawLine(cursorX, 0, cursorX, getHeight(), cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxTimeValue <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                touching = false;
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        long time = timeOfX(x);
        if (time != currentTime) {
            currentTime = time;
            if (frameProvider != null) {
                frameProvider.seekFrame(time);
            }
            notifyTimeChanged();
            invalidate();
        }
    }
}
