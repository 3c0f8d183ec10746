/*
 * Feeds a ViewPager with one PreviewItemFragment per MaterialItem, in the order items were added,
 * and reports each page that becomes primary to a PageSelectedListener. Items are only ever
 * appended through addItems, and getFragment finds pages the base adapter has already created
 * through the fragment manager.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.PreviewItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览，pager
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Kept to look up fragments the base adapter has already added.
	 */
	private final FragmentManager fragmentManager;
	private ArrayList<MaterialItem> items = new ArrayList<>();
	private PageSelectedListener listener;

	public PreviewPagerAdapter(FragmentManager fm, PageSelectedListener listener) {
		super(fm);
		this.fragmentManager = fm;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		// The base adapter calls this only when no fragment with the page's tag exists, so each
		// call creates a new fragment.
		return PreviewItemFragment.newInstance(items.get(position));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Fragment getFragment(int position) {
		// Rebuilds the tag FragmentPagerAdapter gives its fragments, built from the container id
		// and the item id. It returns null until the pager with view id R.id.pager has
		// created that page.
		String tag = "android:switcher:" + R.id.pager + ":" + getItemId(position);
		return fragmentManager.findFragmentByTag(tag);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public MaterialItem getMaterialItem(int position) {
		// Throws IndexOutOfBoundsException for positions outside the added items.
		return items.get(position);
	}

	public void addItems(List<MaterialItem> items) {
		// Appends without removing duplicates; notifyDataSetChanged is left to the caller, as
		// ViewPager requires after a count change.
		this.items.addAll(items);
	}

	public interface PageSelectedListener {

		void onPageSelected(int position);
	}
}
