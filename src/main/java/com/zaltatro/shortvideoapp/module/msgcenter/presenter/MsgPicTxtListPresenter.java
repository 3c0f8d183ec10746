package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.AssistantMessageListRequest;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages the assistant (小助手) picture-and-text messages, 20 a page, from
 * AssistantMessageListRequest. A first page replaces the list, later pages are appended after
 * mergeNextPage drops the messages already shown.
 */
public class MsgPicTxtListPresenter extends BaseListPresenter<SVMsgPixTxtEntity> {

    private static final int PAGE_SIZE = 20;
    private AssistantMessageListRequest request;

    @SuppressWarnings("unchecked")
    public MsgPicTxtListPresenter(ListContract.ListView2 view, Bundle arguments) {
        super((ListContract.ListView2<SVMsgPixTxtEntity>) view, arguments);
    }

    @Override
    public void loadData(final boolean reset) {
        if (isLoading() || isReleased()) {
            return;
        }
        if (!reset && !hasMore()) {
            return;
        }
        if (reset) {
            view.showLoading(true);
        }
        if (request == null) {
            request = new AssistantMessageListRequest(view.getContext());
        }
        final int page = resolvePage(reset);
        request.fetchAssistantMessages(page, PAGE_SIZE, new BaseProtocol.HasNextListHandler<SVMsgPixTxtEntity>() {
            @Override
            public void onHasNextList(boolean hasNextPage, List<SVMsgPixTxtEntity> data) {
                finishLoading();
                setPage(page);
                hasNext = hasNextPage;
                if (isReleased()) {
                    return;
                }
                view.showLoading(false);
                view.setHasNextPage(hasNextPage);
                view.onDataLoaded(reset, data);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                finishLoading();
                if (isReleased()) {
                    return;
                }
                view.showLoading(false);
                view.showError(reset, errorCode == null ? 0 : errorCode, errorMessage);
            }

            @Override
            public void onNetworkError() {
                onFail(100000, "");
            }
        });
    }

    /**
     * Returns the messages of the next page that are not shown yet (compared by id). Items with
     * no id are always kept. A null page gives an empty list.
     */
    public List mergeNextPage(List shown, List nextPage) {
        List<Object> result = new ArrayList<Object>();
        if (nextPage == null) {
            return result;
        }
        Set<String> ids = new HashSet<String>();
        if (shown != null) {
            for (Object o : shown) {
                if (o instanceof SVMsgPixTxtEntity && !TextUtils.isEmpty(((SVMsgPixTxtEntity) o).id)) {
                    ids.add(((SVMsgPixTxtEntity) o).id);
                }
            }
        }
        for (Object o : nextPage) {
            if (o instanceof SVMsgPixTxtEntity) {
                String id = ((SVMsgPixTxtEntity) o).id;
                if (!TextUtils.isEmpty(id) && !ids.add(id)) {
                    continue;
                }
            }
            result.add(o);
        }
        return result;
    }
}
