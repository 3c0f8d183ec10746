/*
 * Pages through a user's works with UserOpusProtocol and hands each page to a ListView2.
 * readArguments turns the bundle's user id and page type into a list mode, 0 for own works and 1
 * for someone else's, and shows an empty list at once when no usable id is present. loadData then
 * requests 30 items per page, tracking page and hasNext through the BaseListPresenter helpers. It
 * reports results or errors only while the presenter is not released.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.opus.protocol.UserOpusProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

/**
 * 作品列表
 */

public class OpusTopicFeedPresenter extends BaseListPresenter<TopicEntity>{


    /**当前的 kugouId*/
    private long kugouId;
    /**列表显示模式：0 自己，1 他人*/
    private int listMode;
    /**页面类型*/
    private int pageType;
    /**作品列表请求*/
    private UserOpusProtocol opusLoader;

    public OpusTopicFeedPresenter(ListContract.ListView2<TopicEntity> view, Bundle outBundle) {
        super(view, outBundle);
    }

    @Override
    public void readArguments(Bundle arguments) {
        // If arguments is null, kugouId keeps its field value of 0, so the empty-list check below
        // still fires.
        if (arguments != null) { //优先信任传入的参数
            this.kugouId = arguments.getLong("KEY_KG_ID", -1);
            this.pageType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            // resolveListMode returns 1 for self, which maps to listMode 0, and 0 for others,
            // which maps to listMode 1.
            int state = resolveListMode(kugouId, pageType);
            switch (state) {
                case 1:
                    listMode = 0;
                    break;
                case 0:
                    listMode = 1;
                    break;
                default:
                    break;
            }
        }
        if (kugouId == 0 || kugouId == -1) {
            view.showList(true, null);
        }
    }

    /**
     * Page type 1 counts as self regardless of id; otherwise the id must be positive and equal the
     * session's id. Example: page type 2 with kugouId 0 yields 0, so the list is treated as
     * someone else's.
     */
    private int resolveListMode(long kugouId, int pageType) {
        int state;
        if (pageType == 1) {  //AboutMe,作品来源类型显示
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
        // Ids of 0 or -1 stop every later load, including the 0 written below for a logged-out
        // self page.
        if (kugouId <= 0) {
            view.showLoading(false);
            return;
        }
        if (isLoading()) {
            return;
        }
        if (isReleased()) {
            return;
        }
        if(reset) {
            view.showLoading(true);
        }

        if (opusLoader == null) {
            opusLoader = new UserOpusProtocol(view.getContext());
        }
        // On the self page the session's current id replaces the bundle's, so a login change
        // between loads switches the user whose works are fetched.
        if (pageType == 1) {//Aboutme，需要当前的 kugouId
            if (UserSession.isLoggedIn()) {
                kugouId = UserSession.getKugouId();
            } else {//未登录
                kugouId = 0;
            }
        }
        final int page = resolvePage(reset);
        final int pageSize = 30;
        opusLoader.fetchOpusList(listMode,kugouId,page, pageSize, new BaseProtocol.HasNextListHandler<TopicEntity>("hasNext","list") {
            @Override
            public void onHasNextList(boolean hasNext, List<TopicEntity> list) {
                finishLoading();
                setPage(page);
                OpusTopicFeedPresenter.this.hasNext = hasNext;
                if (!isReleased()) {
                    view.showLoading(false);
                    view.showList(reset, list);
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                finishLoading();
                if (!isReleased()) {
                    view.showLoading(false);
                    view.showError(reset, code, msg);
                }

            }

            @Override
            public void onNetworkError() {
                onFail(100000, "");

            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
        if(view != null){
            view.notifyScrollState(recyclerView,newState);
        }
    }

    /**
     * True only on the self page. With page type 2 and the logged-in user's id, listMode is 0, but
     * this still returns false.
     */
    @Override
    public boolean isShowingSelf() {
        return (listMode == 0) && (pageType == 1);
    }
}
