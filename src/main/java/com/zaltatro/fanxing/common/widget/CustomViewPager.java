package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

/**
 * After setAdapter, the first setCurrentItem to the page that is already current still fires
 * onPageSelected, which ViewPager itself skips when the item is unchanged.
 */
public class CustomViewPager extends SwipeViewPage {
	private boolean pendingSelectCallback = false;
	private Method dispatchPageSelectedMethod = null;

	public CustomViewPager(Context context) {
		super(context, null);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);

		pendingSelectCallback = true;
	}

	@Override
	public void setCurrentItem(int item) {
		boolean isNeedCallback = false;
		if (pendingSelectCallback) {
			// The callback is forced only when the target equals the current page, and only on the
			// first call after setAdapter.
			isNeedCallback = (getCurrentItem() == item);
			pendingSelectCallback = false;
		}

		super.setCurrentItem(item);

		if (isNeedCallback) {
			dispatchPageSelected(item);
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		boolean isNeedCallback = false;
		if (pendingSelectCallback) {
			isNeedCallback = (getCurrentItem() == item);
			pendingSelectCallback = false;
		}

		super.setCurrentItem(item, smoothScroll);

		if (isNeedCallback) {
			dispatchPageSelected(item);
		}
	}

	private void dispatchPageSelected(int postion) {
		try {
			if (dispatchPageSelectedMethod == null) {
				// Looked up by name on ViewPager through reflection; any failure is logged and the
				// callback is dropped.
				dispatchPageSelectedMethod = ViewPager.class.getDeclaredMethod("dispatchOnPageSelected", int.class);
				dispatchPageSelectedMethod.setAccessible(true);
			}

			dispatchPageSelectedMethod.invoke(this, postion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Children are never asked whether they can scroll, so the pager always takes horizontal
		// drags.
		return false;
	}
}
