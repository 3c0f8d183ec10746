package com.zaltatro.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.guide.model.GuidePage;
import com.zaltatro.guide.model.HighLight;
import com.zaltatro.guide.model.HighLightOptions;
import com.zaltatro.guide.model.RelativeGuide;

/**
 * The overlay of one guide page: a dimmed layer with a clear hole for each highlight (drawn in the
 * highlight's shape, then decorated by its drawer), and the page's tip views. A tap inside a
 * highlight runs its click listener (and closes the guide when auto-dismiss is on); a tap elsewhere
 * closes it only when the page is everywhere-cancelable. The overlay takes every touch, so the
 * screen below can not be used while it shows.
 */
@SuppressLint("ViewConstructor")
class GuideLayout extends FrameLayout {

    private static final int DEFAULT_BACKGROUND = 0xb2000000;

    private final GuidePage page;
    private final GuideController controller;
    private final boolean autoDismiss;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    GuideLayout(Context context, GuidePage page, GuideController controller, boolean autoDismiss) {
        super(context);
        this.page = page;
        this.controller = controller;
        this.autoDismiss = autoDismiss;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
    }

    /** Adds the tip views of the highlights; they need this layout's size, so runs after layout. */
    void bindGuides() {
        post(new Runnable() {
            @Override
            public void run() {
                for (RelativeGuide guide : page.getRelativeGuides()) {
                    if (guide.highLight != null) {
                        View view = guide.createView(GuideLayout.this, controller);
                        addView(view);
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int background = page.getBackgroundColor() != 0 ? page.getBackgroundColor() : DEFAULT_BACKGROUND;
        canvas.drawColor(background);
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            if (rect == null) {
                continue;
            }
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(), highLight.getRadius(), clearPaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, clearPaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, highLight.getCornerRadius(), highLight.getCornerRadius(), clearPaint);
                    break;
                default:
                    canvas.drawRect(rect, clearPaint);
                    break;
            }
            HighLightOptions options = highLight.getOptions();
            if (options != null && options.onShowListener != null) {
                options.onShowListener.draw(canvas, rect);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                handleTap(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    private void handleTap(float x, float y) {
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            if (rect != null && rect.contains(x, y) && rect.contains(downX, downY)) {
                HighLightOptions options = highLight.getOptions();
                if (options != null && options.onClickListener != null) {
                    options.onClickListener.onClick(this);
                }
                if (autoDismiss && controller.isShowing()) {
                    controller.showNextPage();
                }
                return;
            }
        }
        if (page.isEverywhereCancelable()) {
            controller.showNextPage();
        }
    }
}
