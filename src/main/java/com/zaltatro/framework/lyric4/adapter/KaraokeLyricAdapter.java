/*
 * Builds one multi-line display cell per lyric row, so long lines can wrap. getCount gives the
 * number of rows and createCell(position) builds the view for that index. The lyric type, the
 * selected language and the highlight-scaling flag pick the view class. An available translation
 * or transliteration is stacked under the origin text in a CellGroup, and a single-piece
 * translation is split first so it can wrap. Each cell gets the configured line spacing, the
 * shared alignment rule and half the row margin as top and bottom padding.
 */
package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.util.LyricTextSplitter;
import com.zaltatro.framework.lyric4.layout.view.WrappedHighlightLine;
import com.zaltatro.framework.lyric4.layout.view.LyricItemView;
import com.zaltatro.framework.lyric4.layout.view.MultiLineProgressView;
import com.zaltatro.framework.lyric4.layout.view.MultiLineSimpleView;
import com.zaltatro.framework.lyric4.layout.view.MultiLineView;
import com.zaltatro.framework.lyric4.view.CellGroup;
import com.zaltatro.framework.lyric4.view.LyricCell;

public class KaraokeLyricAdapter implements CellAdapter<String[]>{

	private Context context;
	private LyricData lyricData;
	private LyricStyle attachInfo;
	
	public KaraokeLyricAdapter(Context context, LyricData lyricData, LyricStyle attachInfo) {
		this.context = context;
		this.lyricData = lyricData;
		this.attachInfo = attachInfo;
	}

	@Override
	public int getCount() {
		// Unlike the classic adapter, lyric type 3 is not collapsed to one row: the count is the
		// words length for every type, or 0 when words is null.
		return lyricData.getWords() == null ? 0 : lyricData.getWords().length;
	}

	@Override
	public LyricCell createCell(int position) {
		LyricCell cell = null;
		
		// A lyric type other than 1, 2 or 3 matches no branch and createCell returns null.
		if(lyricData.getLyricType() == 1){
			if(attachInfo.getLanguage() == Language.Origin){
				MultiLineView c;
				if(attachInfo.isScaleHighLightWord()) {
					c = new WrappedHighlightLine(context, lyricData.getWords()[position], attachInfo, position);
				}else {
					c = new MultiLineProgressView(context, lyricData.getWords()[position], attachInfo, position);
				}
				// Line spacing is applied to each multi-line view separately, including both
				// children of a group.
				c.setLineSpacing(attachInfo.getLineSpacing());
				c.setPressColor(attachInfo.getPressColor());
				c.setLanguage(Language.Origin);
				setCellAlignment(attachInfo, c, position);
				cell = c;
				
			}else if(attachInfo.getLanguage() == Language.Translation && hasTranslation(lyricData)){
				CellGroup cellGroup = new CellGroup(context);
				cellGroup.setPressColor(attachInfo.getPressColor());
                MultiLineView originCell;
				if(attachInfo.isScaleHighLightWord()) {
					originCell = new WrappedHighlightLine(context, lyricData.getWords()[position], attachInfo, position);
				}else {
					originCell = new MultiLineProgressView(context, lyricData.getWords()[position], attachInfo, position);
				}
				originCell.setLineSpacing(attachInfo.getLineSpacing());
				setCellAlignment(attachInfo, originCell, position);
				originCell.setLanguage(Language.Origin);
				MultiLineView translateCell;
				//翻译文本，当为单行是，使用自动换行机制
				if(lyricData.getTranslateWords()[position].length == 1) {
					String[] words = LyricTextSplitter.splitWords(lyricData.getTranslateWords()[position][0]);
					translateCell = new MultiLineView(context, words, attachInfo, position);
				}else {
					translateCell = new MultiLineView(context, lyricData.getTranslateWords()[position], 
							attachInfo, position);
				}
				translateCell.setLineSpacing(attachInfo.getLineSpacing());
				// The top margin is the gap CellGroup leaves between the origin block and the
				// translation block.
				translateCell.setMarginTop(attachInfo.getSubLyricMarginTop());
				translateCell.setLanguage(Language.Translation);
				setCellAlignment(attachInfo, translateCell, position);
				
				cellGroup.addCell(originCell);
				cellGroup.addCell(translateCell);
				
				cell = cellGroup;
				
			}else if(attachInfo.getLanguage() == Language.Transliteration && hasTransliteration(lyricData)){
				CellGroup cellGroup = new CellGroup(context);
				cellGroup.setPressColor(attachInfo.getPressColor());
				MultiLineView originCell;
				if(attachInfo.isScaleHighLightWord()) {
					originCell = new WrappedHighlightLine(context, lyricData.getWords()[position], attachInfo, position);
				}else {
					originCell = new MultiLineProgressView(context, lyricData.getWords()[position], attachInfo, position);
				}
				originCell.setLineSpacing(attachInfo.getLineSpacing());
				originCell.setLanguage(Language.Origin);
				setCellAlignment(attachInfo, originCell, position);
				
				// The transliteration line is always a MultiLineProgressView, whatever
				// isScaleHighLightWord says.
				MultiLineProgressView translateCell = new MultiLineProgressView(context, lyricData.getTransliterationWords()[position], attachInfo, position);
				translateCell.setLineSpacing(attachInfo.getLineSpacing());
				setCellAlignment(attachInfo, translateCell, position);
				translateCell.setLanguage(Language.Transliteration);
				translateCell.setMarginTop(attachInfo.getSubLyricMarginTop());
				
				cellGroup.addCell(originCell);
				cellGroup.addCell(translateCell);
				
				cell = cellGroup;
				
			}else{
				MultiLineView c;
				if(attachInfo.isScaleHighLightWord()) {
					c = new WrappedHighlightLine(context, lyricData.getWords()[position], attachInfo, position);
				}else {
					c = new MultiLineProgressView(context, lyricData.getWords()[position], attachInfo, position);
				}
				c.setPressColor(attachInfo.getPressColor());
				c.setLineSpacing(attachInfo.getLineSpacing());
				c.setLanguage(Language.Origin);
				setCellAlignment(attachInfo, c, position);
				cell = c;
			}
		}else if(lyricData.getLyricType() == 2){
			MultiLineSimpleView c = new MultiLineSimpleView(context, lyricData.getWords()[position], attachInfo, position);
			c.setPressColor(attachInfo.getPressColor());
			c.setLineSpacing(attachInfo.getLineSpacing());
			c.setLanguage(Language.Origin);
			setCellAlignment(attachInfo, c, position);
			cell = c;
		}else if(lyricData.getLyricType() == 3){
			// Lyric type 3 here shows the row's own words in a plain MultiLineView, one cell per
			// row.
			MultiLineView c = new MultiLineView(context, lyricData.getWords()[position], attachInfo, position);
			c.setPressColor(attachInfo.getPressColor());
			c.setLineSpacing(attachInfo.getLineSpacing());
			c.setLanguage(Language.Origin);
			setCellAlignment(attachInfo, c, position);
			cell = c;
		}
		
		// Padding goes on the outer cell only, so a group is padded as a whole. An odd row margin
		// loses its remainder: 15 gives 7 top and 7 bottom.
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
	 * Modes 0, 1 and 2 pass through unchanged. In mode 3, position 0 gets 1 and position 5 gets 2.
	 * Any other mode leaves the cell's own default.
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
