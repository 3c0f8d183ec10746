/*
 * Grid layout manager whose span lookup gives a footer cell the full row and every other cell one
 * column, asking PhotoGridAdapter which position is the footer.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;

public class CommentLayoutManager extends GridLayoutManager{

	public CommentLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public CommentLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
	
	/**
	 * Only delegates to GridLayoutManager.
	 */
	@Override
	public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
		super.setSpanSizeLookup(spanSizeLookup);
	}

	public static final class CommentSpanSizeLookup extends SpanSizeLookup {
		private PhotoGridAdapter adapter;
		private int spanCount;

		public CommentSpanSizeLookup(PhotoGridAdapter adapter, int spanCount) {
			this.adapter = adapter;
			this.spanCount = spanCount;
		}
		
		@Override
		public int getSpanSize(int position) {
			// With spanCount 3, the footer position gets 3 columns and every other item gets 1.
			return adapter.isFooterPosition(position) ? spanCount : 1;
		}
	}
	
}
