/*
 * Wraps one lyric entry over several rows. On the highlighted entry, each row is painted fully
 * normal, fully highlighted, or partly highlighted by clipping to the sung width. computeAlpha
 * maps the style's highlighted word and percentage onto a word position across the wrapped rows
 * and stores it in lineWidth and lineHeight. drawWords compares that position with the row's word
 * range, which MultiLineView.onDraw passes in.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.LyricLine;
import com.zaltatro.framework.lyric4.layout.line.LyricWord;

/**
 * 歌词模式：
 * 自动换行，当前行按字剪裁加亮
 */
public class MultiLineProgressView extends MultiLineView {

	public MultiLineProgressView(Context context, String[] lyricWords, LyricStyle attachInfo,int line) {
		super(context, lyricWords, attachInfo,line);
	}

	@Override
	protected void drawWords(Canvas canvas, LyricLine lyricLineInfo, String text, float startX, float baseLineY, Paint paint, int startWordIndex,
			int endWordIndex, RectF rectF) {
		current = getAttachInfo().getHighLightLine() == lineIndex;
		if(attachInfo.isStroke()){
			canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
		}
		if(current){
			computeAlpha();
			// lineWidth holds the highlighted position from computeAlpha. Rows that start after it
			// stay normal, the row that contains it is clipped, and rows that end at or before it
			// are fully highlighted.
			if(lineWidth < startWordIndex){
	   			canvas.drawText(text, startX, baseLineY, preparePaint());
	   		}else if(lineWidth < endWordIndex){//表明是存在逐字效果的
	   			float partWidth = 0;
	   			// start is the highlighted word's index within this row. The widths of earlier
	   			// words plus lineHeight percent of that word give the sung width. For example, row
	   			// words of 30, 40 and 50 (total 120) with start 1 at 50% give (30 + 20) / 120 ≈
	   			// 0.42.
	   			int start = lineWidth - startWordIndex;
	   			for(int i=0;i<=start;i++){
	   				if(i!=start){
	   					partWidth += lyricLineInfo.getWords()[i].getWidth();
	   				}else{
	   					partWidth += lyricLineInfo.getWords()[i].getWidth()*lineHeight/100;
	   				}
	   			}
	   			float highLightPercentage = partWidth/lyricLineInfo.getWidth();
				if (highLightPercentage > 0) {
					canvas.drawText(text, startX, baseLineY, preparePaint());
					canvas.save();
					// lineRect is the row rectangle that MultiLineView.onDraw filled for this row,
					// so narrowing its right edge clips to the sung part; the next row resets it.
					lineRect.right = lineRect.left + lyricLineInfo.getWidth() * highLightPercentage;
					canvas.clipRect(lineRect);
					canvas.drawText(text, startX, baseLineY, prepareHighlightPaint());
					canvas.restore();
				}else{
					canvas.drawText(text, startX, baseLineY, preparePaint());
				}
	   		}else{
	   			canvas.drawText(text, startX, baseLineY, prepareHighlightPaint());
	   		}
		}else{
			canvas.drawText(text, startX, baseLineY, preparePaint());
		}
	}
	
	/**
	 * With a single row, the style's word index and percentage are used unchanged. Otherwise the
	 * wrapped words whose index is below the highlighted one are counted into preSize, and those
	 * equal to it into continueSize. A single match keeps the percentage. With several matching
	 * pieces, the percentage picks one of them, which is then treated as fully sung. For example,
	 * 3 pieces at 70% give 70 * 3 / 100 = 2, so the position is preSize + 2 with lineHeight 100.
	 */
	private void computeAlpha(){
		// 计算当前高亮字在本行中的下标和高亮百分比
		if (lineInfos.length == 1) {
			lineWidth = getAttachInfo().getHighLightWord();
			lineHeight = getAttachInfo().getHighLightPercentage();
		} else {
			int continueSize = 0;// 表示连续相同歌词，如果连续相同歌词大于1，则不能直接通过比例算出加亮字宽度
			int preSize = 0;
			for (LyricLine lyricLineInfo : lineInfos) {
				for (LyricWord lyricWord : lyricLineInfo.getWords()) {
					if (lyricWord.getIndex() < getAttachInfo().getHighLightWord()) {
						//当前下标 小于 highLightCharIndex  说明总共跨采用几个 lineItem
						preSize++;
					} else if (lyricWord.getIndex() == getAttachInfo().getHighLightWord()) {
						//等于的则找出相同的个数
						continueSize++;
					} else if (lyricWord.getIndex() > getAttachInfo().getHighLightWord()) {
						//大于的就退出了 找到了当前文字
						break;
					}
				}
			}
			if (continueSize == 1) {
				lineWidth = preSize;
				lineHeight = getAttachInfo().getHighLightPercentage();
			} else {
				int currentWord = getAttachInfo().getHighLightPercentage()
						* continueSize / 100;
				lineWidth = preSize + currentWord;
				lineHeight = 100;
			}
		}
	}
}
