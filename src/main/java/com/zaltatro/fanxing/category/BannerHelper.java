package com.zaltatro.fanxing.category;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.modul.mainframe.banner.BannerPager;
import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a looping banner into a list row's container and feeds it: bindContainer places the
 * banner, setBanners gives its pages, refresh shows them and starts the turning.
 */
public class BannerHelper {

    private BannerPager<ISvBanner> bannerPager;
    private final List<ISvBanner> banners = new ArrayList<ISvBanner>();
    private BannerPager.OnBannerListener<ISvBanner> listener;

    public BannerHelper() {
    }

    public BannerHelper(BannerPager.OnBannerListener<ISvBanner> listener) {
        this.listener = listener;
    }

    public void bindContainer(FrameLayout container) {
        if (container == null) {
            return;
        }
        if (bannerPager == null) {
            bannerPager = new BannerPager<ISvBanner>(container.getContext());
            if (listener != null) {
                bannerPager.setOnBannerListener(listener);
            }
        }
        if (bannerPager.getParent() != container) {
            if (bannerPager.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerPager.getParent()).removeView(bannerPager);
            }
            container.removeAllViews();
            container.addView(bannerPager, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setBanners(List<? extends ISvBanner> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
    }

    public void refresh() {
        if (bannerPager != null) {
            bannerPager.setBanners(banners);
            bannerPager.startPlay();
        }
    }
}
