/*
 * Hosts a player screen built from a ViewPager, whose pages come from ClassifyProvider's list for
 * the intent's "key.from" value, and an overlay container that holds one MusicStylePlayerFragment.
 * That overlay fragment is added, re-attached or detached as OpusVisibilityEvent arrives. A
 * MobileDataPresenter holds a PlayerCacheService and is the facade children reach through
 * getFacade; dispatchEvent handles some codes locally and forwards the rest to it. On save, the
 * OpusInfoCache list goes to shared preferences as JSON; on restore it comes back, with position,
 * page index and source copied into the intent extras. RecommendState.isPlayerActive is true from
 * onCreate until onDestroy.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.common.widget.CustomViewPager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.MobileDataPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.classify.ClassifyProvider;
import com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.RecommendState;
import com.zaltatro.shortvideoapp.module.player.entity.CostarEnable;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.CostarUpdateEvent;
import com.zaltatro.shortvideoapp.module.player.event.HashCodeEvent;
import com.zaltatro.shortvideoapp.module.player.event.OpusVisibilityEvent;
import com.zaltatro.shortvideoapp.module.player.videoapi.CostarEntryRequest;
import com.zaltatro.shortvideoapp.module.player.report.OpusInfoCache;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheServiceImpl;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * AndroidFragmentApplication.Callbacks requires exit(), and FacadeHost requires getFacade and
 * dispatchEvent, which route child events through this activity.
 */
public class PlayerActivity extends BaseUIActivity implements AndroidFragmentApplication.Callbacks, FacadeHost {
    private CustomViewPager viewPager;

    private PlayerPagerAdapter pagerAdapter;

    /**
     * Page list whose index equals the pager position; it is read by PlayerPagerAdapter and must
     * be set before initViewPager runs.
     */
    private List<FragClassifyEntity> fragClassifies;
    private ViewGroup musicStyleContainer;

    private MobileDataPresenter moduleManager;

    /**
     * Fixed tag that lets show and hide find the same overlay fragment in the FragmentManager.
     */
    private String musicStyleTag = "MusicStylePanel";

    private int startPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter and its PlayerCacheService exist before initViewPager creates any page, so
        // fragments asking the facade for the service find it.
        moduleManager = new MobileDataPresenter(this);
        // The player's own feed state, filled from the intent by its RecommendFragment.
        moduleManager.registerService(new PlayerCacheServiceImpl());
        RecommendState.isPlayerActive = true;
        // Broadcasts this activity's identity hash on the default EventBus before any layout is
        // set.
        EventBus.getDefault().post(new HashCodeEvent(hashCode()));
        // Passing null instead of savedInstanceState stops the FragmentManager from recreating
        // saved fragments, so pages and the overlay are always built fresh.
        super.onCreate(null);
        setContentView(R.layout.sv_player_activity);
        StatusBarUtil.applyStatusBar(this);
        int from = getIntent().getIntExtra("key.from", -1);
        fragClassifies = ClassifyProvider.getRecommendClassifies(from);
        // Only the classify with id 14, if present, gets SVMineHomeNestScrollFragment page args;
        // if it is absent, nothing changes.
        FragClassifyEntity fragEntity = ClassifyProvider.findClassifyById(fragClassifies, 14);
        if (fragEntity != null) {
            fragEntity.setBundle(SVMineHomeNestScrollFragment.getPageArgs(0L, 3));
        }
        initViewPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            List<OpusInfo> videoLists = OpusInfoCache.getOpusInfos();
            if (videoLists != null && outState != null) {
                // Only lists shorter than 25 are persisted: 24 items are saved, 25 skip the whole
                // block and leave outState untouched.
                if (videoLists.size() < 25) {
                    int videoListSize = videoLists.size();
                    Logger.debug("chq onSaveInstanceState  videoLists" + videoListSize);
                    // Clearing drops whatever outState held before this method, so the super call
                    // below writes into an otherwise empty bundle.
                    outState.clear();
                    Gson gson = new Gson();
                    String string = gson.toJson(videoLists);
                    SpUtils.put(AppGlobal.getContext(), "SAVED_KEY_OPUSINFOS", string, false);
                    outState.putInt("key.position", moduleManager.getService(PlayerCacheService.class).getCurrentPosition());
                    outState.putInt("key.page.index", moduleManager.getService(PlayerCacheService.class).getPageIndex());
                    outState.putInt("key.from", getIntent().getIntExtra("key.from", 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            String string = (String) SpUtils.get(AppGlobal.getContext(), "SAVED_KEY_OPUSINFOS", "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<OpusInfo>>() {
            }.getType();
            List<OpusInfo> opusInfos = gson.fromJson(string, type);
            // The cache is replaced only when parsing yields a list and the bundle holds
            // "key.position", which the save branch writes.
            if (opusInfos != null && savedInstanceState.containsKey("key.position")) {

                Logger.debug("chq onRestoreInstanceState" + opusInfos.size());
                OpusInfoCache.setOpusInfos(opusInfos);
            }
            // These extras are written even when the keys are missing, in which case each defaults
            // to 0.
            getIntent().putExtra("key.position", savedInstanceState.getInt("key.position", 0));
            getIntent().putExtra("key.page.index", savedInstanceState.getInt("key.page.index", 0));
            getIntent().putExtra("key.from", savedInstanceState.getInt("key.from", 0));
            Logger.debug("chq onRestoreInstanceState  KEY_POSITION" + savedInstanceState.getInt("key.position"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        moduleManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        moduleManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter teardown runs after the base class's onDestroy, and the global active flag is
        // cleared last.
        moduleManager.onDestroy2();
        RecommendState.isPlayerActive = false;
    }

    private void initViewPager() {
        // The default of -1 means no starting opus, so showMusicStylePlayer receives null and does
        // nothing.
        int position = getIntent().getIntExtra("key.position", -1);
        OpusInfo opusInfo = null;
        if (position > -1) {
            List<OpusInfo> opusInfos = OpusInfoCache.getOpusInfos();
            // Bounds check against the cache: with 5 items, positions 0 to 4 pick an opus and 5
            // leaves it null.
            if (position <= opusInfos.size() - 1) {
                opusInfo = opusInfos.get(position);
            }
        }
        showMusicStylePlayer(opusInfo);

        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findView(R.id.player_viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPage, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The slide-to-finish gesture is allowed only on page 0, so swiping on other pages
                // changes pages instead of closing.
                if (position != 0) {
                    setSlideFinishEnabled(false);
                } else {
                    setSlideFinishEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onEventMainThread(OpusVisibilityEvent event) {
        // Events are ignored while the activity is finishing or its page is not active.
        if (!isFinishing() && isPageActive()) {
            if (event.visible) {
                showMusicStylePlayer(event.opusInfo);
            } else {
                hideMusicStylePlayer();
            }
        }
    }

    private void showMusicStylePlayer(OpusInfo opusInfo) {
        // Only an opus whose preview flag equals 1 opens the overlay; any other input leaves the
        // mode, fragments and presenters untouched.
        if (opusInfo != null && opusInfo.listen_play_preview != null &&
                opusInfo.listen_play_preview.is_preview == 1) {
            PlayerCacheService cacheService = moduleManager.getService(PlayerCacheService.class);
            if (cacheService != null) {
                cacheService.setMusicStyleMode(true);
            }
            musicStyleContainer = (ViewGroup) findView(R.id.music_style_player_container);
            // The container is emptied before the fragment transaction, so no stale views remain.
            musicStyleContainer.removeAllViews();

            Bundle args = new Bundle();
            args.putParcelable("key.music.mode.play.opusinfo", opusInfo);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment existFragment = fm.findFragmentByTag(musicStyleTag);
            // A fragment left detached by hideMusicStylePlayer is reused with the new opus in its
            // arguments. An attached one is removed and replaced by a new instance under the same
            // tag.
            if (existFragment != null && existFragment.isDetached()) {
                existFragment.setArguments(args);
                transaction.attach(existFragment);
            } else {
                if (existFragment != null) {
                    transaction.remove(existFragment);
                }
                Fragment fragment = new MusicStylePlayerFragment();
                fragment.setArguments(args);
                transaction.add(R.id.music_style_player_container, fragment, musicStyleTag);
            }
            // commitAllowingStateLoss lets this run even after state was saved, for example when
            // an event arrives late; such a transaction may then be lost.
            transaction.commitAllowingStateLoss();
            // Presenters are told with code 127 only after the overlay transaction is committed.
            moduleManager.dispatchEvent(127, null);
        }
    }

    private void hideMusicStylePlayer() {
        PlayerCacheService cacheService = moduleManager.getService(PlayerCacheService.class);
        if (cacheService != null) {
            cacheService.setMusicStyleMode(false);
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(musicStyleTag);
        if (fragment != null) {
            // Detaching rather than removing keeps the fragment in the manager so the next show
            // can re-attach it.
            fm.beginTransaction().detach(fragment).commitAllowingStateLoss();
        }

        // Code 126 is sent on every hide, even when no overlay fragment existed.
        moduleManager.dispatchEvent(126, null);
    }


    @Override
    public void exit() {

    }

    @Override
    public Facade getFacade() {
        return moduleManager;
    }

    @Override
    public void dispatchEvent(int msgwhat, Bundle bundle) {
        // Local handling wins; the presenter sees a code only when handleLocalEvent returns false.
        if (!handleLocalEvent(msgwhat, bundle)) {
            moduleManager.dispatchEvent(msgwhat, bundle);
        }
    }

    // Handles close (101) and page switch (114) here; other events go to the presenters
    private boolean handleLocalEvent(int msgwhat, Bundle bundle) {
        boolean handled = false;
        switch (msgwhat) {
            case 101:
                onBackPressed();
                handled = true;
                break;
            case 114: {
                // Code 114 needs a non-null bundle; a missing "extra_key_int" selects page 0.
                int page = bundle.getInt("extra_key_int", 0);
                viewPager.setCurrentItem(page);
                handled = true;
            }
            break;
        }
        return handled;
    }

    /** A login change (any user-info event) asks again whether costar shooting is enabled. */
    @Override
    public void onUserStateChanged(int event) {
        super.onUserStateChanged(event);
        queryCostarEnable();
    }

    public void queryCostarEnable() {
        // When logged out, nothing is requested and the service keeps its previous costar flag.
        if (UserSession.isLoggedIn()) {
            final PlayerCacheService cacheService = moduleManager.getService(PlayerCacheService.class);
            if (cacheService != null) {
                CostarEntryRequest costarEntryRequest = new CostarEntryRequest(this);
                costarEntryRequest.requestCostarEntry(UserSession.getKugouId(),
                        new BaseProtocol.ClassObjectHandler<CostarEnable>() {
                            @Override
                            public void onObject(CostarEnable costarEnable) {
                                // Only a successful answer posts CostarUpdateEvent; network errors
                                // and failures just set the flag to false.
                                cacheService.setCostarEnable(costarEnable.enable == 1);
                                EventBus.getDefault().post(new CostarUpdateEvent());
                            }

                            @Override
                            public void onNetworkError() {
                                cacheService.setCostarEnable(false);
                            }

                            @Override
                            public void onFail(Integer errCode, String errMsg) {
                                cacheService.setCostarEnable(false);
                            }
                        });
            }

        }
    }

    private class PlayerPagerAdapter extends FragmentPagerAdapter {
        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager position indexes fragClassifies directly, so getCount and this lookup must
            // use the same list.
            FragClassifyEntity entity = fragClassifies.get(position);
            if (entity.getFragClassPath().equals(RecommendFragment.class.getName())) {
                // The flag is written into the entity's own bundle, which must be non-null for the
                // RecommendFragment entry.
                entity.getBundle().putBoolean("extra_key_single_player", true);
            }
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so the bundle is read at first creation.
            return Fragment.instantiate(getActivityContext(), entity.getFragClassPath(), entity.getBundle());
        }

        @Override
        public int getCount() {
            return fragClassifies.size();
        }
    }

    @Override
    public void onBackPressed() {
        // While the preference is true, which is also the default when unset, back only dispatches
        // code 111 and stays open. Close event 101 also goes through this method, so the same gate
        // applies.
        boolean isFirstExit = PreferenceUtil.getBoolean("is_first_exit_short_video", true);
        if (isFirstExit) {//首次
            moduleManager.dispatchEvent(111, null);
            return;
        }
        super.onBackPressed();
    }
}
