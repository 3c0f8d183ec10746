/*
 * Draws one lyric line and, when it is the highlighted line, draws the highlight paint over it,
 * clipped to the sung part of the line's width. drawText is called from the SingleLineView draw
 * pass. It reads the highlighted line, word and percentage from the shared LyricStyle and turns
 * them into highlightRatio through setHighlightWord. That ratio clips the highlight layer and also
 * slides an over-wide line to the left. Other lines get only the optional stroke layer and the
 * normal paint.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;

public class ClipHighlightLineView extends SingleLineView {

	/**
	 * Fraction of the measured line width already sung; it is recomputed on every draw of the
	 * current line.
	 */
	private float highlightRatio;// 0 ~ 1
	/**
	 * Reused across draws; its right edge is set twice per draw, first to the full line width and
	 * then to the highlighted width.
	 */
	private RectF clipRect = new RectF();
	

	public ClipHighlightLineView(Context context, String[] lyricWords, LyricStyle attachInfo,int line) {
		super(context, lyricWords, attachInfo,line);
	}

	/**
	 * Adds the widths of all words before the index and the given percent of the indexed word,
	 * then divides by the whole line width. For example, words of 40, 60 and 50 px (total 150)
	 * with index 1 at 50% give (40 + 30) / 150 ≈ 0.47. Indexes past the last word add nothing. The
	 * index is also stored in lineWidth and the percentage in lineHeight.
	 */
	public void setHighlightWord(int highLightWordIndex,int highLightWordPercentage){
		this.lineWidth = highLightWordIndex;
		this.lineHeight = highLightWordPercentage;
		float partWidth = 0;
		for(int i=0;i<=highLightWordIndex;i++){
			if(i<lineInfo.getWords().length){
				if(i!=highLightWordIndex){
					partWidth += lineInfo.getWords()[i].getWidth();
				}else{
					partWidth += lineInfo.getWords()[i].getWidth()*highLightWordPercentage/100;
				}
			}
		}
		this.highlightRatio = partWidth/lineInfo.getWidth();
	}


	@Override
	protected void drawText(Canvas canvas,String text, float startX, float baseLineY, Paint paint){
		// current is read again from the shared style on each draw, so a change of highlighted
		// line shows on the next frame.
		current = getAttachInfo().getHighLightLine() == lineIndex;
		if(current){
			setHighlightWord(getAttachInfo().getHighLightWord(),getAttachInfo().getHighLightPercentage());
			if (highlightRatio > 0) {
				clipRect.left = startX;
				clipRect.right = lineInfo.getWidth() + startX;
				clipRect.top = getContentBounds().top;
				clipRect.bottom = clipRect.top + lineInfo.getHeight();
				if(lineInfo.getWidth() > getContentBounds().right - getContentBounds().left){
					float computeAlpha = highlightRatio;
					if(computeAlpha > 0.1){
						//横向滚动需要平移相应的像素单位
						int translate = (int)((getContentBounds().right - getContentBounds().left - lineInfo.getWidth())*computeAlpha);
						canvas.translate(translate, 0);
					}
				}
				if(attachInfo.isStroke()){
					canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
				}
				// The full line is drawn in the normal paint first. The highlight paint then goes
				// over it inside a clip as wide as the sung part, and save/restore keeps that clip
				// off later drawing.
				canvas.drawText(text, startX, baseLineY, preparePaint());
				canvas.save();
				clipRect.right = clipRect.left + lineInfo.getWidth() * highlightRatio;
				canvas.clipRect(clipRect);
				canvas.drawText(text, startX, baseLineY, prepareHighlightPaint());
				canvas.restore();
			}else{
				if(attachInfo.isStroke()){
					canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
				}
				canvas.drawText(text, startX, baseLineY, preparePaint());
			}
		}else{
			if(attachInfo.isStroke()){
				canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
			}
			canvas.drawText(text, startX, baseLineY, preparePaint());
		}
	}
}
