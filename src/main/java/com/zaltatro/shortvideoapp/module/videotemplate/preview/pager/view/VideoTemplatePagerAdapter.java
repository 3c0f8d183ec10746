/*
 * Builds one VideoTemplatePagerView per BeatEntity for a ViewPager and hands each page its beat,
 * position, size and source value. setBeats replaces the list and refreshes the pager. setSize
 * stores the page size that is read only when a page is created, so it should be called before
 * pages are built. Each page is the pager's key object and is tagged with tagForPosition, so a
 * caller can look it up with findViewWithTag.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoTemplatePagerAdapter extends PagerAdapter {
    private Context context;
    private List<BeatEntity> beats = new ArrayList<>();
    private int pageWidth, pageHeight;
    private int from;
    private int mode;

    public VideoTemplatePagerAdapter(Context context, int from, int mode) {
        this.context = context;
        this.from = from;
        this.mode = mode;
    }

    /**
     * Gives the tag set on the page at this position, for example position 3 gives "select3".
     */
    public static String tagForPosition(int position) {
        return "select" + position;
    }

    @Override
    public int getCount() {
        return beats.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BeatEntity videoTemplate = beats.get(position);
        VideoTemplatePagerView videoTemplatePagerView = new VideoTemplatePagerView(container.getContext(), this.mode);
        videoTemplatePagerView.setRadius(10.3f);
        // Ratio is height over width, for example 300 by 400 gives about 1.333; while no width is
        // set it stays 0 rather than becoming infinite or NaN.
        videoTemplatePagerView.setRatio(this.pageWidth > 0 ? this.pageHeight * 1f / this.pageWidth : 0f);
        videoTemplatePagerView.setContainerSize(this.pageWidth, this.pageHeight);
        videoTemplatePagerView.bind(videoTemplate, position);
        videoTemplatePagerView.setTag(tagForPosition(position));
        videoTemplatePagerView.getController().setFrom(from);
        container.addView(videoTemplatePagerView);
        return videoTemplatePagerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen until
     * the next call.
     */
    public void setBeats(List<BeatEntity> videoTemplates) {
        beats.clear();
        beats.addAll(videoTemplates);
        notifyDataSetChanged();
    }

    /**
     * Only pages created after this call get the new size; pages already built keep theirs.
     */
    public void setSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
    }
}
