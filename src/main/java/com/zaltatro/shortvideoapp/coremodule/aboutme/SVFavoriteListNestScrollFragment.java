/*
 * List page of one user's topics that loads through TopicListPresenter, with a
 * RefreshablePresenterView built on that presenter attached as a scroll listener. Newly visible
 * items are reported through a BrowseStatisticHelper. A refreshed first page replaces the adapter
 * data, resets the exposure range and schedules a report 500 ms later. Later pages are merged so
 * entries already shown are updated in place instead of appearing twice. Scroll state changes
 * trigger further exposure reports, tapping an item opens the player with the whole list, and
 * onDestroy stops the helper's worker thread.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.util.BrowseStatisticHelper;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.TopicListPresenter;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.RefreshablePresenterView;

import java.util.Iterator;
import java.util.List;

/**
 * Shows the user's liked topics from topicPresenter. Exposure is reported under
 * "dk_mine_FavOpus_exposure".
 */
public class SVFavoriteListNestScrollFragment extends SVMineSubNestScrollFragment {
    /**
     * Scroll listener built on topicPresenter; attached to recyclerView in onViewCreated.
     */
    private RefreshablePresenterView scrollListener;
    private TopicListPresenter topicPresenter;
    /**
     * Set through setHasNextPage and read by updateNoMoreState, so it must be set before
     * onDataLoaded for the no-more decision to reflect the current page.
     */
    private boolean hasNextPage;
    private BrowseStatisticHelper exposureTracker;

    public static SVFavoriteListNestScrollFragment newInstance(int type, int offset, Bundle outArgs) {
        Bundle args = buildArgs(type, offset, outArgs);
        SVFavoriteListNestScrollFragment fragment = new SVFavoriteListNestScrollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.topicPresenter = new TopicListPresenter(this, getArguments());
        this.scrollListener = new RefreshablePresenterView(getActivity(), this.topicPresenter);
        this.exposureTracker = new BrowseStatisticHelper("dk_mine_FavOpus_exposure", new BrowseStatisticHelper.BrowesInfoFetcher<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // Returns inclusive first and last visible positions from layoutManager; before it
                // exists, null is returned and the helper skips the pass.
                if (SVFavoriteListNestScrollFragment.this.layoutManager != null) {
                    return new int[] { SVFavoriteListNestScrollFragment.this.layoutManager.findFirstVisibleItemPosition(),
                            SVFavoriteListNestScrollFragment.this.layoutManager.findLastVisibleItemPosition() };
                }
                return null;
            }

            @Override
            public BrowesDepthEntity buildEntity(OpusInfo opusInfo, int position) {
                BrowesDepthEntity browesDepthEntity = null;
                if (opusInfo != null) {
                    browesDepthEntity = new BrowesDepthEntity();
                    browesDepthEntity.videoId = opusInfo.id;
                    browesDepthEntity.position = "" + position;
                }
                return browesDepthEntity;
            }

            @Override
            public List<BrowesDepthEntity> buildEntities(OpusInfo opusInfo, int position, int firstPosition, int lastPosition) {
                // Returning null sends the helper to buildEntity for every item, giving one record
                // per item with its video id and position.
                return null;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) this);
        lazyInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyInit runs from both view creation and visibility changes; its own checks decide
        // whether anything loads.
        lazyInit();
    }

    @Override
    public CharSequence getTabTitle() {
        CharSequence charSequence;
        // Types 0, 1 and 2 get fixed tab titles; any other type uses the parent's title.
        switch (getType()) {
            case 0:
                charSequence = "短视频";
                break;
            case 1:
                charSequence = "串串作品";
                break;
            case 2:
                charSequence = "我喜欢的";
                break;
            default:
                charSequence = super.getTabTitle();
                break;
        }
        return charSequence;
    }

    @Override
    public void startLoad(Bundle args, boolean isStartLoad) {
        // When not visible or not asked to load, the list is cleared. When visible and asked to
        // load, data is refreshed only if loaded is already set; otherwise nothing happens here.
        if (this.topicPresenter != null) {
            this.topicPresenter.readArguments(args);
            if (!getUserVisibleHint() || !isStartLoad) {
                resetList();
            } else if (loaded) {
                this.topicPresenter.loadData(true);
            }
        }
    }

    @Override
    public void onDataLoaded(boolean refresh, List topics) {
        super.onDataLoaded(refresh, topics);
        if (this.adapter != null) {
            if (refresh) {
                updateNoMoreState(0, topics == null ? 0 : topics.size());
                this.adapter.setData(topics);
                // Resetting first makes the next pass treat every visible item as new, since
                // positions in the old list no longer match the new data.
                exposureTracker.resetRange();
                // One report 500 ms later on the helper's worker thread, replacing any pending
                // one; the new list is passed so the pass indexes into it.
                exposureTracker.reportDelayed(topics, 500L);

            } else {
                // Duplicates are removed from the new page before sizing, so newSize counts only
                // entries actually appended.
                List<TopicEntity> topicEntityList = mergeTopics(this.adapter.getItems(), topics);
                updateNoMoreState(this.adapter.getItems() == null ? 0 : this.adapter.getItems().size(),
                        topicEntityList == null ? 0 : topicEntityList.size());
                this.adapter.addData(topicEntityList);
            }
        }
        super.onLoadFinished(refresh);
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Hidden when more pages exist, or when the first page has six items or fewer; shown
     * otherwise. A refresh with 4 items and no next page hides it, and one with 10 shows it. Once
     * hasNextPage is false, any append after a non-empty list shows it.
     */
    private void updateNoMoreState(int oldSize, int newSize) {
        if (this.hasNextPage) {
            this.adapter.setNoMoreVisible(false);
        } else if (oldSize == 0 && newSize <= 6) {
            this.adapter.setNoMoreVisible(false);
        } else {
            this.adapter.setNoMoreVisible(true);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Every scroll state change asks for a report; the helper skips a range identical to the
        // last one and reports only indices not seen before.
        exposureTracker.reportVisible(this.adapter.getItems());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) {
            // Stops the helper's worker thread; without this the HandlerThread keeps running after
            // the fragment is gone.
            exposureTracker.release();
        }
    }

    /**
     * Matches entries through indexOf, so TopicEntity equality decides duplicates. With old [A, B,
     * C] and new [B2, D] where B2 equals B, old becomes [A, B2, C] and [D] is returned. Both lists
     * are changed in place, so newList must support removal. A null or empty list on either side
     * returns newList untouched.
     */
    private List<TopicEntity> mergeTopics(List<TopicEntity> oldList, List<TopicEntity> newList) {
        if (!(newList == null || newList.isEmpty() || oldList == null || oldList.isEmpty())) {
            Iterator<TopicEntity> iterator = newList.iterator();
            while (iterator.hasNext()) {
                TopicEntity topicEntity = iterator.next();
                if (topicEntity != null) {
                    int index = oldList.indexOf(topicEntity);
                    if (index >= 0) {
                        oldList.set(index, topicEntity);
                        iterator.remove();

                    }
                }
            }
        }
        return newList;
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onItemClick(View view, int position) {
        // Ignores taps while the view is gone, when the login check fails, or with an empty list;
        // view types 0, 1 and 3 never open the player.
        if (!isViewGone() && LoginChecker.check() && this.adapter.getItems().size() > 0) {
            if (this.adapter.getItemViewType(position) != 0 && this.adapter.getItemViewType(position) != 3 && this.adapter.getItemViewType(position) != 1) {
                Bundle bundle = new Bundle();
                // Converts an adapter position to a list index and clamps it to the list: with one
                // header, position 3 gives index 2.
                int realPosition = position - this.adapter.getHeaderCount();
                if (realPosition < 0) {
                    realPosition = 0;
                }
                if (realPosition >= this.adapter.getItems().size()) {
                    realPosition = this.adapter.getItems().size() - 1;
                }
                TopicEntity topicEntity = this.adapter.getItems().get(realPosition);
                // For the user's own list the session id is sent, otherwise the topic's own id
                // field; both are narrowed to int. The own-list case also uses source 117 instead
                // of 118 and allows unliking.
                int kugouId = topicPresenter.isShowingSelf() ? (int) UserSession.getKugouId() : (int) topicEntity.getKugou_id();
                if (topicPresenter.isShowingSelf()) {
                    bundle.putInt("key.from", 117);
                } else {
                    bundle.putInt("key.from", 118);
                }
                bundle.putInt("key.position", realPosition);
                bundle.putInt("key.user.id", kugouId);
                if (topicPresenter.isShowingSelf()) {
                    bundle.putBoolean("KEY_VIDEO_CAN_UNLIKE", true);
                }
                // The player receives the full list together with the clamped index, and an entry
                // statistic is reported with the presenter's statistic type.
                PageRouter.openPlayer(getActivity(), bundle, this.adapter.getItems());
                StatisticsReporter.report("dk_mine_like_video_play_enter", "" + this.topicPresenter.getStatisticType());
            }
        }
    }

}
