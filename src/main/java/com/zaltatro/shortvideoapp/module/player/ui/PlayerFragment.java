/*
 * Shows one page of a paged short-video player. It reads its page index from the arguments and
 * takes that page's OpusInfo from the shared PlayerCacheService. Lifecycle, visibility, data,
 * network and message callbacks are passed on to a CompositeListener of per-feature delegates.
 * Once the view exists, it binds the cached info, then asks the server for fresh play info and a
 * mark link, and binds again when play info for the same id comes back. Visibility combines page
 * selection with the Facade's StateProvider and Selectable presenters, and it controls toasts,
 * exposure reporting and several numbered event dispatches. Share links and follow tips are
 * coordinated through flags shared by click handlers, event-bus callbacks and the comment dialog's
 * dismiss listener.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.fanxing.common.config.LayoutConfig;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.share.ClientShareProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.PlayerResizeLayout;
import com.zaltatro.fanxing.shortvideo.event.FollowTipEvent;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.event.ReleaseEvent;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.feature.Selectable;
import com.zaltatro.shortvideoapp.common.presenter.feature.StateProvider;
import com.zaltatro.shortvideoapp.module.player.data.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.delegate.AutoPlayDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.CommentPresenter;
import com.zaltatro.shortvideoapp.module.player.delegate.CompositeListener;
import com.zaltatro.shortvideoapp.module.player.delegate.LikeController;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerCallback;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerItemPage;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerOperationView;
import com.zaltatro.shortvideoapp.module.player.delegate.SVVideoDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.SameRecordView;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareCaptureDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.DownloadVideoRequest;
import com.zaltatro.shortvideoapp.module.player.videoapi.PlayCdnRequest;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.shareabmode.ShareGuideView;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.MessageContract;

import java.util.List;

public class PlayerFragment extends BasePagerFragment implements MessageContract.MessagePresenter {

    /**
     * Link returned by the last share-link request. Once set, later share clicks put it into the
     * shared cache instead of sending another request. onDestroy clears it.
     */
    private String cachedLongLink;
    /**
     * Facade taken from the host activity, which must implement FacadeHost or the cast in onCreate
     * throws. It supplies services and presenters, and carries numbered events.
     */
    private Facade dispatcher;
    private OpusInfo opusInfo;
    /**
     * Stays -1 until it is read from the arguments. It is the key for this page's entries in
     * PlayerCacheService and is passed to several delegates.
     */
    private int pageIndex = -1;
    /**
     * Set by a type-1 FollowTipEvent, so the follow tip waits until the comment dialog is
     * dismissed instead of showing at once.
     */
    private boolean pendingDismiss = false;
    private boolean isRequestingInfo;
    /**
     * Becomes true once a follow tip has been shown and blocks further tips. onVisibilityChanged
     * and onDestroyView reset it.
     */
    private boolean actionHandled = false;
    private PlayerCacheService playerDataManager;

    /**
     * Last value given to onVisibilityChanged. bindOpusInfo passes it on to the delegates.
     */
    private boolean fastScrolling;
    private PlayerResizeLayout playerResizeLayout;
    private SVVideoDelegate videoViewDelegate;
    private PlayerOperationView operationView;
    private SameRecordView sameRecordView;
    private PlayerItemPage itemPage;
    private CommentPresenter commentPresenter;
    private LikeController likeController;
    private ShareCaptureDelegate shareDelegate;
    private AutoPlayDelegate autoPlayDelegate;
    private CompositeListener playerDelegates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facade has to be fetched before anything else, because the data service, all
        // delegates and all events go through it.
        dispatcher = ((FacadeHost) getActivity()).getFacade();
        playerDataManager = dispatcher.getService(PlayerCacheService.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing. pageIndex therefore keeps -1 only
            // when there are no arguments at all.
            pageIndex = bundle.getInt("video.fragment.index");
            opusInfo = playerDataManager.getOpusInfo(pageIndex);
        }
        if (playerDataManager != null) {
            // Each page registers a new CommentDataManager under its own index, so pages never
            // share comment state.
            playerDataManager.setCommentDataManager(pageIndex, new CommentDataManager());
        }
        // Delegates are built here, before onCreateView, so playerDelegates already exists when
        // onViewCreated calls playerDelegates.onViewCreated.
        initDelegates();
    }

    /**
     * Builds each feature delegate and registers it in playerDelegates. The composite keeps them
     * in registration order, and dispatchMessage walks getDelegates in that same order.
     */
    private void initDelegates() {
        videoViewDelegate = new SVVideoDelegate(getActivity(), dispatcher);
        videoViewDelegate.setPageIndex(pageIndex);
        operationView = new PlayerOperationView(getActivity(), dispatcher);
        likeController = new LikeController(getActivity(), dispatcher);
        commentPresenter = new CommentPresenter(getActivity(), dispatcher, pageIndex);
        itemPage = new PlayerItemPage(getActivity(), dispatcher, pageIndex);
        autoPlayDelegate = new AutoPlayDelegate(getActivity());
        sameRecordView = new SameRecordView(getActivity(), playerDataManager);
        shareDelegate = new ShareCaptureDelegate(getActivity());

        playerDelegates = new CompositeListener();
        // In single-player mode a ShareGuideView is registered first. It and the video delegate
        // get this fragment as their presenter, so their actions come back through
        // dispatchMessage.
        if (playerDataManager.isSinglePlayer()) {
            ShareGuideView aModeDelegate = new ShareGuideView(getActivity(), playerDataManager);
            aModeDelegate.setPresenter(this);
            playerDelegates.addDelegate(aModeDelegate);
            videoViewDelegate.setPresenter(this);
        }
        playerDelegates.addDelegate(operationView);
        playerDelegates.addDelegate(likeController);
        playerDelegates.addDelegate(commentPresenter);
        playerDelegates.addDelegate(videoViewDelegate);
        playerDelegates.addDelegate(itemPage);
        playerDelegates.addDelegate(sameRecordView);
        playerDelegates.addDelegate(shareDelegate);
        playerDelegates.addDelegate(autoPlayDelegate);

        // Runs when the comment dialog closes. It resumes flipping, then shows a follow tip if a
        // type-1 FollowTipEvent put one off while the dialog was open.
        commentPresenter.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (commentPresenter != null) {
                    commentPresenter.resumeFlip();
                }
                // 是否要展示提示关注，否则执行rebound
                if (pendingDismiss) {
                    pendingDismiss = false;
                    // No tip is shown when the author is already followed or a tip was already
                    // shown. The early return also skips the event 120 dispatch below.
                    if ((itemPage != null && itemPage.isFollowed()) || actionHandled) {
                        return;
                    }
                    if (autoPlayDelegate != null) {
                        autoPlayDelegate.showFollowTip(opusInfo);
                        actionHandled = true;
                    }
                }
                // Reached when no tip was pending, after a pending tip is shown, or when
                // autoPlayDelegate is null.
                dispatcher.dispatchEvent(120, null);
            }
        });
        // Has to run after videoViewDelegate is created, because the computed size is handed to
        // it.
        resizeContainer();
    }

    /**
     * Works out the video container size as the screen size, with index 1 reduced by
     * LayoutConfig.navBarHeight and, when commentBarEnabled, by 50 converted through
     * ScreenUtils.dip2px. For example, a screen of 1080 by 2340 with navBarHeight 120 and a bar of
     * 150 px gives 1080 by 2070.
     */
    private void resizeContainer() {
        int[] size = ScreenUtils.getScreenSize(getActivity());
        int tabHeight = 0;
        int statusHeight = LayoutConfig.navBarHeight;
        if (LayoutConfig.commentBarEnabled) {
            tabHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 50.0F);
            size[1] = size[1] - statusHeight - tabHeight;
        } else {
            size[1] = size[1] - statusHeight - tabHeight;
        }
        // If either dimension comes out zero or negative, nothing is passed on and the delegate
        // keeps the size it already had.
        if (size[0] <= 0 || size[1] <= 0) {
            size = null;
        }
        if (size != null && videoViewDelegate != null) {
            videoViewDelegate.setContainerSize(size[0], size[1]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("PlayerFragment", "onResume mPageIndex -> " + pageIndex);
        if (playerDelegates != null) {
            // Each delegate gets onResume/onPause/onStop through the composite, which keeps
            // playback tied to the fragment lifecycle.
            playerDelegates.onResume();
        }
    }

    /**
     * A ReleaseEvent recomputes the container from the current LayoutConfig values.
     */
    public void onEventMainThread(ReleaseEvent event) {
        resizeContainer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("PlayerFragment", "onPause mPageIndex -> " + pageIndex);
        if (playerDelegates != null) {
            playerDelegates.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("PlayerFragment", "onStop mPageIndex -> " + pageIndex);
        if (playerDelegates != null) {
            playerDelegates.onStop();
        }
    }

    /**
     * Only stops playback. The delegates and their registration stay as they are.
     */
    public void releasePlayer() {
        if (videoViewDelegate != null) {
            videoViewDelegate.stopPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("PlayerFragment", "onDestroyView mPageIndex -> " + pageIndex);
        if (playerResizeLayout != null) {
            playerResizeLayout.setOnResizeListener(null);
        }
        if (playerDelegates != null) {
            playerDelegates.onViewDetached();
        }
        // Cleared so a recreated view can show a follow tip again.
        actionHandled = false;
    }

    /**
     * Selecting a page counts as a plain visibility change with fastScrolling false. Deselecting
     * does the same with visible false.
     */
    @Override
    public void onPageSelected2() {
        onVisibilityChanged(true, false);
    }

    @Override
    public void onPageDeselected() {
        onVisibilityChanged(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("PlayerFragment", "onDestroy mPageIndex -> " + pageIndex);
        // Share-link state is cleared here along with the delegates and this page's cache entries
        // under pageIndex.
        linkRequesting = false;
        cachedLongLink = null;
        if (playerDelegates != null) {
            playerDelegates.onDestroy();
        }
        if (playerDataManager != null) {
            playerDataManager.releasePage(pageIndex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Visibility is the requested value ANDed with StateProvider.isPlaying() and
     * Selectable.isSelected(), when those presenters exist. For example, visible=true while the
     * provider reports not playing gives false, and delegates are told false. If dispatcher is
     * null, only the two fields are set and nothing is dispatched.
     */
    public void onVisibilityChanged(boolean visible, boolean fastScrolling) {
        isUserVisible = visible;
        this.fastScrolling = fastScrolling;
        if (dispatcher != null) {
            if (dispatcher != null) {
                StateProvider provider = dispatcher.getPresenter(StateProvider.class);
                Selectable sep = dispatcher.getPresenter(Selectable.class);
                if (provider != null) {
                    isUserVisible &= provider.isPlaying();
                }
                if (sep != null) {
                    isUserVisible &= sep.isSelected();
                }
            }
            // The offline toast and the exposure report need the page to be visible and its view
            // ready. The toast is also held back while fast-scrolling. The report sends the page
            // index as a string.
            if (isUserVisible && isViewReady) {
                if (!fastScrolling && !NetworkUtil.isNetworkConnected(AppGlobal.getApplication())) {
                    ToastUtils2.makeTextToast(AppGlobal.getApplication(), AppGlobal.getApplication().getResources().getString(R.string.fx_network_error_off));
                }
                if (opusInfo != null) {
                    StatisticsReporter.report("dk_home_recommend_exposure", opusInfo.id, "" + pageIndex);
                }
            }
            if (playerDelegates != null) {
                playerDelegates.setVisibleToUser(isUserVisible, fastScrolling);
            }
            // Reset on every visibility change, so each time the page is shown it can display one
            // follow tip.
            actionHandled = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_sv_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.debug("PlayerFragment", "onViewCreated mPageIndex -> " + pageIndex);
        playerResizeLayout = view.findViewById(R.id.fx_sv_player_root);
        // Only single and double taps do anything. The slide, config and release callbacks are
        // left empty.
        playerResizeLayout.setPlayerTouchListener(new PlayerResizeLayout.OnPlayerTouchListener() {

            @Override
            public void onConfigChanged(int configCode, int touchY) {

            }

            @Override
            public void onLeftSlide(float progress, float speed) {

            }

            @Override
            public void onLeftSlideFinished(float progress, float speed) {

            }

            @Override
            public void onRightSlide(float progress, float speed) {

            }

            @Override
            public void onTouchReleased() {

            }

            @Override
            public void onSingleTap(float x, float y) {
                // A single tap on the heart likes; elsewhere it pauses a playing video and resumes a paused one.
                if (likeController != null && likeController.tryLikeInArea(x, y)) {
                    return;
                }
                if (videoViewDelegate != null) {
                    if (videoViewDelegate.isPlayerPlaying()) {
                        videoViewDelegate.pausePlay();
                    } else {
                        videoViewDelegate.startPlay();
                    }
                }
            }

            @Override
            public void onDoubleTap(float x, float y) {
                if (likeController != null) {
                    likeController.likeAt(x, y, false);
                }
            }
        });
        // The layout is told whether this is the single-player mode, matching the branch taken in
        // initDelegates.
        playerResizeLayout.setSinglePlayer(playerDataManager.isSinglePlayer());
        View topbarlayout = playerResizeLayout.findViewById(R.id.fx_svp_topbar_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topbarlayout.getLayoutParams();
        // A top margin equal to the status bar height keeps the top bar below the status bar.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(getActivity());
        topbarlayout.setLayoutParams(layoutParams);
        View barrayRootview = view.findViewById(R.id.sv_barrage_rootview);
        View fxSvFullScreenCommentLl = view.findViewById(R.id.fx_sv_full_screen_comment_ll);
        View fxSvCommentTv = view.findViewById(R.id.fx_sv_comment_tv);
        View playerLayout = view.findViewById(R.id.player_layout);
        View rightsidebarRootview = view.findViewById(R.id.fx_sv_player_side_menu);
        // In the paged feed without a comment bar, the barrage and side menu are padded at the
        // bottom by the tab bar height to clear the tab bar. Otherwise that padding is zero.
        if (!playerDataManager.isSinglePlayer() && !LayoutConfig.commentBarEnabled) {
            int tabBarHeight = (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height);
            barrayRootview.setPadding(barrayRootview.getPaddingLeft(), barrayRootview.getPaddingTop(),
                    barrayRootview.getPaddingRight(), tabBarHeight);
            rightsidebarRootview.setPadding(rightsidebarRootview.getPaddingLeft(), rightsidebarRootview.getPaddingTop(),
                    rightsidebarRootview.getPaddingRight(), tabBarHeight);
        } else {
            barrayRootview.setPadding(barrayRootview.getPaddingLeft(), barrayRootview.getPaddingTop(),
                    barrayRootview.getPaddingRight(), 0);
            rightsidebarRootview.setPadding(rightsidebarRootview.getPaddingLeft(), rightsidebarRootview.getPaddingTop(),
                    rightsidebarRootview.getPaddingRight(), 0);
            if (playerDataManager.isSinglePlayer()) {
                // In single-player mode with a comment bar, the full-screen comment row is shown
                // and the short comment text is hidden. The player layout and side menu are raised
                // by the tab bar height.
                if (LayoutConfig.commentBarEnabled) {
                    fxSvFullScreenCommentLl.setVisibility(View.VISIBLE);
                    fxSvCommentTv.setVisibility(View.GONE);
                    ViewUtils.setMargins(playerLayout, 0, 0, 0, (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height));
                    rightsidebarRootview.setPadding(rightsidebarRootview.getPaddingLeft(), rightsidebarRootview.getPaddingTop(),
                            rightsidebarRootview.getPaddingRight(), (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height));
                }
            }
        }
        playerResizeLayout.findViewById(R.id.fx_svp_share_iv).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        // Delegates get the root view before the first bind, so the bind with isBindView true can
        // reach their views.
        playerDelegates.onViewCreated(playerResizeLayout);
        // Without opusInfo no binding or requests happen. The base class's onViewCreated is
        // reached only on this path.
        if (opusInfo != null) {
            bindOpusInfo(opusInfo, true);
            requestPlayInfo(opusInfo.id);
            requestMarkLink(opusInfo.id);
            super.onViewCreated(view, savedInstanceState);
        }
    }


    /**
     * Nothing happens until LoginChecker.checkLogin passes. After that the cover image is loaded,
     * a share link is prepared, event 119 is dispatched, and the click is reported with the source
     * type.
     */
    private void onShareClick() {
        if (LoginChecker.checkLogin()) {
            shareDelegate.loadCoverImage();
            cacheShareLink();
            dispatcher.dispatchEvent(119, null);
            if (opusInfo != null) {
                StatisticsReporter.reportWithExtra("dk_video_play_share_click",
                        opusInfo.getId(), playerDataManager.getSourceType() + "",
                        com.zaltatro.shortvideoapp.module.player.report.StatsReporter.buildOpusParams(opusInfo));
            }
        }
    }

    private boolean linkRequesting = false;

    /**
     * Returns early when there is no id or a request is already in flight. A link already held in
     * cachedLongLink is copied into the shared cache, and a link already cached for this id stops
     * the method. Otherwise it builds a query URL from pageType, videoId and fromType, and for
     * logged-in users adds the user ids.
     */
    private void cacheShareLink() {
        if (opusInfo == null || TextUtils.isEmpty(opusInfo.id) || linkRequesting) {
            return;
        }
        if (!TextUtils.isEmpty(cachedLongLink)) {
            if (playerDataManager != null && playerDataManager.getShareLinkCache() != null) {
                playerDataManager.getShareLinkCache().put(opusInfo.id, cachedLongLink);
            }
            return;
        }
        if (playerDataManager != null && playerDataManager.getShareLinkCache() != null && !TextUtils.isEmpty(playerDataManager.getShareLinkCache().get(opusInfo.id))) {
            return;
        }
        String MShareLink = "http://m.video.example/staticPub/rmobile/shortVideo/views/index.html";
        StringBuilder sbf = new StringBuilder();
        sbf.append(MShareLink).append("?")
                .append("pageType=").append(0)
                .append("&videoId=").append(opusInfo.id)
                .append("&fromType=duanku");
        boolean isLogin = UserSession.isLoggedIn();
        // Login state decides whether the user id parameters are appended.
        if (sbf.length() > 0 && isLogin) {
            sbf.append("&fxid=").append(UserSession.getUserId()).append("&kugouId=").append(UserSession.getKugouId());
        }
        String longLink = sbf.toString();
        if (!TextUtils.isEmpty(longLink)) {
            // Set before the request so repeated share clicks do not send a second one while this
            // one is pending.
            linkRequesting = true;
            ClientShareProtocol.requestClientShare(longLink, new ClientShareProtocol.ShareCallback() {

                @Override
                public void onResult(String shoutLink) {
                    // The result is stored under the current opusInfo.id in the shared cache and
                    // also kept in cachedLongLink for later clicks.
                    linkRequesting = false;
                    if (playerDataManager != null && playerDataManager.getShareLinkCache() != null) {
                        playerDataManager.getShareLinkCache().put(opusInfo.id, shoutLink);
                    }
                    cachedLongLink = shoutLink;
                }
            });
        }
    }

    /**
     * Events without a video id are ignored. A tip needs all of these: the page is visible,
     * ServiceConfig allows it, the author is not the logged-in user, the author is not followed,
     * and no tip has been shown yet.
     */
    public void onEventMainThread(FollowTipEvent eventRebound) {
        if (eventRebound == null || TextUtils.isEmpty(eventRebound.videoId)) {
            return;
        }
        if (isUserVisible
                && ServiceConfig.isShortvideoFollowOk() && opusInfo != null
                && opusInfo.getKugou_id() != UserSession.getKugouId()
                && (itemPage == null || !itemPage.isFollowed()) && !actionHandled) {
            // Only events for this page's video count. Type 1 waits for the comment dialog to
            // close, and any other type shows the tip at once and marks it handled.
            if (eventRebound.videoId.equals(opusInfo.getId())) {
                if (eventRebound.type == 1) {
                    pendingDismiss = true;
                } else {
                    if (autoPlayDelegate != null) {
                        pendingDismiss = false;
                        actionHandled = true;
                        autoPlayDelegate.showFollowTip(opusInfo);
                    }
                }
            }
        }
    }

    /**
     * isRequestingInfo allows one request in flight at a time. onNetworkError, and the
     * onFail/onObject paths past the fragment check, clear it.
     */
    private void requestPlayInfo(final String vId) {
        if (TextUtils.isEmpty(vId) || isRequestingInfo) {
            return;
        }
        isRequestingInfo = true;
        PlayCdnRequest mPlayRequest = new PlayCdnRequest(getActivity());
        mPlayRequest.fetchPlayCdn(vId, new BaseProtocol.ClassObjectHandler<OpusInfo>() {

            @Override
            public void onNetworkError() {
                isRequestingInfo = false;
            }

            @Override
            public void onFail(Integer code, String resMsg) {
                // Callbacks that arrive after the activity is gone, the fragment is detached or
                // the activity is finishing are dropped without touching UI.
                if ((getActivity() == null || isDetached()) || isActivityFinishing2()) {
                    return;
                }
                isRequestingInfo = false;
                // For this code, the server message, or sv_video_has_del when the message is
                // empty, is toasted only when visible. Event 115 is then dispatched with
                // extra_key_boolean true.
                if (code == 1170002) {
                    String resMsg2 = resMsg;
                    if (TextUtils.isEmpty(resMsg)) {
                        resMsg2 = getActivity().getResources().getString(R.string.sv_video_has_del);
                    }
                    if (isUserVisible) {
                        ToastUtils2.makeTextToastWithDuration(getContext(), resMsg2, Toast.LENGTH_SHORT);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra_key_boolean", true);
                        dispatcher.dispatchEvent(115, bundle);
                    }
                } else {
                    // Any other failure code is logged, and the follow state is refreshed from
                    // what is already known.
                    Logger.debug("PlayerFragment", "requestPlayInfo onFail errorCode -> " + code + " errorMessage -> " + resMsg);
                    if (itemPage != null) {
                        itemPage.refreshFollowState();
                    }
                }
            }

            @Override
            public void onObject(OpusInfo fetchedInfo) {
                if ((getActivity() == null || isDetached()) || isActivityFinishing2()) {
                    return;
                }
                isRequestingInfo = false;
                if (fetchedInfo != null) {
                    try {
                        // A response for a different id is dropped. opusInfo is re-read from the
                        // cache after the update rather than taken from fetchedInfo. Exceptions here, such
                        // as a null id, are only printed.
                        if (fetchedInfo.getId().equals(vId)) {
                            playerDataManager.updateOpusInfo(pageIndex, fetchedInfo);
                            opusInfo = playerDataManager.getOpusInfo(pageIndex);
                            bindOpusInfo(opusInfo, false);
                            if (itemPage != null) {
                                itemPage.refreshFollowState();
                                itemPage.requestPendant(pageIndex);
                            }
                            // Event 112 with the fetched object goes out only while the page is
                            // visible.
                            if (isUserVisible) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("extra_key_object", fetchedInfo);
                                dispatcher.dispatchEvent(112, bundle);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the page's cached OpusInfo into a local that hides the field. The request is sent only
     * when there is no mark link yet.
     */
    private void requestMarkLink(final String vId) {
        final OpusInfo opusInfo = playerDataManager.getOpusInfo(pageIndex);
        if (TextUtils.isEmpty(opusInfo.getMarkLink())) {
            DownloadVideoRequest protocol = new DownloadVideoRequest(getActivity());
            protocol.downloadVideo(vId, new BaseProtocol.ProtocolCallback() {

                @Override
                public void onSuccess(String markLink) {
                    // Empty results and the literal string "null" are ignored. A valid link is
                    // written onto the cached object, not onto the field.
                    if (!TextUtils.isEmpty(markLink) && !"null".equals(markLink)) {
                        opusInfo.setMarkLink(markLink);
                    }
                }

                @Override
                public void onNetworkError() {

                }

                @Override
                public void onFail(Integer code, String resMsg) {

                }
            });
        }
    }

    /**
     * Only BaseActivity hosts are checked for finishing. Any other host counts as not finishing.
     */
    protected boolean isActivityFinishing2() {
        if (getActivity() instanceof BaseActivity) {
            return getActivity().isFinishing();
        }
        return false;
    }

    /**
     * isBindView is true for the first bind from onViewCreated and false for refreshes after play
     * info returns.
     */
    public void bindOpusInfo(OpusInfo opusInfo, boolean isBindView) {
        if (opusInfo == null || playerDelegates == null) {
            return;
        }
        playerDelegates.setOpusInfo(opusInfo, fastScrolling, isBindView);
    }

    public void onPageSelected(int newPageIndex) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playerDelegates != null) {
            playerDelegates.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On reconnect while visible, play info is requested again, still limited to one request in
     * flight. When the connection drops while the page is visible and not hidden, a toast is
     * shown.
     */
    public void onNetworkChanged(boolean connected) {
        if (connected && isUserVisible
                && opusInfo != null) {
            // 重新加载数据
            requestPlayInfo(opusInfo.id);
        }
        if (playerDelegates != null) {
            playerDelegates.onConnectionChanged(connected);
        }
        if (!connected && isUserVisible
                && !hidden) {
            ToastUtils2.makeTextToastWithDuration(getContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    public void onPlayStatusChanged(int status) {
        if (playerDelegates != null) {
            playerDelegates.onStatusChanged(status);
        }
    }

    public void resumePlayer() {
        if (videoViewDelegate != null) {
            videoViewDelegate.startPlay();
        }
    }

    public void pausePlayer() {
        if (videoViewDelegate != null) {
            videoViewDelegate.pausePlay();
        }
    }

    public void onArgsChanged(Bundle args) {

    }

    /** True while this page is the one shown to the user. */
    public boolean isCurrentPage() {
        return isUserVisible;
    }

    /**
     * Action 2 runs the share click and reports the share type. Any other action is wrapped in a
     * Message, obtained when msg is null, with what set to the action. It is then delivered in
     * registration order to each delegate that implements MessageView.
     */
    @Override
    public void dispatchMessage(int action, Message msg) {
        if (action == 2) {
            onShareClick();
            if (opusInfo != null) {
                String id = opusInfo.id;
                StatisticsReporter.report("dk_share_guid_anim_show_click", id, String.valueOf(OpusInfo.SvBizExtend.getShareType(opusInfo)));
            }
        } else {
            if (msg == null) {
                msg = Message.obtain();
            }
            msg.what = action;
            List<PlayerCallback> callbackList = playerDelegates.getDelegates();
            for (PlayerCallback callback : callbackList) {
                if (callback instanceof MessageContract.MessageView) {
                    ((MessageContract.MessageView) callback).onMessage(msg);
                }
            }
        }
    }
}
