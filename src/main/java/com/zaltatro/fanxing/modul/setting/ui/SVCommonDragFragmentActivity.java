/*
 * Hosts a single fragment whose class name comes in the "KEY_EXTRA_CLASS" extra, passing it all
 * the launch extras as arguments. The page can be closed by dragging. While dragging, the
 * background fades from opaque to clear over 250dp. When the drag reports state 0 as finished, the
 * activity closes.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public class SVCommonDragFragmentActivity extends BaseUIActivity
{
	private DragViewGroup dragView;
	private ArgbEvaluator colorEvaluator;
	private int maxDragDistance;

	@Override
	public boolean isDragEnabled()
	{
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_common_fragment_activity);
		String title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
		if (TextUtils.isEmpty(title)) title = "";
		
		setTitle(title);
		setHomeAsUpEnabled(true);
		
		String clazz = getIntent().getStringExtra("KEY_EXTRA_CLASS");
		
		// Example: a drag of 125dp gives alpha 1 − 125/250 = 0.5, which is a background alpha of
		// 127. At 250dp or more the alpha is 0.
		maxDragDistance = ScreenUtils.dip2px(this, 250f);
		colorEvaluator = new ArgbEvaluator();
		
		dragView = getDragViewGroup();
		if (dragView != null)
		{
			dragView.setScrollChangeListener(new DragViewGroup.OnScrollChangeListener() {
				@Override
				public void onStateChanged(int state, boolean isFinish) {
					// Closes the page at the end of a drag that ends in state 0.
					if (state == 0 && isFinish) {
						getSelf().overridePendingTransition(R.anim.fx_slide_bottom_in, 0);
						getSelf().finish();
					}
				}

				@Override
				public void onScrollChanged(float scrollY) {
					if (dragView == null || colorEvaluator == null)
						return;

					// background fades out as the view is dragged further
					float alpha = 1.0f - (Math.abs(scrollY) > maxDragDistance ? maxDragDistance : Math.abs(scrollY)) / (float) maxDragDistance;
					int currentLastColor = Color.argb((int) (255 * alpha), 0, 0, 0);
					dragView.setBackgroundColor(currentLastColor);
				}
			});
		}

		// After a recreation the fragment manager restores the fragment itself. Adding it only on
		// a fresh start avoids a second copy.
		if (savedInstanceState == null && isClassExists(clazz)) {
			try {
				BaseFragment fragment = (BaseFragment) Class.forName(clazz).newInstance();
				Bundle bundle = getIntent().getExtras();
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(R.id.sv_root_container_layout, fragment).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected boolean isSwipeBackEnabled()
	{
		return false;
	}

	@Override
	protected void applyCloseAnimation()
	{
		overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
	}

	@Override
	public void onEnterAnimationComplete()
	{
		super.onEnterAnimationComplete();
		if (dragView != null)
			dragView.setBackgroundResource(R.color.fx_black);
	}

	private boolean isClassExists(String className)
	{
		boolean exist = false;
		try {
			// A missing class or a null name makes forName throw. Both are caught here and
			// reported as not existing.
			Class.forName(className);
			exist = true;
		} catch (Exception e) {
		}
		return exist;
	}
}
