/*
 * Drives a paged player for bunch videos. It answers page callbacks from the pager view and turns
 * numeric events from the facade into pager moves, list loads, deletes and segment fetches,
 * keeping the shared BunchVideoStore's list, current index and loading flag in step. Each load
 * goes through BunchVideoLoader, is skipped while the store's loading flag is set, and dispatches
 * 5014 before and 5015 after. A Handler with delayed messages 400, 410 and 420 shows the swipe
 * guide, the make guide (through event 5035) and an explain dialog, and each one clears its
 * preference key so it is not shown again. Scrolling, changing page or becoming hidden cancels the
 * pending messages.
 */
package com.zaltatro.svmontage.module.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.common.event.ResumeEvent;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.feature.PagerHost;
import com.zaltatro.shortvideoapp.common.presenter.feature.StateProvider;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.PlayCdnRequest;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;
import com.zaltatro.svmontage.module.player.loader.BunchVideoLoader;
import com.zaltatro.svmontage.module.player.longvideo.DeleteLongVideoRequest;
import com.zaltatro.svmontage.module.player.manager.BunchPlayerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BunchPlayerPresenter2 extends BasePresenter implements PagerHost {
    private BunchPagerView pageHelper;
    private BunchVideoLoader dataLoader;
    /**
     * Counts scroll callbacks with zero offset, which happen when the user pulls past an edge. -1
     * means the empty hint was already shown. It goes back to 0 on any scroll state other than
     * dragging.
     */
    private int scrollCount = 0;
    /**
     * Number of automatic loadMore retries made after errors. It is capped at 3 and reset only
     * when a page loads with a non-null result.
     */
    private int retryCount;
    /**
     * Mirrors the "show_bunch_explain_dialog" preference. It is cleared as soon as the dialog is
     * shown.
     */
    private boolean showExplainDialog;
    /**
     * Mirrors the "show_make_bunch_video_guide" preference. Message 410 is scheduled only while it
     * is true.
     */
    private boolean showMakeGuide;
    private Handler handler;
    private Context context;
    /**
     * Copy of the "is_first_exit_short_video" preference. It is read in scheduleExitGuide and
     * cleared once the swipe guide is shown.
     */
    private boolean isFirstExit;

    /**
     * Results of a BunchVideoLoader request. Every implementation here clears the store's loading
     * flag in each of the three methods.
     */
    public interface BunchLoadCallback {
        void onComplete();

        void onError(Integer errorCode, String errorMessage);

        void onSuccess(List<BunchVideo> datas);
    }


    /**
     * Resets the shared BunchPlayerManager singleton before building the pager view with this
     * presenter as its host. The application context is kept so the stored context does not hold
     * the activity.
     */
    public BunchPlayerPresenter2(Facade facade) {
        super(facade);
        BunchPlayerManager.getInstance().reset();
        pageHelper = new BunchPagerViewImpl(facade, this);
        context = facade.getActivity().getApplicationContext();
        // The Handler is built on the current thread's Looper, so the constructor must run on a
        // thread that has one, normally the UI thread. Every guide below shows only when
        // isVisible() returns false.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Swipe guide. After it is shown, the preference is written as false, so
                // scheduleExitGuide takes the make-guide path from then on.
                if (msg.what == 400) {
                    if (pageHelper != null && !isVisible()) {//显示滑动引导条
                        pageHelper.showSwipeGuide();
                        PreferenceUtil.putBoolean2("is_first_exit_short_video", false);
                        isFirstExit = false;
                    }

                    return true;
                } else {
                    if (msg.what == 410) {
                        if (!isVisible()) {     //显示制作引导条
                            // Event 5035 asks other listeners to show the make guide. Clearing the
                            // flag and the preference stops setDuration from scheduling 410 again.
                            BunchPlayerPresenter2.this.facade.dispatchEvent(5035, null);
                            PreferenceUtil.putBoolean2("show_make_bunch_video_guide", false);
                            showMakeGuide = false;
                        }
                    } else if (msg.what == 420 && !isVisible()) {
                        showExplainDialog();//显示介绍框
                    }

                    return false;
                }
            }
        });
        dataLoader = new BunchVideoLoader(facade);
        showExplainDialog = PreferenceUtil.getBoolean("show_bunch_explain_dialog", true);
        showMakeGuide = PreferenceUtil.getBoolean("show_make_bunch_video_guide", true);
    }


    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Hands the clicked view to the pager helper's initView.
        this.pageHelper.initView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared manager again on every resume, as well as in the constructor.
        BunchPlayerManager.getInstance().reset();
    }

    /**
     * Deletes a bunch on the server and then updates the local store and pager. If the store is
     * missing or held just one video, the activity is finished instead.
     */
    private void deleteBunchVideo(String bunchId) {
        DeleteLongVideoRequest protocol = new DeleteLongVideoRequest(this.getHostActivity());
        protocol.deleteLongVideo("" + bunchId, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                // Posts a ResumeEvent so that other subscribers can refresh after the delete.
                EventBus.getDefault().post(new ResumeEvent());
                ToastUtils2.makeTextToast(getHostActivity(), "删除成功啦~");
                BunchVideoStore cacheService = facade.getService(BunchVideoStore.class);
                if (cacheService != null && cacheService.getBunchVideos().size() != 1) {
                    cacheService.removeBunchVideo(bunchId);
                    // Clamps the old index into the shrunken list. Example: if there were 5
                    // videos, the current index was 4, and the list now holds 4, then min(3, 4) =
                    // 3, so the pager shows the new last item.
                    int index = Math.min(cacheService.getBunchVideos().size() - 1, cacheService.getCurrentIndex());
                    cacheService.setCurrentIndex(index);
                    pageHelper.showItem(index);
                } else {
                    facade.getActivity().finish();
                }

            }

            @Override
            public void onNetworkError() {
                ToastUtils2.makeResToast(getHostActivity(), R.string.no_network_tips);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // A failure with an empty message gives no feedback.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils2.makeTextToast(getHostActivity(), errorMessage);
                }

            }
        });
    }

    /**
     * Removes all three pending guide and dialog messages. It is called whenever the user scrolls,
     * changes page or the view is hidden.
     */
    private void cancelDelayedMessages() {
        this.handler.removeMessages(400);
        this.handler.removeMessages(410);
        this.handler.removeMessages(420);
    }

    /**
     * On the first exit, shows the swipe guide after 5 seconds. Otherwise it goes straight to the
     * make guide after 3 seconds. Rescheduling removes any earlier 400 so that only one message is
     * pending.
     */
    private void scheduleExitGuide() {
        isFirstExit = PreferenceUtil.getBoolean("is_first_exit_short_video", true);
        if (isFirstExit) {
            handler.removeMessages(400);
            handler.sendEmptyMessageDelayed(400, 5000L);
        } else {
            this.setDuration(3000L);
        }

    }

    @Override
    public void setDuration(long duration) {
        BunchVideoStore bunchService = this.facade.getService(BunchVideoStore.class);
        if (this.showMakeGuide && bunchService != null && !bunchService.isLocked()) {
            this.handler.removeMessages(410);
            this.handler.sendEmptyMessageDelayed(410, duration);
        }

    }

    @Override
    public void onEvent(int id, Bundle args) {
        switch (id) {
            case 1:  //加载分页数据
                // Loads the next page only when clickHandled is set and the user is at the last
                // item, as isLastItem decides.
                if (this.clickHandled && this.isLastItem()) {
                    this.loadMore();
                }
                break;
            case 7:
                if (args != null) {
                    args.getInt("extra_key_int");
                }
                break;
            case 9:
                // args is dereferenced without a null check, so the sender must supply a Bundle.
                // Calling setControlsVisible(false, true) reloads the recommended list.
                String clsName = args.getString("extra_key_string");
                if (BunchVideoFragment.class.getName().equals(clsName)) {  //刷新分页
                    this.setControlsVisible(false, true);
                    StatisticsReporter.onEvent("dk_recommend_refresh");
                }
                break;
            case 10:
                SMLvSession session = (SMLvSession) args.getParcelable("extra_key_lv_session");
                if (session != null) {  //更新视频分页数据
                    // Wraps the session in a new BunchVideo and inserts it at the current index.
                    // The pager is reloaded at that same index, so the new video is shown in
                    // place.
                    BunchVideo bunchVideo = new BunchVideo(session);
                    BunchVideoStore bunchCache = this.facade.getService(BunchVideoStore.class);
                    bunchCache.insertBunchVideo(bunchVideo, bunchCache.getCurrentIndex());
                    this.pageHelper.reloadList(bunchCache.getCurrentIndex());
                    if (bunchVideo.shortVideoList != null && bunchVideo.shortVideoList.size() > 0) {
                        OpusInfo segment = bunchVideo.shortVideoList.get(0);
                        if (!segment.segmentInfoValid) {  //视频数据无效
                            // Fetches play data for the first segment with updateAll true, so the
                            // 5033 event tells listeners to refresh every segment.
                            this.loadSegment(segment.id, 0, true);
                        }
                    }
                }

                break;
            case 2000:
                StatisticsReporter.onEvent("dk_recommend_refresh");
                // Refreshes only when the network is up. Otherwise it shows the offline toast. The
                // return skips nothing, because no code follows the switch.
                if (NetworkUtil.isNetworkConnected(this.context)) {
                    this.setControlsVisible(false, true);
                } else {
                    ToastUtils2.makeTextToast(this.context, this.context.getResources().getString(R.string.fx_network_error_off));
                }

                return;
            case 5001: {
                BunchVideoStore bunchService = this.facade.getService(BunchVideoStore.class);
                // When the store is locked, it keeps the current list, redisplays the current
                // item, loads more if that item is the last one and refreshes it. When unlocked,
                // it reloads the whole recommended list.
                if (bunchService.isLocked()) {
                    int curItemIndex = bunchService.getCurrentIndex();
                    this.pageHelper.showItem(curItemIndex);
                    ArrayList<BunchVideo> bunchVideoList = bunchService.getBunchVideos();
                    if (bunchVideoList.size() == curItemIndex + 1) {
                        this.loadMore();
                    }
                    this.pageHelper.refreshCurrent();
                    break;
                }
                this.setControlsVisible(true, false);
                break;
            }
            case 5003: {
                boolean isVisibleToUser = args.getBoolean("extra_key_visible_to_user");
                // Becoming visible while the StateProvider presenter reports paused counts as
                // entering playback. If the explain dialog is still pending, it is scheduled after
                // 2 seconds and the exit guide is left to the dialog's confirm button. Becoming
                // hidden cancels all pending guides.
                if (isVisibleToUser) {
                    StateProvider homepagePresenter = this.facade.getPresenter(StateProvider.class);
                    if (homepagePresenter != null && homepagePresenter.isPaused()) {
                        this.reportPlayEnter();
                        if (this.showExplainDialog) {
                            this.handler.removeMessages(420);
                            this.handler.sendEmptyMessageDelayed(420, 2000L);
                            break;
                        }
                        this.scheduleExitGuide();
                    }
                    break;
                }
                this.cancelDelayedMessages();
                break;
            }
            case 5008: {
                // Jumps straight to the given position without the bounds checks used by 5017 and
                // 5018.
                int position = args.getInt("extra_key_int");
                this.pageHelper.showItem(position);
                break;
            }
            case 5009:
                boolean isUserCall = args.getBoolean("extra_key_boolean");
                this.pageHelper.skipToNext(isUserCall);
                break;
            case 5010: {
                BunchVideoStore bunchService = this.facade.getService(BunchVideoStore.class);
                // Loop mode can only be changed when the locked list has no further pages.
                if (!bunchService.hasNextPage() && bunchService.isLocked()) {
                    boolean isLoopMode = args.getBoolean("extra_key_boolean");
                    this.pageHelper.setLoopMode(isLoopMode);
                }
                break;
            }
            case 5017:
                BunchVideoStore svBunchService = this.facade.getService(BunchVideoStore.class);
                if (this.pageHelper != null) {
                    // Moves to the previous item. At index 0 it only shows the "already newest"
                    // toast.
                    int pageIndex = svBunchService.getCurrentIndex();
                    if (pageIndex == 0) {
                        ToastUtils2.makeTextToastWithDuration(this.facade.getActivity(), "已经是最新了", 0);
                        return;
                    }

                    this.pageHelper.seekTo(pageIndex - 1);
                }
                break;
            case 5018:
                BunchVideoStore cacheStore = this.facade.getService(BunchVideoStore.class);
                if (this.pageHelper != null) {
                    int pageIndex = cacheStore.getCurrentIndex();
                    // Moves to the next item. At the last loaded item it only shows a toast, which
                    // depends on whether another page exists. Example: with 10 videos and index 9,
                    // 9 >= 9, so no seek happens. Otherwise it may prefetch before seeking to
                    // index + 1.
                    if (pageIndex >= cacheStore.getBunchCount() - 1) {
                        if (cacheStore.hasNextPage()) {
                            ToastUtils2.makeTextToastWithDuration(this.facade.getActivity(), "正在加载中", 0);
                        } else {
                            ToastUtils2.makeTextToastWithDuration(this.facade.getActivity(), "暂时没有更多了", 0);
                        }

                        return;
                    }

                    this.preloadIfNeeded();
                    this.pageHelper.seekTo(pageIndex + 1);
                }
                break;
            case 5019: {
                BunchVideoStore bunchService = this.facade.getService(BunchVideoStore.class);
                int segmentIndex = args.getInt("extra_key_segment_index");
                // Fetches play data for a segment only when its stored info is marked invalid.
                // Cases 5019 and 5026 do the same work.
                OpusInfo opusInfo = bunchService.getSegment(segmentIndex);
                if (opusInfo != null && !opusInfo.segmentInfoValid) {
                    this.loadSegment(opusInfo.id, segmentIndex, false);
                }
                break;
            }
            case 5026: {
                BunchVideoStore bunchService = this.facade.getService(BunchVideoStore.class);
                int segmentIndex = args.getInt("extra_key_segment_index");
                OpusInfo opusInfo = bunchService.getSegment(segmentIndex);
                if (opusInfo != null && !opusInfo.segmentInfoValid) {
                    this.loadSegment(opusInfo.id, segmentIndex, false);
                }
                break;
            }
            case 5030:
                String bunchId = args.getString("extra_key_bunch_id");
                // The id comes from the event's Bundle and is sent to the server by
                // deleteBunchVideo.
                this.deleteBunchVideo(bunchId);
                break;
            case 5037:
                StateProvider homepagePresenter = this.facade.getPresenter(StateProvider.class);
                // Reports playback entry only while the StateProvider presenter says it is paused.
                if (homepagePresenter != null && homepagePresenter.isPaused()) {
                    this.reportPlayEnter();
                }
                break;
            case 5039:
                // Seeks to the index sent under the swipe-play fragment key, if the pager exists.
                int pageIndex = args.getInt("extra_key_swip_play_fragment_index");
                if (this.pageHelper != null) {
                    this.pageHelper.seekTo(pageIndex);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the play-enter statistic for the current bunch, tagged with the store's statistic
     * source. The id is the long video id, or "auto" for auto-sourced bunches. Nothing is sent if
     * the store or the current bunch is missing.
     */
    private void reportPlayEnter() {
        BunchVideoStore cacheService = this.facade.getService(BunchVideoStore.class);
        if (cacheService != null) {
            int pageFrom = cacheService.getStatisticFrom();
            BunchVideo bunchVideo = cacheService.getBunchVideo(cacheService.getCurrentIndex());
            if (bunchVideo != null) {
                String enterParam = bunchVideo.longVideoId;
                if ("auto".equals(bunchVideo.source)) {
                    enterParam = "auto";
                }

                StatisticsReporter.onEventWithParams("dk_bunch_video_play_enter", enterParam, "" + pageFrom, StatisticsParams.getCommonParams());
            }
        }

    }

    private void showExplainDialog() {
        // The flag and the preference are cleared before the dialog is built, so the dialog is
        // never requested twice, even if showCustomDialog returns null.
        this.showExplainDialog = false;
        PreferenceUtil.putBoolean2("show_bunch_explain_dialog", false);
        Dialog dialog = DialogUtils.showCustomDialog(this.facade.getActivity(), R.layout.sv_bunchvideo_explain_dialog_layout, R.id.dk_bunch_explain_confrim, 0, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.dismiss();
                // Confirming continues into the exit or make guide. Cancelling does nothing more.
                scheduleExitGuide();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        if (dialog != null) {
            // The dialog can only be closed with its confirm button, not by touching outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().getAttributes().windowAnimations = R.style.fx_dialog_show_fade;
        }

    }

    /**
     * In a locked store, true when the current item is the last one. Example: with 10 videos and
     * index 9, the result is true. In an unlocked store, true only when the list is empty.
     */
    private boolean isLastItem() {
        BunchVideoStore statusService = this.facade.getService(BunchVideoStore.class);
        int currentIndex = statusService.getCurrentIndex();
        if (statusService.isLocked()) {
            ArrayList<BunchVideo> videoList = statusService.getBunchVideos();
            if (videoList.size() == currentIndex + 1) {
                return true;
            }
        } else if (statusService.getBunchVideos().isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public void setCurrentItem(int currentItem) {
        BunchVideoStore cacheService = this.facade.getService(BunchVideoStore.class);
        int currentIndex = cacheService.getCurrentIndex();
        if (currentIndex != currentItem) {
            this.reportPageSelected(cacheService);
        }

        cacheService.setCurrentIndex(currentItem);
        this.reportPlayEnter();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_page_select_index", currentItem);
        // Event 5004 carries the new index to other listeners.
        facade.dispatchEvent(5004, bundle);
        // Any page change means the user has swiped, so the first-exit swipe guide is turned off
        // and only the make guide is scheduled, 5 seconds later.
        PreferenceUtil.putBoolean2("is_first_exit_short_video", false);
        this.cancelDelayedMessages();
        this.setDuration(5000L);
    }

    private void reportPageSelected(BunchVideoStore cacheService) {
        BunchVideo curBunchVideo = cacheService.getBunchVideo(cacheService.getCurrentIndex());
        if (curBunchVideo != null) {
            StatisticsReporter.onEventWithParam("dk_video_page_selected", curBunchVideo.longVideoId, StatisticsParams.getCommonParams());
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging hides the soft keyboard and may prefetch. Any other state resets the edge-pull
        // counter used by scrollTo.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {   //滚动
            ScreenUtils.hideSoftInput(this.facade.getActivity(), this.pageHelper.getPagerView());
        } else {
            this.scrollCount = 0;
        }

        if (state == ViewPager.SCROLL_STATE_DRAGGING) {  //滚动状态，预加载
            this.preloadIfNeeded();
        }

        // Image loading is paused while the pager moves and resumed when it settles. On settling,
        // the guides are scheduled again, and on any movement they are cancelled.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().resume();
            AppGlobal.getImageLoader().resume();
            this.scheduleExitGuide();
        } else {
            Fresco.getImagePipeline().pause();
            AppGlobal.getImageLoader().pause();
            this.cancelDelayedMessages();
        }

    }

    /**
     * Starts loadMore when the current index nears the end of the list. Up to 30 items, the
     * trigger is two thirds of the list: with 30 items, index 19 gives 20 >= 20, so it loads.
     * Above 30, the trigger is the last 14 items: with 60 items, index 46 or more triggers a load.
     */
    private void preloadIfNeeded() {
        BunchVideoStore cacheService = this.facade.getService(BunchVideoStore.class);
        if (cacheService != null) {
            int curIndex = cacheService.getCurrentIndex();
            ArrayList bunchVideos = cacheService.getBunchVideos();
            if (bunchVideos != null) {
                int size = bunchVideos.size();
                boolean needLoadMore = false;
                if (size <= 30) {
                    needLoadMore = curIndex + 1 >= size * 2 / 3;
                } else {
                    needLoadMore = curIndex > size - 15;
                }

                if (needLoadMore) {
                    this.loadMore();
                }
            }

        }
    }

    /**
     * Each callback with zero offset adds one to the count. On the first callback after the count
     * passes 4 (the sixth), if the store is playable, the loader's empty hint is shown once.
     */
    @Override
    public void scrollTo(int position, float positionOffset, int positionOffsetPixels) {
        Logger.debug("onPageScrolled", "position ,positionOffset ,positionOffsetPixels, moveCount=" + position + "," + positionOffset + "," + positionOffsetPixels + "," + this.scrollCount);
        // -1 means the empty hint has already been shown. It stays -1 until onPageScrollStateChanged() gets a
        // state other than dragging and resets the count to 0.
        if (this.scrollCount != -1) {
            BunchVideoStore svBunchService = this.facade.getService(BunchVideoStore.class);
            if (this.scrollCount > 4 && svBunchService != null && svBunchService.isPlayable()) {
                this.scrollCount = -1;
                String hint = this.dataLoader.getEmptyHint();
                if (!TextUtils.isEmpty(hint)) {
                    ToastUtils2.makeTextToast(this.getHostActivity(), hint);
                }
            } else if (positionOffset == 0.0F && positionOffsetPixels == 0) {
                ++this.scrollCount;
            }
        }

    }

    @Override
    public Fragment getFragment(int position) {
        BunchVideoPlayerFragment playerFragment = new BunchVideoPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("extra_play_fragment_index", position);
        playerFragment.setArguments(args);
        return playerFragment;
    }

    /**
     * Fetches CDN play data for one segment of the current bunch and writes it into the store. On
     * success it dispatches 5033 with the segment index and the updateAll flag.
     */
    private void loadSegment(String segmentId, final int segmentIndex, final boolean updateAll) {
        final BunchVideoStore bunchCache = this.facade.getService(BunchVideoStore.class);
        final int bunchIndex = bunchCache.getCurrentIndex();
        PlayCdnRequest protocol = new PlayCdnRequest(this.getHostActivity());
        protocol.fetchPlayCdn(segmentId, new BaseProtocol.ClassObjectHandler<OpusInfo>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }


            @Override
            public void onObject(OpusInfo result) {
                if (!BunchPlayerPresenter2.this.isHostFinishing()) {
                    // Uses the store's current index from when the request was made, not when
                    // the response arrives. Nothing is updated if the host is finishing, and failures
                    // are ignored.
                    bunchCache.updateSegmentInfo(bunchIndex, segmentIndex, result);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_segment_index", segmentIndex);
                    bundle.putBoolean("extra_key_update_all", updateAll);
                    BunchPlayerPresenter2.this.facade.dispatchEvent(5033, bundle);
                }

            }
        });
    }

    @Override
    public void setControlsVisible(boolean visible, boolean
            sendHide) {
        final BunchVideoStore bunchCache = this.facade.getService(BunchVideoStore.class);
        if (bunchCache != null && !bunchCache.isLoadingData()) {
            bunchCache.setLoadingData(true);
            this.facade.dispatchEvent(5014, null);
            dataLoader.loadRecommend(this.context, new BunchLoadCallback() {
                @Override
                public void onSuccess(List<BunchVideo> datas) {
                    // Only a non-empty result replaces the list (the true flag) and resets the
                    // pager and the index to 0. An empty result keeps the old list.
                    if (datas.size() > 0) {
                        bunchCache.setBunchVideos(datas, true);
                        pageHelper.reloadList(0);
                        bunchCache.setCurrentIndex(0);
                    }

                    bunchCache.setLoadingData(false);
                    facade.dispatchEvent(5015, null);
                    facade.dispatchEvent(5020, null);
                }

                @Override
                public void onError(Integer errorCode, String errorMessage) {
                    bunchCache.setLoadingData(false);
                    // When the request fails, the old list stays if there is one. Otherwise the
                    // empty view is shown.
                    if (bunchCache.getBunchVideos() != null && bunchCache.getBunchVideos().size() != 0) {
                        facade.dispatchEvent(5015, null);
                    } else {
                        pageHelper.showEmptyView(true);
                    }

                }

                @Override
                public void onComplete() {
                    bunchCache.setLoadingData(false);
                    if (bunchCache.getBunchVideos() != null && bunchCache.getBunchVideos().size() != 0) {
                        facade.dispatchEvent(5015, null);
                    } else {
                        pageHelper.showEmptyView(true);
                    }

                }
            });
        }

    }


    /**
     * Retries are allowed unless the store's source-from value is 2.
     */
    private boolean canRetryLoad() {
        BunchVideoStore cacheService = this.facade.getService(BunchVideoStore.class);
        return cacheService != null && cacheService.getSourceFrom() != 2;
    }

    @Override
    public String getTitle() {
        BunchVideoStore bunchCache = this.facade.getService(BunchVideoStore.class);
        BunchVideo curBunchVideo = bunchCache.getBunchVideo(bunchCache.getCurrentIndex());
        return curBunchVideo != null ? (!TextUtils.isEmpty(curBunchVideo.source) && curBunchVideo.source.equals("auto") ? "auto" : curBunchVideo.longVideoId) : "";
    }

    /**
     * Appends the next page. It needs a network connection, a store, a remaining page and no load
     * in progress. The false flag passed to setBunchVideos is the append path, and the pager is
     * told to refresh.
     */
    private void loadMore() {
        final BunchVideoStore cacheService = this.facade.getService(BunchVideoStore.class);
        if (NetworkUtil.isNetworkConnected(this.context) && cacheService != null && cacheService.hasNextPage() && !cacheService.isLoadingData()) {
            cacheService.setLoadingData(true);
            this.facade.dispatchEvent(5014, null);
            dataLoader.load(this.context, new BunchLoadCallback() {
                @Override
                public void onSuccess(List<BunchVideo> opusInfos) {
                    if (opusInfos != null) {
                        cacheService.setBunchVideos(opusInfos, false);
                        pageHelper.refreshData();
                        retryCount = 0;
                    }

                    cacheService.setLoadingData(false);
                    facade.dispatchEvent(5015, null);
                }

                @Override
                public void onError(Integer errorCode, String errorMessage) {
                    cacheService.setLoadingData(false);
                    // Retries immediately, up to 3 times, when allowed. If the retry could not
                    // start, for example because the network is off, the loading flag is still
                    // false and 5015 is dispatched here so the loading state ends.
                    if (canRetryLoad() && retryCount < 3) {
                        ++retryCount;
                        loadMore();
                        if (!cacheService.isLoadingData()) {
                            facade.dispatchEvent(5015, null);
                        }
                    } else {
                        facade.dispatchEvent(5015, null);
                    }
                }

                @Override
                public void onComplete() {
                    cacheService.setLoadingData(false);
                    facade.dispatchEvent(5015, null);
                }
            });
        }

    }
}
