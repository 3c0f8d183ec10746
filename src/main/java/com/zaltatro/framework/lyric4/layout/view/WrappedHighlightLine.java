/*
 * Wraps a lyric entry over rows and draws the highlighted entry word by word; the word being sung
 * is enlarged and partly recolored. drawWords places each word at its own x offset, which lets the
 * text size change per word. computeAlpha turns the style's highlighted word and percentage into a
 * word position across the rows. Each row is then painted normal, fully highlighted, or split at
 * that word. The sung word grows to at most 1.3 times its size and back as its percentage goes
 * from 0 to 100.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.LyricLine;
import com.zaltatro.framework.lyric4.layout.line.LyricWord;
import com.zaltatro.framework.lyric4.layout.line.MultiLineStrategy;

/**
 * 自动换行，逐字放大效果
 */
public class WrappedHighlightLine extends MultiLineView {
	
	/**
	 * Swaps in a wrap strategy with its padding set to 0; MultiLineView.onMeasure splits with
	 * whatever wrapStrategy holds.
	 */
	public WrappedHighlightLine(Context context, String[] lyricWords, LyricStyle attachInfo, int line) {
		super(context, lyricWords, attachInfo, line);
		MultiLineStrategy wrapLineStrategy = new MultiLineStrategy();
		wrapLineStrategy.setPadding(0);
		wrapStrategy = wrapLineStrategy;
	}
	
	@Override
	protected void drawWords(Canvas canvas, LyricLine lyricLineInfo, String text, float startX, float baseLineY, Paint paint, int startWordIndex,
			int endWordIndex, RectF rectF) {
		current = getAttachInfo().getHighLightLine() == lineIndex;
		if(current){
			computeAlpha();
			// The row starts after the highlighted position, so all its words are drawn in the
			// normal color.
			if(lineWidth < startWordIndex){
	   		    // Color, alpha and size are set again before each use, because the enlarged-word
	   		    // branch changes the paint's size and color.
	   		    paint.setColor(getAttachInfo().getTextColor());
	   		    paint.setAlpha(getAlpha());
	   		    paint.setTextSize(getAttachInfo().getTextSize());
	   		    float dx = 0f;
	   		    for(int i = 0; i < lyricLineInfo.getWords().length; i++){
	   		    	if(attachInfo.isStroke()){
	   		    		canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth() - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
	   		    	}
		        	// Each word is drawn at startX plus the widths of the earlier words plus the
		        	// row's extra width, instead of drawing the row as one string.
		        	canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth(), baseLineY, paint);
		        	dx += lyricLineInfo.getWords()[i].getWidth();
		        }
	   		}else if(lineWidth < endWordIndex){//表明是存在逐字效果的
	   			// start is the highlighted word's index within this row; words before it are drawn
	   			// highlighted and words after it normal.
	   			int start = lineWidth - startWordIndex;
	   			// lineHeight holds a 0..100 percentage here; it becomes a 0..1 fraction for the
	   			// scale and the clip.
	   			float highLightPercentage = lineHeight * 1.0f/100 ;
	   			float dx = 0f;
	   			for(int i = 0; i < lyricLineInfo.getWords().length; i++){
	   				if(i < start){
		   		    	if(attachInfo.isStroke()){
		   		    		canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth() - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
		   		    	}
		   		    	paint.setColor(getAttachInfo().getTextHighLightColor());
		   		    	paint.setAlpha(getAlpha());
		   		    	paint.setTextSize(getAttachInfo().getTextSize());
			        	canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth(), baseLineY, paint);
			        }else if (i == start) {
			        	//设置放大后的尺寸
			        	paint.setTextSize(getAttachInfo().getTextSize() * toScale(highLightPercentage));
			        	// 把放大后的尺寸测量出来
			        	float newTextWidth = paint.measureText(lyricLineInfo.getWords()[i].getText());
			        	//计算出两个宽度之间的差距
			        	//一半，即为左右两边多出来的宽度，除以2，即为2边的一半了
			        	float diff = (newTextWidth - lyricLineInfo.getWords()[i].getWidth()) / 2;
			        	//初始化扩展后的矩形，将其放大
			        	RectF rect = new RectF();
			        	// The enlarged word is widened by diff on each side so it stays centered
			        	// on its normal slot. For example, a 40 px word that measures 52 px
			        	// enlarged gives diff 6 and a left edge 6 px before the slot.
			        	rect.left = startX + dx + lyricLineInfo.getExtraWidth() - diff;
			        	rect.right = rect.left + newTextWidth;
			        	// The rectangle also grows by diff vertically, and the baseline is
			        	// recomputed to center the enlarged font in it instead of reusing the row
			        	// baseline.
			        	rect.top = rectF.top - diff;
			        	rect.bottom = rectF.bottom + diff;
			        	
			        	// 计算出baseline
			        	
			        	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			        	float xPos = rect.left;
		                float yPos = rect.top + (rect.bottom - rect.top) / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom;
		                // 如果带描边，画描边层
			        	if(attachInfo.isStroke()){
			        		// The stroke paint's size is raised to match the enlarged word.
			        		Paint strokePaint = prepareStrokePaint();
			        		strokePaint.setTextSize(getAttachInfo().getTextSize() * toScale(highLightPercentage));
			        		canvas.drawText(lyricLineInfo.getWords()[i].getText(), xPos - attachInfo.getLineOffset(), attachInfo.getLineOffset() + yPos, strokePaint);
			        	}
			        	//画正常颜色层
			        	paint.setColor(getAttachInfo().getTextColor());
			        	paint.setAlpha(getAlpha());
			        	canvas.drawText(lyricLineInfo.getWords()[i].getText(), xPos, yPos, paint);
			        	// 画高亮剪切层
			        	canvas.save();
			        	// The normal color is drawn first, then the highlight color clipped to
			        	// highLightPercentage of the enlarged width. For example, 52 px at 50%
			        	// clips to 26 px.
			        	rect.right = rect.left + newTextWidth * highLightPercentage;
			        	canvas.clipRect(rect);
			        	paint.setColor(getAttachInfo().getTextHighLightColor());
			        	paint.setAlpha(getAlpha());
			        	canvas.drawText(lyricLineInfo.getWords()[i].getText(), xPos, yPos, paint);
			        	canvas.restore();
			         } else if (i > start) {
		        	 		if(attachInfo.isStroke()){
		        	 			canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth() - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
		        	 		}
		        	 		paint.setColor(getAttachInfo().getTextColor());
		   		    	paint.setAlpha(getAlpha());
		   		    	paint.setTextSize(getAttachInfo().getTextSize());
				        canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth(), baseLineY, paint);
			        }
	   				// dx advances by the unscaled word width, so the enlarged word overlaps its
	   				// neighbours instead of pushing them aside.
	   				dx += lyricLineInfo.getWords()[i].getWidth();
	   			}
	   		}else{
	   			// The row ends at or before the highlighted position, so all its words are
	   			// highlighted; the color is set back to normal afterwards.
	   			paint.setColor(getAttachInfo().getTextHighLightColor());
	   		    paint.setAlpha(getAlpha());
	   		    paint.setTextSize(getAttachInfo().getTextSize());
	   		    float dx = 0f;
				for (int i = 0; i < lyricLineInfo.getWords().length; i++) {
					if(attachInfo.isStroke()){
			   		    canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth() - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
			   		    }
					canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth(), baseLineY, paint);
					dx += lyricLineInfo.getWords()[i].getWidth();
				}
				paint.setColor(getAttachInfo().getTextColor());
	   		    paint.setAlpha(getAlpha());
	   		}
		}else{
			paint.setColor(getAttachInfo().getTextColor());
			paint.setAlpha(getAlpha());
			paint.setTextSize(getAttachInfo().getTextSize());
			float dx = 0f;
			for (int i = 0; i < lyricLineInfo.getWords().length; i++) {
				if(attachInfo.isStroke()){
					canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth() - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
				}
			    canvas.drawText(lyricLineInfo.getWords()[i].getText(), startX + dx + lyricLineInfo.getExtraWidth(), baseLineY, paint);
			    dx += lyricLineInfo.getWords()[i].getWidth();
			 }
		}
	}
	
	/**
	 * 
	 * 类似 三角形的折线 填充百分比到 转换成1 <= f <= 1.3 的放大系数
	 */
	private float toScale(float percentage) {
		  // Maps 0..1 progress to a scale that rises from 1 to 1.3 at the midpoint and falls back
		  // to 1. For example, 0.25 gives 1 + 0.5 * 0.3 = 1.15, and 1.0 gives 1.
		  return 1 + toTriangleWave(percentage) * 0.3f;
		
	}
	
	/**
	* 返回一个三角波
	 */
	private float toTriangleWave(float percentage) {
		float f;
		// Rises linearly from 0 to 1 up to 0.5, then falls back to 0 at 1.
		if (percentage <= 0.5) {
			f = percentage * 2;
		} else if (percentage > 0.5) {
			f = (1 - percentage) * 2;
		} else {
			if (percentage > 1)
				percentage = 1;
			if (percentage < 0)
				percentage = 0;
			f = percentage;
		}
		return f;
	}
	
	/**
	 * Uses the same position mapping as MultiLineProgressView: a single row takes the style values
	 * directly. Otherwise, wrapped words below the highlighted index go into preSize and equal
	 * ones into continueSize. With several equal pieces, the percentage picks one. For example, 4
	 * pieces at 60% give 60 * 4 / 100 = 2 and lineHeight 100, so that piece is drawn at normal
	 * size, since the triangle wave is 0 at 100%.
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
