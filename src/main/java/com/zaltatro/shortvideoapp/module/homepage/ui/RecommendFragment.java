/*
 * Hosts the recommendation video player page inside a pager and wires it to a shared
 * MobileDataPresenter facade taken from the host activity. Presenters are registered on that
 * facade in onCreate and on first view creation, and they talk to each other by numeric event ids
 * sent through dispatchEvent. Intent extras are copied into the PlayerCacheService, which the
 * presenters and callbacks then read for the item list, position and statistics source. Page
 * selection, lifecycle callbacks and the back key are turned into facade events, stay timers and
 * share-dialog calls, while the inner handler reacts to facade events for sharing, deletion and
 * disliking videos.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.shortvideo.common.event.EmptyEvent;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.util.StayTimer;
import com.zaltatro.shortvideoapp.common.event.ResumeEvent;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.MobileDataPresenter;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.module.player.event.CostarUpdateEvent;
import com.zaltatro.shortvideoapp.module.player.entity.CostarEnable;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.bus.PlayerEventBus;
import com.zaltatro.shortvideoapp.module.player.bus.PlayerEventListener;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.service.PlayerStatePresenter;
import com.zaltatro.shortvideoapp.module.player.display.OpusDisplayManager;
import com.zaltatro.shortvideoapp.module.player.display.OpusDisplayView;
import com.zaltatro.shortvideoapp.module.player.report.OpusInfoCache;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.shareabmode.ShareAbDialog;
import com.zaltatro.shortvideoapp.module.player.ui.ActivityStateHandler;
import com.zaltatro.shortvideoapp.module.player.ui.ExitGuidePresenter;
import com.zaltatro.shortvideoapp.module.player.ui.LikeAnimPresenter;
import com.zaltatro.shortvideoapp.module.player.ui.PullRefreshPresenter;
import com.zaltatro.shortvideoapp.module.player.ui.VideoPagerPresenter;
import com.zaltatro.shortvideoapp.module.player.videoapi.CostarEntryRequest;
import com.zaltatro.shortvideoapp.module.player.videoapi.DeleteOpusRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends BasePagerFragment implements PlayerEventListener {
    /**
     * Inflated once and kept across view recreation, so the same view tree is handed back every
     * time onCreateView runs.
     */
    private View rootView;
    /**
     * Comes from the host activity in onCreate; every presenter and service lookup here goes
     * through it.
     */
    private MobileDataPresenter facade;
    /**
     * Created lazily by ensureShareAbPresenter, so every lifecycle forward checks it for null
     * first.
     */
    private ShareAbDialog shareAbPresenter;
    /**
     * Stays null on devices where the like animation presenter is skipped in onViewCreated.
     */
    private LikeAnimPresenter compatPresenter;
    /**
     * Also acts as the flag that presenters were already built, since onViewCreated returns early
     * once it is set.
     */
    private OpusDisplayView gestureView;
    /**
     * Read from the fragment arguments; when true, intent extras are always applied and an extra
     * play-entry event is reported.
     */
    private boolean singlePlayer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The facade must be read before super.onCreate and before requestCostarEnable, which uses
        // it; the host activity must implement FacadeHost and return a MobileDataPresenter, or
        // these casts throw ClassCastException.
        FacadeHost facadeHost = (FacadeHost) getActivity();
        facade = (MobileDataPresenter) facadeHost.getFacade();
        super.onCreate(savedInstanceState);
        PlayerEventBus.getInstance().register(this);
        PlayerEventBus.getInstance().registerSticky(this);
        facade.registerPresenter(new PlayerStatePresenter(facade));
        facade.registerPresenter(new FacadeEventHandler(facade));
        requestCostarEnable();
        Bundle bundle = getArguments();
        if (bundle != null) {
            singlePlayer = bundle.getBoolean("extra_key_single_player");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the inflated view keeps the player layout and its state when the pager destroys
        // and recreates this fragment's view.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.sv_recommend_player_fragment, container,
                    false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Intent arguments are applied before the entry report so that reportPlayEntry reads the
        // position and source just stored.
        applyIntentArguments();
        reportPlayEntry();
        // Presenters hold references to the view they were bound to, so they are built and
        // registered only once even if the view is recreated.
        if (gestureView != null) {
            return;
        }
        VideoPagerPresenter playerPresenter = new VideoPagerPresenter(facade);
        ExitGuidePresenter guidePresenter = new ExitGuidePresenter(facade);
        PullRefreshPresenter pullRefreshPresenter = new PullRefreshPresenter(facade);
        ActivityStateHandler directActPresenter=new ActivityStateHandler(facade);

        playerPresenter.onViewClick(view);
        guidePresenter.onViewClick(view);
        pullRefreshPresenter.onViewClick(view);
        directActPresenter.onViewClick(view);

        facade.registerPresenter(playerPresenter);
        facade.registerPresenter(guidePresenter);
        facade.registerPresenter(pullRefreshPresenter);
        facade.registerPresenter(directActPresenter);

        // The like animation presenter is added on Android versions below O, or on any device
        // whose brand string does not match; it is left out only on O and above for that one
        // brand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !TextUtils.equals("Xiaomi", Build.BRAND)) {
            compatPresenter = new LikeAnimPresenter(facade);
            compatPresenter.onViewClick(view);
            facade.registerPresenter(compatPresenter);
        }
        // Sent after all presenters are registered, so each of them receives this event.
        facade.dispatchEvent(107, null);
        gestureView = new OpusDisplayView(view);
        OpusDisplayManager.getInstance().register(gestureView);
    }

    /**
     * On an EmptyEvent, event 123 goes out at once and event 124 follows 500 ms later, but only if
     * the activity is not finishing by then.
     */
    public void onEventMainThread(EmptyEvent event) {
        facade.dispatchEvent(123, null);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinishing()) {
                    facade.dispatchEvent(124, null);
                }
            }
        }, 500L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fills the PlayerCacheService from the launching intent when the player runs in single mode
     * or no cache service is found; otherwise it only marks the source as 100 with statistics
     * source 1.
     */
    private void applyIntentArguments() {
        Intent intent = activity.getIntent();
        PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        // When the cache service is null, the extras below are read but never stored, because
        // every write is guarded by the inner null check.
        if (singlePlayer || cacheService == null) {
            final List<OpusInfo> opusInfoList = OpusInfoCache.getCachedItems();
            int from = intent.getIntExtra("key.from", -1);
            int statisticsFrom= StatisticFromMapper.toStatisticFrom(from);
            int position = intent.getIntExtra("key.position", 0);
            int pageIndex = intent.getIntExtra("key.page.index", 1);
            String proviceCode = intent.getStringExtra("key.province.code");
            String cityCode = intent.getStringExtra("key.city.code");
            int userId = intent.getIntExtra("key.user.id", 0);
            String topicId = intent.getStringExtra("key.topic.code");
            double lon = intent.getDoubleExtra("key.lon", 0);
            double lat = intent.getDoubleExtra("key.lat", 0);
            String audioId = intent.getStringExtra("key.audio.id");
            String userAudioId = intent.getStringExtra("key.user.audio.id");
            String albumAudioId = intent.getStringExtra("key.album.audio.id");
            int audioSortType = intent.getIntExtra("key.audio.sory.type", 0);
            int cid = intent.getIntExtra("key.sub.category.id", 0);
            String commentId = intent.getStringExtra("key.video.comment.id");
            boolean isCanUnlike = intent.getBooleanExtra("KEY_VIDEO_CAN_UNLIKE", false);
            int matchType = intent.getIntExtra("key.matchtype", 0);
            String keyword = intent.getStringExtra("key.keyword");
            int banzou = intent.getIntExtra("key.banzou", 0);
            int audioCollectionSource = intent.getIntExtra("key.audio.collection.sourcetype",
                    0);
            Map<String, Object> requestParams = (Map<String, Object>) intent.getSerializableExtra("key.params");
            String requestUrl = intent.getStringExtra("key.url");
            String requestType = intent.getStringExtra("key.request.type");
            boolean loadHotList = intent.getBooleanExtra("key.load.hotlist", false);
            if (cacheService != null) {
                cacheService.setItems(opusInfoList, false);
                cacheService.setFrom(from);
                cacheService.setStatisticsFrom(statisticsFrom);
                cacheService.setPosition(position);
                cacheService.setStartPosition(position);
                cacheService.setPageIndex(pageIndex);
                cacheService.setProvinceCode(proviceCode);
                cacheService.setCityCode(cityCode);
                cacheService.setUserId(userId);
                cacheService.setTopicId(topicId);
                cacheService.setLon(lon);
                cacheService.setLat(lat);
                cacheService.setAudioId(audioId);
                cacheService.setLoadFlag(true);
                cacheService.setCategoryId(cid);
                cacheService.setCommentId(commentId);
                cacheService.setCanUnlike(isCanUnlike);
                cacheService.setUserAudioId(userAudioId);
                cacheService.setAlbumAudioId(albumAudioId);
                cacheService.setAudioSortType(audioSortType);
                // A source of 100 means playback starts by itself, matching the value the else
                // branch sets for the default feed.
                if (from == 100) {
                    cacheService.setAutoStart(true);
                }
                // With one or no cached items the paging restarts at zero; for example, position 5
                // with a single item becomes position 0 and page index 0, while the start position
                // set above keeps 5.
                if (opusInfoList.size() <= 1) {
                    cacheService.setPageIndex(0);
                    cacheService.setPosition(0);
                }

                cacheService.setBanzou(banzou);
                cacheService.setCollectionSource(audioCollectionSource);
                cacheService.setMatchType(matchType);
                cacheService.setKeyword(keyword);
                // The start time is stamped when the arguments are applied, not when playback
                // begins.
                cacheService.setStartTime(System.currentTimeMillis());
                cacheService.setRequestParams(requestParams);
                cacheService.setRequestUrl(requestUrl);
                cacheService.setRequestType(requestType);
                cacheService.setLoadHotList(loadHotList);
            }
        } else {
            cacheService.setFrom(100);
            cacheService.setStatisticsFrom(1);
        }
    }

    /**
     * Reports how the player was entered, using values already held in the PlayerCacheService.
     */
    private void reportPlayEntry() {
        PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        if (cacheService != null) {
            int audioCollectionSource = cacheService.getCollectionSource();
            int position = cacheService.getPosition();
            int statisticsFrom=cacheService.getStatisticsFrom();
            String videoId = "";
            OpusInfo opusInfo=null;
            ArrayList<OpusInfo> list=cacheService.getItems();
            // A position outside the item list leaves videoId empty and opusInfo null, so the
            // reports below still fire, just without a current video.
            if (position>=0 && position<list.size()){
                opusInfo = list.get(position);
                videoId = opusInfo.getId();
            }
            // The generic play-enter event is reported only in single player mode, with the video
            // source and recommend id falling back to empty strings.
            if (singlePlayer){
                String videoFrom=opusInfo!=null?opusInfo.videoFrom:"";
                String recommendId=opusInfo!=null?opusInfo.recommendId:"";
                StatisticsReporter.reportEvent("dk_video_play_enter",videoId,statisticsFrom+"",StatisticsParamBuilder.create()
                        .put("videoFrom", videoFrom)
                        .put("recommendId", recommendId)
                        .put("userflag", BaseCommonApplication.getProcessFlag())
                        .put("userType", StatisticsParams.getUserType())
                        .build());
            }
            // Collection sources 2 and 3 each send their own list-entry event; any other value
            // sends nothing here.
            if (audioCollectionSource == 2){//歌曲cd
                StatisticsReporter.reportEvent("dk_video_play_song_cd_list_enter_play", videoId, "", StatsReporter.buildOpusParams(opusInfo));
            } else if (audioCollectionSource == 3) {//无歌cd
                StatisticsReporter.reportEvent("dk_video_play_nosong_cd_list_enter_play", videoId, "", StatsReporter.buildOpusParams(opusInfo));
            }
        }
    }

    /**
     * Asks the server whether the costar entry is enabled for the logged-in user and stores the
     * answer in the cache service; nothing is requested for guests or when the service is missing.
     */
    public void requestCostarEnable() {
        if (UserSession.isLoggedIn()) {
            final PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
            if (cacheService != null) {
                CostarEntryRequest protocol = new CostarEntryRequest(getContext());
                protocol.requestCostarEntry(UserSession.getKugouId(), new BaseProtocol.ClassObjectHandler<CostarEnable>() {
                    @Override
                    public void onObject(CostarEnable data) {
                        // Only an enable value of 1 turns the flag on, and only a successful reply
                        // posts CostarUpdateEvent so listeners refresh.
                        cacheService.setCostarEnabled(data.enable == 1);
                        EventBus.getDefault().post(new CostarUpdateEvent());
                    }

                    @Override
                    public void onNetworkError() {
                        // Network and server failures both turn the flag off without posting an
                        // update event.
                        cacheService.setCostarEnabled(false);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        cacheService.setCostarEnabled(false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the player bus and the display manager, and tears down the share dialog
        // if it was ever created.
        PlayerEventBus.getInstance().unregister(this);
        if (shareAbPresenter != null) {
            shareAbPresenter.onDestroy();
        }
        OpusDisplayManager.getInstance().unregister(gestureView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display timer runs only while the page is visible, so resuming a hidden page does
        // not start it.
        if (getUserVisibleHint()) {
            StayTimer.start("dk_recommend_display_duration");
        }
        if (shareAbPresenter != null) {
            shareAbPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so that a duration is only reported for a timer that was started while
        // visible.
        if (getUserVisibleHint()) {
            StayTimer.report("dk_recommend_display_duration");
        }
        if (shareAbPresenter != null) {
            shareAbPresenter.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (shareAbPresenter != null) {
            shareAbPresenter.onStop();
        }
    }

    @Override
    public void onPlayerEvent(PlayerEventBus event) {

    }

    /**
     * Turns a page selection change into facade event 106 carrying the visibility flag, and starts
     * or reports the display and stop timers.
     */
    private void dispatchVisibility(boolean isVisibleToUser) {
        Logger.debug("svlog", "BunchVideoFragment isVisibleToUser = "
                + isVisibleToUser + " mAttach= " + isAttached);
        // Events and timers are skipped while the fragment is detached, but the window hidden
        // state below is still updated in every case.
        if (this.isAttached) {
            if (facade != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", isVisibleToUser);
                facade.dispatchEvent(106, bundle);
            }
            if (isVisibleToUser) {
                StatisticsReporter.onEvent("dk_recommend_display");
                StayTimer.start("dk_recommend_display_duration");
                StayTimer.start("dk_recommend_stop_duration");
            }else{
                StayTimer.report("dk_recommend_display_duration");
                StayTimer.report("dk_recommend_stop_duration");
            }
        }
        // The window is marked hidden whenever the page is not visible, for example false on
        // deselection makes it hidden.
        WindowHelper.setHidden(getActivity(), !isVisibleToUser);
    }

    @Override
    public void onPageSelected2() {
        dispatchVisibility(true);
    }

    @Override
    public void onPageDeselected() {
        dispatchVisibility(false);
    }

    /**
     * Builds the share dialog on first use and shows it; later calls reuse the same instance.
     */
    private void showShareAbMode() {
        ensureShareAbPresenter();
        shareAbPresenter.show();
    }

    private void ensureShareAbPresenter() {
        if (shareAbPresenter == null) {
            shareAbPresenter = new ShareAbDialog(getActivity());
            // Binding the facade lets the dialog send its own events to the registered presenters.
            shareAbPresenter.bindFacade(facade);
        }
    }

    /**
     * Consumes the back key while the first-exit preference is still true, which defaults to true
     * when unset, and sends event 111 instead; any other key or a false flag returns false so
     * normal handling goes on.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event){
        if (keyCode==KeyEvent.KEYCODE_BACK){
            boolean isFirstExit= PreferenceUtil.getBoolean("is_first_exit_short_video",true);
            if (isFirstExit){
                facade.dispatchEvent(111,null);
                return true;
            }
        }
        return false;
    }

    /**
     * Registered on the facade in onCreate; it maps facade event ids to share, delete and dislike
     * actions on this fragment.
     */
    public class FacadeEventHandler extends BasePresenter implements FacadeListener {
        private FacadeEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventId, Bundle bundle) {
            switch (eventId) {
                case 7:
                    // When no bundle is sent, status 260 is passed to the share dialog as the
                    // default play state.
                    int status = 260;
                    if (bundle != null) {
                        status = bundle.getInt("extra_key_int");
                    }
                    if (shareAbPresenter!=null){
                        shareAbPresenter.onPlayStateChanged(status);
                    }
                    break;
                case 119:
                    showShareAbMode();
                    break;
                case 113:
                    // Event 113 carries the delete payload and video id; a null payload makes
                    // deleteOpus return without a request.
                    String opusDelJson = bundle.getString("extra_key_string");
                    String videoId = bundle.getString("extra_key_string2");
                    deleteOpus(opusDelJson, videoId);
                    break;
                case 125:
                    ToastUtils2.makeTextToast(RecommendFragment.this.activity, "已为你减少此类视频的推荐");
                    // Event 125 shows a toast, reports the dislike for the given video, and
                    // removes it from the list.
                    PlayerCacheService cacheService = RecommendFragment.this.facade.getService(PlayerCacheService.class);
                    String lessLikeVideoId = bundle.getString("extra_key_string");
                    if (cacheService != null) {
                        StatisticsReporter.reportEvent("dk_video_play_share_uninterested", lessLikeVideoId, cacheService.getStatisticsFrom() + "", "" + StatsReporter.buildOpusParams(cacheService.getCurrentOpus()));
                    }
                    // The video is removed only while more than one item remains, so the list is
                    // never emptied; the player is then moved to the current position with event
                    // 108.
                    if (cacheService != null && cacheService.getItems().size() > 1) {
                        cacheService.removeOpus(lessLikeVideoId);
                        Bundle nextBundle = new Bundle();
                        nextBundle.putInt("extra_key_int", cacheService.getPosition());
                        RecommendFragment.this.facade.dispatchEvent(108, nextBundle);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives the inner handler a private marker type that extends Presenter, so it can be
     * registered on the facade.
     */
    private interface FacadeListener extends Presenter {
    }

    /**
     * Sends a delete request for a video and updates the list or closes the page depending on how
     * many items remain.
     */
    private void deleteOpus(String opusDelJson, final String videoId) {
        if (opusDelJson == null) {
            return;
        }
        DeleteOpusRequest protocol = new DeleteOpusRequest(getContext());
        protocol.deleteOpus(opusDelJson, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                // ResumeEvent is posted before the list changes so that subscribers can refresh
                // after a successful deletion.
                EventBus.getDefault().post(new ResumeEvent());
                ToastUtils2.makeTextToast(RecommendFragment.this.getActivity(), "删除成功啦~");
                PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
                // With any count other than one, the deleted video is removed and the player moves
                // to the updated position; when it was the only item, the activity is finished
                // instead, unless it is already finishing.
                if (cacheService != null && cacheService.getItems().size() != 1) {
                    cacheService.removeOpus(videoId);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", cacheService.getPosition());
                    facade.dispatchEvent(108, bundle);
                } else if (!isActivityFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onNetworkError() {
                // A network failure shows a fixed resource message, whereas a server failure shows
                // its own message only when that message is non-empty.
                ToastUtils2.makeResToast(activity, R.string.no_network_tips);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils2.makeTextToast(activity, errorMessage);
                }
            }
        });
    }
}
