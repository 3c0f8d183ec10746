/*
 * Draws a broadcast notice as a rounded label badge followed by text that wraps over several rows.
 * init measures the fixed label once. onMeasure works out the text's total width and the row count
 * from the widest width offered so far. onDraw paints the badge, then the rows, splitting the text
 * character by character. maxWidth, lineCount and labelHeight are shared between measuring and
 * drawing, so drawing relies on a prior measure pass.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public class BroadcastTextView extends View {

    private Context context;

    private Paint paint;
    private Paint.FontMetrics fontMetrics;

    private Bitmap iconBitmap;//公告名字前面图标
    private Bitmap moreIconBitmap;

    private float labelWidth;//"公告"标签宽度
    private float labelHeight;//"公告"标签高度

    private int textWidth;//标签与文字的总宽度

    private int textColor;
    private int maxWidth;

    private int lineCount;//一共展示的行数

    private String text = "";
    private int extraCount = 0;

    private int textMarginStart;//"公告"标签与文字之间的距离
    private int textMarginEnd;//文字与后面图标之间的距离

    public BroadcastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Label width is 8dp padding, the icon, a 5dp gap, the measured label text and 8dp padding.
     * Label height is the font's top-to-bottom span plus 4dp, and every text row uses this same
     * height.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.ei));
        fontMetrics = paint.getFontMetrics();

        textColor = getResources().getColor(R.color.c9);

        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a5f);
        labelWidth = DisplayUtils.dip2px(context, 8) + iconBitmap.getWidth() + DisplayUtils.dip2px(context, 5) +
                paint.measureText("公告") + DisplayUtils.dip2px(context, 8);
        labelHeight = fontMetrics.bottom - fontMetrics.top;
        labelHeight += DisplayUtils.dip2px(context, 4);

        textMarginStart = DisplayUtils.dip2px(context, 5);
        textMarginEnd = DisplayUtils.dip2px(context, 5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // maxWidth only grows, keeping the largest width offered in any pass; wrapping in
        // onMeasure and drawLines uses it rather than the final measured width.
        maxWidth = Math.max(maxWidth, widthSize);

        //确定宽度
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Sums label, both margins, text width and extraCount, capped at the offered size.
            int wrapWidth = (int) (labelWidth + textMarginStart + paint.measureText(text) + textMarginEnd + extraCount);
            width = Math.min(wrapWidth, widthSize);
        }

        //确定高度
        textWidth = (int) (labelWidth + textMarginStart + paint.measureText(text) + textMarginEnd + extraCount);
        // lineCount is the ceiling of textWidth / maxWidth. For example, 250 / 100 gives 3 rows.
        // drawLines needs it whatever the height mode. Until a width above 0 is offered, the
        // label's single row is counted.
        lineCount = maxWidth == 0 ? 1 : textWidth % maxWidth > 0 ? textWidth / maxWidth + 1 : textWidth / maxWidth;
        int height = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Each row is one label height tall, so 3 rows with a 30px label height give 90px.
            height = (int) (labelHeight * lineCount);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLabel(canvas);
        drawLines(canvas);
    }

    private void drawLabel(Canvas canvas) {

        paint.setColor(Color.parseColor("#FF6666"));
        RectF rectF = new RectF(0, 0, labelWidth, labelHeight);
        int pt = DisplayUtils.dip2px(context, 11);
        canvas.drawRoundRect(rectF, pt, pt, paint);

        int iconLeft = DisplayUtils.dip2px(context, 8);
        canvas.drawBitmap(iconBitmap, iconLeft, (int) (labelHeight / 2.0 - iconBitmap.getHeight() / 2.0), paint);

        int margin = DisplayUtils.dip2px(context, 5);
        float textX = iconBitmap.getWidth() + iconLeft + margin;
        // Centres the text vertically in the badge by subtracting half of top plus bottom from the
        // centre, since top is negative and bottom positive.
        float textY = rectF.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        paint.setColor(getResources().getColor(R.color.e2));
        canvas.drawText("公告", textX, textY, paint);
    }

    private void drawLines(Canvas canvas) {
        paint.setColor(textColor);
        int index = 0;

        for (int i = 0; i < lineCount; i++) {
            int count = 0;
            float x = 0;
            // The first row loses the label width and 5dp to the badge, and every row then keeps
            // 2dp of slack. With maxWidth 300, label 80, 5dp as 10px and 2dp as 4px, row 0 has
            // 206px and later rows have 296px.
            int widths = i == 0 ? (int) (maxWidth - labelWidth - DisplayUtils.dip2px(context, 5)) : maxWidth;
            widths -= DisplayUtils.dip2px(context, 2);
            float startX = i == 0 ? (labelWidth + textMarginStart) : 0;

            // Adds characters while the running width fits. The character that would overflow
            // starts the next row, and x still includes its width.
            for (int j = index; j < text.length(); j++) {
                String sub = text.substring(j, j + 1);
                float width = paint.measureText(sub);
                x += width;
                if (x > widths) {
                    break;
                }
                count++;
            }
            // When the text runs out before lineCount rows, the later rows draw an empty string.
            String str = text.substring(index, index + count);
            canvas.drawText(str, startX, (labelHeight - fontMetrics.top - fontMetrics.bottom) / 2 + i * labelHeight, paint);

            index += count;

            if (i == lineCount - 1) {
                if (extraCount > 0) {

                    canvas.drawBitmap(moreIconBitmap, startX + (x + textMarginEnd),
                            i * labelHeight + (labelHeight / 2 - moreIconBitmap.getHeight() / 2) + DisplayUtils.dip2px(context, 1), paint);
                }
            }
        }
    }

    /**
     * colorId is used directly as a colour value, not looked up as a resource, and applies when
     * onDraw next sets the paint colour.
     */
    public void setTextColor(int colorId) {
        textColor = colorId;
        requestLayout();
    }

}
