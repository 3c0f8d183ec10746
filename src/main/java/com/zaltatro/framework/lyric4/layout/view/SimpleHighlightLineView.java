/*
 * Draws one lyric line and switches the whole line to the highlight paint when it is the style's
 * highlighted line. The sung fraction from setHighlightWord does not clip the color. It only
 * slides an over-wide line left as the highlight moves forward.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;

public class SimpleHighlightLineView extends SingleLineView {

	private float highlightRatio;// 0 ~ 1

	public SimpleHighlightLineView(Context context, String[] lyricWords, LyricStyle attachInfo,int line) {
		super(context, lyricWords, attachInfo,line);
	}

	/**
	 * Computes the same ratio as the clipping variant: widths of earlier words plus the given
	 * percent of the indexed word, over the line width. For example, words of 50 and 50 with index
	 * 1 at 40% give (50 + 20) / 100 = 0.7. Each index up to highLightWordIndex is read from the
	 * word array, so the index must be below the word count.
	 */
	public void setHighlightWord(int highLightWordIndex,int highLightWordPercentage){
		this.lineWidth = highLightWordIndex;
		this.lineHeight = highLightWordPercentage;
		float partWidth = 0;
		for(int i=0;i<=highLightWordIndex;i++){
			if(i!=highLightWordIndex){
				partWidth += lineInfo.getWords()[i].getWidth();
			}else{
				partWidth += lineInfo.getWords()[i].getWidth()*highLightWordPercentage/100;
			}
		}
		this.highlightRatio = partWidth/lineInfo.getWidth();
	}


	@Override
	protected void drawText(Canvas canvas,String text, float startX, float baseLineY, Paint paint){
		current = getAttachInfo().getHighLightLine() == lineIndex;
		if(current){
			setHighlightWord(getAttachInfo().getHighLightWord(),getAttachInfo().getHighLightPercentage());
			if(lineInfo.getWidth() > getContentBounds().right - getContentBounds().left){
				if(highlightRatio> 0.1){
					//横向滚动需要平移相应的像素单位
					int translate = (int)((getContentBounds().right - getContentBounds().left - lineInfo.getWidth())*highlightRatio);
					canvas.translate(translate, 0);
				}
			}
			if(attachInfo.isStroke()){
				canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
			}
			canvas.drawText(text, startX, baseLineY, prepareHighlightPaint());
		}else{
			if(attachInfo.isStroke()){
				canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
			}
			canvas.drawText(text, startX, baseLineY, preparePaint());
		}
	}
}
