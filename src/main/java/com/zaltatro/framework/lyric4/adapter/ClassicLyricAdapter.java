/*
 * Builds one display cell per lyric row. The view class depends on the lyric type, the selected
 * language and whether word highlighting scales. getCount gives the number of rows, and
 * createCell(position) builds the cell for that index from the words, translation or
 * transliteration array at the same index. When the chosen second language is present, a CellGroup
 * stacks the origin line above it; otherwise the row shows origin text alone. Every built cell
 * then gets the shared alignment rule and half the row margin as top and bottom padding.
 */
package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.view.ClipHighlightLineView;
import com.zaltatro.framework.lyric4.layout.view.DoubleLineUnsupportedView;
import com.zaltatro.framework.lyric4.layout.view.HighlightLineView;
import com.zaltatro.framework.lyric4.layout.view.LyricItemView;
import com.zaltatro.framework.lyric4.layout.view.SimpleHighlightLineView;
import com.zaltatro.framework.lyric4.layout.view.SingleLineView;
import com.zaltatro.framework.lyric4.view.CellGroup;
import com.zaltatro.framework.lyric4.view.LyricCell;

public class ClassicLyricAdapter implements CellAdapter<String[]> {

	/**
	 * Style settings read on every createCell call: language, highlight mode, press color, margins
	 * and alignment mode.
	 */
	private LyricStyle attachInfo;
	private Context context;
	private LyricData lyricData;
	
	public ClassicLyricAdapter(Context context, LyricData lyricData, LyricStyle attachInfo){
		this.context = context;
		this.attachInfo = attachInfo;
		this.lyricData = lyricData;
	}
	
	@Override
	public int getCount() {
		// Lyric type 3 always gives exactly one row, whatever the words array holds, to match the
		// single DoubleLineUnsupportedView built for it. Other types give one row per words entry,
		// or 0 when words is null.
		return lyricData.getLyricType() == 3 ? 1 : (lyricData.getWords() == null ? 0 : lyricData.getWords().length);
	}

	@Override
	public LyricCell createCell(int position) {
		LyricCell cell = null;
		
		// A lyric type other than 1, 2 or 3 matches no branch, so cell stays null and the method
		// returns null.
		if(lyricData.getLyricType() == 1){
			if(attachInfo.getLanguage() == Language.Origin){
				SingleLineView c = null;
				if(attachInfo.isScaleHighLightWord()){
					c = new HighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}else{
					c = new ClipHighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}
				c.setPressColor(attachInfo.getPressColor());
				c.setLanguage(Language.Origin);
				setCellAlignment(attachInfo, c, position);
				cell = c;
				
			}else if(attachInfo.getLanguage() == Language.Translation && hasTranslation(lyricData)){
				// The press color goes on the group, so a pressed row fills the group's whole
				// bounds behind both lines.
				CellGroup cellGroup = new CellGroup(context);
				cellGroup.setPressColor(attachInfo.getPressColor());
				
				SingleLineView originCell;
				if(attachInfo.isScaleHighLightWord()) {
					originCell = new HighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}else {
					originCell = new ClipHighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}
				setCellAlignment(attachInfo, originCell, position);
				originCell.setLanguage(Language.Origin);
				
				SingleLineView translateCell = new SingleLineView(context, lyricData.getTranslateWords()[position], 
						attachInfo, position, true);
				setCellAlignment(attachInfo, translateCell, position);
				translateCell.setLanguage(Language.Translation);
				// This margin is the gap between the origin line and the second line; CellGroup
				// adds it when stacking and measuring its children.
				translateCell.setMarginTop(attachInfo.getSubLyricMarginTop());
				
				cellGroup.addCell(originCell);
				cellGroup.addCell(translateCell);
				
				cell = cellGroup;
			}else if(attachInfo.getLanguage() == Language.Transliteration && hasTransliteration(lyricData)){
				CellGroup cellGroup = new CellGroup(context);
				cellGroup.setPressColor(attachInfo.getPressColor());
				
				SingleLineView originCell;
				if(attachInfo.isScaleHighLightWord()) {
					originCell = new HighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}else {
					originCell = new ClipHighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}
				setCellAlignment(attachInfo, originCell, position);
				originCell.setLanguage(Language.Origin);
				
				// The transliteration line is always a ClipHighlightLineView, whatever
				// isScaleHighLightWord says.
				ClipHighlightLineView translateCell = new ClipHighlightLineView(context, lyricData.getTransliterationWords()[position], attachInfo, position);
				setCellAlignment(attachInfo, translateCell, position);
				translateCell.setLanguage(Language.Transliteration);
				translateCell.setMarginTop(attachInfo.getSubLyricMarginTop());
				
				cellGroup.addCell(originCell);
				cellGroup.addCell(translateCell);
				
				cell = cellGroup;
			}else{
				SingleLineView c;
				if(attachInfo.isScaleHighLightWord()){
					c = new HighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}else{
					c = new ClipHighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
				}
				c.setPressColor(attachInfo.getPressColor());
				c.setLanguage(Language.Origin);
				setCellAlignment(attachInfo, c, position);
				cell = c;
			}
		}else if(lyricData.getLyricType() == 2){
			SimpleHighlightLineView c = new SimpleHighlightLineView(context, lyricData.getWords()[position], attachInfo, position);
			c.setPressColor(attachInfo.getPressColor());
			c.setLanguage(Language.Origin);
			setCellAlignment(attachInfo, c, position);
			cell = c;
		}else if(lyricData.getLyricType() == 3){
			// This view is given no words, so position only feeds the alignment choice.
			DoubleLineUnsupportedView c = new DoubleLineUnsupportedView(context, attachInfo);
			c.setPressColor(attachInfo.getPressColor());
			c.setLanguage(Language.Origin);
			setCellAlignment(attachInfo, c, position);
			cell = c;
		}
		
		// Padding is set on the outer cell only, so for a group it wraps both lines together.
		// Integer halving drops an odd remainder: a row margin of 15 gives 7 top and 7 bottom.
		if(cell != null){
			cell.setPaddingTop(attachInfo.getCellRowMargin() / 2);
			cell.setPaddingBottom(attachInfo.getCellRowMargin() / 2);
		}
		
		return cell;
	}
	
	/**
	 * 是否有翻译歌词
	 * @param lyricData 歌词数据
	 */
	private boolean hasTranslation(LyricData lyricData){
		// Checks only that the array is non-empty, not that it has an entry for every position.
		return lyricData.getTranslateWords() != null && lyricData.getTranslateWords().length > 0;
	}
	
	/**
	 * 是否有音译歌词
	 * @param lyricData 歌词数据
	 */
	private boolean hasTransliteration(LyricData lyricData){
		return lyricData.getTransliterationWords() != null && lyricData.getTransliterationWords().length > 0;
	}
	
	/**
	 * Modes 0, 1 and 2 pass straight through. For mode 3, position 0 gets 1 and position 5 gets 2.
	 * Any other mode leaves the cell's alignment as the view set it.
	 */
	private void setCellAlignment(LyricStyle attachInfo, LyricItemView cell, int position){
		if(attachInfo.getCellAlignMode() == 0){
			cell.setAlignMode(0);
		}else if(attachInfo.getCellAlignMode() == 1){
			cell.setAlignMode(1);
		}else if(attachInfo.getCellAlignMode() == 2){
			cell.setAlignMode(2);
		}else if(attachInfo.getCellAlignMode() == 3){
			//模式3时按行的奇偶交替使用1和2
			if(position % 2 == 0){
				cell.setAlignMode(1);
			}else{
				cell.setAlignMode(2);
			}
		}
	}
}
