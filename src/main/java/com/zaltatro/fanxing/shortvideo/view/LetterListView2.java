/*
 * A vertical letter index bar. onMeasure splits the height into equal rows, one per letter, and
 * sizes the text to fit a row; onDraw paints each letter centred in its row, with an oval behind
 * the selected one. Touches map the finger's y position to a row and report letter changes to a
 * listener, while selectLetter lets code highlight a row without a callback.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 滑动字母列表控件
 *
 */
public class LetterListView2 extends View {

	/**
	 * Gets letter changes during a drag and a notice on release; may be null.
	 */
	OnTouchingLetterChangedListener listener;
	public static final String[] LETTERS = new String[] {
		"A", "B", "C", "D", "E", "F", "G", "H",
		"I", "J", "K", "L", "M", "N", "O", "P", 
		"Q", "R", "S", "T", "U", "V", "W", "X",
		"Y", "Z", "#" };
	private String[] letters = null;
	/**
	 * Static, so one flag is shared by all instances; it is set on touch and cleared on release.
	 */
	private static boolean touching = false;

	Paint textPaint = new Paint();
	Rect textBounds = new Rect();
	RectF ovalRect = new RectF();
	Paint backgroundPaint = new Paint();
	Paint selectionPaint = new Paint();
	private int paddingLeft;
	private int paddingRight;
	private int viewHeight;
	private int itemHeight;
	private int contentWidth;
	private int centerX;
	private int topOffset;
	private int baselineOffset;
	private int activeColor;
	private int defaultColor;

	/**
	 * -1 means no row is selected; otherwise it is an index into letters.
	 */
	int selectedIndex = -1;
	/* 设置字母列表的字体大小 */
	private float textSize = -1;
	private float baseTextSize = 1;
	/**
	 * Set once a drag has changed the letter more than once; it decides whether release notifies
	 * the listener.
	 */
	private boolean pendingCallback = false;
	private int changeCount = 0;
	/**
	 * True when the selection came from selectLetter, which paints the oval in activeColor; any
	 * touch resets it.
	 */
	private boolean selectedByCode = false;
	private boolean needsMeasure = false;

	public LetterListView2(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			backgroundPaint.setColor(getResources().getColor(R.color.fx_sv_letter_view_bg));
			defaultColor = getResources().getColor(R.color.skin_common_widget);
			activeColor = getResources().getColor(R.color.skin_common_widget);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setAntiAlias(true);
			if (letters == null) {
				letters = LETTERS;
			}
		}
	}

	public LetterListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		contentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		centerX = contentWidth / 2;
		int size = letters.length;
		// Integer division leaves spare pixels, and half of them go above the first row: height
		// 560 with 27 letters gives itemHeight 20, remainder 20 and topOffset 10.
		itemHeight = viewHeight / size;
		int remainHeight = viewHeight - letters.length * itemHeight;
		topOffset = remainHeight / 2;
		baseTextSize = 1;
		// The size is computed from a 1px reference font. Its ascent-to-descent height gives the
		// line height per unit of size, so itemHeight / textHeightUnit is the size whose line
		// fills a row. Two thirds of that is used on screens at least 480 wide, and seven eighths
		// on narrower ones. It is recomputed only when unset or after setReMeasureTextSize(true).
		if (textSize <= 0 || needsMeasure) {
			textPaint.setTextSize(baseTextSize);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float textHeightUnit = fontMetrics.descent - fontMetrics.ascent;
			 if (ScreenUtils.getScreenWidth(getContext()) >= 480) {
				textSize = itemHeight / textHeightUnit / 3 * 2;
			} else {
				textSize = itemHeight / textHeightUnit / 8 * 7;
			}
			needsMeasure = false;
		}
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
		
		// Distance from a row's bottom edge up to the baseline: half the spare space plus the
		// descent, e.g. itemHeight 20, text height 12 and descent 3 give 7.
		baselineOffset = (int) ((itemHeight - textHeight) / 2 + Math.abs(fontMetrics.descent));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float yPos = topOffset;
		for (int i = 0; i < letters.length; i++) {
			if (i == selectedIndex) {
				if(selectedByCode)
				{
					selectionPaint.setColor(activeColor);
				}
				else
				{
					selectionPaint.setColor(defaultColor);
				}
					int top = topOffset + selectedIndex * itemHeight;
					// The circle's diameter is the row height, and it is centred horizontally in
					// the content width.
					int startx = (contentWidth - itemHeight) / 2;
					int endx = startx + itemHeight;
					ovalRect.set(startx, top, endx, top + itemHeight);
					canvas.drawOval(ovalRect, selectionPaint);
					textPaint.setColor(getResources().getColor(R.color.skin_headline_text));
					textPaint.setFakeBoldText(true);
			} else {
					textPaint.setColor(getResources().getColor(R.color.fx_sv_letter_view_bg));
					textPaint.setFakeBoldText(false);
			}
			float xPos = paddingLeft + centerX - textPaint.measureText(letters[i]) / 2;
			// yPos is advanced first, so it holds each row's bottom edge, from which
			// baselineOffset is subtracted.
			yPos += itemHeight;
			canvas.drawText(letters[i], xPos, yPos - baselineOffset, textPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch clears the code-selected flag, so the oval switches to defaultColor.
		selectedByCode = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchReleased();
			break;
		default:
		}
		// super is not called and the event is always consumed, so the whole gesture stays here
		// and this view's onTouchEvent is never invoked.
		return true;
	}

	private void onTouchReleased() {
		touching = false;
		invalidate();
		// The release callback fires only when the drag went through more than one letter change;
		// a single tap triggers only onLetterChanged.
		if (pendingCallback) {
			if (listener != null) {
				listener.onTouchingLetterReleased();
			}
		}
		pendingCallback = false;
		changeCount = 0;
	}

	private synchronized void handleTouch(MotionEvent event) {
		touching = true;
		// Maps y over the full height without using topOffset: y 300 on a 540-tall view with 27
		// letters gives row 15, "P". Far enough above the view the index goes negative and is
		// ignored; below it, it is clamped to the last letter.
		int chooseIndex = (int) (event.getY() / getHeight() * letters.length);
		if (chooseIndex >= 0) {
			if (chooseIndex >= letters.length) {
				chooseIndex = letters.length - 1;
			}

			int oldChoose = selectedIndex;
			if (oldChoose != chooseIndex) {
				selectedIndex = chooseIndex;
				if (listener != null) {
					listener.onLetterChanged(letters[chooseIndex]);
				}
				postInvalidate();
				// Post-increment: the first change of a gesture only bumps the counter, and from
				// the second change on pendingCallback is set.
				if (changeCount++ > 0) {
					pendingCallback = true;
				}
			}
		}
	}

	/**
	 * 返回为false时：从点击开始事件开始以后所有事件都不再执行，而是直接传递至上一层View的onTouchEvent处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		/** 滑动检索字母时文字改变事件 */
		public void onLetterChanged(String letter);

		/** 滑动结束时事件 */
		public void onTouchingLetterReleased();

	}

	public void selectLetter(String group) {
		for (int i = 0; i < letters.length; i++) {
			// The argument is upper-cased and trimmed before comparing; if nothing matches, the
			// selection stays as it was.
			if (letters[i].equals(group.toUpperCase().trim())) {
				selectedByCode = true;
				selectedIndex = i;
				invalidate();
				break;
			}
		}
	}
	
	public String[] getLetters() {
		return letters;
	}
	
	/**
	 * Row height and text size are derived from this array in onMeasure; the text size is
	 * recomputed only if setReMeasureTextSize(true) was also called.
	 */
	public void setLetters(String[] letters) {
		this.letters = letters;
	}
	
	public void setReMeasureTextSize(boolean isNeedReMeasure){
		this.needsMeasure = isNeedReMeasure;
	}

}
