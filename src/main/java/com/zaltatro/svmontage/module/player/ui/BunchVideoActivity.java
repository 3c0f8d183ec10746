/*
 * Hosts a swipeable pager of fragments, one per classify entry chosen by ClassifyProvider from the
 * "key.from" intent extra. It forwards its lifecycle to a MobileDataPresenter, which also serves
 * as the Facade, and forwards events it does not handle to that presenter. When state is saved, a
 * small cached bunch-video list is written to shared preferences as JSON and its positions go into
 * the bundle. On restore the list goes back into BunchVideoCache and the positions are copied into
 * the intent extras that the fragments receive.
 */
package com.zaltatro.svmontage.module.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.common.widget.CustomViewPager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.MobileDataPresenter;
import com.zaltatro.shortvideoapp.module.homepage.classify.ClassifyProvider;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.player.event.HashCodeEvent;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.cache.BunchVideoCache;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class BunchVideoActivity extends BaseUIActivity implements AndroidFragmentApplication.Callbacks, FacadeHost {

    private CustomViewPager viewPager;
    private BunchPagerAdapter pagerAdapter;
    private List<FragClassifyEntity> classifyEntries;
    private int initialPage = 0;

    private MobileDataPresenter presenter;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        presenter = new MobileDataPresenter(this);

        EventBus.getDefault().post(new HashCodeEvent(hashCode()));
        // Passing null means the framework restores no fragments from saved state, so the pager
        // always builds fresh ones from the intent extras.
        super.onCreate(null);
        setContentView(R.layout.bunchvideo_player_activity);
        StatusBarUtil.apply(this);
        // -1 when the extra is missing; this value picks which classify entries, and so which
        // pages, are shown.
        int pageFrom = getIntent().getIntExtra("key.from", -1);

        classifyEntries = ClassifyProvider.getMultiPlayerClassifies(pageFrom);

        FragClassifyEntity singlePlayer = ClassifyProvider.findClassifyById(classifyEntries, 14);
        if (singlePlayer != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_KG_ID", 0L);
            bundle.putInt("KEY_SHOW_PAGE_IN_TYPE", 3);
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            List<BunchVideo> videoLists = BunchVideoCache.getBunchVideos();
            // the list itself is kept in shared preferences, the bundle only holds positions
            if (videoLists != null && outState != null && videoLists.size() < 25) {
                // Reached only when the cached list has fewer than 25 entries; larger lists save
                // nothing here, so on restore key.position is missing and the cache is not
                // reloaded.
                BunchVideoStore cacheStore = presenter.getService(BunchVideoStore.class);
                int videoListSize = videoLists.size();
                Logger.log("chq onSaveInstanceState  videoLists" + videoListSize);
                // Cleared before super.onSaveInstanceState runs, so only the three positions below
                // plus the framework's own state end up in the bundle.
                outState.clear();
                Gson gson = new Gson();
                String json = gson.toJson(videoLists);
                SpUtils.put(AppGlobal.getApplication(), "SAVED_KEY_BUNCHINFOS", json, false);

                outState.putInt("key.position", cacheStore.getCurrentIndex());
                outState.putInt("key.page.index", cacheStore.getRequestPageIndex());
                outState.putInt("key.from", getIntent().getIntExtra("key.from", 0));
            }
        } catch (Exception e) {
            // Any failure is only printed; super is still called, so the framework's own state
            // saving is not skipped.
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            String content = (String) SpUtils.get(AppGlobal.getApplication(), "SAVED_KEY_BUNCHINFOS", "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<BunchVideo>>() {
            }.getType();
            List<BunchVideo> bunchVideoCaches = gson.fromJson(content, type);

            // The cache is reloaded only when the bundle came from the save path above, marked by
            // key.position; a leftover preference entry alone does not repopulate it.
            if (bunchVideoCaches != null && savedInstanceState.containsKey("key.position")) {
                Logger.log("chq onRestoreInstanceState" + bunchVideoCaches.size());
                BunchVideoCache.setBunchVideos(bunchVideoCaches);
            }
            // Copied into the intent because getItem hands the intent extras to each fragment;
            // missing keys become 0.
            getIntent().putExtra("key.position", savedInstanceState.getInt("key.position", 0));
            getIntent().putExtra("key.page.index", savedInstanceState.getInt("key.page.index", 0));
            getIntent().putExtra("key.from", savedInstanceState.getInt("key.from", 0));
            Logger.log("chq onRestoreInstanceState  KEY_POSITION" + savedInstanceState.getInt("key.position"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step runs super first, then passes the event to the presenter.
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy2();
    }

    private void initViews() {
        pagerAdapter = new BunchPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findView(R.id.player_viewpager);
        // Keeps one neighbouring page on each side alive while swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(initialPage, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping is allowed only while the first page is shown.
                if (position != 0) {
                    setSwipeEnabled(false);
                } else {
                    setSwipeEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is added after setCurrentItem, so the first selection fires no callback;
        // this call sets the starting state, with swiping off until a page is selected.
        setSwipeEnabled(false);
    }


    protected void release() {
        presenter.copyPresenters();
    }

    @Override
    public void exit() {

    }

    @Override
    public Facade getFacade() {
        return presenter;
    }

    @Override
    public void dispatchEvent(int what, Bundle bundle) {
        // Events consumed here never reach the presenter.
        if (!handleEvent(what, bundle)) {
            presenter.dispatchEvent(what, bundle);
        }
    }

    // 101 closes the page, 114 switches to the page given in the bundle
    private boolean handleEvent(int what, Bundle bundle) {
        if (what == 101) {
            onBackPressed();
        } else if (what == 114) {
            // Event 114 needs a non-null bundle; with no "extra_key_int" it goes to page 0.
            int page = bundle.getInt("extra_key_int", 0);
            viewPager.setCurrentItem(page);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class BunchPagerAdapter extends FragmentPagerAdapter {

        public BunchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity fragClassifyEntity = classifyEntries.get(position);
            // Each fragment gets the activity's intent extras, including any positions written
            // back in onRestoreInstanceState.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Only a BunchVideoFragment page gets the single-player flag.
            if (fragClassifyEntity.getFragClassPath().equals(BunchVideoFragment.class.getName())) {
                bundle.putBoolean("extra_key_single_player", true);
            }
            return Fragment.instantiate(getActivity(), fragClassifyEntity.getFragClassPath(), bundle);
        }

        @Override
        public int getCount() {
            // classifyEntries is set in onCreate before initViews creates this adapter, so it is
            // not null here.
            return classifyEntries.size();
        }
    }
}
