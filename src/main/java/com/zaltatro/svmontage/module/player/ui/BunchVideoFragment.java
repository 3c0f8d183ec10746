/*
 * Hosts the bunch-video player page. On creation it takes the MobileDataPresenter from the hosting
 * activity, registers a BunchVideoStoreImpl service with it and subscribes to PlayerManager. When
 * the view is created it fills that store from the fragment arguments, binds up to four presenters
 * to the view and the dispatcher, then dispatches event 5001. Bus events for release, empty,
 * follow and at-user are turned into numbered dispatcher events with Bundle extras. Session and
 * result events update matching BunchVideo entries held by the store. Page selection is forwarded
 * as a visibility event, and lifecycle callbacks are relayed to a DelegateGroup and the
 * dispatcher.
 */
package com.zaltatro.svmontage.module.player.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.DelegateGroup;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.shortvideo.common.event.EmptyEvent;
import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.common.event.ReleaseEvent;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.MobileDataPresenter;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.player.manager.PlayerListener;
import com.zaltatro.shortvideoapp.module.player.manager.PlayerManager;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStoreImpl;
import com.zaltatro.svmontage.module.player.cache.BunchVideoCache;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;
import com.zaltatro.svmontage.upload.event.LvResultEvent;
import com.zaltatro.svmontage.upload.event.SessionLvEvent;

import java.util.ArrayList;
import java.util.List;

public class BunchVideoFragment extends BasePagerFragment implements PlayerListener {
    /**
     * Every presenter and the store service created here are registered on this one dispatcher,
     * and each event handler below goes through it.
     */
    private MobileDataPresenter dispatcher;
    private DelegateGroup lifecycleHelper;
    private BunchLibGdxController compatPresenter;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The hosting activity must implement FacadeHost, or this cast throws ClassCastException.
        // The dispatcher is assigned before super.onCreate, so it is already set while that call
        // runs.
        FacadeHost facadeHost = (FacadeHost) getActivity();
        dispatcher = (MobileDataPresenter) facadeHost.getFacade();
        super.onCreate(savedInstanceState);
        PlayerManager.getInstance().addListener(this);
        PlayerManager.getInstance().attachListener(this);
        // The store is registered here so that applyArguments in onViewCreated, and the session
        // handlers, can find it through getService(BunchVideoStore.class).
        dispatcher.registerService(new BunchVideoStoreImpl());
        lifecycleHelper = new DelegateGroup();
        registerToActivity();
    }

    /**
     * A release is forwarded as event 5023 only while the activity is not finishing.
     */
    public void onEventMainThread(ReleaseEvent event) {
        if (!isActivityFinishing()) {
            dispatcher.dispatchEvent(5023, null);
        }
    }

    public void onEventMainThread(EmptyEvent event) {
        dispatcher.dispatchEvent(123, null);

        // The delayed step is skipped when no view exists; it rechecks the activity
        // because it may finish within the 500 ms.
        View view = getView();
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinishing()) {
                    return;
                }
                dispatcher.dispatchEvent(124, null);
            }
        }, 500L);

    }

    public void onEventMainThread(FollowEvent event) {
        if (isActivityFinishing()) {
            return;
        }
        // The follow state and user id are copied into the extras under fixed keys for the
        // receiving presenters.
        Bundle extra = new Bundle();
        extra.putInt("extra_follow_state", event.followState);
        extra.putLong("extra_follow_kugou_id", event.userId);
        dispatcher.dispatchEvent(5024, extra);
    }

    public void onEventMainThread(AtUserEvent event) {
        if (event != null) {
            Bundle extra = new Bundle();
            // At runtime event.users must be an ArrayList, or this raw cast throws
            // ClassCastException.
            extra.putParcelableArrayList("extra_key_comment_at_user_list", (ArrayList) event.users);
            dispatcher.dispatchEvent(5034, extra);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is cached and returned on later calls, so it is built once per
        // fragment instance. onViewCreated still runs after each call and creates new presenters
        // each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_bunchvideo_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("BunchVideoFragment onViewCreated");
        // Arguments are applied before the presenters are built, so the store is already filled
        // when event 5001 is dispatched.
        applyArguments();
        BunchPlayerPresenter2 bunchPlayerPresenter = new BunchPlayerPresenter2(dispatcher);
        BunchVideoPresenter bunchRefreshPresenter = new BunchVideoPresenter(dispatcher);
        BunchPlayerPresenter bunchPlayCtrlPresenter = new BunchPlayerPresenter(dispatcher);
        bunchPlayerPresenter.onViewClick(view);
        bunchRefreshPresenter.onViewClick(view);
        bunchPlayCtrlPresenter.onViewClick(view);
        dispatcher.registerPresenter(bunchPlayerPresenter);
        dispatcher.registerPresenter(bunchRefreshPresenter);
        dispatcher.registerPresenter(bunchPlayCtrlPresenter);
        // Not set up on Xiaomi devices running Android 8.0 or later
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && TextUtils.equals("Xiaomi", Build.BRAND))) {
            compatPresenter = new BunchLibGdxController(dispatcher);
            compatPresenter.onViewClick(view);
            dispatcher.registerPresenter(compatPresenter);
        }
        dispatcher.dispatchEvent(5001, null);

    }

    /**
     * Fills the shared store from the fragment arguments. When extra_key_single_player is true,
     * the cached videos and each keyed value are copied. For example, arguments holding only that
     * flag give sourceFrom -1, currentIndex 0, requestPageIndex 1, userId 0, null audio ids and
     * hasNextPage true. Without the flag, or with no arguments, only sourceFrom 133 and
     * statisticFrom 1 are set.
     */
    private void applyArguments() {
        BunchVideoStore cacheService = dispatcher.getService(BunchVideoStore.class);
        Bundle arguments = getArguments();
        boolean singlePlayer = false;
        if (arguments != null) {
            singlePlayer = arguments.getBoolean("extra_key_single_player");
            cacheService.setLocked(singlePlayer);
        }
        if (singlePlayer || cacheService == null) {
            if (arguments != null) {
                List<BunchVideo> videoList = BunchVideoCache.getBunchVideos();
                int from = arguments.getInt("key.from", -1);
                int statisticFrom = StatisticFromMapper.toPublishStatisticFrom(from);
                int position = arguments.getInt("key.position", 0);
                int requestPageIndex = arguments.getInt("key.page.index", 1);
                int userId = arguments.getInt("key.user.id", 0);
                String audioId = arguments.getString("key.audio.id");
                String albumAudioId = arguments.getString("key.album.audio.id");
                String userAudioId = arguments.getString("key.user.audio.id");
                boolean hasNextData = arguments.getBoolean("key.hasnext.data", true);
                if (cacheService != null) {
                    cacheService.setBunchVideos(videoList, false);
                    cacheService.setSourceFrom(from);
                    cacheService.setStatisticFrom(statisticFrom);
                    cacheService.setCurrentIndex(position);
                    cacheService.setRequestPageIndex(requestPageIndex);
                    cacheService.setUserId(userId);
                    cacheService.setAudioId(audioId);
                    cacheService.setAlbumAudioId(albumAudioId);
                    cacheService.setUserAudioId(userAudioId);
                    cacheService.setHasNextPage(hasNextData);
                }
            }
        } else {
            cacheService.setSourceFrom(133);
            cacheService.setStatisticFrom(1);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the addListener made in onCreate, then passes the teardown to the delegate group
        // and the dispatcher.
        super.onDestroy();
        PlayerManager.getInstance().removeListener(this);
        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy();
        }
        if (dispatcher != null) {
            dispatcher.onDestroy2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event 5037 is sent on resume only when getUserVisibleHint reports this fragment as the
        // visible page.
        if (getUserVisibleHint()) {
            dispatcher.sendEvent(5037);
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleHelper != null) {
            lifecycleHelper.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPlayerChanged(PlayerManager pc) {
    }

    /**
     * The visibility event 5003 needs both an attached fragment and a dispatcher, but the window
     * mode is set in every case, to the inverse of visibility. For example, deselecting dispatches
     * 5003 with false and calls setWindowMode(activity, true).
     */
    private void notifyVisibility(boolean isVisibleToUser) {
        Logger.debug("gdx_bunch", "BunchVideoFragment isVisibleToUser = " + isVisibleToUser + " mAttach= " + isAttached);
        if (isAttached && dispatcher != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_visible_to_user", isVisibleToUser);
            dispatcher.dispatchEvent(5003, bundle);
        }
        WindowHelper.setWindowMode(getActivity(), !isVisibleToUser);
    }

    @Override
    public void onPageSelected2() {
        notifyVisibility(true);
    }

    @Override
    public void onPageDeselected() {
        notifyVisibility(false);
    }

    /**
     * Finds the first stored video whose non-empty session id equals event.sessionId and copies
     * event.lvid into its longVideoIdPreview. Entries with an empty session id are skipped, the
     * loop stops at the first match, and if nothing matches the list is left unchanged.
     */
    public void onEventMainThread(SessionLvEvent event) {
        BunchVideoStore cacheService = dispatcher.getService(BunchVideoStore.class);
        List<BunchVideo> bunchVideos = cacheService.getBunchVideos();
        int size = bunchVideos.size();
        for (int i = 0; i < size; i++) {
            BunchVideo video = bunchVideos.get(i);
            if (!TextUtils.isEmpty(video.mSessionId)) {
                if (event.sessionId.equals(video.mSessionId)) {
                    video.longVideoIdPreview = event.lvid;
                    break;
                }
            }
        }
    }

    /**
     * Matches on the longVideoIdPreview that the SessionLvEvent handler sets. A result therefore
     * lands only on a video whose session event has already arrived, and it sets only the first
     * such match's preview state.
     */
    public void onEventMainThread(LvResultEvent event) {
        BunchVideoStore cacheService = dispatcher.getService(BunchVideoStore.class);
        List<BunchVideo> bunchVideos = cacheService.getBunchVideos();
        int size = bunchVideos.size();
        for (int i = 0; i < size; i++) {
            BunchVideo video = bunchVideos.get(i);
            if (!TextUtils.isEmpty(video.longVideoIdPreview)) {
                if (event.session.lvid.equals(video.longVideoIdPreview)) {
                    video.longVideoPreviewState = event.status;
                    break;
                }
            }
        }
    }

}
