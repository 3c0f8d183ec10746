/*
 * Wraps a lyric entry over several rows, as MultiLineView does, and draws the whole entry in the
 * highlight paint when the style's highlighted line equals this entry's index, with no per-word
 * progress.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.LyricLine;

/**
 * 歌词模式：
 * 自动换行，无剪裁放大效果
 * 以及滚动到某行，某行加亮
 */
public class MultiLineSimpleView extends MultiLineView {

	public MultiLineSimpleView(Context context, String[] lyricWords, LyricStyle attachInfo,int line) {
		super(context, lyricWords, attachInfo,line);
	}

	@Override
	protected void drawWords(Canvas canvas, LyricLine lyricLineInfo, String text, float startX, float baseLineY, Paint paint,  int startWordIndex,
			int endWordIndex, RectF lineRect) {
		// current is recomputed for each row, so all rows of one entry get the same paint choice
		// within a frame.
		current = getAttachInfo().getHighLightLine() == lineIndex;
		// The stroke layer is drawn first, offset by the style's line offset, so the fill paints
		// over it whether or not the entry is highlighted.
		if(attachInfo.isStroke()){
			canvas.drawText(text, startX - attachInfo.getLineOffset(), attachInfo.getLineOffset() + baseLineY, prepareStrokePaint());
		}
		if(current){
			canvas.drawText(text, startX, baseLineY, prepareHighlightPaint());
		}else{
			canvas.drawText(text, startX, baseLineY, preparePaint());
		}
	}
	
}
