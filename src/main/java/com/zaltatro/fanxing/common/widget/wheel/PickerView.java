/*
 * Draws a vertical wheel of strings and lets the user drag it to change the selection. The
 * selected entry sits at the centre, and other entries shrink and fade with their distance from
 * it. Instead of moving an index, the view rotates its item list in place so the chosen entry
 * stays near the middle. A drag shifts scrollOffset and rotates the list each time the offset
 * passes half an item step. On release, a Timer task posts a message every 10 ms to scrollHandler,
 * which eases the offset back to zero and then reports the centred entry to the listener.
 */
package com.zaltatro.fanxing.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据选择器View
 */
public class PickerView extends View {

    /**
     * 每个item的高度
     */
    protected float itemHeight = 80;

    /**
     * item之间间隔大小
     */
    protected float itemSpacing = 40;

    /**
     * 最大透明度
     */
    protected float maxAlpha = 255;
    /**
     * 最小透明度
     */
    protected float minAlpha = 120;

    /**
     * 当前滚动的偏移位置
     */
    protected float scrollOffset = 0;


    /**
     * item文字集合
     */
    protected List<String> items;

    /**
     * 当前选中的索引
     */
    protected int selectedIndex;
    /**
     * 上一次触摸的位置
     */
    protected float lastTouchY;

    /**
     * 完成测量的标记
     */
    private boolean measured = false;

    /**
     * 控件宽高
     */
    private int viewWidth, viewHeight;

    /**
     * centerPaint draws only the selected entry, with alpha scaled by distance; itemPaint draws
     * every other entry.
     */
    private Paint centerPaint, itemPaint;

    /**
     * Non-null only while a settle animation runs; handleDown, handleUp and detach cancel it
     * before replacing or clearing it.
     */
    private ScrollTask scrollTask;
    /**
     * Recreated on attach after detach has cancelled and cleared it, because a cancelled Timer
     * cannot schedule new tasks.
     */
    private Timer scrollTimer;
    private OnSelectListener listener;

    /**
     * 最大和最小的文字尺寸
     */
    private int maxTextSize, minTextSize;

    /**
     * 控制移动的handler
     */
    Handler scrollHandler = new Handler() {

        // Runs on the handler's Looper thread, not on the Timer thread, so scrollOffset and
        // invalidate are only touched here.
        @Override
        public void handleMessage(Message msg) {
            // Within 2 px the offset snaps to zero and the animation stops; for example, 7 goes 5,
            // 3, 1, then 0 with one notify.
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                // The null check stops messages still queued after the task was cancelled from
                // notifying again.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelect();
                }
            } else {
                // Dividing by the absolute value gives the sign, so this moves the offset 2 px
                // toward zero from either side.
                scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();
        }

    };

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * item选择回调接口
     */
    public interface OnSelectListener {
        void onSelect(String item);
    }

    /**
     * 设置数据改变回调
     *
     * @param listener
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }


    /**
     * 通知外部已选中
     */
    private void notifySelect() {
        if (listener != null)
            listener.onSelect(items.get(selectedIndex));
    }


    /**
     * 设置数据集
     *
     * @param datas
     */
    public void setData(List<String> datas) {
        // The list is kept by reference and rotated in place by drags and setSelected, so the
        // caller's list is reordered and must support remove and add.
        items = datas;
        // Selects a quarter of the way down without rotating; for example, 8 entries select index
        // 2.
        selectedIndex = datas.size() / 4;
        invalidate();
    }

    /**
     * 设置选中项
     *
     * @param selected
     */
    public void setSelected(int selected) {
        selectedIndex = selected;
        // Rotates until the chosen entry sits at index size/2. For example, with 7 entries and
        // selected 5, distance is -2, giving two first-to-end moves and selectedIndex 3, which
        // holds the same string.
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }

        invalidate();
    }

    public void setSelected(String mSelectItem) {
        for (int i = 0; i < items.size(); i++) {
            // Selects the first equal entry; with no match the selection stays unchanged.
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }
    }

    private void moveFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }


    /**
     * onMeasure resets both text sizes to 18 dp and 14 dp, so values set before measurement are
     * overwritten.
     */
    public void setMaxTextsize(int max) {
        this.maxTextSize = max;
    }

    public void setMinTextsize(int min) {
        this.minTextSize = min;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // The drawing and drag step is 2.8 * itemSpacing; for a 700 px view, itemHeight is 100,
        // itemSpacing is about 45.5 and the step is about 127 px.
        itemHeight = viewHeight / 7f;
        maxTextSize = ScreenUtils.dip2px(getContext(), 18f);
        minTextSize = ScreenUtils.dip2px(getContext(), 14f);
        itemSpacing = itemHeight / 2.2f;
        // onDraw draws nothing until this is set, since every position depends on the measured
        // height.
        measured = true;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollTimer == null) {
            scrollTimer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        // Drops ticks already queued by the timer so none runs after detach.
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void init() {
        scrollTimer = new Timer();
        items = new ArrayList<String>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getResources().getColor(R.color.skin_primary_text));

        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setColor(getResources().getColor(R.color.skin_secondary_text));
        itemPaint.setStyle(Paint.Style.FILL);
        itemPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawCenter(canvas);
        }
    }

    /**
     * 画中间选中Item值
     *
     * @param canvas
     */
    private void drawCenter(Canvas canvas) {
        // Scale is 1 at the centre and falls to 0 a quarter of the view height away; text size and
        // alpha are interpolated between min and max by it.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        centerPaint.setTextSize(size);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        // 这里是绘制文字时，文字的y坐标， 由于y是指文字基线的位置，这里转换成文字的中心
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their midpoint centres
        // the glyphs vertically on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, centerPaint);
        int i = 1;
        // Every entry on each side is drawn, not only the visible ones, so items must be non-empty
        // once measured.
        while (selectedIndex - i >= 0) {
            drawItem(canvas, i, -1);
            i++;
        }
        i = 1;
        while (selectedIndex + i < items.size()) {
            drawItem(canvas, i, 1);
            i++;
        }
    }

    /**
     * 画单个Item值
     *
     * @param canvas
     * @param position
     * @param type     1表示向下绘制，-1表示向上绘制
     */
    private void drawItem(Canvas canvas, int position, int type) {
        // Expanding y gives height/2 + type*step*position + scrollOffset, so all entries shift
        // with the drag in the same direction.
        float d = 2.8f * itemSpacing * position + type * scrollOffset;
        // For a 700 px view, max is 175 and the nearest neighbour at rest has d about 127, giving
        // scale 1 - 0.727² ≈ 0.47.
        float scale = computeScale(viewHeight / 4.0f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        itemPaint.setTextSize(size);
        // Neighbours always use minAlpha; only the centre entry fades.
        itemPaint.setAlpha((int) (minAlpha));

        float y = (float) (viewHeight / 2.0 + type * d);
        Paint.FontMetricsInt fmi = itemPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * position), (float) (viewWidth / 2.0), baseline, itemPaint);
    }


    /**
     * @param max 最大的偏移距离
     * @param x   当前偏移值
     * @return 根据当前的x偏移值，计算缩放大小，
     */
    private float computeScale(float max, float x) {
        // An inverted parabola clamped at zero, so any |x| of max or more gives minTextSize.
        float scale = (float) (1 - Math.pow(x / max, 2));
        scale = scale < 0 ? 0 : scale;
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleUp(event);
                break;
        }
        // Returning true for every action keeps move and up events arriving after down.
        return true;
    }

    private void handleDown(MotionEvent event) {
        // A touch stops a running settle animation where it is, without notifying.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    protected void handleMove(MotionEvent event) {
        scrollOffset += event.getY() - lastTouchY;
        // After a rotation the offset jumps back one full step, keeping it near ±half a step; the
        // centre entry changes while selectedIndex stays put.
        if (scrollOffset > itemSpacing * 2.8f / 2) { // 往下滑超过离开距离
            moveLastToFront();
            scrollOffset -= itemSpacing * 2.8f;
        } else if (scrollOffset < -2.8f * itemSpacing / 2) { // 往上滑超过离开距离
            moveFirstToEnd();
            scrollOffset += itemSpacing * 2.8f;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void handleUp(MotionEvent event) {
        // A release with no net offset ends without animation or a notify.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(scrollHandler);
        // The first tick runs at once, then one every 10 ms until scrollHandler sees the offset
        // reach zero.
        scrollTimer.schedule(scrollTask, 0, 10);
    }

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
    private boolean scrollEnabled = true;

    /**
     * 设置是否可以滚动
     *
     * @param canScroll
     */
    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled the view consumes no touch, so events fall back to the parent.
        if (!scrollEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
