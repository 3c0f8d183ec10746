package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.Logger;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCountChangedEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgDataChangedEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;

import de.greenrobot.event.EventBus;

/**
 * Badge showing MsgCenterManager's unread total, redrawn on message events while attached.
 */
public class RedPointEventCountView extends View {
    private boolean withoutCount = false;

    private int countRadius, pointRadius;

    private Paint paint = new Paint();

    public RedPointEventCountView(Context context) {
        this(context, null);
    }

    public RedPointEventCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointEventCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextSize(getResources().getDimension(R.dimen.fx_main_red_point_textsize));

        countRadius = getResources().getDimensionPixelOffset(R.dimen.fx_main_red_point_count_radius);
        pointRadius = getResources().getDimensionPixelOffset(R.dimen.fx_main_red_point_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The count is read on every draw, so any change needs invalidate() to appear.
        int unreadMsgCount = MsgCenterManager.getTotalCount();

        Logger.logDefault("RedPointEventCountView onDraw: mIsRedPointWithoutCount: " + withoutCount);
        Logger.logDefault("RedPointEventCountView onDraw: unreadMsgCount: " + unreadMsgCount);

        // Zero or negative counts draw nothing.
        if (unreadMsgCount > 0) {
            // withoutCount is set by setRedPoint and cleared by any count-changed event, which
            // brings the number back.
            if (withoutCount) {
                // 只显示小红点，不显示个数
                paint.setColor(getResources().getColor(R.color.dk_c_ff4747));
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, pointRadius, paint);
            } else if (unreadMsgCount < 10) {
                paint.setColor(getResources().getColor(R.color.dk_c_ff4747));
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, countRadius, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText("" + unreadMsgCount, getWidth() * 0.375f, getHeight() * 0.73f, paint);
            } else if (unreadMsgCount < 100) {
                paint.setColor(getResources().getColor(R.color.dk_c_ff4747));
                canvas.drawCircle(getWidth() * 0.4f, getHeight() / 2, countRadius, paint);
                canvas.drawRect(getWidth() * 0.4f, getHeight() * 0.1f, getWidth() * 0.6f, getHeight() * 0.9f, paint);
                canvas.drawCircle(getWidth() * 0.6f, getHeight() / 2, countRadius, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText("" + unreadMsgCount, getWidth() * 0.27f, getHeight() * 0.73f, paint);
            } else {
                paint.setColor(getResources().getColor(R.color.dk_c_ff4747));
                canvas.drawCircle(getWidth() * 0.3f, getHeight() / 2, countRadius, paint);
                canvas.drawRect(getWidth() * 0.3f, getHeight() * 0.1f, getWidth() * 0.7f, getHeight() * 0.9f, paint);
                canvas.drawCircle(getWidth() * 0.7f, getHeight() / 2, countRadius, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText("99+", getWidth() * 0.19f, getHeight() * 0.73f, paint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached view gets no events and the bus does not
        // hold it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so invalidate() may be
     * called directly.
     */
    public void onEventMainThread(MsgCountChangedEvent event) {
        withoutCount = false;
        invalidate();
    }

    public void onEventMainThread(MsgDataChangedEvent event) {
        invalidate();
    }

    /**
     * Dot-only mode lasts until the next count-changed event.
     */
    public void setRedPoint(boolean isRedPoint) {
        withoutCount = isRedPoint;
        invalidate();
    }

}
