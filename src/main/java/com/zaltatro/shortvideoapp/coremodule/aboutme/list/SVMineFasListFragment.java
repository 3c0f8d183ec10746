package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.OnFollowClickListener;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.FansFollowListRequest;

import java.util.List;

/**
 * A user's fans (opened from the fans count of the Me page): a header with the total, one row per
 * fan with a follow button; tapping a row opens that user's page.
 */
public class SVMineFasListFragment extends SVMineUserListFragment<SVMineFansFollowEntity>
        implements OnFollowClickListener {

    private FansAdapter fansAdapter;

    /** 0 fans, 1 the users followed (FansFollowListRequest's request type). */
    protected int getListType() {
        return 0;
    }

    @Override
    protected int getOwnMessageType() {
        return getListType() == 0 ? 3 : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected HolderAdapter createAdapter() {
        fansAdapter = new FansAdapter();
        fansAdapter.setFollowMode(getListType() == 0);
        fansAdapter.setOnItemClickListener(this);
        return fansAdapter;
    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        return new FansListPresenter(this, getArguments(), getListType());
    }

    @Override
    public void onLoadSuccess(boolean isRefresh, List list) {
        if (fansAdapter != null) {
            fansAdapter.setHostState(isSelf());
            fansAdapter.setFooterShown(!hasNextPage() && list != null && !list.isEmpty());
        }
        super.onLoadSuccess(isRefresh, list);
    }

    /** The total shown in the header. */
    void setTotalCount(int count) {
        if (fansAdapter != null) {
            fansAdapter.setFansCount(count);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (fansAdapter == null || fansAdapter.getItemViewType(position) != 2) {
            return;
        }
        SVMineFansFollowEntity entity = fansAdapter.getFansEntity(position);
        if (entity != null) {
            PageRouter.openUserHome(getActivity(), entity.kugou_id);
        }
    }

    /**
     * The follow button of a row: follows the user, or unfollows one already followed.
     */
    @Override
    public void onFollowClick(boolean followed, int position) {
        if (fansAdapter == null || position < 0 || fansAdapter.getItemViewType(position) != 2) {
            return;
        }
        SVMineFansFollowEntity entity = fansAdapter.getFansEntity(position);
        if (entity == null) {
            return;
        }
        if (followed) {
            FollowManager.unfollow(getActivity(), entity.user_id, false);
        } else {
            FollowManager.follow(getActivity(), entity.user_id, false);
        }
    }

    /**
     * A follow changed somewhere: the rows of that user show the new state (3 followed, 4 each
     * other on the fans list; 0 not followed).
     */
    public void onEventMainThread(FollowEvent event) {
        if (event == null || fansAdapter == null) {
            return;
        }
        List<Object> items = fansAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            SVMineFansFollowEntity entity = (SVMineFansFollowEntity) items.get(i);
            if (entity != null && entity.user_id == event.userId) {
                if (event.followState == 1) {
                    entity.status = getListType() == 0 && isSelf() ? 4 : 3;
                } else {
                    entity.status = 0;
                }
                fansAdapter.notifyItemChanged(i + fansAdapter.getHeaderCount());
            }
        }
    }

    static class FansListPresenter extends UserListPresenter<SVMineFansFollowEntity> {
        private final int listType;
        private FansFollowListRequest request;

        FansListPresenter(SVMineFasListFragment view, Bundle arguments, int listType) {
            super(view, arguments);
            this.listType = listType;
        }

        @Override
        protected void request(final boolean reset, final int page) {
            if (request == null) {
                request = new FansFollowListRequest(view.getContext(), listType);
            }
            request.fetchFansFollowList(ownerId, page, PAGE_SIZE,
                    new BaseProtocol.GenericObjectHandler<SVMineFansFollowListEntity>() {
                        @Override
                        public void onObject(SVMineFansFollowListEntity entity) {
                            if (entity != null && reset && !isReleased()) {
                                ((SVMineFasListFragment) view).setTotalCount(entity.count);
                            }
                            onPage(reset, page, entity != null && entity.hasNext,
                                    entity != null ? entity.list : null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            onPageFailed(reset, errorCode, errorMsg);
                        }

                        @Override
                        public void onNetworkError() {
                            onPageFailed(reset, 100000, "");
                        }
                    });
        }
    }
}
