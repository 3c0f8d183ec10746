/*
 * Base for one self-drawing row of the lyric display. Calls must run as measure, then layout, then
 * draw: layout turns the measured box into outer bounds, and draw paints into those bounds.
 * measure removes margins from the space offered, and layout stores the outer bounds plus a
 * content rect inset by padding. draw paints an optional pressed background before the subclass
 * content.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 一个Cell类似于ListView的行类，一个Cell独立绘制自己，一个Cell不承担其他Cell的测量计算绘制等工作
 * Cell的功能与计算可以非常复杂，但是对外（对其他Cell）来说缺省只提供onMeasure方法的width height 和 margin等
 */
public abstract class LyricCell {
	
	protected int left, top, right, bottom;
	protected int width, height;
	protected int marginLeft, marginTop, marginRight, marginBottom;
	protected int paddingTop, paddingLeft, paddingRight, paddingBottom;
	/**
	 * Both are -1 until a container sets the visible vertical range of the scrolled parent.
	 */
	protected int parentTop, parentBottom;
	protected Rect bounds = new Rect();
	protected Rect contentBounds = new Rect();
	protected boolean pressed = false;
	/**
	 * Flag 1 is Paint.ANTI_ALIAS_FLAG.
	 */
	protected Paint paint = new Paint(1);
	protected int pressColor = 0xff000000;
	protected Context context;
	protected int alpha = 255;
	
	public LyricCell(Context context){
		this.context = context;
		
		this.parentTop = -1;
		this.parentBottom = -1;
		
	}
	
	/**
	 * onMeasure is expected to record the size with setSize; the setSize call that follows keeps
	 * whatever width and height onMeasure left.
	 */
	public void measure(int parentWidth, int parentHeight){
		onMeasure(parentWidth - getMarginLeft() - getMarginRight(), 
				parentHeight - getMarginTop() - getMarginBottom());
		setSize(getWidth(), getHeight());
	}
	
	public void layout(int left, int top, int right, int bottom){
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		
		bounds.left = left;
		bounds.top = top;
		bounds.right = right;
		bounds.bottom = bottom;
		
		// Layout at (0, 100, 500, 200) with top and bottom padding of 10 gives a content rect of
		// (0, 110, 500, 190), and that rect is what onLayout receives.
		contentBounds.left = getPaddingLeft() + left;
		contentBounds.top = getPaddingTop() + top;
		contentBounds.right = right - getPaddingRight();
		contentBounds.bottom = bottom - getPaddingBottom();
		
		onLayout(contentBounds.left, contentBounds.top, contentBounds.right, contentBounds.bottom);
	}
	
	public void draw(Canvas canvas){
		// The pressed background is drawn first so the content paints over it.
		if(pressed){
			drawPressed(canvas);
		}
		onDraw(canvas);
	}
	
	public void drawPressed(Canvas canvas){
		paint.setColor(pressColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(getBounds(), paint);
	}
	
	public void setPressColor(int color){
		this.pressColor = color;
	}
	
	public abstract void onMeasure(int width, int height);
	public abstract void onLayout(int left, int top, int right, int bottom);
	public abstract void onDraw(Canvas canvas);
	
	public boolean isYInside(float x, float y){
		// Only y is tested, inclusive at both edges; x is ignored, so any point within the row's
		// height matches.
		return bounds.top <= y &&  bounds.bottom >= y;
	}
	
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}
	
	public int getMarginLeft(){
		return marginLeft;
	}
	public void setMarginTop(int top){
		this.marginTop = top;
	}
	public int getMarginTop(){
		return marginTop;
	}
	public int getMarginRight(){
		return marginRight;
	}
	public int getMarginBottom(){
		return marginBottom;
	}
	
	public int getPaddingTop(){
		return paddingTop;
	}
	
	public void setPaddingTop(int top){
		this.paddingTop = top;
	}
	
	public int getPaddingLeft(){
		return paddingLeft;
	}
	public int getPaddingRight(){
		return paddingRight;
	}
	public int getPaddingBottom(){
		return paddingBottom;
	}
	
	public void setPaddingBottom(int Bottom){
		this.paddingBottom = Bottom;
	}
	
	public Context getContext(){
		return context;
	}
	
	public Rect getBounds(){
		return bounds;
	}
	
	public Rect getContentBounds(){
		return contentBounds;
	}
	
	public void setPressed(boolean pressed){
		this.pressed = pressed;
	}
	
	public int getAlpha(){
		return alpha;
	}
	
	public void setAlpha(int alpha){
		this.alpha = alpha;
	}
	
	/**
	 * A plain cell reports its measured height; groups override this to sum their children.
	 */
	public int getTotalHeight(){
		return getHeight();
	}
	
	public void setParentTop(int top){
		this.parentTop = top;
	}
	
	public void setParentBottom(int bottom){
		this.parentBottom = bottom; 
	}
	
	public int getParentTop(){
		return parentTop;
	}
	
	public int getParentBottom(){
		return parentBottom;
	}
}
