/*
 * Shows a user's works in the "mine" section as a nested-scrolling RecyclerView list with an
 * optional appointment banner, a draft entrance and a footer. onCreate builds the list presenter
 * from the fragment arguments, along with an exposure helper that reads the visible range from the
 * layout manager. onViewCreated hooks the presenter to scrolling and wires item clicks. The
 * presenter reports back through setHasNextPage and onDataLoaded: a reset replaces the adapter
 * data and restarts exposure reporting, and later pages are merged and appended. The
 * onEventMainThread handlers reload data or re-evaluate the banner, and clicks route to the draft
 * page, the banner page or the player.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.model.EmptyModel;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.event.OpusPublishedEvent;
import com.zaltatro.shortvideoapp.widget.RefreshablePresenterView;
import com.zaltatro.shortvideoapp.common.util.BrowseStatisticHelper;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.event.ResumeEvent;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.OpusTopicFeedPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.Iterator;
import java.util.List;

public class SVOpusListNestScrollFragment extends SVMineSubNestScrollFragment {

    /**
     * Created in onCreate, or in startLoad if it is still null at that point; most callers check
     * it for null before use.
     */
    private ListContract.ListPresenter opusPresenter;
    /**
     * Reports works under the "dk_mine_opus_exposure" event; onDataLoaded and onScrollStateChanged
     * use it without a null check, so they rely on onCreate having run first.
     */
    private BrowseStatisticHelper exposureHelper;


    /**
     * The type, offset and extras are packed by buildArgs into the arguments that onCreate later
     * hands to the presenter.
     */
    public static SVOpusListNestScrollFragment newInstance(int type, int offset, Bundle extras) {
        Bundle args = buildArgs(type, offset, extras);
        Logger.debug("SVOpusListFragment", "newInstance: offset" + offset);
        SVOpusListNestScrollFragment fragment = new SVOpusListNestScrollFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opusPresenter = new OpusTopicFeedPresenter(this, getArguments());
        // The helper pulls two things through these callbacks: the current visible range and one
        // entity per work.
        exposureHelper = new BrowseStatisticHelper<OpusInfo>("dk_mine_opus_exposure", new BrowseStatisticHelper.BrowesInfoFetcher<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // The range stays null when no layout manager is set yet or when the position
                // lookup throws.
                int[] range = null;
                try {
                    if (layoutManager != null) {
                        range = new int[2];
                        range[0] = layoutManager.findFirstVisibleItemPosition();
                        range[1] = layoutManager.findLastVisibleItemPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return range;
            }

            @Override
            public BrowesDepthEntity buildEntity(OpusInfo opusInfo, int position) {
                BrowesDepthEntity entity = null;
                if (opusInfo != null) {
                    entity = new BrowesDepthEntity();
                    entity.videoId = opusInfo.id;
                    // The position is stored as text, so position 3 becomes "3".
                    entity.position = position + "";
                }
                return entity;
            }

            @Override
            public List<BrowesDepthEntity> buildEntities(OpusInfo opusInfo, int position, int firstPosition, int lastPosition) {
                return null;
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addOnScrollListener(new RefreshablePresenterView<ListContract.ListPresenter>(getActivity(), opusPresenter));
         // updateAppointmentBanner dereferences adapter without a check, so it is called only once the
         // adapter exists.
         if (adapter != null) {
             adapter.setOnItemClickListener(this);
             updateAppointmentBanner();
        }
        // lazyInit is called both here and from setUserVisibleHint.
        lazyInit();
    }

    /**
     * The banner is shown only when the user is an anchor, the remote flag
     * "sv_show_cc_appointment" is on (it defaults to true) and the presenter is in host state;
     * otherwise it is hidden. The adapter refreshes only when the shown state actually flips, so
     * the show event is reported once per hidden-to-shown change.
     */
    public void updateAppointmentBanner() {
        boolean hasMicBook = DKConfigHelper.getBoolean("sv_show_cc_appointment", true);
        // A missing presenter counts as not being in host state.
        boolean isHostState = opusPresenter != null ? opusPresenter.isHostState() : false;
        if (UserSession.isAnchor() && hasMicBook && isHostState) {
            if (!adapter.isBannerShown()) {
                StatisticsReporter.onEvent("dk_mine_show_chuanchuan_book_banner");
                adapter.setBannerShown(true);
                adapter.refresh();
            }
        } else {
            if (adapter.isBannerShown()) {
                adapter.setBannerShown(false);
                adapter.refresh();
            }
        }
    }

    public void onEventMainThread(EmptyModel event) {
        updateAppointmentBanner();
    }

    @Override
    public void onRelease() {
        updateAppointmentBanner();
        super.onRelease();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("SVOpusListFragment", "setUserVisibleHint: " + isVisibleToUser);
        lazyInit();
    }

    /**
     * After publishing, the list reloads only on the user's own page while this tab is visible.
     */
    public void onEventMainThread(OpusPublishedEvent event) {
        if (opusPresenter != null && opusPresenter.isHostState() && getUserVisibleHint()) {
            opusPresenter.loadData(true);
        }
    }

    /**
     * Unlike the publish event, a resume reloads whenever a presenter exists, whether or not the
     * tab is visible.
     */
    public void onEventMainThread(ResumeEvent event) {
        if (opusPresenter != null) {
            opusPresenter.loadData(true);
        }
    }

    @Override
    public CharSequence getTabTitle() {
        CharSequence label;
        int type = getType();
        // Types 0, 1 and 2 get fixed labels; any other type falls back to the superclass title.
        switch (type) {
            case 0:
                label = "短视频";
                break;
            case 1:
                label = "串串作品";
                break;
            case 2:
                label = "我喜欢的";
                break;
            default:
                label = super.getTabTitle();
                break;
        }
        return label;
    }

    /**
     * When a presenter already exists, it re-reads the extras. If the tab is visible and the cache
     * may be shown, the list reloads only if data was loaded before, so the current rows stay
     * until then. Otherwise the list is cleared. Drafts are loaded in both cases. When there is no
     * presenter yet, one is only created and nothing loads.
     */
    @Override
    public void startLoad(Bundle extras, boolean showCache) {
        if (opusPresenter != null) {
            opusPresenter.readArguments(extras);

            if (getUserVisibleHint() && showCache) {
                if (loaded) {
                    opusPresenter.loadData(true);
                }
            } else {
                resetList();
            }

            loadDrafts();
        } else {
            opusPresenter = new OpusTopicFeedPresenter(this, extras);
        }
    }

    @Override
    public void onDataLoaded(boolean reset, List list) {
        super.onDataLoaded(reset, list);

        if (adapter != null) {
            if (reset) {
                if (opusPresenter != null) {
                    // The host state is copied to the adapter before setData, so rows bound from
                    // the new data already see it.
                    adapter.setHostState(opusPresenter.isHostState());
                }
                // A reset passes 0 as the earlier size, which lets a short first page hide the
                // footer.
                updateFooter(0, list == null ? 0 : list.size());

                adapter.setData(list);
                // The exposure range is reset and the report is delayed 500 ms, giving the new
                // rows time to lay out before the visible range is read.
                exposureHelper.resetRange();
                exposureHelper.reportDelayed(list, 500L);
                setAtUsers(list);
            } else {
                // Entries already shown are replaced in place and dropped from the new page, so
                // only new ones are appended. For example, existing [A, B] and page [B', C] leave
                // [A, B'] and append [C].
                List<TopicEntity> originList = mergeList(adapter.getItems(), list);
                // The footer is decided from the size before appending. For example, 10 existing
                // items, 5 new ones and no next page show the footer.
                updateFooter(adapter.getItems() == null ? 0 : adapter.getItems().size(), originList == null ? 0 : originList.size());
                adapter.addData(originList);
            }
        }

        // The load is reported finished even when there is no adapter.
        super.onLoadFinished(reset);
    }

    /**
     * Written by setHasNextPage and read only by updateFooter, so the footer follows whichever
     * value was set last.
     */
    private boolean hasNextPage;

    @Override
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    // 没有下一页且不是条数过少的首页时才显示底部footer
    private void updateFooter(int originListSize, int listSize) {
        if (hasNextPage) {
            adapter.setFooterShown(false);
        } else {
            // For example, with no next page a first page of 5 hides the footer, while a first
            // page of 7 shows it.
            if (originListSize == 0 && listSize <= 6) {
                adapter.setFooterShown(false);
            } else {
                adapter.setFooterShown(true);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureHelper != null) {
            exposureHelper.release();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Exposure is reported only once scrolling stops, not on every scroll frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            exposureHelper.reportVisible(adapter.getItems());
        }
    }

    /**
     * Matching uses TopicEntity equality through indexOf. When either list is null or empty, the
     * new page is returned unchanged.
     */
    private List<TopicEntity> mergeList(List<TopicEntity> originList, List<TopicEntity> list) {
        if (list != null && !list.isEmpty() && originList != null && !originList.isEmpty()) {
            Iterator<TopicEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                TopicEntity entity = iterator.next();
                if (entity != null) {
                    int originIndex = originList.indexOf(entity);
                    if (originIndex >= 0) {
                        // Replacing in place updates an existing row's data without adding a
                        // second row.
                        originList.set(originIndex, entity);
                        // 重复的时候不需要重复添加
                        iterator.remove();
                    }
                }
            }
        }
        return list;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onItemClick(View view, int position) {
        // Clicks do nothing while isViewGone() returns true or no one is logged in.
        if (isViewGone() || !LoginChecker.isLogin()) return;
        // Row types 0, 1 and 3 are ignored. Type 100 is the draft entrance, type 4 is the banner,
        // and every other type is a work.
        int type = adapter.getItemViewType(position);
        if (type == 0 || type == 3 || type == 1) return;
        if (adapter.getItemViewType(position) == 100) {
            PageRouter.openVideoDraft(activity, 1);
        } else if (adapter.getItemViewType(position) == 4) {
            StatisticsReporter.onEvent("dk_mine_click_chuanchuan_book_banner");
            PageRouter.openBrowser(getActivity(), "https://activity.example/vo-activity/index.html");
        } else {
            if (adapter.getItems().size() > 0) {
                Bundle args = new Bundle();
                // The "key.from" value differs between the user's own page and another user's
                // page.
                args.putInt("key.from", opusPresenter.isHostState() ? 115 : 116);
                // Converts an adapter position to an item index: the banner and the draft entrance
                // come before the works, the footer after them. For example, position 5 with the
                // banner and the draft entrance shown gives 5 - 0 - 1 - 1 = 3. The result is then
                // clamped to 0..size-1.
                position = position - adapter.getHeaderCount();
                if (adapter.getDraftCount() > 0)
                    position -= 1;
                if (adapter.isBannerShown()) {
                    position -= 1;
                }
                if (position < 0) position = 0;
                if (position >= adapter.getItems().size()) position = adapter.getItems().size() - 1;
                TopicEntity entity = adapter.getItems().get(position);
                // On the user's own page the session's id is used; otherwise the clicked work's
                // author id is used. Both are narrowed to int.
                int userId = opusPresenter.isHostState() ? (int) UserSession.getKugouId() : (int) entity.getKugou_id();
                args.putInt("key.position", position);
                args.putInt("key.user.id", userId);
                // The player gets the whole list plus the clamped index, so it can move between
                // works.
                PageRouter.openPlayer(getActivity(), args, adapter.getItems());


                // The event value is the presenter's id, turned into text.
                StatisticsReporter.onEventWithValue("dk_mine_opus_video_play_enter", opusPresenter.getKugouId() + "");
            }
        }

    }


    private void setAtUsers(List<TopicEntity> list) {
        if (opusPresenter != null && UserSession.isLoggedIn()) {
            if (opusPresenter.isHostState()) {
                if (list != null && list.size() == 0) {
                }
            }
        }
    }

}
