/*
 * Holds one timed lyric line and draws it as rows of karaoke text. The line has its original text
 * and an optional translation and transliteration, each kept as a CellData whose rows carry
 * per-word begin and delay times. After construction, setLayout (through updateLayout) reads the
 * font metrics from the Paint, splits an over-long first row into several rows, measures each
 * word, and derives the cell height and the horizontal scroll speeds. The three draw methods walk
 * the shown cells row by row. They place each row by the view's gravity and compare the play time
 * with row and word timings to find how far the highlight has reached. The Paint passed in is
 * changed on every draw (color, alpha, fake bold), and the scroll fields carry state from one
 * frame to the next.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import com.zaltatro.framework.lyric.log.Logger;
import com.zaltatro.framework.lyric.entity.WordTiming;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.view.util.FontUtil;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.effect.CellProvider;
import com.zaltatro.framework.lyric3.util.DrawerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the Origin cell, plus the Translation or Transliteration cell that matches language, counts
 * toward the height and is drawn; any other built cell stays hidden.
 */
public class LyricCell {

	/**
	 * Line start; endTime is this plus cellDelay.
	 */
	private long beginTime;
	private long endTime;
	/**
	 * Begin time of the following line, used by the draw methods to advance to it up to 100 ms
	 * early.
	 */
	private long nextBeginTime;
	/**
	 * Duration of the whole line; computeSpeed divides by it to get the scroll speed.
	 */
	private long cellDelay;
	/**
	 * Index 0 is always the Origin cell, because buildCells adds it first; the draw code's i == 0
	 * test and getPlayLineOffset rely on that.
	 */
	private List<CellData> cells;
	/**
	 * Set by setSpan; getPlayLineOffset measures from startPosition.
	 */
	private float startPosition;
	private float endPosition;
	/**
	 * contentHeight plus both paddings, unless setCellHeight overrides it.
	 */
	private float height;
	private float contentHeight;
	private float paddingTop;
	private float paddingBottom;
	private float rowMargin;
	/**
	 * Ascent plus descent; each row is placed lineHeight + rowMargin below the one before it.
	 */
	private float lineHeight; 
	private float textBaseline;
	/**
	 * Both text draw methods paint only while this is 0; the constructor sets 0 and nothing in
	 * this class changes it.
	 */
	private int drawState;
	/**
	 * Applied to the Paint only when the view is in fade mode.
	 */
	public int alpha;
	private Paint paint;
	public int highlightColor;
	public int normalColor;
	public int outlineColor;
	public int strokeColor;
	public int passedColor;
	public boolean highlighted;
	public Language language;
	private float maxWidth;
	/**
	 * Subtracted from each row's y when text is drawn and when the overlay callback is made.
	 */
	private float textOffset;
	public int lineIndex;
	private float parentWidth;
	private int totalRows;
	/**
	 * When false, splitLongRows keeps a single row and computeScroll may scroll; when true, long
	 * rows are wrapped and computeScroll returns 0.
	 */
	public boolean scrollEnabled;
	/**
	 * Scroll proceeds in steps: scrollBase is the offset where the current step began, scrollMax
	 * its length, and scrollOffset the offset reached so far.
	 */
	private float scrollMax;
	private float scrollBase;
	private float scrollOffset;
	/**
	 * Per-call scroll step: slot 0 is for the Origin row, and slot 1 for whichever second language
	 * is shown.
	 */
	private float[] scrollSpeeds;
	public DrawerMode drawerMode;
	public boolean boldText;
	/**
	 * Drawn over the base text by drawTextWithEffect, so it must be set before that path is
	 * reached.
	 */
	public CellProvider textEffect;
	public boolean autoScroll;
	/** Set by the view: fill the cell's area with backgroundColor before drawing it. */
	public boolean drawBackground;
	public int backgroundColor;
	/** Set by the view: fill the cell's area with foregroundColor after drawing it. */
	public boolean drawForeground;
	public int foregroundColor;
	/** Set by the view from its LyricRenderer.isNormalDrawMode. */
	public boolean normalDrawMode = true;

	/**
	 * Word begin times are taken as offsets from their row's begin time, since the draw code
	 * compares them with playTime minus the row begin. All layout fields stay zero until setLayout
	 * runs.
	 */
	public LyricCell(String[] words, String[] translateWords,
			String[] transliterationWords, long delay, long beginTime,
			long nextCellBeginTime, long[] wordBeginTimes,
			long[] wordDelayTimes, Paint paint, Language language) {
		this.height = 0;
		this.contentHeight = 0;
		this.lineHeight = 0;
		this.textBaseline = 0;
		// Room for the three languages.
		this.cells = new ArrayList<CellData>(3);
		this.language = language;
		this.paint = paint;
		buildCells(words, translateWords, transliterationWords, beginTime,
				wordBeginTimes, wordDelayTimes);
		this.cellDelay = delay;
		this.beginTime = beginTime;
		this.endTime = (beginTime + delay);
		this.nextBeginTime = nextCellBeginTime;
		this.drawState = 0;
		this.alpha = 255;
		this.scrollSpeeds = new float[2];
		this.drawerMode = DrawerMode.NORMAL;
		this.boldText = false;

	}

	/**
	 * Clears and rebuilds the cells. The translation and transliteration are given the same begin
	 * time and word timing arrays as the original, so their rows follow the original's timing.
	 * updateLayout must run afterwards to split and measure the new rows.
	 */
	public void buildCells(String[] words, String[] translateWords,
			String[] transliterationWords, long beginTime,
			long[] wordBeginTimes, long[] wordDelayTimes) {
		this.cells.clear();
		this.cells
				.add(new CellData(Language.Origin, words, new RowData(beginTime, wordBeginTimes, wordDelayTimes)));
	
		if (translateWords != null) {
			this.cells.add(new CellData(Language.Translation, translateWords,new RowData(beginTime, wordBeginTimes, wordDelayTimes)));
		}
		if (transliterationWords != null) {
			this.cells.add(new CellData(Language.Transliteration, transliterationWords,new RowData(beginTime, wordBeginTimes, wordDelayTimes)));
		}
	}

	/**
	 * Sets the paddings, row margin and widths of the cell and recomputes its layout.
	 * @param top
	 * @param bottom
	 * @param rowMargin
	 * @param maxWidth
	 * @param aver
	 * @param parentWidth
	 */
	public void setLayout(float top, float bottom, float rowMargin,
			float maxWidth, float aver, float parentWidth) {
		// maxWidth is the wrap limit used by splitLongRows. aver becomes contentWidth, which the
		// code uses for gravity, the scroll threshold and the speed.
		this.paddingTop = top;
		this.paddingBottom = bottom;
		this.rowMargin = rowMargin;
		this.maxWidth = maxWidth;
		this.parentWidth = parentWidth;
		this.contentWidth = aver;
		updateLayout();
	}

	private float contentWidth;

	/**
	 * Must run before any draw, because the row widths used for gravity, scrolling and progress
	 * come from measureWords here. Splitting also rewrites each cell's rows, so the row counts are
	 * only final after this loop.
	 */
	public void updateLayout() {
		float ascentP = FontUtil.getAscent(paint);
		float descentP = FontUtil.getDescent(paint);
		this.lineHeight = ascentP + descentP;
		float baseline = FontUtil.getBaseline(paint);
		float bottom = FontUtil.getBottom(paint);
		// Converts the font's baseline into a distance from the top of a line of height
		// lineHeight.
		this.textBaseline = this.lineHeight - (baseline - bottom);
		this.textOffset = FontUtil.getTextOffset(paint);
		this.totalRows = 0;
		for (int i = 0; i < this.cells.size(); i++) {
			CellData cell = this.cells.get(i);
			// Splitting comes first so that measureWords measures the rows that will actually be
			// drawn.
			splitLongRows(cell, this.paint);
			measureWords(cell);
			if (cell.language == Language.Origin) {
				this.totalRows += cell.rowCount;
				float length=0;
				float[] widths = cell.rows.getRowWidths();
				if (widths.length > 0) {
					length = cell.rows.getRowWidths()[0];
				}
				// Speed comes from the first row's width. For example, width 700, contentWidth 500
				// and cellDelay 3500 give 1000*700/14/3500 ≈ 14.29 per call.
				scrollSpeeds[0] = computeSpeed(length, contentWidth, this.cellDelay);
			}
			if (this.language == Language.Transliteration
					&& cell.language == Language.Transliteration) {
				this.totalRows += cell.rowCount;
				float length=0;
				float[] widths = cell.rows.getRowWidths();
				if (widths.length > 0) {
					length = cell.rows.getRowWidths()[0];
				}
				// Translation and Transliteration both write slot 1, but only one of the two
				// branches can match the single language value.
				scrollSpeeds[1] = computeSpeed(length, contentWidth, this.cellDelay);
			}
			if (this.language == Language.Translation
					&& cell.language == Language.Translation) {
				this.totalRows += cell.rowCount;
				float length=0;
				float[] widths = cell.rows.getRowWidths();
				if (widths.length > 0) {
					length = cell.rows.getRowWidths()[0];
				}
				scrollSpeeds[1] = computeSpeed(length, contentWidth, this.cellDelay);
			}
		}
		// For example, lineHeight 40, 2 rows and rowMargin 10 give 40*2 + 1*10 = 90; with paddings
		// of 20 and 20 the height is 130.
		this.contentHeight = (this.lineHeight * this.totalRows + (this.totalRows - 1)
				* this.rowMargin);
		this.height = (this.contentHeight + this.paddingTop + this.paddingBottom);
	}

	/**
	 * Recounts the shown rows from the existing rowCount values without splitting or measuring
	 * again. It follows a language change, but it needs lineHeight already set by updateLayout.
	 */
	public void recalcHeight() {
		this.totalRows = 0;
		for (int i = 0; i < this.cells.size(); i++) {
			CellData cell = this.cells.get(i);
			if (cell.language == Language.Origin) {
				this.totalRows += cell.rowCount;
			}
			if (this.language == Language.Transliteration
					&& cell.language == Language.Transliteration) {
				this.totalRows += cell.rowCount;
			}
			if (this.language == Language.Translation
					&& cell.language == Language.Translation) {
				this.totalRows += cell.rowCount;
			}
		}
		this.contentHeight = (this.lineHeight * this.totalRows + (this.totalRows - 1)
				* this.rowMargin);
		this.height = (this.contentHeight + this.paddingTop + this.paddingBottom);
	}

	/**
	 * Centers the content vertically in a fixed height. For example, a height of 130 with content
	 * 90 gives padding 20 above and below; a height smaller than the content gives negative
	 * padding.
	 */
	public void setCellHeight(float cellHeight) {
		this.height = cellHeight;
		this.paddingTop = (this.paddingBottom = (cellHeight - this.contentHeight) / 2.0F);
	}

	public void setSpan(float startPos, float endPos) {
		this.startPosition = startPos;
		this.endPosition = endPos;
	}

	
	/**
	 * Returns the time, relative to the row start, at which the given word ends.
	 * @param row
	 * @param cellData
	 * @param wordsLength
	 * @param wordIndex
	 * @return
	 */
	private long getWordEndTime(int row, CellData cellData, int wordsLength,
			int wordIndex) {
		// The end bounds the window in which this word is the one being played, so the gap before
		// the next word still counts toward this word.
		long wordEndTime = 0L;
		// The last word of the last row never ends, with Integer.MAX_VALUE. The last word of any
		// other row ends at its begin time plus its delay.
		if (wordIndex == wordsLength - 1) {
			if (row == cellData.rows.getRowBeginTimes().length - 1) {
				wordEndTime = Integer.MAX_VALUE;
			} else {
				wordEndTime = cellData.rows.getWordBeginTimes()[row][wordIndex]
						+ cellData.rows.getWordDelayTimes()[row][wordIndex];
			}
		} else {
			wordEndTime = cellData.rows.getWordBeginTimes()[row][wordIndex + 1];
		}

		return wordEndTime;
	}

	/**
	 * Draws each shown row with its baseline at startY, stepping by lineHeight + rowMargin. When
	 * shaded, the karaoke progress is drawn; otherwise each row is drawn in a single color. A true
	 * shouldSkipCell stops only the current cell's rows, and the next cell is still tested.
	 */
	public void drawRows(Canvas canvas, float leftPadding, float rightPadding,
			float top, long playTime, BaseLyricView view, boolean shaded) {
		float startY = top + this.paddingTop;
		for (int i = 0; i < this.cells.size(); i++) {
			CellData cellData = this.cells.get(i);
			// Origin always passes; Translation and Transliteration pass only when they match
			// language.
			if (((cellData.language != Language.Translation || this.language == Language.Translation))
					&& (cellData.language != Language.Transliteration || this.language == Language.Transliteration))
				
				for (int row = 0; row < cellData.rowCount; row++) {
					if (view.shouldSkipCell(startY, this))
						break;
					String rowName = cellData.getRowTexts()[row];
					float startX = 0f;
					if (view.getGravity() == Gravity.CENTER) {
						// For example, leftPadding 20, contentWidth 500 and a row width of 300
						// give startX 20 + 100 = 120. Gravities other than these three leave
						// startX at 0.
						startX = leftPadding + (this.contentWidth - cellData.rows.getRowWidths()[row]) /2f;
					} else if (view.getGravity() == Gravity.LEFT) {
						startX = leftPadding;
					} else if (view.getGravity() == Gravity.RIGHT) {
						startX = (leftPadding + (this.contentWidth - cellData.rows.getRowWidths()[row]));
					}
					if (shaded) {
						long[] wordBeginTimes = cellData.rows.getWordBeginTimes()[row];
						long[] wordDelayTimes = cellData.rows.getWordDelayTimes()[row];
						long currentTime = cellData.rows.getRowBeginTimes()[row];
						// Play time relative to the row's start, on the same scale as the word
						// begin times.
						long currentDelayTime = playTime - currentTime;
						int wordsLength = wordBeginTimes.length;
						float width = 0.0F;
						int wordIndex = -1;
						float wordWidth = 0.0F;
						float[] rowWordWidth = cellData.rows.getWordWidths()[row];
						// Only Origin and Transliteration rows show word progress, and only when
						// the view asks for rendering; supportCursor2 also needs the view to allow
						// cell rendering.
						boolean supportCursor = ((cellData.language == Language.Origin) || (cellData.language == Language.Transliteration))
								&& view.isNeedRender();
						boolean supportCursor2 = (supportCursor) && (view.canRenderCells());
						boolean isPlayTime = false;
						boolean isPassPlayTime = false;
						// A row that is not the last plays until the next row begins and has
						// passed after that. The last row plays once playTime is strictly past its
						// start, and never counts as passed.
						if (row < cellData.rows.getWordBeginTimes().length - 1) {
							isPlayTime = (playTime >= currentTime)
									&& (playTime < cellData.rows.getRowBeginTimes()[(row + 1)]);
							isPassPlayTime = playTime >= cellData.rows.getRowBeginTimes()[(row + 1)];
						} else {
							isPlayTime = playTime > currentTime;
							isPassPlayTime = false;
						}
						// While the first cell's row is playing and the next line is 1 to 100 ms
						// away, the view moves to the next line. For example, nextBeginTime 10000
						// and playTime 9950 leave a gap of 50, so it advances, unless the user is
						// touching or isPlayCellBig is false.
						if ((i == 0) && (isPlayTime)
								&& (this.nextBeginTime - playTime > 0L)
								&& (this.nextBeginTime - playTime <= 100L)
								&& (!view.isTouching()) && (view.isPlayCellBig())) {
							view.setCurrentCell(this.lineIndex + 1, true, false, "scrollOffset"); 
						}

						// Finds the word whose window contains the relative play time and how much
						// of it is played. For example, a word that begins at 400 with delay 200
						// and width 60, at relative time 450, gives 50/200 = 0.25, so 15 px.
						for (int j = 0; (supportCursor) && (isPlayTime)
								&& (j < wordsLength); j++) {
							long startTime = wordBeginTimes[j];
							long endTime = getWordEndTime(row, cellData, wordsLength, j);

							if ((currentDelayTime >= startTime)
									&& (currentDelayTime < endTime)) {
								width = rowWordWidth[j];
								long curWordDelayTime = currentDelayTime - startTime;
								// Between the end of a word's delay and the next word's start, the
								// word is shown fully played.
								if (curWordDelayTime > wordDelayTimes[j]) {
									curWordDelayTime = wordDelayTimes[j];
								}

								float front = (float) curWordDelayTime / wordDelayTimes[j];
								wordWidth = width * front;
								wordIndex = j;
								break;
							}
						}
						float wordTotalLength = 0f;
						if ((row < 0) && (row >= cellData.getWords().length)) {
							Logger.flush();
							wordTotalLength = 0f;
						}
						// Sums the widths of the fully played words before the current one; with
						// wordIndex -1 the sum stays 0.
						for (int k = 0; k < wordIndex; k++) {
							wordTotalLength += rowWordWidth[k];
						}
						// A playing row with the effect enabled is highlighted up to x = startX +
						// the played width. Otherwise it is drawn in one color: highlightColor for
						// progress-capable rows and normalColor for the rest.
						if (isPlayTime) {
							if (supportCursor2) {
								drawTextWithEffect(canvas, rowName, startX,
										startY, wordTotalLength + wordWidth +startX, view.isFadeMode());
							} else {
								drawPlainText(
										canvas,
										rowName,
										startX,
										startY,
										supportCursor ? this.highlightColor
												: this.normalColor, view.isFadeMode());
							}
						} else {
							// A passed row is drawn with the effect across its full measured
							// width, so it stays highlighted.
							if ((isPassPlayTime) && (supportCursor2)) {
								drawTextWithEffect(canvas, rowName, startX,
										startY, startX + cellData.rows.getRowWidths()[row], view.isFadeMode());
							} else {
								drawPlainText(
										canvas,
										rowName,
										startX,
										startY,
										supportCursor ? this.highlightColor
												: this.normalColor, view.isFadeMode());
							}
						}
					} else {
						// Without shading, lines before the view's current index take passedColor
						// when the view shows played color, and all other rows take
						// highlightColor.
						if (view.isShowPlayedColor()) {
							if (this.lineIndex < view.getCurrentIndex()) {
								drawPlainText(
										canvas,
										rowName,
										startX,
										startY,
										this.passedColor,view.isFadeMode());
							} else {
								drawPlainText(canvas, rowName, startX,
										startY, this.highlightColor, view.isFadeMode());
							}
						} else {
							drawPlainText(canvas, rowName, startX, startY, this.highlightColor, view.isFadeMode());

						}
					}
					// Gives the view a hook after each row, with the row's top-side y (baseline
					// minus textOffset).
					view.onDrawCellOverlay(canvas, this, i, row, startX,
							startY - this.textOffset);
					
					startY = startY + this.lineHeight + this.rowMargin;
				}
		}
	}
	
	/**
	 * Same walk as drawRows, with three differences: drawing is clipped to the cell's rectangle,
	 * rows wider than contentWidth are left-aligned, and a playing row is shifted horizontally by
	 * computeScroll so its played part stays in view.
	 */
	public void drawRowsClipped(Canvas canvas, float leftPadding,
			float rightPadding, float top, long playTime, BaseLyricView view,
			boolean shaded) {
		// Matched by the restore at the end, so the clip does not leak into later cells.
		canvas.save();
		canvas.clipRect(leftPadding, top, this.parentWidth - rightPadding, top
				+ this.height);
		float startY = top + this.paddingTop;
		for (int i = 0; i < this.cells.size(); i++) {
			CellData cellData = this.cells.get(i);
			if (((cellData.language != Language.Translation || this.language == Language.Translation))
					&& (cellData.language != Language.Transliteration || this.language == Language.Transliteration))
				for (int row = 0; row < cellData.rowCount; row++) {
					if (view.shouldSkipCell(startY, this))
						break;
					String rowName = cellData.getRowTexts()[row];
					float startX = 0f;
					if (view.getGravity() == Gravity.CENTER) {
						// Centering a row wider than the content would give a start left of
						// leftPadding, so such rows start at leftPadding and rely on scrolling
						// instead.
						if (cellData.rows.getRowWidths()[row] <= contentWidth) {
							startX = (leftPadding + (this.contentWidth - cellData.rows.getRowWidths()[row]) / 2.0F);
						} else {
							startX =leftPadding;
						}
					} else if (view.getGravity() == Gravity.LEFT) {
						startX = leftPadding;
					} else if (view.getGravity() == Gravity.RIGHT) {
						if (cellData.rows.getRowWidths()[row] <= contentWidth) {
							startX = leftPadding
									+ (this.contentWidth - cellData.rows.getRowWidths()[row]);
						} else {
							startX =leftPadding;
						}
					}
					if (shaded) {
						long[] wordBeginTimes = cellData.rows.getWordBeginTimes()[row];
						long[] wordDelayTimes = cellData.rows.getWordDelayTimes()[row];
						long currentTime = cellData.rows.getRowBeginTimes()[row];
						long currentDelayTime = playTime - currentTime;
						int wordsLength = wordBeginTimes.length;
						float width = 0.0F;
						int wordIndex = -1;
						float wordWidth = 0.0F;
						float[] rowWordWidth = cellData.rows.getWordWidths()[row];
						boolean supportCursor = ((cellData.language == Language.Origin) || (cellData.language == Language.Transliteration))
								&& view.isNeedRender();
						boolean supportCursor2 = (supportCursor) && (view.canRenderCells());
						boolean isPlayTime = false;
						boolean isPassPlayTime = false;
						if (row < cellData.rows.getWordBeginTimes().length - 1) {
							isPlayTime = (playTime >= currentTime)
									&& (playTime < cellData.rows.getRowBeginTimes()[(row + 1)]);
							isPassPlayTime = playTime >= cellData.rows.getRowBeginTimes()[(row + 1)];
						} else {
							isPlayTime = playTime > currentTime;
							isPassPlayTime = false;
						}
						if ((i == 0) && (isPlayTime)
								&& (this.nextBeginTime - playTime > 0L)
								&& (this.nextBeginTime - playTime <= 100L)
								&& (!view.isTouching()) && (view.isPlayCellBig())) {
							view.setCurrentCell(this.lineIndex + 1, true, false, "scrollOffset"); 
						}

						for (int j = 0; (supportCursor) && (isPlayTime)
								&& (j < wordsLength); j++) {
							long startTime = wordBeginTimes[j];
							long endTime = getWordEndTime(row, cellData, wordsLength, j);

							if ((currentDelayTime >= startTime)
									&& (currentDelayTime < endTime)) {
								width = rowWordWidth[j];
								long curWordDelayTime = currentDelayTime - startTime;
								if (curWordDelayTime > wordDelayTimes[j]) {
									curWordDelayTime = wordDelayTimes[j];
								}

								float front = (float) curWordDelayTime / wordDelayTimes[j];
								wordWidth = width * front;
								wordIndex = j;
								break;
							}
						}
						float wordTotalLength = 0f;
						if ((row < 0) && (row >= cellData.getWords().length)) {
							Logger.flush();
							wordTotalLength = 0f;
						}
						for (int k = 0; k < wordIndex; k++) {
							wordTotalLength += rowWordWidth[k];
						}
						if (isPlayTime) {
							final float currentTextlengh = wordTotalLength + wordWidth +startX;
							// A separate save/restore keeps the scroll translation on this row
							// only.
							canvas.save();
							int index = cellData.language == Language.Origin?0:1;
							// The row's full width and the played x go to computeScroll, with the
							// speed slot chosen by language.
							float computeScroll = computeScroll(cellData.rows.getRowWidths()[row], currentTextlengh, scrollSpeeds[index],index);
							canvas.translate(computeScroll, 0f);
							if (supportCursor2) {
								drawTextWithEffect(canvas, rowName, startX,
										startY, wordTotalLength + wordWidth +startX, view.isFadeMode());
							} else {
								drawPlainText(
										canvas,
										rowName,
										startX,
										startY,
										supportCursor ? this.highlightColor
												: this.normalColor, view.isFadeMode());
							}
							canvas.restore();
						} else {
							if ((isPassPlayTime) && (supportCursor2)) {
								drawTextWithEffect(canvas, rowName, startX,
										startY, startX + cellData.rows.getRowWidths()[row], view.isFadeMode());
							} else {
								drawPlainText(
										canvas,
										rowName,
										startX,
										startY,
										supportCursor ? this.highlightColor
												: this.normalColor, view.isFadeMode());
							}
						}
					} else {
						// Any row drawn unshaded clears the scroll state, so the next playing pass
						// starts from offset 0.
						resetScroll();
						if (view.isShowPlayedColor()) {
							if (this.lineIndex < view.getCurrentIndex()) {
								drawPlainText(
										canvas,
										rowName,
										startX,
										startY,
										this.passedColor,view.isFadeMode());
							} else {
								drawPlainText(canvas, rowName, startX,
										startY, this.highlightColor, view.isFadeMode());
							}
						} else {
							drawPlainText(canvas, rowName, startX, startY, this.highlightColor, view.isFadeMode());
						}
					}

					view.onDrawCellOverlay(canvas, this, i, row, startX,
							startY - this.textOffset);
					startY = startY + this.lineHeight + this.rowMargin;
				}
		}
		canvas.restore();

	}

	/**
	 * Computes the horizontal offset that keeps the played part of a row
	 * wider than the content area visible.
	 * 
	 * @param currentTextlength
	 *            width of the whole row
	 * @param currentTextWidth
	 *            x position up to which the row has been played
	 * @param textspeed
	 *            scroll speed of the row
	 * @param index
	 *            0 for the original text, 1 for the second language
	 * @return
	 */
	private float computeScroll(float currentTextlength, float currentTextWidth,
			float textspeed, int index) {
		// Returns the negated accumulated offset. Rows that fit the content width, or any row
		// while scrollEnabled is true, get 0. Each call either advances the current step by
		// textspeed or, once the step is done, plans the next one. For example, contentWidth 400,
		// row width 1000, offset 0 and played x 250 leave space 150 ≤ 200, so the next step is
		// 200. At offset 500 the step is capped to 1000 - 400 - 500 = 100.
		float offset = 0f;
		if (!this.scrollEnabled) {
			if (currentTextlength < contentWidth) {
			} else {
				float left = currentTextWidth - scrollOffset;
				float space = contentWidth - left ;
				if (scrollOffset - scrollBase < scrollMax) {
					// Near the right edge this frame's step is doubled; the stored speed stays as
					// updateLayout computed it.
					if(space < contentWidth /4f ){
						textspeed *= 2f;
					}
					scrollOffset += textspeed;
					offset = -scrollOffset;
				} else {
					// A played x under a third of the width means the row's progress is back near
					// its start, so the scroll begins again from zero. Note that the played x
					// includes startX.
					if (currentTextWidth < contentWidth/3f) {
						resetScroll();
					}
					// A new step is planned only when at most half the width remains ahead of the
					// played x; otherwise scrollMax 0 holds the current offset.
					if (space <= contentWidth/2f) {
						scrollMax = contentWidth / 2f;
						if (scrollOffset + scrollMax >= currentTextlength
								- contentWidth) {
							// do not scroll past the end of the row
							scrollMax = currentTextlength - contentWidth
									- scrollOffset;
						}
						scrollBase = scrollOffset;
					} else {
						scrollMax = 0f;
					}
					offset = -scrollOffset;
				}

			}
		}
		return offset;
	}

	/**
	 * Scroll speed of a row; zero when the row fits into the content width.
	 */
	private float computeSpeed(float tl, float l, float delay) { 

		// For example, tl 700, l 500 and delay 3500 give 1000*700/14/3500 ≈ 14.29; the result
		// grows with the row width and shrinks with a longer line duration.
		if (tl < l) {
			return 0f;
		} else {
			return 1000 * tl / 14f / delay; 
		}

	}
	
	/**
	 * Clears the offset, base and step length together, so the next computeScroll call starts a
	 * fresh step from 0.
	 */
	public void resetScroll() {
		this.scrollOffset = 0f;
		this.scrollBase = 0f;
		this.scrollMax = 0f;
	}

	/**
	 * Uses the same filtering, gravity placement, row spacing and overlay callback as drawRows,
	 * but hands each row's painting, including any timing logic, to the given CellDrawer along
	 * with this cell and its Paint.
	 */
	public void drawWithDrawer(Canvas canvas, float leftPadding,
			float rightPadding, float top, long playTime, BaseLyricView view,
			boolean shaded, CellDrawer drawer) {
		float startY = top + this.paddingTop;
		for (int i = 0; i < this.cells.size(); i++) {
			CellData cellData = this.cells.get(i);
			if (((cellData.language != Language.Translation || this.language == Language.Translation))
					&& (cellData.language != Language.Transliteration || this.language == Language.Transliteration))
				for (int row = 0; row < cellData.rowCount; row++) {
					if (view.shouldSkipCell(startY, this))
						break;

					float startX = 0f;
					if (view.getGravity() == Gravity.CENTER) {
						startX = (leftPadding + (this.contentWidth - cellData.rows.getRowWidths()[row]) / 2.0F);
					} else if (view.getGravity() == Gravity.LEFT) {
						startX = leftPadding;
					} else if (view.getGravity() == Gravity.RIGHT) {
						startX = (leftPadding + (this.contentWidth - cellData.rows.getRowWidths()[row]));
					}
					drawer.draw(canvas, startX, startY, shaded, row, cellData,this.paint, view, this);
					view.onDrawCellOverlay(canvas, this, i, row, startX,
							startY - this.textOffset);
					startY = startY + this.lineHeight + this.rowMargin;
				}
		}
	}

	/**
	 * The color is set before the alpha because Paint.setColor also replaces the alpha; reversing
	 * the order would lose the fade.
	 */
	public void drawPlainText(Canvas canvas, String text, float left,
			float bottom, int textColor, boolean fadeMode) {
		if (this.drawState == 0) {
			this.paint.setColor(textColor);
			if(fadeMode){
				this.paint.setAlpha(alpha);
			}
			canvas.drawText(text, left, bottom - this.textOffset, this.paint);
		}
	}

	/**
	 * First draws the whole text in highlightColor, then lets textEffect paint over it, given
	 * playWidth and normalColor. Fake bold is set only around the effect's call and cleared
	 * afterwards, so later draws with this Paint are not bold.
	 */
	public void drawTextWithEffect(Canvas canvas, String text, float left,
			float bottom, float playWidth, boolean fadeMode) {
		if (this.drawState == 0) {
			this.paint.setColor(this.highlightColor);
			if(fadeMode){
				this.paint.setAlpha(alpha);
			}
			canvas.drawText(text, left, bottom - this.textOffset, this.paint);
			if (boldText) {
				this.paint.setFakeBoldText(true);
				textEffect.draw(canvas, paint, text, textOffset, left, bottom,
						playWidth, height,this.normalColor);
				this.paint.setFakeBoldText(false);
			} else {
				textEffect.draw(canvas, paint, text, textOffset, left, bottom,
						playWidth, height,this.normalColor);
			}
		}
	}

	/**
	 * Wraps the cell's first row into several rows no wider than maxWidth and rebases the timings.
	 * Each new row's begin time is the previous row's begin plus the end of its last word, and the
	 * remaining words' begin times are shifted so they stay relative to their new row's start.
	 * Rows that fit, or any row while scrollEnabled is false, are kept as a single row.
	 */
	@SuppressWarnings("unused")
	private void splitLongRows(CellData cellData, Paint p) {
		String[][] rowWords;
		long[][] beginTimes;
		long[][] delayTimes;
		long[] wordBeginTimes;
		long[] wordDelayTimes;

		float surWidth = this.maxWidth;

		// A cell with no rows is left untouched.
		if (cellData.getWords().length == 0) {
			return;
		}
		String[] words = new String[cellData.getWords()[0].length];
		System.arraycopy(cellData.getWords()[0], 0, words, 0, words.length);
		long beginTime = cellData.rows.getRowBeginTimes()[0];
		wordBeginTimes = cellData.rows.getWordBeginTimes()[0];
		wordDelayTimes = cellData.rows.getWordDelayTimes()[0];
		long currentLineBeginTime = beginTime;
		WordTiming cellChecker = new WordTiming(words, wordBeginTimes,
				wordDelayTimes);
		cellChecker.trimToMinSize();
		words = cellChecker.getWords();
		wordDelayTimes = cellChecker.getWordDelayTimes();
		wordBeginTimes = cellChecker.getWordBeginTimes();
		Logger.debug("wordsLength: " + words.length + "  delayLength: "
				+ wordDelayTimes.length + "  beginLength: "
				+ wordBeginTimes.length);
		float originRowWidth = 0;
		float[] wordWidth = new float[words.length];
		int i;
		for (i = 0; i < wordWidth.length; i++) {
			wordWidth[i] = p.measureText(words[i]);
			originRowWidth += wordWidth[i];
		}
		// In this case rowCount becomes 1, so only row 0 is counted and drawn, even if the cell
		// held more rows.
		if (originRowWidth <= surWidth || !this.scrollEnabled) {
			cellData.getWords()[0] = words;
			cellData.rows.getWordBeginTimes()[0] = wordBeginTimes;
			cellData.rows.getWordDelayTimes()[0] = wordDelayTimes;
			cellData.rowCount = 1;
			return;
		}
		
		// Aims for even rows a little under the limit. For example, a total width of 1000 and
		// maxWidth 400 give 360 per row, ceil(2.78) = 3 rows, and a target of about 333.3 each.
		float betterWidth = surWidth * 0.9F;
		int splitLineNum = (int) Math
				.ceil(originRowWidth / betterWidth);
		float betterSplitWidth = originRowWidth / splitLineNum;
		rowWords = new String[splitLineNum][];
		beginTimes = new long[splitLineNum][];
		delayTimes = new long[splitLineNum][];
		long[] lineBeginTimes = new long[splitLineNum];
		Logger.debug("need split to " + splitLineNum
				+ " line. better line surWidth: " + betterSplitWidth);
		int handleLineIndex = 0;
		int lastSplitIndex = 0;
		float tmpLineWidth = 0f;
		int size = words.length;
		for (i = 0; i < size; i++) {
			tmpLineWidth += p.measureText(words[i]);
			// Greedy: words are added until the running width passes the target, and the cut comes
			// at that word.
			if (tmpLineWidth > betterSplitWidth) {
				// A word that pushes the row past the hard limit is split by characters. The cut
				// goes at the last space seen, or else at the first character where the running
				// width reaches the target or the word ends.
				if (tmpLineWidth > surWidth) {
					// the current word itself overflows the line, so it is split by characters
					int position = 0;
					String expWord = words[i];
					Logger.error("expWord: " + expWord);
					char[] expWordChas = expWord.toCharArray();
					float excludeExpWidth = tmpLineWidth
							- p.measureText(words[i]);
					float measureCharWidth = 0.0F;
					int chPos = 0;
					for (int chLength = expWordChas.length; chPos < chLength; chPos++) {
						char ch = expWordChas[chPos];
						if (ch == ' ') {
							position = chPos;
						}
						measureCharWidth += p.measureText(expWordChas, chPos, 1);
						if ((excludeExpWidth + measureCharWidth) < betterSplitWidth
								|| chPos == chLength - 1)
							continue;
						if (position == 0) {
							position = chPos;
						}
						long wordDelayTime = wordDelayTimes[i];
						// The delay is shared per character. For example, word "abcdef" with delay
						// 600, cut at position 2, gives tmpWord "ab" with delay 100*3 = 300, and
						// freeWord "cdef" keeps 300.
						float eachChDelay = wordDelayTime / (float) chLength;
						long tmpDelayTime = (long) (eachChDelay * (position + 1));
						long freeDelayTime = wordDelayTime - tmpDelayTime;
						String tmpWord = new String(expWordChas, 0, position);
						String freeWord = new String(expWordChas, position,
								chLength - position);
						Logger.debug("tmpWord: " + tmpWord + "  tmpDelay: "
								+ tmpDelayTime + "  freeWord: " + freeWord
								+ "  freeDelayTime: " + freeDelayTime);
						// The row gets the words since the last cut, plus the head fragment.
						int copyLength = i - lastSplitIndex;
						rowWords[handleLineIndex] = new String[copyLength + 1];
						beginTimes[handleLineIndex] = new long[copyLength + 1];
						delayTimes[handleLineIndex] = new long[copyLength + 1];
						if (copyLength > 0) {
							System.arraycopy(words, lastSplitIndex,
									rowWords[handleLineIndex], 0, copyLength);
							System.arraycopy(wordDelayTimes, lastSplitIndex,
									delayTimes[handleLineIndex], 0, copyLength);
							System.arraycopy(wordBeginTimes, lastSplitIndex,
									beginTimes[handleLineIndex], 0, copyLength);
						}
						rowWords[handleLineIndex][copyLength] = tmpWord;

						// Time
						if (copyLength == 0) {
							beginTimes[handleLineIndex][copyLength] = 0L;
						} else {
							long prewBeginTime = beginTimes[handleLineIndex][copyLength - 1];
							long prewDelayTime = delayTimes[handleLineIndex][copyLength - 1];
							beginTimes[handleLineIndex][copyLength] = (prewBeginTime + prewDelayTime);
						}

						lineBeginTimes[handleLineIndex] = beginTime;

						delayTimes[handleLineIndex][copyLength] = tmpDelayTime;

						lastSplitIndex = i;

						// Change beginTime
						beginTime += lastElement(beginTimes[handleLineIndex])
								+ lastElement(delayTimes[handleLineIndex]);

						// The rest of the word stays at index i as the first word of the next row,
						// starting at relative time 0.
						words[i] = freeWord;
						wordBeginTimes[i] = 0L;
						wordDelayTimes[i] = freeDelayTime;

						// Time
						wordBeginTimes = shiftBeginTimes(wordBeginTimes,
								beginTime - currentLineBeginTime, i + 1);
						currentLineBeginTime = beginTime;

						break;
					}

					// The loop then sees index i again, so the remainder is measured anew and may
					// be split further.
					i--;

				} else {
					// A normal cut that ends the row after word i.
					int copyLength = i - lastSplitIndex + 1;

					Logger.debug("copy length: " + copyLength);
					rowWords[handleLineIndex] = new String[copyLength];
					beginTimes[handleLineIndex] = new long[copyLength];
					delayTimes[handleLineIndex] = new long[copyLength];

					System.arraycopy(words, lastSplitIndex,
							rowWords[handleLineIndex], 0, copyLength);
					System.arraycopy(wordBeginTimes, lastSplitIndex,
							beginTimes[handleLineIndex], 0, copyLength);
					System.arraycopy(wordDelayTimes, lastSplitIndex,
							delayTimes[handleLineIndex], 0, copyLength);

					lineBeginTimes[handleLineIndex] = beginTime;

					// Change beginTime
					beginTime += lastElement(beginTimes[handleLineIndex])
							+ lastElement(delayTimes[handleLineIndex]);
					// For example, if this row's last word begins at 900 with delay 300, beginTime
					// moves from 5000 to 6200, and every later word's begin time drops by 1200.
					wordBeginTimes = shiftBeginTimes(wordBeginTimes,
							beginTime - currentLineBeginTime, i + 1);
					currentLineBeginTime = beginTime;

					lastSplitIndex = i + 1;
				}
				handleLineIndex++;
				// Greedy cuts can need more rows than the estimate, so the arrays grow by one
				// whenever every slot is filled.
				if (handleLineIndex == splitLineNum) {
					String[][] rowWordsTmp = rowWords;
					long[] beginTimesTmp = lineBeginTimes;
					long[][] rowBeginTimesTmp = beginTimes;
					long[][] delayTimesTmp = delayTimes;

					splitLineNum++;

					rowWords = new String[splitLineNum][];
					lineBeginTimes = new long[splitLineNum];
					beginTimes = new long[splitLineNum][];
					delayTimes = new long[splitLineNum][];

					System
							.arraycopy(rowWordsTmp, 0, rowWords, 0,
									rowWordsTmp.length);
					System.arraycopy(beginTimesTmp, 0, lineBeginTimes, 0,
							beginTimesTmp.length);
					System.arraycopy(rowBeginTimesTmp, 0, beginTimes, 0,
							rowBeginTimesTmp.length);
					System.arraycopy(delayTimesTmp, 0, delayTimes, 0,
							delayTimesTmp.length);
				}
				tmpLineWidth = 0f;
			}
			// After the last word, any words not yet cut off form the final row; if that word just
			// caused a cut, nothing is left to copy.
			if (i == size - 1) {
				if (size - lastSplitIndex > 0) {
					int copyLength = size - lastSplitIndex;

					if (copyLength > 0) {
						Logger.debug("copy length: "
								+ copyLength
								+ " words length: " 
								+ words.length);
						lineBeginTimes[handleLineIndex] = beginTime;
						rowWords[handleLineIndex] = new String[copyLength];
						beginTimes[handleLineIndex] = new long[copyLength];
						delayTimes[handleLineIndex] = new long[copyLength];
						System.arraycopy(words, lastSplitIndex,
								rowWords[handleLineIndex], 0, copyLength);
						System.arraycopy(wordBeginTimes, lastSplitIndex,
								beginTimes[handleLineIndex], 0, copyLength);
						System.arraycopy(wordDelayTimes, lastSplitIndex,
								delayTimes[handleLineIndex], 0, copyLength);
					}

				}
			}

		}

		// Counts the leading filled rows, so the trim removes the unused slots at the end.
		int noEmptySize = 0;
		for ( i = 0, size = rowWords.length; i < size; i++) {
			if (rowWords[i] == null)
				break;
			noEmptySize += 1;
		}
		int removeSize = rowWords.length - noEmptySize;
		rowWords = FontUtil.trimStringRows(rowWords, removeSize);
		lineBeginTimes = FontUtil.trimLongs(lineBeginTimes, removeSize);
		beginTimes = FontUtil.trimLongRows(beginTimes, removeSize);
		delayTimes = FontUtil.trimLongRows(delayTimes, removeSize);

		// Replaces the cell's words and timings, so measureWords and drawing see the wrapped rows.
		cellData.setWords(rowWords);
		cellData.rows.setRowBeginTimes(lineBeginTimes);
		cellData.rows.setWordBeginTimes(beginTimes);
		cellData.rows.setWordDelayTimes(delayTimes);

		cellData.rowCount = rowWords.length;
	}

	/**
	 * Changes the array in place from startPos to its end and returns the same array; a startPos
	 * at or past its length changes nothing.
	 */
	private long[] shiftBeginTimes(long[] beginTimes, long delayedInterval,
			int startPos) {
		Logger.debugObject(beginTimes);
		for (int i = startPos, size = beginTimes.length; (startPos < size)
				&& (i < size); i++)
			beginTimes[i] -= delayedInterval;
		return beginTimes;
	}

	/**
	 * Requires a non-empty array.
	 */
	private long lastElement(long[] arr) {
		Logger.debugObject(arr);
		int size = arr.length;

		return arr[(size - 1)];
	}

	/**
	 * Each row width is the sum of its words' measured widths. These widths drive gravity
	 * placement, the scroll threshold and the played width in the draw methods.
	 */
	private void measureWords(CellData cellData) {
		String[][] se = cellData.getWords();// words
		int rowSize = se.length;

		float[] rowWidth = new float[rowSize];
		float[][] rowWordsWidth = new float[rowSize][];
		for (int i = 0, size = rowSize; i < size; i++) {
			float rowLength = 0.0F;
			int wordsCount = se[i].length;
			float[] wordsWidth = new float[wordsCount];
			for (int j = 0, size2 = wordsCount; j < size2; j++) {
				float length = this.paint.measureText(se[i][j]);
				rowLength += length;
				wordsWidth[j] = length;
			}
			rowWidth[i] = rowLength;
			rowWordsWidth[i] = wordsWidth;
		}
		cellData.rows.setRowWidths(rowWidth);
		cellData.rows.setWordWidths(rowWordsWidth);
	}

	public long getBeginTime() {
		return this.beginTime;
	}

	public long getNextBeginTime() {
		return this.nextBeginTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public float getHeight() {
		return this.height;
	}

	/** The height of all rows of the cell together. */
	public float getRowHeightSum() {
		return contentHeight;
	}

	public float getContentHeight() {
		return this.contentHeight;
	}

	public float getEndPosition() {
		return this.endPosition;
	}

	public float getStartPosition() {
		return this.startPosition;
	}

	/**
	 * Returns the vertical position of the row that is playing at the given time.
	 * @param playTime 
	 * @return
	 */
	public float getPlayLineOffset(long playTime) {
		// Uses the first playing row of the Origin cell, or row 0 when none plays. The
		// empty-bodied loop below adds lineHeight + rowMargin once per earlier row. For example,
		// startPosition 1000, paddingTop 20, lineHeight 40, rowMargin 10 and row 2 give 1000 + 20
		// + 100 - 5 = 1115.
		int rrow = 0;
		float rotate = paddingTop;
		CellData cellData = this.cells.get(0);
		for (int row = 0; row < cellData.rowCount; row++) {
			long[] wordBeginTimes = cellData.rows.getWordBeginTimes()[row];

			long currentRowTime = cellData.rows.getRowBeginTimes()[row];

			boolean isPlayTime = false;
			if (row < cellData.rows.getWordBeginTimes().length - 1) {
				isPlayTime = (playTime >= currentRowTime)
						&& (playTime < cellData.rows.getRowBeginTimes()[(row + 1)]);
			} else {
				isPlayTime = playTime > currentRowTime;
			}

			if (isPlayTime) {
				rrow = row;
				break;
			}
		}
		for (int indexL = 0; indexL < rrow; indexL++, rotate += lineHeight
				+ rowMargin)
			;
		return this.startPosition + rotate - rowMargin / 2f;
	}

	public long getCellDelay() {
		return this.cellDelay;
	}

	public float getTextBaseline() {
		return this.textBaseline;
	}
}
