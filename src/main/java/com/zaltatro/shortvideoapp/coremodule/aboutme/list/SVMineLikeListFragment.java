package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FooterAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.LikeAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity.SVMineLikeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.LikeListRequest;

import java.util.List;

/**
 * The likes a user's videos received (opened from the likes count of the Me page): who liked
 * which video. Tapping the avatar opens the liker's page, tapping the row plays the video.
 */
public class SVMineLikeListFragment extends SVMineUserListFragment<SVMineLikeEntity>
        implements FooterAdapter.PositionListener {

    /** key.from of the player opened from this list. */
    private static final int FROM_LIKE_LIST = 119;

    private LikeAdapter likeAdapter;

    @Override
    protected int getOwnMessageType() {
        return 1;
    }

    @Override
    protected HolderAdapter createAdapter() {
        likeAdapter = new LikeAdapter();
        likeAdapter.setCurrentUserId(kugouId);
        likeAdapter.setOnItemClickListener(this);
        return likeAdapter;
    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        return new LikeListPresenter(this, getArguments());
    }

    @Override
    public void onLoadSuccess(boolean isRefresh, List list) {
        if (likeAdapter != null) {
            likeAdapter.setFooterShown(!hasNextPage());
        }
        super.onLoadSuccess(isRefresh, list);
    }

    private SVMineLikeEntity itemAt(int position) {
        if (likeAdapter == null || position < 0 || likeAdapter.getItemViewType(position) != 2) {
            return null;
        }
        return (SVMineLikeEntity) likeAdapter.getItem(position);
    }

    /** The avatar of a row: the liker's page. */
    @Override
    public void onPosition(int position) {
        SVMineLikeEntity entity = itemAt(position);
        if (entity != null) {
            PageRouter.openUserHome(getActivity(), entity.kugou_id);
        }
    }

    /** A row: the video that was liked. */
    @Override
    public void onItemClick(View view, int position) {
        SVMineLikeEntity entity = itemAt(position);
        if (entity != null) {
            PageRouter.openVideoById(getActivity(), entity.video_id, null, null, FROM_LIKE_LIST);
        }
    }

    static class LikeListPresenter extends UserListPresenter<SVMineLikeEntity> {
        private LikeListRequest request;

        LikeListPresenter(ListContract.ListView2<SVMineLikeEntity> view, Bundle arguments) {
            super(view, arguments);
        }

        @Override
        protected void request(final boolean reset, final int page) {
            if (request == null) {
                request = new LikeListRequest(view.getContext());
            }
            request.fetchLikeList(ownerId, page, PAGE_SIZE,
                    new BaseProtocol.GenericObjectHandler<SVMineLikeListEntity>() {
                        @Override
                        public void onObject(SVMineLikeListEntity entity) {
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
