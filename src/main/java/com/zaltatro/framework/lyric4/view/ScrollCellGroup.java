/*
 * Before drawing each child, passes it the visible vertical range of parentView: scrollY as the
 * top and scrollY plus height as the bottom. This replaces any range set earlier through
 * setParentTop or setParentBottom.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ScrollCellGroup extends CellGroup {

	protected View parentView;
	
	public ScrollCellGroup(Context context, View parentView) {
		super(context);
		this.parentView = parentView;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		for(LyricCell cell : cells){
			cell.setParentTop(parentView.getScrollY());
			cell.setParentBottom(parentView.getScrollY() + parentView.getHeight());
				
			cell.draw(canvas);
		}
	}

}
