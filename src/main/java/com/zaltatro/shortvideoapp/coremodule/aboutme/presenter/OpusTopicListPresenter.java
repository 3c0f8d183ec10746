/*
 * Pages through a user's works with OpusListProtocol at 30 items per page. readArguments derives
 * the list mode, 0 for own works and 1 for another user's, from the bundle's id and page type, and
 * shows an empty list when no id is usable. loadData skips when the id is not positive, when a
 * load is running, or when the presenter is released; otherwise it fetches the page chosen by
 * resolvePage. Each successful page also passes hasNext to the view.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.opus.protocol.OpusListProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

/**
 * 作品列表，加载时同步 hasNext 到界面
 */

public class OpusTopicListPresenter extends BaseListPresenter<TopicEntity>{

    /**当前的 kugouId*/
    private long kugouId;
    /**列表显示模式：0 自己，1 他人*/
    private int listMode;
    /**页面类型*/
    private int pageType;
    /**作品列表请求*/
    private OpusListProtocol opusLoader;

    public OpusTopicListPresenter(ListContract.ListView2<TopicEntity> view, Bundle outBundle) {
        super(view, outBundle);
    }

    @Override
    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            this.kugouId = arguments.getLong("KEY_KG_ID", -1);
            this.pageType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            // State 1 (self) becomes listMode 0 and state 0 becomes listMode 1, the inverse
            // numbering that fetchOpusList receives.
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
        // With no key the id defaults to -1, and with no bundle it stays 0. Either way the view
        // gets an empty reset list.
        if (kugouId == 0 || kugouId == -1) {
            view.showList(true, null);
        }
    }

    /**
     * Example: page type 2 with kugouId 0 falls through to state 0, while page type 2 with the
     * session's own positive id gives state 1.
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
            opusLoader = new OpusListProtocol(view.getContext());
        }
        // On the self page the id is re-read from the session on every load. Logging out writes 0,
        // which makes the next loadData return early.
        if (pageType == 1) {//Aboutme，需要当前的 kugouId
            if (UserSession.isLoggedIn()) {
                kugouId = UserSession.getKugouId();
            } else {//未登录
                kugouId = 0;
            }
        }
        // The page number is captured before the request and committed through setPage only on
        // success.
        final int page = resolvePage(reset);
        final int pageSize = 30;
        opusLoader.fetchOpusList(listMode,kugouId,page, pageSize, new BaseProtocol.HasNextListHandler<TopicEntity>("hasNext","list") {
            @Override
            public void onHasNextList(boolean hasNext, List<TopicEntity> list) {
                finishLoading();
                setPage(page);
                OpusTopicListPresenter.this.hasNext = hasNext;
                // The view gets hasNext on every success, before the released check that guards
                // the loading and list updates.
                view.setHasNext(OpusTopicListPresenter.this.hasNext);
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

    @Override
    public boolean isShowingSelf() {
        return (listMode == 0) && (pageType == 1);
    }
}
