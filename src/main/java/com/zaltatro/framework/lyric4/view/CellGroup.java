/*
 * Stacks its child cells vertically so they act as one row. Measuring sums the children's heights
 * and vertical margins, layout places each child below the previous one, and drawing paints them
 * in the order they were added. Alpha and the visible parent range set on the group are passed on
 * to every child.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个Cell Group 由多个其他的Cell组成，当作一行cell来使用
 */
public class CellGroup extends LyricCell {

	/**
	 * Children in top-to-bottom order; addCell appends to the end.
	 */
	protected List<LyricCell> cells = new ArrayList<LyricCell>();
	
	public CellGroup(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int parentWidth, int parentHeight) {
		
		// Children get the group's width minus horizontal padding. For example, children of height
		// 40 and 30, the second with marginTop 8, and padding 5 top and bottom give 5 + 40 + 38 +
		// 5 = 88.
		int totalHeight = 0;
		for(LyricCell cell : cells){
			cell.measure(parentWidth - getPaddingLeft() - getPaddingRight(), parentHeight);
			totalHeight += cell.getHeight() + cell.getMarginTop() + cell.getMarginBottom();
		}
		
		setSize(parentWidth, getPaddingTop() + totalHeight + getPaddingBottom());
	}

	@Override
	public void onLayout(int left, int top, int right, int bottom) {
		// Offset starts at 0 because left and top are already the content rect, inset by padding
		// in LyricCell.layout. Each child keeps its measured width instead of stretching to right.
		int offsetY = 0;
		for(LyricCell cell : cells){
			int cell_left = left + cell.getMarginLeft();
			int cell_top = top + offsetY + cell.getMarginTop();
			int cell_right = cell_left + cell.getWidth();
			int cell_bottom = cell_top + cell.getHeight();
			
			cell.layout(cell_left, cell_top, cell_right, cell_bottom);
			
			offsetY += cell.getHeight() + cell.getMarginTop() + cell.getMarginBottom();
		}
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		for(LyricCell cell : cells){
			cell.draw(canvas);
		}
	}
	
	/**
	 * Call before measure; a child added later is not placed until the group is measured and laid
	 * out again.
	 */
	public void addCell(LyricCell cell){
		cells.add(cell);
	}
	
	public LyricCell getCell(int position){
		return cells != null && !cells.isEmpty() && position >=0 && position < cells.size() ? cells.get(position) : null;
	}
	
	public int getCellCount(){
		return cells != null && !cells.isEmpty() ? cells.size() : 0;
	}
	
	public boolean isEmpty(){
		return cells == null || cells.isEmpty();
	}
	
	public void setCellPressed(LyricCell cell, boolean pressed, View lyricView){
		// The cell need not be a child of this group. A null cell does nothing; a non-null cell
		// needs a non-null lyricView to redraw.
		if(cell != null){
			cell.setPressed(pressed);
			lyricView.invalidate();
		}
	}
	
	/**
	 * The same alpha is forced on every child, overriding any alpha they held before.
	 */
	@Override
	public void setAlpha(int alpha){
		super.setAlpha(alpha);
		for(LyricCell cell : cells){
			cell.setAlpha(alpha);
		}
	}
	
	@Override
	public int getTotalHeight(){
		if(cells == null || cells.isEmpty()) {
			return super.getTotalHeight();
		}else {
			int totalHeight = 0;
			for(LyricCell cell : cells) {
				totalHeight += cell.getTotalHeight() + cell.getMarginTop() + cell.getMarginBottom();
			}
			
			return getPaddingTop() + totalHeight + getPaddingBottom();
		}
	}
	
	@Override
	public void setParentTop(int top){
		// Every child receives the same visible top as the group itself.
		super.setParentTop(top);
		if(cells == null || cells.isEmpty()) {
			return;
		}
		
		for(LyricCell cell : cells){
			cell.setParentTop(top);
		}
	}
	
	@Override
	public void setParentBottom(int bottom){
		super.setParentBottom(bottom);
		if(cells == null || cells.isEmpty()) {
			return;
		}
		
		for(LyricCell cell : cells){
			cell.setParentBottom(bottom);
		}
	}
	
}
