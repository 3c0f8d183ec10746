/*
 * Lays out one lyric entry as several wrapped rows and draws each row that falls inside the
 * parent's visible band. onMeasure must run before onDraw: it splits the words at the padded width
 * and keeps the rows in lineInfos. onDraw then walks those rows, placing each one by alignment and
 * by the heights above it. Subclasses change only drawWords, which receives the row's text,
 * position and rectangle, plus its range of word positions across the whole entry.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.LineBreakStrategy;
import com.zaltatro.framework.lyric4.layout.line.LyricLine;
import com.zaltatro.framework.lyric4.layout.line.MultiLineStrategy;

public class MultiLineView extends LyricItemView {

	/**
	 * Reused for every row in onDraw and handed to drawWords, which may narrow its right edge.
	 */
	protected RectF lineRect = new RectF();//表示某行歌词的矩形区域
	/**
	 * Extra vertical gap between rows; it counts only between rows, not after the last one.
	 */
	protected int lineSpacing;
	protected LyricLine[] lineInfos;
	protected LineBreakStrategy wrapStrategy;
	protected int lineIndex;
	
	public MultiLineView(Context context, String[] lyricWords, LyricStyle attachInfo, int line) {
		super(context, lyricWords, attachInfo);
		lineIndex = line;
		wrapStrategy = new MultiLineStrategy();
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	@Override
	public void onMeasure(int width, int height) {
		// The split uses the width minus horizontal padding and the style's break factor. The
		// resulting rows serve onDraw and getTotalHeight until the next measure.
		lineInfos = wrapStrategy.split(lyricLines, width - getPaddingLeft() - getPaddingRight(),
				preparePaint(),	attachInfo.getBreakFactor());
		// The height is the sum of row heights plus spacing between rows. For example, three rows
		// of 40 with spacing 8 give 40 * 3 + 8 * 2 = 136, plus padding.
		int heightResult = 0;
		for (int i = 0; i < lineInfos.length; i++)
			heightResult += lineInfos[i].getHeight();
		heightResult += lineSpacing * (lineInfos.length - 1);
		setSize(width, getPaddingTop() + heightResult + getPaddingBottom());
	}

	@Override
	public void onLayout(int left, int top, int right, int bottom) {

	}

	@Override
	public void onDraw(Canvas canvas) {

		float centerY = 0;
		float baseLineY;
		float startX;
		int startWordIndex = 0;
		float previousHeight = 0;
		for (int i = 0; i < lineInfos.length; i++) {
			// centerY first advances half a row to this row's center, then another half plus the
			// spacing to the next row's top, so each baseline is measured from its own row's
			// center.
			centerY += lineInfos[i].getHeight() / 2f;
			baseLineY = contentBounds.top + centerY + lineInfos[i].getBaseline();
			centerY += lineInfos[i].getHeight() / 2f + lineSpacing;

			// Mode 0 centers each row, mode 2 right-aligns it, and mode 1 or any other value
			// left-aligns it; over-wide rows get no left clamp here.
			switch(getAlignMode()){
			case 0:
				startX = getContentBounds().left + ((getContentBounds().right - getContentBounds().left) - lineInfos[i].getWidth())/2.0f;
				break;
			case 1:
				startX = getContentBounds().left;
				break;
			case 2:
				startX = getContentBounds().right - lineInfos[i].getWidth();
				break;
			default:
				startX = getContentBounds().left;
				break;
			}
			
			lineRect.left = startX;
			// previousHeight is the total height of the rows above plus their spacing, which gives
			// this row's top edge.
			lineRect.top = getContentBounds().top + previousHeight;
			lineRect.right = lineInfos[i].getWidth() + startX;
			lineRect.bottom = lineRect.top + lineInfos[i].getHeight();
			
			previousHeight = lineInfos[i].getHeight() + previousHeight + lineSpacing;
			
			// Rows outside the visible band are skipped but still advance startWordIndex, so later
			// rows keep correct word positions.
			if(isLineVisible(lineRect)){
				drawWords(canvas,
						lineInfos[i],
						lineInfos[i].getLine(),
						startX,
						baseLineY,
						preparePaint(),
						startWordIndex,
						startWordIndex + lineInfos[i].getWords().length,
						lineRect);
			}
			
			startWordIndex += lineInfos[i].getWords().length;
		}
	}

	/**
	 * Default row drawing: the optional stroke layer, then the normal paint. The word range and
	 * rectangle go unused here.
	 */
	protected void drawWords(Canvas canvas, LyricLine lyricLineInfo, String text, float startX, float baseLineY, Paint paint, int startWordIndex,
			int endWordIndex, RectF lineRect) {
		if(attachInfo.isStroke()){
			canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
		}
		canvas.drawText(text, startX, baseLineY, preparePaint());
	}

	@Override
	public int getTotalHeight() {
		return lineInfos.length > 0 ? (int)lineInfos[0].getHeight() + getPaddingTop() + getPaddingBottom() : super.getTotalHeight();
	}
	
	/**
	 * 通过当前的item是否在可视区域内
	 */
	private boolean isLineVisible(RectF rect){
		//对于直接将歌词内容嵌入到某个容器中，无裁剪区域
		//这种情况需要额外进行处理
		if(getParentTop() == -1 || getPaddingBottom() == -1)
			return true;
		// When half-hidden rows are to be hidden, a row must lie fully between the parent's top
		// and bottom. Otherwise its top only has to fall inside that band.
		if(attachInfo.isHideHalfLine()){
			return rect.bottom <= getParentBottom() && rect.top >= getParentTop();
		}else{
			return getParentTop() <= rect.bottom  && rect.top <= getParentBottom()  && rect.top >= getParentTop();
		}
	}
}
