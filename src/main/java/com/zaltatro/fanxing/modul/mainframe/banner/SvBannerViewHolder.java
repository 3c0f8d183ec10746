package com.zaltatro.fanxing.modul.mainframe.banner;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.modul.mainframe.newhomepage.ISvNewCategory;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.List;

/**
 * A list row holding a BannerPager: the banner plays while the page is visible to the user and
 * the row is attached, and stops otherwise.
 */
public abstract class SvBannerViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ISvNewCategory> {

    protected final BannerPager<ISvBanner> bannerPager;
    private boolean userVisible = true;

    @SuppressWarnings("unchecked")
    public SvBannerViewHolder(View itemView) {
        super(itemView);
        BannerPager<ISvBanner> found = findPager(itemView);
        if (found == null) {
            found = new BannerPager<ISvBanner>(itemView.getContext());
            if (itemView instanceof ViewGroup) {
                ((ViewGroup) itemView).addView(found, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        bannerPager = found;
    }

    @SuppressWarnings("unchecked")
    private static BannerPager<ISvBanner> findPager(View view) {
        if (view instanceof BannerPager) {
            return (BannerPager<ISvBanner>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BannerPager<ISvBanner> pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    public void setOnBannerListener(BannerPager.OnBannerListener<ISvBanner> listener) {
        bannerPager.setOnBannerListener(listener);
    }

    public void setBannerList(List<ISvBanner> banners) {
        bannerPager.setBanners(banners);
        if (userVisible) {
            bannerPager.startPlay();
        }
    }

    public BannerPager<ISvBanner> getBannerPager() {
        return bannerPager;
    }

    /** The page holding this row became visible: the banner plays. */
    public void onUserVisible() {
        userVisible = true;
        bannerPager.startPlay();
    }

    /** The page holding this row was hidden: the banner stops. */
    public void onUserInvisible() {
        userVisible = false;
        bannerPager.stopPlay();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        if (userVisible) {
            bannerPager.startPlay();
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        bannerPager.stopPlay();
    }
}
