/*
 * Shows the system message list using the same base list fragment, adapter class and layout
 * manager as the assistant list, with MsgAdapter2 built with 5. Refresh is reported as disabled,
 * createPresenter returns null, and the load-success and next-page callbacks are overridden with
 * empty bodies, so neither reaches the base class.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAdapter2;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;

import java.util.List;

/**
 * 系统消息列表gif
 */
public class SVMsgSystemListFragment extends SVBaseListFragment {
    private MsgAdapter2 msgAdapter;

    @Override
    public void setPresenter(Object obj) {
        // bindPresenter is empty, so this call only casts obj and throws ClassCastException for
        // any other type.
        bindPresenter((ListContract.ListPresenter) obj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isRefreshEnabled() {
        // The base class reads this to learn that refresh is off for this list.
        return false;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    public HolderAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> createAdapter() {
        // The adapter is built on the first call only, and later calls return the same instance.
        if (msgAdapter == null) {
            msgAdapter = new MsgAdapter2(5);
            msgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The click looks up the row at the clicked position and takes no further
                    // action.
                    SVMsgPixTxtEntity item = msgAdapter.getItem(position);
                }
            });
        }
        return msgAdapter;
    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        return null;
    }

    @Override
    protected int getMessageType() {
        return 6;
    }

    @Override
    public void bindPresenter(ListContract.ListPresenter presenter) {
    }

    /**
     * Hands the failure to the base class so its failure handling runs here.
     */
    @Override
    public void onLoadFailed(boolean isShowErrorView, int errorCode, String msg) {
        super.onLoadFailed(isShowErrorView, errorCode, msg);
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {
    }

    @Override
    public void onLoadSuccess(boolean firstPage, List list) {
    }
}
