package com.zaltatro.fanxing.guide;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.widget.CirclePageIndicator;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;

/**
 * Guide pages in a pager with dot indicator; dragging left on the last page closes the activity
 * with the splash animation.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final int[] guideImageIds = {};
	private ViewPager pager;
	private PagerAdapter adapter;
	private CirclePageIndicator indicator;
	private int currentPosition = 0;

	// 按下横坐标
	private float touchDownX;
	// 离开横坐标
	private float touchUpX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_guide_main);
		pager = (ViewPager) findViewById(R.id.guide_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
		adapter = new GuidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		pager.setOnPageChangeListener(this);
		// With one page or none there is nothing to page between, so the dots are hidden.
		if (guideImageIds.length <= 1) {
			indicator.setVisibility(View.GONE);
		}

        //为ViewPager添加左滑手势。
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
						touchDownX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
						touchUpX = event.getRawX();
						WindowManager wm = (WindowManager) getApplicationContext()
								.getSystemService(Context.WINDOW_SERVICE);
						Point size = new Point();
						wm.getDefaultDisplay().getSize(size);
						// The threshold uses integer division; a 1080 px wide display gives 180
						// px.
						int surfWidth = size.x;
                    	//判断touchDownX-touchUpX>=屏幕宽度的1/6 即可
						if (currentPosition == guideImageIds.length - 1
								&& touchDownX - touchUpX >= surfWidth / 6) {
							// This runs only on the last page and only for a leftward drag, where
							// the down X is greater than the up X.
							finish();
							overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
						}
                        break;
                }
                // Returning false leaves the event to the ViewPager, so paging still works and
                // this listener only observes.
                return false;
            }
        });
	}
	
	 /**
	  * Each event is passed down first and then the down X is recorded; the activity always
	  * reports the event as handled.
	  */
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        super.dispatchTouchEvent(ev);;
	        switch (ev.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touchDownX = ev.getX();
	                break;
	        }
	        return true;
	    }

	/**
	 * All page fragments are built once up front, and only the last one is flagged as last. The
	 * count and getItem both follow guideImageIds, so every index is in range.
	 */
	private class GuidePagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments = new ArrayList<>();

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
			for (int i = 0; i < guideImageIds.length; i++) {
				int resId = guideImageIds[i];
				Fragment fragment = GuideImageFragment.newInstance(resId,
						i == guideImageIds.length - 1);
				fragments.add(fragment);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return guideImageIds.length;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		indicator.setCurrentItem(position);
		// The swipe-to-finish check compares this position against the last index.
		currentPosition = position;
	}
}
