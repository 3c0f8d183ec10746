package com.zaltatro.shortvideoapp.module.player.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.widget.VerticalViewPager;

/**
 * The vertical video pager of a feed: one PlayerFragment page per video of the feed's
 * PlayerCacheService, created by the VideoPagerPresenter, which also gets the paging callbacks.
 */
public class RecommendViewImpl implements PlayerContracts.RecommendView {

    private final Facade facade;
    private final PlayerContracts.VideoPagerContract presenter;
    private VerticalViewPager pager;
    private TextView statusView;
    private VideoPagesAdapter adapter;
    private boolean loopMode;
    private boolean mutedLoop;

    public RecommendViewImpl(Facade facade, PlayerContracts.VideoPagerContract presenter) {
        this.facade = facade;
        this.presenter = presenter;
    }

    private PlayerCacheService cache() {
        return facade.getService(PlayerCacheService.class);
    }

    private int dataCount() {
        PlayerCacheService cache = cache();
        return cache != null ? cache.getVideoList().size() : 0;
    }

    /** The fragment view was created: find the pager and attach the pages. */
    @Override
    public void onViewClick(View root) {
        View found = root.findViewById(R.id.fx_sv_player_viewpager);
        if (!(found instanceof VerticalViewPager)) {
            return;
        }
        pager = (VerticalViewPager) found;
        // The pages go through the activity's fragment manager, which finds their container by id
        // in the whole window, where the duet tab's pager has the same id: this pager takes its own.
        pager.setId(View.generateViewId());
        View status = root.findViewById(R.id.fx_sv_load_status_tv);
        if (status instanceof TextView) {
            statusView = (TextView) status;
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry from an empty feed.
                    presenter.refresh(false, true);
                }
            });
        }
        FragmentManager fm = ((FragmentActivity) facade.getActivity()).getSupportFragmentManager();
        adapter = new VideoPagesAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return presenter.createFragment(position);
            }

            @Override
            public int getCount() {
                return dataCount();
            }
        };
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                presenter.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                presenter.onScrollStateChanged(state);
            }
        });
    }

    @Override
    public void hideEmpty() {
        notifyPages(false);
        if (statusView != null && dataCount() > 0) {
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (statusView != null && dataCount() == 0) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(isLoading ? "加载中..." : "网络不给力，点击重试");
        }
    }

    @Override
    public void setCurrentIndex(int index) {
        notifyPages(false);
        if (pager != null && index >= 0 && index < dataCount()) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    public View getPagerView() {
        return pager;
    }

    @Override
    public void setCanScroll(boolean canScroll) {
        if (pager != null) {
            pager.setCanScroll(canScroll);
        }
    }

    /** The feed was replaced: every page is rebuilt and the pager goes to index. */
    @Override
    public void setCount(int index) {
        notifyPages(true);
        hideEmpty();
        if (pager != null && index >= 0 && index < dataCount()) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    public void showRetry() {
        if (statusView == null) {
            return;
        }
        if (dataCount() == 0) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("网络不给力，点击重试");
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    /** Nothing could be loaded: the feed shows the retry text. */
    @Override
    public void setLoopMode(boolean isLoop) {
        loopMode = isLoop;
        if (isLoop) {
            showRetry();
        }
    }

    @Override
    public void scrollTo(int pos) {
        if (pager != null && pos >= 0 && pos < dataCount()) {
            pager.setCurrentItem(pos, true);
        }
    }

    /** Goes on to the next video; at the end of a list that cannot grow, back to the first. */
    @Override
    public void playNext() {
        if (pager == null) {
            return;
        }
        int next = pager.getCurrentItem() + 1;
        if (next < dataCount()) {
            pager.setCurrentItem(next, true);
        } else if (mutedLoop && dataCount() > 0) {
            pager.setCurrentItem(0, false);
        }
        setCurrentPageVisible(true);
    }

    /** While a video is being deleted the pager stays where it is. */
    @Override
    public void setDeleteState(boolean deleting) {
        setCanScroll(!deleting);
    }

    /** Another player covers the feed: the page on screen stops. */
    @Override
    public void pause() {
        setCurrentPageVisible(false);
    }

    /** A list that cannot grow plays around in a loop. */
    @Override
    public void setMutedState(boolean loop) {
        mutedLoop = loop;
    }

    private void setCurrentPageVisible(boolean visible) {
        if (pager != null && adapter != null) {
            adapter.setCurrentPageVisible(pager, visible);
        }
    }

    private void notifyPages(boolean rebuild) {
        if (adapter != null) {
            adapter.notifyPages(rebuild);
        }
    }
}
