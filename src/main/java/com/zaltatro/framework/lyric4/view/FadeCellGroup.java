/*
 * Draws child cells with a transparency that fades with their distance from the vertical middle of
 * the scrolled parent view. Like ScrollCellGroup, it also passes each child the visible range
 * before drawing it.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class FadeCellGroup extends ScrollCellGroup {

	public FadeCellGroup(Context context, View parentView) {
		super(context, parentView);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		for(int i = 0; i < cells.size(); i++){
			LyricCell cell = cells.get(i);
			
			cell.setParentTop(parentView.getScrollY());
			cell.setParentBottom(parentView.getScrollY() + parentView.getHeight());
			
			// The computed alpha applies only to this draw. Restoring the old value afterwards
			// keeps any alpha set through setAlpha intact.
			int preAlpha = cell.getAlpha();
			cell.setAlpha(computeAlpha(cell));
			cell.draw(canvas);
			cell.setAlpha(preAlpha);
		}
	}

	/**
	 * 计算透明度算法，颜色渐变
	 * @param currentCell
	 * @return
	 */
	private int computeAlpha(LyricCell currentCell){
		// With a view height of 1000 and scrollY 0, a cell centred at 500 gets coefficient 0 and
		// alpha 255. A cell centred at 1000 gets 500/1300 ≈ 0.385 and alpha 156. Past 0.9 the
		// coefficient is capped, so the faintest alpha is 25.
		float coefficient = Math.abs(currentCell.getBounds().centerY() - parentView.getScrollY() - parentView.getHeight() / 2) * 1.0f / (parentView.getHeight() * 1.3f);
		if(coefficient > 0.9f){
			coefficient = 0.9f;
		}
		
		if(coefficient < 0.0f){
			coefficient = 0.0f;
		}
		
		int result = (int) (255.0f - 255.0f * coefficient);
		if(result < 0) result = 0;
		if(result > 255) result = 255;
		
		return result;
	}
	
}
