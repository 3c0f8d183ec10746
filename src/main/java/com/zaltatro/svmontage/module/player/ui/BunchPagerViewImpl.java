package com.zaltatro.svmontage.module.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.feature.PagerHost;
import com.zaltatro.shortvideoapp.module.player.ui.VideoPagesAdapter;
import com.zaltatro.shortvideoapp.module.player.widget.VerticalViewPager;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The vertical pager of bunch videos. Pages come from the host (PagerHost.getFragment), their
 * count from the facade's BunchVideoStore; page changes, scrolls and scroll states go back to the
 * host.
 */
public class BunchPagerViewImpl implements BunchPagerView {

    /** How long the swipe guide stays on screen. */
    private static final long SWIPE_GUIDE_DURATION = 3000L;

    private final Facade facade;
    private final PagerHost host;
    private VerticalViewPager pager;
    private TextView emptyView;
    private View swipeGuide;
    private VideoPagesAdapter adapter;
    private boolean loopMode;
    /** The id of the bunch each page was made for. */
    private final Map<Object, String> pageBunches = new WeakHashMap<Object, String>();

    public BunchPagerViewImpl(Facade facade, PagerHost host) {
        this.facade = facade;
        this.host = host;
    }

    /** The id of the bunch the store holds at the index, or null. */
    private String bunchId(int index) {
        BunchVideoStore store = facade.getService(BunchVideoStore.class);
        BunchVideo bunch = store != null ? store.getBunchVideo(index) : null;
        return bunch != null ? bunch.longVideoId : null;
    }

    private int dataCount() {
        BunchVideoStore store = facade.getService(BunchVideoStore.class);
        return store != null ? store.getBunchCount() : 0;
    }

    @Override
    public void initView(View root) {
        View found = root.findViewById(R.id.fx_sv_player_viewpager);
        if (!(found instanceof VerticalViewPager)) {
            return;
        }
        pager = (VerticalViewPager) found;
        View status = root.findViewById(R.id.fx_sv_load_status_tv);
        if (status instanceof TextView) {
            emptyView = (TextView) status;
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry from an empty list: the host reloads the recommendations.
                    host.setControlsVisible(false, true);
                }
            });
        }
        swipeGuide = root.findViewById(R.id.bunchvideo_swipe_guide);
        if (swipeGuide != null) {
            swipeGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
        }
        FragmentManager fm = ((FragmentActivity) facade.getActivity()).getSupportFragmentManager();
        adapter = new VideoPagesAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                Fragment page = host.getFragment(position);
                pageBunches.put(page, bunchId(position));
                return page;
            }

            @Override
            public int getItemPosition(Object object) {
                // A page reads its bunch once: one whose index the store now fills with another
                // bunch (after a delete) is made anew.
                Bundle args = ((Fragment) object).getArguments();
                if (args != null && pageBunches.containsKey(object)
                        && !TextUtils.equals(pageBunches.get(object), bunchId(args.getInt("extra_play_fragment_index")))) {
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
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
                host.scrollTo(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                host.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                host.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void showItem(int index) {
        notifyPages(false);
        if (pager != null && index >= 0 && index < dataCount()) {
            if (pager.getCurrentItem() == index) {
                host.setCurrentItem(index);
            } else {
                pager.setCurrentItem(index, false);
            }
        }
    }

    @Override
    public void reloadList(int index) {
        notifyPages(true);
        showEmptyView(dataCount() == 0);
        if (pager != null && index >= 0 && index < dataCount()) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    public void refreshCurrent() {
        notifyPages(false);
        if (pager != null) {
            // Posted: the page starts this while the activity's fragments are being added, when
            // its fragment manager cannot commit the page's fragment at once.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentPageVisible(true);
                }
            });
        }
    }

    @Override
    public void skipToNext(boolean isUserCall) {
        if (pager == null) {
            return;
        }
        int next = pager.getCurrentItem() + 1;
        if (next < dataCount()) {
            pager.setCurrentItem(next, true);
        } else if (loopMode && dataCount() > 0) {
            // The end of a list that cannot grow goes back to its first video.
            pager.setCurrentItem(0, !isUserCall);
        }
    }

    @Override
    public void setLoopMode(boolean isLoopMode) {
        this.loopMode = isLoopMode;
    }

    @Override
    public void seekTo(int index) {
        if (pager != null && index >= 0 && index < dataCount()) {
            pager.setCurrentItem(index, true);
        }
    }

    @Override
    public View getPagerView() {
        return pager;
    }

    @Override
    public void showEmptyView(boolean show) {
        if (emptyView == null) {
            return;
        }
        if (show && dataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("网络不给力，点击重试");
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        notifyPages(false);
        showEmptyView(false);
    }

    @Override
    public void showSwipeGuide() {
        if (swipeGuide == null || dataCount() < 2) {
            return;
        }
        swipeGuide.setVisibility(View.VISIBLE);
        swipeGuide.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeGuide != null) {
                    swipeGuide.setVisibility(View.GONE);
                }
            }
        }, SWIPE_GUIDE_DURATION);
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
