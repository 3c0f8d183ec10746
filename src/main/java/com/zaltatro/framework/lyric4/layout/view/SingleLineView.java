/*
 * Base for the single-line lyric views: it measures the entry as one unwrapped row and draws it
 * aligned in the content box. A line wider than the box is clipped to the view bounds and
 * left-aligned. drawText may also shift such a line left by a progress fraction so the sung part
 * stays in view. Subclasses override drawText to add highlighting. onMeasure must run before
 * onDraw, since lineInfo is set there.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.LineBreakStrategy;
import com.zaltatro.framework.lyric4.layout.line.LyricLine;
import com.zaltatro.framework.lyric4.layout.line.SingleLineStrategy;

/**
 * 单行歌词系列的父类
 */
public class SingleLineView extends LyricItemView {

	/**
	 * Turns computeAlpha on; when false, the fraction is always 0 and over-wide lines are never
	 * shifted.
	 */
	protected boolean needSyncProgress;

	protected LyricLine lineInfo;
	protected int lineIndex;
	protected LineBreakStrategy wrapStrategy = new SingleLineStrategy();
	
	public SingleLineView(Context context, String[] lyricWords, LyricStyle attachInfo,int line) {
		super(context, lyricWords, attachInfo);
		lineIndex = line;
	}
	
	public SingleLineView(Context context, String[] lyricWords, LyricStyle attachInfo,int line, boolean needSyncProgress) {
		super(context, lyricWords, attachInfo);
		this.needSyncProgress = needSyncProgress;
		lineIndex = line;
	}

	@Override
	public void onMeasure(int width, int height) {
		// Only the first row of the split is kept, using a break factor of 1.0; the height is that
		// row's height plus vertical padding.
		lineInfo = wrapStrategy.split(
				lyricLines,
				width - getPaddingLeft() - getPaddingRight(),
				preparePaint(),
				1.0f)[0];
		setSize(
				width, 
				(int)lineInfo.getHeight() + getPaddingTop() + getPaddingBottom());
	}

	@Override
	public void onLayout(int left, int top, int right, int bottom) {
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// The baseline is the content center plus the row's baseline value from the split.
		float baseLineY = contentBounds.centerY() + lineInfo.getBaseline();
		float startX;
		
		// Modes 0 and 2 center or right-align, but fall back to the left edge when the line is too
		// wide, so the start of the text stays visible. Mode 1 and unknown modes left-align.
		switch(getAlignMode()){
		case 0:
			//超出宽度时居左
			if(lineInfo.getWidth() > getContentBounds().right - getContentBounds().left){
				startX = getContentBounds().left;
			}else{
				startX = getContentBounds().left + (getContentBounds().right - getContentBounds().left - lineInfo.getWidth())/2.0f;
			}
			break;
		case 1:
			startX = getContentBounds().left;
			break;
		case 2:
			//超出宽度时居左
			if(lineInfo.getWidth() > getContentBounds().right - getContentBounds().left){
				startX = getContentBounds().left;
			}else{
				startX = getContentBounds().right - lineInfo.getWidth();
			}
			break;
		default:
			startX = getContentBounds().left;
			break;
		}
		
		// This save/restore also undoes any translate that drawText applies to over-wide lines,
		// since the same width test guards both.
		if(lineInfo.getWidth() > getContentBounds().right - getContentBounds().left){
				//当单行歌词超过可用宽度时，需要进行裁剪
				canvas.save();
				canvas.clipRect(getBounds());
				drawText(canvas,
						lineInfo.getLine(),
						startX,
						baseLineY,
						preparePaint());
				canvas.restore();
		}else{

			drawText(canvas,
					lineInfo.getLine(),
					startX,
					baseLineY,
					preparePaint());
		}
		
	}
	
	protected void drawText(Canvas canvas,String text, float startX, float baseLineY, Paint paint){
		if(lineInfo.getWidth() > getContentBounds().right - getContentBounds().left){
			float computeAlpha = computeAlpha();
			if(computeAlpha > 0.1){
				//横向滚动需要平移相应的像素单位
				int translate = (int)((getContentBounds().right - getContentBounds().left - lineInfo.getWidth())*computeAlpha());
				canvas.translate(translate, 0);
			}
		}
		if(attachInfo.isStroke()){
			canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
		}
    	canvas.drawText(text, startX, baseLineY, preparePaint());
	}
	
	/**
	 * Gives the sung fraction of the style's line: the highlighted word plus its percentage, over
	 * the line's total word count, clamped to 0..1. For example, word 3 at 50% of 10 words gives
	 * 3.5 / 10 = 0.35.
	 */
	protected float computeAlpha() {
		float alpha = 0.0f;
		if(needSyncProgress){			
			float highlightWord = getAttachInfo().getHighLightWord() + getAttachInfo().getHighLightPercentage()* 1.0f/100;
			alpha = highlightWord / getAttachInfo().getLineTotalWords();
			
			if(alpha < 0)
				alpha = 0;
			if(alpha > 1)
				alpha = 1;
		}
		return alpha;
	}
}
