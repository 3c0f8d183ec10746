package com.zaltatro.framework.lyric4;

import android.graphics.Color;
import android.graphics.Typeface;

import com.zaltatro.framework.lyric.loader.language.Language;

/**
 * 歌词显示配置
 * 
 */
public class LyricStyle
{
	
	/*高亮行*/
	 private int highLightLine;
	 
	/*高亮行 渐变第几个字*/
	 private int highLightWord;
	 
	 /*高亮行 渐变到百分之多少*/
	 private int highLightPercentage;
	 
	 /*高亮行 有多少个歌词个数*/
	 private int lineTotalWords;

	/** <font size="-1">[字体颜色]</font> int 默认白色 */
	private int textColor = Color.WHITE;

	/** <font size="-1">[字体高亮颜色]</font> int 默认红色 */
	private int textHighLightColor = Color.RED;

	/** <font size="-1">[字体大小]</font> int 默认50 */
	private int textSize = 50;

	/** <font size="-1">[行边距 行间距]</font> int 默认值10 */
	private int cellRowMargin = 10;

	/** <font size="-1">[行间距]</font> int 默认值0 */
	private int lineSpacing = 0;

	/** <font size="-1">[按下颜色]</font> int 默认颜色黑色 */
	private int pressColor = Color.BLACK;

	/** <font size="-1">颜色渐变百分比</font> float 默认值1.0 */
	private float breakFactor = 1.0f;

	/** <font size="-1">[加载翻译]</font> Language 默认原始 */
	private Language language = Language.Origin;

	/** <font size="-1">[对齐模式]</font> int 默认值0 */
	private int cellAlignMode = 0;

	/** <font size="-1">[原始歌词 字体大小]</font> int 默认值50 */
	private int lyricTextSize = 50;

	/** <font size="-1">[原始歌词 字体颜色]</font> int 默认黑色 */
	private int lyricTextColor = Color.BLACK;

	/** <font size="-1">[原始高亮歌词 字体大小]</font> int 默认值50 */
	private int highLightTextSize = 50;

	/** <font size="-1">[原始高亮歌词 字体颜色]</font> int 默认黑色 */
	private int highLightTextColor = Color.BLACK;


	/** <font size="-1">[是否绘制描边]</font> boolean 默认值false */
	private boolean stroke = false;

	/** <font size="-1">[描边颜色]</font> int 默认值Color.BLACK */
	private int strokeColor = Color.BLACK;

	/** 行偏移 float 默认值0 */
	private float lineOffset = 0f;

	/** <font size="-1">[描边笔画大小]</font> float 默认值1 */
	private float strokePenSize = 1f;

	/** <font size="-1">翻译歌词字体大小</font> int 默认值-1 */
	private int translationTextSize = -1;
	
	/** <font size="-1">音译歌词字体大小</font> int 默认值-1 */
	private int transliterationTextSize = -1;

	/** <font size="-1">原始 翻译 音译 之间的间隙</font> int 默认值10 */
	private int subLyricMarginTop = 10;
	
	/** <font size="-1">高亮字体是否递增</font> boolean 默认false */
	private boolean scaleHighLightWord = false;
	
	/** <font size="-1">歌词文字是否加粗</font> boolean 默认false */
	private boolean boldText = false;
	
	/** 字体透明度 */
	private float alpha = 1.0f;
	
	/** 没有歌词显示的文字提示 */
	private String noSupportText = "";
	
	/** 是否隐藏半行歌词 */
	private boolean hideHalfLine = false;
	
	/**
	 * Values are stored as given; only setAlpha changes its input. No setter here notifies a view
	 * or triggers a redraw.
	 */
	public int  getHighLightLine() {
		return  highLightLine;
	}
	
	/**
	 * Any int is accepted, including negative values.
	 */
	public void setHighLightLine(int currentHighLightLine) {
		this.highLightLine = currentHighLightLine;
	}
	
	public int getHighLightWord() {
		return  highLightWord;
	}
	
	public void setHighLightWord(int currentHighLightWord) {
		this.highLightWord = currentHighLightWord;
	}
	
	public int getHighLightPercentage() {
		return  highLightPercentage;
	}
		
	/**
	 * The percentage is kept as an int with no range check, so nothing here limits it to 0 to 100.
	 */
	public void setHighLightPercentage(int currentHighLightPercentage) {
		this.highLightPercentage = currentHighLightPercentage;
	}
	
	public int getLineTotalWords() {
		return  lineTotalWords;
	}
		
	public void setLineTotalWords(int lineTotalWords) {
		this.lineTotalWords = lineTotalWords;
	}
	
	/**
	 * 设置字体颜色
	 * 
	 * @param _textColor
	 */
	public void setTextColor(final int _textColor)
	{
		this.textColor = _textColor;
	}

	/**
	 * 设置字体高亮颜色
	 * 
	 * @param textHightLightColor
	 */
	public void setTextHighLightColor(final int textHightLightColor)
	{
		this.textHighLightColor = textHightLightColor;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param _textSize
	 */
	public void setTextSize(final int _textSize)
	{
		// Zero and negative sizes are stored without a check.
		this.textSize = _textSize;
	}

	/**
	 * 获取字体颜色
	 * 
	 * @return
	 */
	public int getTextColor()
	{
		return this.textColor;
	}

	/**
	 * 获取字体高亮颜色
	 * 
	 * @return
	 */
	public int getTextHighLightColor()
	{
		return this.textHighLightColor;
	}

	/**
	 * 获取字体大小
	 * 
	 * @return
	 */
	public int getTextSize()
	{
		return this.textSize;
	}

	/**
	 * 获取行边距 行间距
	 * 
	 * @return
	 */
	public int getCellRowMargin()
	{
		return this.cellRowMargin;
	}

	/**
	 * 设置行边距 行间距
	 * 
	 * @param _cellRowMargin
	 */
	public void setCellRowMargin(final int _cellRowMargin)
	{
		this.cellRowMargin = _cellRowMargin;
	}

	/**
	 * 获取行间距
	 * 
	 * @return
	 */
	public int getLineSpacing()
	{
		return this.lineSpacing;
	}

	/**
	 * 设置行间距
	 * 
	 * @param _lineSpacing
	 */
	public void setLineSpacing(final int _lineSpacing)
	{
		this.lineSpacing = _lineSpacing;
	}

	/**
	 * 获取 语言类型
	 * 
	 * @return
	 */
	public Language getLanguage()
	{
		return this.language;
	}

	/**
	 * 设置 语言类型
	 * 
	 * @param language
	 */
	public void setLanguage(Language language)
	{
		this.language = language;
	}

	/**
	 * 返回对齐模式
	 */
	public int getCellAlignMode()
	{
		return this.cellAlignMode;
	}

	/**
	 * 设置对齐模式
	 * 
	 * @param cellAlignMode
	 *            默认0
	 */
	public void setCellAlignMode(final int cellAlignMode)
	{

		// Any int is accepted; only the default of 0 is defined here.
		this.cellAlignMode = cellAlignMode;
	}

	/**
	 * 获取原始/翻译/音译按下的颜色
	 */
	public int getPressColor()
	{
		return this.pressColor;
	}

	/**
	 * 设置原始/翻译/音译按下的颜色
	 * 
	 * @param pressColor
	 */
	public void setPressColor(final int pressColor)
	{
		this.pressColor = pressColor;
	}

	/**
	 * 获取颜色渐变百分比
	 * 
	 * @return
	 */
	public float getBreakFactor()
	{
		return breakFactor;
	}

	/**
	 * 设置颜色渐变百分比
	 * 
	 * @param breakFactor
	 */
	public void setBreakFactor(final float breakFactor)
	{
		// Unlike alpha, the break factor is not clamped; values outside 0 to 1 are kept.
		this.breakFactor = breakFactor;
	}

	// ======================================================
	public int getLyricTextSize()
	{
		// lyricTextSize, lyricTextColor, highLightTextSize and highLightTextColor have no setters
		// in this class, so they keep their defaults of 50 and black.
		return this.lyricTextSize;
	}

	public int getLyricTextColor()
	{
		return this.lyricTextColor;
	}

	public int getHighLightTextSize()
	{
		return this.highLightTextSize;
	}

	public int getHighLightTextColor()
	{
		return this.highLightTextColor;
	}

	public boolean isStroke()
	{
		return stroke;
	}

	public void setStroke(boolean stroke)
	{
		this.stroke = stroke;
	}

	public int getStrokeColor()
	{
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor)
	{
		this.strokeColor = strokeColor;
	}

	public float getLineOffset()
	{
		// lineOffset has no setter here and stays at 0.
		return lineOffset;
	}

	public float getStrokePenSize()
	{
		return strokePenSize;
	}

	public void setStrokePenSize(final float strokePenSize)
	{
		this.strokePenSize = strokePenSize;
	}

	public int getTranslationTextSize()
	{
		// Returned unchanged, including the default of -1; callers must handle that value
		// themselves. The same holds for the transliteration size.
		return translationTextSize;
	}

	public void setTranslationTextSize(int translationTextSize)
	{
		this.translationTextSize = translationTextSize;
	}
	
	public int getTransliterationTextSize()
	{
		return transliterationTextSize;
	}

	public void setTransliterationTextSize(int transliterationTextSize)
	{
		this.transliterationTextSize = transliterationTextSize;
	}

	public int getSubLyricMarginTop()
	{
		return subLyricMarginTop;
	}

	public void setSubLyricMarginTop(int subLyricMarginTop)
	{
		this.subLyricMarginTop = subLyricMarginTop;
	}

	public boolean isScaleHighLightWord()
	{
		return scaleHighLightWord;
	}

	public void setScaleHighLightWord(boolean scaleHighLightWord)
	{
		this.scaleHighLightWord = scaleHighLightWord;
	}

	public boolean isBoldText()
	{
		return boldText;
	}

	public void setBoldText(boolean boldText)
	{
		this.boldText = boldText;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public void setAlpha(float alpha)
	{
		// Out-of-range values are clamped, not rejected: 1.5 is stored as 1 and -0.2 as 0, so
		// getAlpha always returns a value from 0 to 1.
		if(alpha > 1f)
		{
			alpha = 1f;
		}
		if(alpha < 0f)
		{
			alpha = 0f;
		}
		this.alpha = alpha;
	}

	public String getNoSupportText()
	{
		return noSupportText;
	}

	public void setNoSupportText(String txtNoSupportText)
	{
		// A null argument is stored and later returned unchanged.
		this.noSupportText = txtNoSupportText;
	}
	
	private Typeface typeface;
	public  Typeface getTypeface() {
		// Null until setTypeface is called.
		return typeface;
	}
	public  void setTypeface(Typeface tf) {
		this.typeface = tf;
	}

	public boolean isHideHalfLine()
	{
		return hideHalfLine;
	}

	public void setHideHalfLine(boolean hideHalfLine)
	{
		this.hideHalfLine = hideHalfLine;
	}
	
}
