/*
 * Paints a frame in outerColor over whatever lies beneath it and leaves a transparent
 * rounded-rectangle hole. onMeasure keeps an offscreen ARGB bitmap sized to the view. onDraw
 * clears that bitmap, fills the hole shape, then covers the whole bitmap with a SRC_OUT paint, so
 * color survives only where the hole was not drawn, and copies the result onto the view canvas.
 * The hole is either centered from innerWidth and innerHeight on every draw or, with gravityCenter
 * off, taken from the last setRect call.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideo.R;

public class CornerMaskView extends View {

    /**
     * When true, onDraw recomputes innerRect centered on every pass, which overwrites any
     * rectangle given to setRect.
     */
    private boolean gravityCenter = true;
    private boolean drawInnerColor = true;
    private int innerHeight; // 口型区域的高度
    private int innerWidth; // 口型区域的宽度
    // 内矩形圆角的大小
    private int radius;
    private Paint bitmapPaint;
    private Paint roundRectPaint; // 绘制圆角矩形
    private Paint clearPaint;

    private int measuredWidth;
    private int measuredHeight;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private RectF innerRect;

    private int outerColor;

    public CornerMaskView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CornerMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * The defaults for radius, inner height and inner width are raw pixel counts, not dp. When
     * drawInnerColor is false, roundRectPaint keeps Paint's default color; the hole is still cut
     * out because SRC_OUT looks only at the alpha already in the bitmap.
     */
    void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CornerMaskView);

        outerColor = arr.getColor(R.styleable.CornerMaskView_outer_color, getResources().getColor(
                R.color.fx_sv_edit_content_bg));
        drawInnerColor = arr.getBoolean(R.styleable.CornerMaskView_draw_inner_color, true);
        radius = arr.getDimensionPixelSize(R.styleable.CornerMaskView_sv_radius, 4);
        innerHeight = arr.getDimensionPixelSize(R.styleable.CornerMaskView_inner_height, 747);
        innerWidth = arr.getDimensionPixelSize(R.styleable.CornerMaskView_inner_width, 420);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        roundRectPaint = new Paint();
        roundRectPaint.setAntiAlias(true);
        // 取内矩形的颜色
        if(drawInnerColor){
            roundRectPaint.setColor(outerColor);
        }
        roundRectPaint.setStyle(Paint.Style.FILL);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(outerColor);
        clearPaint.setStyle(Paint.Style.FILL);
        // SRC_OUT keeps the source color only where the destination is transparent, so this fill
        // erases itself over the rounded rectangle and paints outerColor everywhere else;
        // antialiasing softens the edge of the hole.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clearPaint.setXfermode(xfermode);

        arr.recycle();

        innerRect = new RectF();
    }

    private void updateInnerRect() {
        // Example: a 1080x1920 view with the 420x747 defaults gives l=330, r=750, t=586.5,
        // b=1333.5.
        float l = (getMeasuredWidth() - innerWidth) / 2.0F;
        float r = l + innerWidth;
        float t = (getMeasuredHeight() - innerHeight) / 2.0F;
        float b = t + innerHeight;

        innerRect.set(l, t, r, b);
    }

    /**
     * This only matters while gravityCenter is false, and it does not invalidate, so the new hole
     * appears on the next draw.
     */
    public void setRect(float l, float t, float r, float b){
        innerRect.set(l, t, r, b);
    }

    public void setGravityCenter(boolean gravityCenter) {
        this.gravityCenter = gravityCenter;
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    /**
     * The new size reaches the drawing only through updateInnerRect, which runs only while
     * gravityCenter is true.
     */
    public void setInnerSize(int innearWidth, int innerHeight) {
        this.innerWidth = innearWidth;
        this.innerHeight = innerHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // The mask bitmap is allocated at the first non-zero measure and whenever the size changes. A zero width or height
        // would make createBitmap throw.
        if ((maskCanvas == null || maskBitmap.getWidth() != measuredWidth
                || maskBitmap.getHeight() != measuredHeight) && measuredWidth != 0 && measuredHeight != 0) {
            maskBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
                    Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-zero size here means onMeasure has already allocated maskCanvas, so this check
        // also guards its use below.
        if (measuredWidth == 0 || measuredHeight == 0) {
            return;
        }
        // The bitmap is reused between frames, and leftover pixels would change what SRC_OUT
        // keeps, so it is cleared first.
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (gravityCenter) {
            updateInnerRect();
        }
        // 无需处理内矩形的颜色可直接使用此方法
        maskCanvas.drawRoundRect(innerRect, radius, radius, roundRectPaint);
        maskCanvas.drawRect(0, 0, measuredWidth, measuredHeight, clearPaint);
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    }
}
