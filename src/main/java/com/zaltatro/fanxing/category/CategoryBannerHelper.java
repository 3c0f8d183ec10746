package com.zaltatro.fanxing.category;

import android.widget.FrameLayout;

import com.zaltatro.fanxing.modul.mainframe.banner.BannerPager;
import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;

import java.util.List;

/**
 * The topic banner of the category list: the banner row's container is attached once, the topic
 * banners are set, and a change notice shows them and starts the turning (see BannerHelper).
 */
public class CategoryBannerHelper extends BannerHelper {

    public CategoryBannerHelper() {
        super();
    }

    public CategoryBannerHelper(BannerPager.OnBannerListener<ISvBanner> listener) {
        super(listener);
    }

    public void attachContainer(FrameLayout container) {
        bindContainer(container);
    }

    public void setBannerList(List<TopicBannerEntity> bannerList) {
        setBanners(bannerList);
    }

    public void notifyBannerChanged() {
        refresh();
    }
}
