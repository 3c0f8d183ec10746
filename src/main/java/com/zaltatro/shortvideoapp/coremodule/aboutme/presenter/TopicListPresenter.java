/*
 * Pages through a user's favorite videos with FavoriteVideoRequest, 30 per page, and shows them as
 * TopicEntity items in a ListView2. readArguments records the id and page type and derives
 * showState: 1 for the logged-in user's own list and 0 for another's. isShowingSelf recomputes
 * this state because loadData may replace the id with the session's. Results arrive as a
 * TopicDetailListEntity, whose hasNext and list feed the paging state and the view.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.topic.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.FavoriteVideoRequest;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表
 */

public class TopicListPresenter extends BaseListPresenter<TopicEntity> {

    private long kugouId;
    private FavoriteVideoRequest favoriteRequest;
    private int pageType;
    /** 1：显示自己，0：显示他人 */
    private int showState;

    public TopicListPresenter(ListContract.ListView2<TopicEntity> view, Bundle outBundle) {
        super(view, outBundle);
    }

    @Override
    public void readArguments(Bundle arguments) {
        // Unlike the opus presenters, this one shows the empty list only when a bundle is present,
        // and it passes a new empty ArrayList rather than null.
        if (arguments != null) { //优先信任传入的参数
            this.kugouId = arguments.getLong("KEY_KG_ID", -1);
            this.pageType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);//默认是AboutMe
            this.showState = resolveShowState(kugouId, pageType);
            if (kugouId == 0 || kugouId == -1) {
                view.showList(true, new ArrayList<TopicEntity>());
            }
        }
    }

    /**
     * Example: page type 2 with the session's own id gives 1; any other positive id gives 0, and
     * so does an id of 0 or below.
     */
    private int resolveShowState(long kugouId, int pageInType) {
        int state;
        if (pageInType == 1) { //AboutMe界面
            state = 1;
        } else if (kugouId > 0) {
            if (kugouId == UserSession.getKugouId()) {
                state = 1;
            } else {
                state = 0;
            }
        } else {
            state = 0;
        }
        return state;
    }


    @Override
    public void loadData(final boolean reset) {
        // A logged-out self page stores 0 below, so later loads end here after hiding the spinner.
        if (kugouId <= 0) {//未知用户不显示
            view.showLoading(false);
            return;
        }
        if (isLoading()) {
            return;
        }
        // The released check here only controls the spinner; the callbacks check it again before
        // touching the view.
        if (!isReleased() && reset) { //释放了不处理
            view.showLoading(true);
        }
        if (favoriteRequest == null) {
            favoriteRequest = new FavoriteVideoRequest(view.getContext());
        }
        if (pageType == 1) {//Aboutme，需要当前的kugouId
            if (UserSession.isLoggedIn()) {
                kugouId = UserSession.getKugouId();
            } else {//未登录
                kugouId = 0;
            }
        }
        final int page = resolvePage(reset);
        final int pageSize = 30;
        favoriteRequest.fetchFavorites(kugouId, page, pageSize, new BaseProtocol.GenericObjectHandler<TopicDetailListEntity>() {
            @Override
            public void onObject(TopicDetailListEntity list) {
                finishLoading();
                setPage(page);
                // A null response leaves hasNext unchanged and passes a null list to the view.
                List<TopicEntity> resultList = null;
                if (list != null) {
                    hasNext = list.isHasNext();
                    resultList = list.getList();
                }
                if (!isReleased()) {
                    view.showLoading(false);
                    view.showList(reset, resultList);
                }
            }

            @Override
            public void onError(int code, String msg) {
                finishLoading();
                if (!isReleased()) {
                    view.showLoading(false);
                    view.showError(reset, code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                onError(100000, "");
            }
        });
    }

    @Override
    public boolean isShowingSelf() {
        // Recomputed so that the current state is reflected when loadData has taken kugouId from
        // the session or when the id now matches a new login.
        this.showState = resolveShowState(kugouId, pageType);
        return showState == 1;
    }
}
