/*
 * Backs a ViewPager with one PreviewMaterialFragment per audio segment, each page also given the
 * same AudioEntity. The segment list only grows, through addMaterials, and the caller must call
 * notifyDataSetChanged afterwards so the pager sees the new count. findFragmentAt returns a page
 * fragment that has already been created, looked up in the FragmentManager by the tag
 * FragmentPagerAdapter gives it. setPrimaryItem passes the current page index to an optional
 * PageSelectListener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.PreviewMaterialFragment;

import java.util.ArrayList;
import java.util.List;

public class PreviewMaterialPagerAdapter extends FragmentPagerAdapter {
    /**
     * Positions index straight into this list in insertion order, because both getItem and
     * getCount read it.
     */
    private ArrayList<AudioSegementEntity> materials = new ArrayList<>();
    private final AudioEntity audioEntity;
    private final FragmentManager fragmentManager;

    public PreviewMaterialPagerAdapter(AudioEntity audioEntity, FragmentManager fm, PageSelectListener listener) {
        super(fm);
        this.audioEntity = audioEntity;
        fragmentManager = fm;
        pageListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet under the position's
        // tag. After that the stored fragment is reused, so pages that already exist are not
        // rebuilt when the list changes.
        return PreviewMaterialFragment.newInstance(materials.get(position), audioEntity);
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    public Fragment findFragmentAt(int index) {
        // This is the tag FragmentPagerAdapter gives its fragments: view id plus getItemId, which
        // is the position unless overridden. It matches only when the ViewPager's id is
        // R.id.pager. It returns null for pages not created yet.
        String tag = "android:switcher:" + R.id.pager + ":" + getItemId(index);
        return fragmentManager.findFragmentByTag(tag);
    }


    /**
     * May be null, which is why setPrimaryItem checks it before calling.
     */
    private PageSelectListener pageListener;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager can call setPrimaryItem more than once for the same page, so the listener can
        // receive the same index repeatedly.
        super.setPrimaryItem(container, position, object);
        if (pageListener != null) {
            pageListener.onPageChosen(position);
        }
    }

    /**
     * Appends and does not clear the list, so calling this twice keeps both batches, including any
     * duplicates.
     */
    public void addMaterials(List<AudioSegementEntity> items) {
        materials.addAll(items);
    }

    interface PageSelectListener {
        void onPageChosen(int index);
    }
}
