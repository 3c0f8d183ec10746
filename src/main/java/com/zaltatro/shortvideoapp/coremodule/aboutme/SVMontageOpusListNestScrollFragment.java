/*
 * Concrete tab fragment that lists topic and opus entries through its own OpusTopicListPresenter
 * and reports item exposure under "dk_mine_opus_exposure". onViewCreated wires a presenter-backed
 * scroll listener and item clicks, then runs lazyInit so a visible tab loads at once. Pages arrive
 * in onDataLoaded: the first page replaces the list, and later pages are merged with the current
 * items so repeated entries update in place instead of being appended again. The footer depends on
 * hasNextPage and the page size. Clicks open the draft page or a player, using an item index
 * corrected for the header and the draft entry.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.event.OpusPublishedEvent;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.widget.RefreshablePresenterView;
import com.zaltatro.shortvideoapp.common.util.BrowseStatisticHelper;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.event.ResumeEvent;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.OpusTopicListPresenter;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.Iterator;
import java.util.List;

public class SVMontageOpusListNestScrollFragment extends SVMineSubNestScrollFragment {
    private BrowseStatisticHelper exposureTracker;
    private boolean hasNextPage;
    /**
     * Separate from the base class's presenter field. This class loads, reports and resolves
     * clicks through this one.
     */
    private ListContract.ListPresenter listPresenter;

    public SVMontageOpusListNestScrollFragment() {
    }

    public static SVMontageOpusListNestScrollFragment newInstance(int type, int headerOffset, Bundle bundles) {
        Bundle args = buildArgs(type, headerOffset, bundles);
        Logger.debug("SVMontageOpusListNestScrollFragment", "newInstance: offset" + headerOffset);
        SVMontageOpusListNestScrollFragment fragment = new SVMontageOpusListNestScrollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listPresenter = new OpusTopicListPresenter(this, this.getArguments());
        // Exposure entities carry the video id and its list position. buildEntities is unused and
        // returns null. The visible range comes from the grid manager and is null before the list
        // exists or when the lookup throws.
        this.exposureTracker = new BrowseStatisticHelper<>("dk_mine_opus_exposure", new BrowseStatisticHelper.BrowesInfoFetcher<OpusInfo>() {
            @Override
            public BrowesDepthEntity buildEntity(OpusInfo info, int position) {
                BrowesDepthEntity entity = null;
                if(info != null) {
                    entity = new BrowesDepthEntity();
                    entity.videoId = info.id;
                    entity.position = "" + position;
                }

                return entity;
            }

            @Override
            public List<BrowesDepthEntity> buildEntities(OpusInfo obj, int position, int first, int last) {
                return null;
            }

            @Override
            public int[] getVisibleRange() {
                int[] result = null;

                try {
                    if(SVMontageOpusListNestScrollFragment.this.layoutManager != null) {
                        result = new int[]{SVMontageOpusListNestScrollFragment.this.layoutManager.findFirstVisibleItemPosition(), SVMontageOpusListNestScrollFragment.this.layoutManager.findLastVisibleItemPosition()};
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is built with listPresenter, so scrolling drives this fragment's own
        // presenter.
        this.recyclerView.addOnScrollListener(new RefreshablePresenterView<ListContract.ListPresenter>(this.getActivity(), this.listPresenter));
        if(this.adapter != null) {
            this.adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener)this);
        }

        // The super call has already set viewCreated, so a tab that is already visible starts
        // loading here.
        this.lazyInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("SVMontageOpusListNestScrollFragment", "setUserVisibleHint: " + isVisibleToUser);
        // Each visibility change retries lazyInit, which loads only when the view also exists.
        this.lazyInit();
    }

    /**
     * A published opus refreshes the first page only on the user's own profile while this tab is
     * visible.
     */
    public void onEventMainThread(OpusPublishedEvent event) {
        if(this.listPresenter != null && this.listPresenter.isSelf() && this.getUserVisibleHint()) {
            this.listPresenter.loadData(true);
        }

    }

    /**
     * Any resume event reloads the first page, whatever the visibility.
     */
    public void onEventMainThread(ResumeEvent event) {
        if(this.listPresenter != null) {
            this.listPresenter.loadData(true);
        }

    }

    @Override
    public CharSequence getTabTitle() {
        CharSequence lazyTip;
        int type = this.getType();
        // Types 0, 1 and 2 have fixed titles; any other type falls back to the empty base title.
        switch(type) {
            case 0:
                lazyTip = "短视频";
                break;
            case 1:
                lazyTip = "串串作品";
                break;
            case 2:
                lazyTip = "我喜欢的";
                break;
            default:
                lazyTip = super.getTabTitle();
        }

        return lazyTip;
    }

    /**
     * With a presenter, the new arguments are stored. A visible refresh reloads only after a first
     * load has happened, while any other call clears the list, and drafts reload in both cases.
     * Without a presenter, one is only created and nothing loads.
     */
    @Override
    public void startLoad(Bundle dataSource, boolean justRefresh) {
        if(this.listPresenter != null) {
            this.listPresenter.updateArguments(dataSource);
            if(this.getUserVisibleHint() && justRefresh) {
                if(this.loaded) {
                    this.listPresenter.loadData(true);
                }
            } else {
                this.resetList();
            }

            this.loadDrafts();
        } else {
            this.listPresenter = new OpusTopicListPresenter(this, dataSource);
        }

    }

    @Override
    public void onDataLoaded(boolean isFristPage, List datas) {
        super.onDataLoaded(isFristPage, datas);
        if(this.adapter != null) {
            List newDatas;
            // The first page resets host state, footer, data and exposure tracking, and reports
            // exposure after 500 ms.
            if(isFristPage) {
                if(this.listPresenter != null) {
                    this.adapter.setHostState(this.listPresenter.isSelf());
                }

                this.updateFooter(0, datas == null?0:datas.size());
                this.adapter.setData(datas);
                this.exposureTracker.resetRange();
                this.exposureTracker.reportDelayed(datas, 500L);
            } else {
                // Later pages pass only their new entries. The footer is judged on the current
                // size, for example 12 items plus 3 new ones gives updateFooter(12, 3).
                newDatas = this.mergeTopicList(this.adapter.getItems(), datas);
                this.updateFooter(this.adapter.getItems() == null?0:this.adapter.getItems().size(), newDatas != null?newDatas.size():0);
                this.adapter.addData(newDatas);
            }
        }

        // Called after the adapter is updated so the GIF helper refreshes against the new items.
        super.onLoadFinished(isFristPage);
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * No footer while more pages exist. On the last page a footer is shown, except that a first
     * page of 4 items or fewer gets none. For example, (0, 3) gives no footer while (0, 10) and
     * (12, 3) give one.
     */
    private void updateFooter(int totalSize, int newTotalSize) {
        if(this.hasNextPage) {
            this.adapter.setHasFooter(false);
        } else {
            boolean hasFooter = true;
            // a short single page gets no footer
            if(totalSize == 0 && newTotalSize <= 4) {
                hasFooter = false;
            }

            this.adapter.setHasFooter(hasFooter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.exposureTracker != null) {
            this.exposureTracker.release();
        }

    }

    /**
     * Exposure is reported only when scrolling stops, so positions are measured on a settled list.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            this.exposureTracker.reportVisible(this.adapter.getItems());
        }

    }

    /**
     * Uses equals through indexOf and changes both lists. An existing match is replaced in place
     * and removed from the page. Example: current [A, B] and page [B', C], with B' equal to B,
     * leave current as [A, B'] and return [C].
     */
    private List<TopicEntity> mergeTopicList(List<TopicEntity> curDatas, List<TopicEntity> pageDatas) {
        if(pageDatas != null && !pageDatas.isEmpty() && curDatas != null && !curDatas.isEmpty()) {
            Iterator<TopicEntity> iterator = pageDatas.iterator();

            while(iterator.hasNext()) {
                TopicEntity entity = iterator.next();
                if(entity != null) {
                    int index = curDatas.indexOf(entity);
                    if(index >= 0) {
                        curDatas.set(index, entity);
                        iterator.remove();
                    }
                }
            }
        }

        return pageDatas;
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onItemClick(View view, int position) {
        if(!this.isViewGone() && LoginChecker.check()) {
            // Item types 0, 1 and 3 do nothing on click; type 100 is the draft entry.
            if(this.adapter.getItemType(position) == 0 || this.adapter.getItemType(position) == 3 || this.adapter.getItemType(position) == 1) {
                return;
            }

            if(this.adapter.getItemType(position) == 100) {
                PageRouter.openVideoDraft(this.activity, 2);
            } else if(this.adapter.getItems().size() > 0) {
                Bundle bundle = new Bundle();
                // 131 marks a click on the user's own profile and 132 marks any other profile.
                int from = 132;
                if(this.listPresenter.isSelf()) {
                    from = 131;
                }

                bundle.putInt("key.from", from);
                // The adapter position is turned into a data index by removing the header and
                // draft rows, then clamped into range. Example: 1 header, a draft and position 5
                // give index 3.
                position -= this.adapter.getHeaderCount();
                if(this.adapter.getDraftCount() > 0) {
                    position--;
                }

                if(position < 0) {
                    position = 0;
                }

                if(position >= this.adapter.getItems().size()) {
                    position = this.adapter.getItems().size() - 1;
                }

                TopicEntity topicInfo = this.adapter.getItems().get(position);
                // Own profile uses the logged-in user's id, while other profiles use the topic
                // owner's id; both are narrowed to int.
                int i = this.listPresenter.isSelf()?(int)UserSession.getKugouId():(int) topicInfo.getKugou_id();
                bundle.putInt("key.position", position);
                bundle.putInt("key.user.id", i);
                PageRouter.openBunchVideo(this.getActivity(), bundle, this.adapter.getItems());
                StatisticsReporter.onEvent("dk_mine_montage_opus_video_play_enter", "" + this.listPresenter.getStatisticType());
            }
        }

    }
}
