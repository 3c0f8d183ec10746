/*
 * Shows the highlighted lyric line, or a pair of lines, and turns taps and long presses on a line
 * into callbacks. Playback reaches it through refreshLyric, which reads the highlighted line from
 * the attach info and marks the layout stale. onDraw then rebuilds the CellGroup through
 * layoutCells, which asks for a new measure when the content height changed. Touch handling shares
 * pressedCellIndex, longPressTriggered and the posted runnables. A down schedules
 * LongPressRunnable, which schedules PressConfirmRunnable, and an up or a move past the touch slop
 * cancels both.
 */
package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.adapter.CellAdapter;
import com.zaltatro.framework.lyric4.adapter.ClassicLyricAdapter;
import com.zaltatro.framework.lyric4.layout.view.EmptyView;
import com.zaltatro.framework.lyric4.view.CellGroup;
import com.zaltatro.framework.lyric4.view.LyricCell;

/**
 * 固定行歌词视图，支持点击和长按
 */
public class FixLineLyricView extends BaseLyricView {

	/**
	 * Rebuilt from scratch by layoutCells whenever layoutValid is false; null until the first draw
	 * and again after release.
	 */
	private CellGroup cellLayout;
	private CellAdapter cellAdapter;
	/**
	 * Index of the highlighted lyric line; -1 means none yet, and layoutCells then leaves the
	 * group empty so the default content is drawn.
	 */
	private int currentLine = -1;

	/** 是否用单行模式 */
	private boolean singleLineMode = false;

	/** 是否显示翻译或音译 */
	private boolean subLyricMode = false;

	/**
	 * Posted 500 ms after a down; it presses the cell and posts pressConfirmTask 300 ms later, so
	 * a long press fires about 800 ms after the finger lands.
	 */
	private LongPressRunnable longPressTask;
	private PressConfirmRunnable pressConfirmTask;

	// 滑动判断
	private int touchSlop;
	private float lastTouchY;
	private float lastTouchX;

	public FixLineLyricView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.initTouchSlop();
	}

	public FixLineLyricView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initTouchSlop() {
		final ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
		this.touchSlop = configuration.getScaledTouchSlop();
	}

	public void setAdapter(CellAdapter adapter) {
		cellAdapter = adapter;
		layoutValid = false;
		invalidate();
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLineMode = singleLine;
		layoutValid = false;
		invalidate();
	}

	private Runnable pendingClickTask;
	/**
	 * Index into cellLayout's cells, not a lyric line; lineIndexOfCell converts it.
	 */
	private int pressedCellIndex = -1;
	/**
	 * Set by PressConfirmRunnable so that the following up does not also deliver a click.
	 */
	private boolean longPressTriggered = false;

	// 高度按歌词行计算，没有歌词行时按两行文字计算
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (cellLayout == null || cellLayout.isEmpty()) {
			final Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
			// Example: with a font height of 40 and a row margin of 10, each row takes 50 and the
			// view reserves 100 plus vertical padding before any lyric is laid out.
			final float fontHeight = fontMetrics.bottom - fontMetrics.top + this.getAttachInfo().getCellRowMargin();
			int height = (int) (getPaddingTop() + getPaddingBottom() + fontHeight * 2);
			height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			setMeasuredDimension(widthMeasureSpec, height);
		} else {
			// Once cells exist the height follows their content, so single-line and two-line modes
			// measure differently.
			int height = cellLayout.getContentHeight();
			height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			setMeasuredDimension(widthMeasureSpec, height);
		}
	}

	/** 是否只显示一行 */
	private boolean isSingleLineShown() {
		// Translation or transliteration display forces one line, as does the explicit single-line
		// setting.
		return subLyricMode || singleLineMode;
	}

	@Override
	public void setLanguage(Language language) {
		// Only the row count is decided here; the base class receives the language afterwards.
		if (language == Language.Translation || language == Language.Transliteration)
			subLyricMode = true;
		else
			subLyricMode = false;
		super.setLanguage(language);
	}

	// 捕捉歌词点击事件，点击行高亮，延时后回调
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true outside pass-through claims the whole gesture, so move, up and cancel
		// events keep arriving here.
		boolean result = true;

		if (touchPassThrough)
			result = super.onTouchEvent(event);
		else if ((!canClick && !canLongClick) || cellLayout == null || cellLayout.isEmpty()) {
			final int action = event.getAction();
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				this.onViewClick(event);
			}
		} else {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					handleTouchDown(event);
				break;
				case MotionEvent.ACTION_MOVE:
					handleTouchMove(event);
				break;
				case MotionEvent.ACTION_UP:
					handleTouchUp(event);
				break;
				case MotionEvent.ACTION_CANCEL:
					handleTouchCancel();
				break;
			}
		}
		return result;
	}

	private void handleTouchMove(MotionEvent event) {
		final float y = event.getY();
		final float x = event.getX();
		// Deltas are taken from the previous event, not the down point, so the slop test checks
		// movement per event.
		final int deltaY = (int) (lastTouchY - y);
		final int deltaX = (int) (lastTouchX - x);
		this.lastTouchY = y;
		this.lastTouchX = x;

		// Moving past the slop ends the press: the highlighted cell is released and neither
		// long-press stage will run.
		if (Math.abs(deltaY) > touchSlop || Math.abs(deltaX) > touchSlop) {
			if (pressedCellIndex != -1 && cellLayout != null) {
				LyricCell touchCell = cellLayout.getCellAt(pressedCellIndex);
				cellLayout.setCellPressed(touchCell, false, this);
			}
			removeCallbacks(longPressTask);
			removeCallbacks(pressConfirmTask);
		}
	}

	private void handleTouchDown(final MotionEvent ev) {
		final float y = ev.getY();
		final float x = ev.getX();
		this.lastTouchY = y;
		this.lastTouchX = x;
		if (canClick || canLongClick) {
			// Cleared on every down so a long press from an earlier gesture does not swallow this
			// one's up.
			longPressTriggered = false;
			if (longPressTask == null) {
				longPressTask = new LongPressRunnable();
			}
			longPressTask.downX = ev.getX();
			longPressTask.downY = ev.getY();
			postDelayed(longPressTask, 500);
		}
	}

	/** 短按回调 */
    private void handleTouchUp(final MotionEvent event)
	{
		// Removing both tasks first means an up before the long press completes never reaches the
		// long-press listener.
		removeCallbacks(longPressTask);
		removeCallbacks(pressConfirmTask);
		if (longPressTriggered) {
			return;
		}
		if (canClick) {
			// The cell is looked up at the up position, so a finger that drifted within the slop
			// clicks whatever line it was lifted over.
			pressedCellIndex = findCellIndexAt(event.getX(), event.getY());
			if ((pressedCellIndex != -1) && (cellLayout != null)) {
				final LyricCell touchCell = cellLayout.getCellAt(pressedCellIndex);
				if (touchCell != null && touchCell.hitTest(event.getX(), event.getY()) && !isInteractionBlocked()) {
					// The cell stays pressed for the platform's pressed-state duration before the
					// listener runs; a newer tap replaces an older pending one.
					cellLayout.setCellPressed(touchCell, true, FixLineLyricView.this);
					if (pendingClickTask != null)
					{
						removeCallbacks(pendingClickTask);
					}
					pendingClickTask = new Runnable()
					{
						@Override
						public void run()
						{
							pendingClickTask = null;
							if (cellLayout != null)
							{
								cellLayout.setCellPressed(touchCell, false, FixLineLyricView.this);
							}
							if (cellClickListener != null)
							{
								// lineIndexOfCell reads currentLine and pressedCellIndex when the
								// task runs, not when the tap happened.
								cellClickListener.onCellClick(touchCell, lineIndexOfCell(pressedCellIndex));
							}
							pressedCellIndex = -1;
						}
					};
					FixLineLyricView.this.postDelayed(pendingClickTask, ViewConfiguration.getPressedStateDuration());
				} else {
					// A line that fails hitTest, or a tap while interaction is blocked, falls back
					// to a view click.
					onViewClick(event);
				}
			}
		} else {
			onViewClick(event);
		}
		return;
	}

	// 取消事件处理
	private void handleTouchCancel()
	{
		removeCallbacks(longPressTask);
		removeCallbacks(pressConfirmTask);
		if (cellLayout != null) {
			// Every cell is released, since a cancel can arrive at either long-press stage.
			for (int i = 0; i < cellLayout.getCellCount(); i++) {
				LyricCell lyricCell = cellLayout.getCellAt(i);
				lyricCell.setPressedState(false);
			}
		}
		invalidate();
		return;
	}

	// 更新当前歌词
	@Override
	public void refreshLyric() {
		// Only a change of line invalidates the layout; progress within the same line just
		// redraws.
		final int newCurrentLine = this.getAttachInfo().getHighLightLine();
		if (this.currentLine != newCurrentLine) {
			this.currentLine = newCurrentLine;
			if (cellAdapter != null && cellAdapter.getCount() > 1) {
				if (isSingleLineShown() == false) {
					if (this.currentLine > cellAdapter.getCount() - 1)
						this.currentLine = cellAdapter.getCount() - 1;
				} else {
					if (this.currentLine > cellAdapter.getCount() - 1)
						this.currentLine = cellAdapter.getCount() - 1;
				}
			}
			layoutValid = false;
		}
		this.invalidate();
	}

	// 设置歌词数据
	@Override
	public void onLyricDataLoaded(final LyricData lyricData) {
		this.setAdapter(new ClassicLyricAdapter(this.getContext(), lyricData, this.getAttachInfo()));
	}

	// 重置歌词数据和状态
	@Override
	public void release() {
		super.release();

		// Clearing runs in a task posted to uiHandler, after messages already queued there.
		uiHandler.post(new Runnable()
		{
			@Override
			public void run() {
				cellLayout = null;
				cellAdapter = null;
				layoutValid = false;

				currentLine = -1;
				pressedCellIndex = -1;
				// Also resets the language kept in the attach info to the original lyrics.
				getAttachInfo().setLanguage(Language.Origin);
				invalidate();
			}
		});
	}

	// 绘制view
	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);

		// 禁用或者变更的情况下，创建歌词区域对象
		if (layoutValid == false)
			this.layoutCells();
			
			// 有歌词行时绘制歌词行，否则绘制默认内容
            if (cellLayout != null && !cellLayout.isEmpty())
            {
                cellLayout.drawCells(canvas);
            }
            else
            {
                // Reached when layoutCells returned early, for example before a highlighted line
                // is known.
                drawDefault(canvas);
            }
	}

	private void layoutCells() {
		// A fresh group each pass leaves no cells from the previous layout; setting an adapter
		// here marks the layout stale again and schedules another draw.
		cellLayout = new CellGroup(this.getContext());
		// 如果只是创建原始歌词的单行
		if ((this.cellAdapter == null) && (this.getLyricData() != null))
			this.setAdapter(new ClassicLyricAdapter(this.getContext(), this.getLyricData(), this.getAttachInfo()));

		// 歌词类型为3时只显示第一行
		if (this.getLyricData() != null && cellLayout != null && this.getLyricData().getLyricType() == 3) {
			// Lyric type 3 shows only the adapter's first cell, whatever the highlighted line.
			if (this.cellAdapter == null || this.cellAdapter.getCount() == 0)
				return;
			final LyricCell info = this.cellAdapter.getCell(0);
			cellLayout.addCell(info);
			cellLayout.measureCells(this.getMeasuredWidth(), this.getMeasuredHeight());
			cellLayout.layoutCells(0, 0, cellLayout.getContentWidth(), cellLayout.getContentHeight());
			layoutValid = true;
			// 从其它行到这种模式后需要requestLayout
			if (this.getHeight() != cellLayout.getContentHeight())
				requestLayout();
		}
		// 否则显示当前行，两行模式下再加一行
		else
		{
			// Nothing is laid out until refreshLyric has supplied a highlighted line.
			if (this.cellAdapter == null || cellLayout == null || this.cellAdapter.getCount() == 0 || currentLine == -1)
				return;

			// A lone lyric line also takes the single-line path, so no placeholder row is added.
			if (isSingleLineShown() || this.cellAdapter.getCount() == 1) {
				if (this.currentLine > this.cellAdapter.getCount() - 1)
					this.currentLine = this.cellAdapter.getCount() - 1;
				final LyricCell curentcell = this.cellAdapter.getCell(this.currentLine);
				cellLayout.addCell(curentcell);

				cellLayout.measureCells(this.getMeasuredWidth(), this.getMeasuredHeight());
				cellLayout.layoutCells(0, 0, cellLayout.getContentWidth(), cellLayout.getContentHeight());
			} else {
				if (this.currentLine > this.cellAdapter.getCount() - 1)
					this.currentLine = this.cellAdapter.getCount() - 1;
				final LyricCell curentcell = this.cellAdapter.getCell(this.currentLine);
				LyricCell nextcell;
				if (this.currentLine + 1 < this.cellAdapter.getCount())
					nextcell = this.cellAdapter.getCell(this.currentLine + 1);
				else {
					// Past the last line the second row is an EmptyView with half the row margin
					// above and below, so the group still has two rows.
					nextcell = new EmptyView(getContext(), getAttachInfo());
					nextcell.setMarginTop(getAttachInfo().getCellRowMargin() / 2);
					nextcell.setMarginBottom(getAttachInfo().getCellRowMargin() / 2);
				}
				if (this.currentLine % 2 == 0) {
					cellLayout.addCell(curentcell);
					cellLayout.addCell(nextcell);
				} else {
					cellLayout.addCell(nextcell);
					cellLayout.addCell(curentcell);

				}
				cellLayout.measureCells(this.getMeasuredWidth(), this.getMeasuredHeight());
				cellLayout.layoutCells(0, 0, cellLayout.getContentWidth(), cellLayout.getContentHeight());
			}
			layoutValid = true;
			// 从其它行到这种模式后需要requestLayout
			if (this.getHeight() != cellLayout.getContentHeight())
				requestLayout();
		}
	}

	/**
	 * Lyric type 3 never accepts presses; otherwise the optional touch lock decides.
	 */
	private boolean isInteractionBlocked()
	{
		if (getLyricData() != null && getLyricData().getLyricType() == 3)
		{
			return true;
		}
		return touchLock != null ? touchLock.isLocked() : false;
	}

	// 两行模式下奇数当前行时，下一行排在前面
	private int lineIndexOfCell(int cellIndex) {
		if (cellLayout != null && cellLayout.getCellCount() > 1 && currentLine % 2 != 0)
			return currentLine + 1 - cellIndex;
		return currentLine + cellIndex;
	}

	/**
	 * Matches on the vertical band only, taking the first non-placeholder cell whose rect spans y;
	 * the callers check x with hitTest.
	 */
	private int findCellIndexAt(float x, float y) {
		if (cellLayout != null) {
			for (int i = 0; i < cellLayout.getCellCount(); i++) {
				LyricCell cell = cellLayout.getCellAt(i);
				if (cell.getRect().top <= y && cell.getRect().bottom >= y) {
					if (!(cell instanceof EmptyView)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Second long-press stage, run 300 ms after the first: it marks the gesture as consumed,
	 * releases the cell and reports the long press with the down y position.
	 */
	private class PressConfirmRunnable implements Runnable {
		float downX;
		float downY;

		@Override
		public void run() {
			// Set even when no listener fires, so the up after a held press never becomes a click.
			longPressTriggered = true;
			if (pressedCellIndex != -1 && cellLayout != null) {
				LyricCell child = cellLayout.getCellAt(pressedCellIndex);
				if (child != null && !isInteractionBlocked()) {
					if (canLongClick == true) {
						cellLayout.setCellPressed(child, false, FixLineLyricView.this);
						if (cellLongClickListener != null)
							cellLongClickListener.onCellLongClick(child, lineIndexOfCell(pressedCellIndex), downY);
					}
				}
			}
			pressedCellIndex = -1;
		}
	}

	/**
	 * First long-press stage: finds the cell under the down point and arms the second stage only
	 * when that cell is hit and interaction is allowed; the cell is highlighted only when long
	 * clicks are enabled.
	 */
	private final class LongPressRunnable implements Runnable {
		float downX;
		float downY;

		@Override
		public void run() {
			pressedCellIndex = findCellIndexAt(downX, downY);
			if (pressedCellIndex != -1 && cellLayout != null) {
				final LyricCell touchCell = cellLayout.getCellAt(pressedCellIndex);
				if (touchCell != null && touchCell.hitTest(downX, downY) && !isInteractionBlocked()) {
					if (canLongClick) {
						cellLayout.setCellPressed(touchCell, true, FixLineLyricView.this);
					}
					if (pressConfirmTask == null) {
						pressConfirmTask = new PressConfirmRunnable();
					}
					pressConfirmTask.downX = downX;
					pressConfirmTask.downY = downY;
					postDelayed(pressConfirmTask, 300);
				}
			}
		}
	}
}
