/*
 * Shows one centered notice message in place of lyrics. It uses the style's no-support text when
 * that is non-empty and the built-in message otherwise. The paint, its font metrics and the
 * message width are fixed in the constructor, so onMeasure and onDraw only position the text. The
 * view reserves room for two text rows but draws one line, centered vertically.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.utils.DensityUtils;

public class DoubleLineUnsupportedView extends LyricItemView {
	
	/**
	 * Default notice text, replaced in the constructor when the style supplies its own.
	 */
	private String message = "\u62b1\u6b49\uff0c\u8be5\u6b4c\u8bcd\u4e0d\u652f\u6301\u53cc\u884c\u6a21\u5f0f";
	private float messageWidth = 0.0f;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetrics fontMetrics;
	
	public DoubleLineUnsupportedView(Context context, LyricStyle attachInfo) {
		// No lyric words are passed; the view draws only the message.
		super(context, null, attachInfo);
		if(!TextUtils.isEmpty(attachInfo.getNoSupportText())){
			message = attachInfo.getNoSupportText();
		}
		// Size, color and typeface are set once here, and the message width is measured once with
		// them for horizontal centering.
		textPaint.setTextSize(DensityUtils.dp2px(this.context,16));
		textPaint.setColor(this.attachInfo.getTextColor());
		textPaint.setTypeface(this.attachInfo.getTypeface());
		fontMetrics = textPaint.getFontMetrics();
		messageWidth = textPaint.measureText(message);
	}

	@Override
	public void onMeasure(int width, int height) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The height reserves two rows, each the font height plus the style's row margin, plus
		// vertical padding.
		float rowHeight = fm.bottom - fm.top + getAttachInfo().getCellRowMargin();
		int heightSize = (int) (2*rowHeight + getPaddingTop() + getPaddingBottom());
		setSize(width, heightSize);
	}

	@Override
	public void onLayout(int left, int top, int right, int bottom) {
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		// This baseline centers the font's top-to-bottom box on the content center: half the box
		// height below the center, minus the descent.
		float baseLineY = contentBounds.centerY() + (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom;
		float startX = getContentBounds().left + (getContentBounds().right - getContentBounds().left - messageWidth)/2f;
		// The stroke pass changes the paint's style, width, bold flag and color, so the fill
		// settings below are set again on every draw before the main pass.
		if(attachInfo.isStroke()){
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(1);
			textPaint.setFakeBoldText(true);
			textPaint.setColor(attachInfo.getStrokeColor());
			canvas.drawText(message, startX- attachInfo.getLineOffset() , attachInfo.getLineOffset() + baseLineY,textPaint);
		}
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(0);
		textPaint.setFakeBoldText(false);
		textPaint.setColor(attachInfo.getTextColor());
		canvas.drawText(message, startX, baseLineY,textPaint);
	}

}
