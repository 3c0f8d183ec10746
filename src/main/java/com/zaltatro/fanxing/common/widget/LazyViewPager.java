package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.R;

/**
 * 支持预加载相邻页的ViewPager
 */
public class LazyViewPager extends CustomViewPager {
	private LazyPagerAdapter lazyAdapter;

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LazyViewPager);
		// Defaults to 0.5; values outside (0, 1] are ignored by the setter.
		setInitLazyItemOffset(typedArray.getFloat(R.styleable.LazyViewPager_init_lazy_item_offset, 0.5f));
		typedArray.recycle();
	}

	// 滑动偏移达到该比例时预加载相邻页
	private float lazyItemOffset = 0.5f;

	public void setInitLazyItemOffset(float initLazyItemOffset) {
		// Zero or less would load on any movement and above 1 would never trigger, so only (0, 1]
		// is accepted.
		if (initLazyItemOffset > 0 && initLazyItemOffset <= 1) {
			lazyItemOffset = initLazyItemOffset;
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter that is not a LazyPagerAdapter turns preloading off.
		lazyAdapter = (adapter != null && (adapter instanceof LazyPagerAdapter)) ? ((LazyPagerAdapter) adapter) : null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (lazyAdapter != null) {
			if (getCurrentItem() == position) {
				//当前可视item为position  滑向position+1(即position是选中态,position+1在可视区以外)
				int lazyPosition = position + 1;
				// With 0.5 the next page is added once the drag passes halfway; the add is wrapped
				// in startUpdate/finishUpdate.
				if (positionOffset >= lazyItemOffset && lazyAdapter.isLazyItem(lazyPosition)) {
					lazyAdapter.startUpdate(this);
					lazyAdapter.addLazyItem(this, lazyPosition);
					lazyAdapter.finishUpdate(this);
				}
			} else if (getCurrentItem() > position) {
				//当前页超过position,滑向position (positionOffset 从1到0) position+1是选中态,position在可视区以外
				int lazyPosition = position;
				// positionOffset is measured from position, so the distance travelled toward it is
				// 1 - offset, e.g. offset 0.3 gives 0.7.
				if (1f - positionOffset >= lazyItemOffset && lazyAdapter.isLazyItem(lazyPosition)) {
					lazyAdapter.startUpdate(this);
					lazyAdapter.addLazyItem(this, lazyPosition);
					lazyAdapter.finishUpdate(this);
				}
			}
		}
		// Called after the add so scroll listeners already see the preloaded page.
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

}
