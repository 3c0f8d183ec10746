/*
 * Draws a short fixed notice of two centered text lines near the bottom of a CenteredView. The
 * constructor converts the paddings from dp to pixels and measures each line once with a 16 dp
 * paint. onMeasure sizes the view to half the given height minus extraHeight, but never below one
 * text row plus the paddings. onDraw stacks the lines downward, starting bottomPaddingPx above the
 * content bottom.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.utils.DensityUtils;

public class UnscrollableNoticeView extends CenteredView {

    /**
     * Text lines drawn in order; lineWidths is sized from this array.
     */
    private String[] apologyLines = {
            "\u62b1\u6b49\uff0c\u8be5\u6b4c\u8bcd\u6682\u4e0d\u652f\u6301\u81ea\u52a8\u6eda\u52a8",
            "------------------------"
	};
    
    /**
     * Both paddings start as dp values and are overwritten with pixel values in the constructor.
     */
    private int paddingPx = 10;
    private int bottomPaddingPx = 30;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] lineWidths = new float[apologyLines.length];
    private LyricStyle attachInfo;
    private Paint.FontMetrics fontMetrics;
    
    public UnscrollableNoticeView(Context context, int extraHeight,  LyricStyle attachInfo) {
        super(context, extraHeight);
        this.attachInfo = attachInfo;
        paddingPx = DensityUtils.dp2px(context, paddingPx);
        bottomPaddingPx = DensityUtils.dp2px(context, bottomPaddingPx);
        textPaint.setTextSize(DensityUtils.dp2px(this.context,16));
		textPaint.setColor(this.attachInfo.getTextColor());
		textPaint.setTypeface(this.attachInfo.getTypeface());
		fontMetrics = textPaint.getFontMetrics();
        for (int i = 0; i < apologyLines.length; i ++) {
            lineWidths[i] = textPaint.measureText(apologyLines[i]);
        }
    }
    
    @Override
    public void onMeasure(int width, int height) {
    	// For example, height 1000 and extraHeight 100 give 400. That value wins only when it
    	// exceeds the minimum: one text row plus both paddings and 2 dp, less extraHeight.
    	int tempHeight = height/2 - extraHeight;
		float smallestHeight = fontMetrics.bottom - fontMetrics.top + paddingPx + bottomPaddingPx + DensityUtils.dp2px(context, 2) - extraHeight;
    	if(tempHeight > smallestHeight){
    		setSize(width, tempHeight);
    	}else{
    		setSize(width, (int)smallestHeight);
    	}
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // The parent draws first, then the notice text goes on top.
        super.onDraw(canvas);
        float startY = getTextTop();
        for (int i = 0; i < apologyLines.length; i ++) {
			float baseLineY = startY + (fontMetrics.bottom - fontMetrics.top)/2f - fontMetrics.bottom;
            float startX = getContentBounds().left + (getContentBounds().right - getContentBounds().left - lineWidths[i])/2;
            canvas.drawText(apologyLines[i], startX, baseLineY, textPaint);
            // Each following line starts lower by half a row height minus the descent, plus
            // paddingPx.
            startY += (fontMetrics.bottom - fontMetrics.top)/2f - fontMetrics.bottom + paddingPx;
        }
    }
    
    private int getTextTop() {
        return getContentBounds().bottom - bottomPaddingPx;
    }
}
