/*
 * Base for paged list screens that pairs a RecyclerView inside a pull-to-refresh layout with a
 * ListPresenter made by the subclass. onCreate builds the adapter, layout manager and presenter
 * from the abstract factory methods, plus a RefreshablePresenterView that is both scroll listener
 * and pull handler; onViewCreated wires them up and asks for the first page. The presenter reports
 * back through the ListView2 callbacks: loaded pages go into the adapter and switch between list
 * and empty view, and errors show a toast and optionally an error view. A non-empty refresh also
 * clears the unread count for the subclass's message type and reports it read.
 */
package com.zaltatro.shortvideoapp.common;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.MessageReadRequest;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;
import com.zaltatro.shortvideoapp.widget.RefreshablePresenterView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * @title: Frag
 * @Description: 公共的列表
 * @Package com.zaltatro.shortvideoapp.common
 * <p/>
 */

public abstract class SVBaseListFragment<K> extends DelegateFragment implements
        ListContract.ListView2 {

    protected RecyclerView recyclerView;

    protected PtrClassicFrameLayout refreshLayout;
    protected ListContract.ListPresenter presenter;
    /**
     * Built once in onCreate and kept across view rebuilds, so a new RecyclerView gets the adapter
     * with its current data.
     */
    private HolderAdapter<K, BaseRecyclerAdapter.BaseViewHolder<K>> adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the presenter given in onCreate; a presenter bound later through bindPresenter does
     * not reach it.
     */
    protected RefreshablePresenterView<ListContract.ListPresenter> pullHandler;
    /** The last next-page state told by onNextPageState. */
    private boolean nextPageState;

    /**
     * Casts to ListPresenter, so any other type throws ClassCastException; null is ignored and the
     * current presenter is kept.
     */
    @Override
    public void bindPresenter(Object presenter) {
        bindPresenter((ListContract.ListPresenter) presenter);
    }

    public void bindPresenter(ListContract.ListPresenter presenter){
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    /** The same as bindPresenter. */
    public void setPresenter(Object presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = createAdapter();
        this.layoutManager = createLayoutManager();
        // createPresenter runs after createAdapter and createLayoutManager, so both already exist
        // when it is called.
        this.presenter = createPresenter();
        pullHandler = new RefreshablePresenterView<ListContract.ListPresenter>(getActivity(), presenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and stops the pull timer when the fragment is destroyed, not when
        // only its view is.
        if (presenter != null) {
            presenter.release();
        }
        if (pullHandler != null) {
            pullHandler.stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // DelegateFragment.onResume has already tried, so this second try finds the lazy init done
        // or still waiting.
        tryLazyInit();
    }

    /**
     * Runs the lazy init once the view exists and the page is visible (see DelegateFragment).
     */
    public void tryLazyInit() {
        requestLazyInit();
    }

    private void markMessagesRead(){
        // Runs only after a non-empty refresh. The
        // local count is cleared even when the message type is 0 or negative and no server request
        // is sent.
        if(presenter != null){
            MsgCenterManager.clearCount(getMessageType());
            sendReadProtocol(getMessageType());
        }
    }
    /**
     * 发送已读协议
     */
    private void sendReadProtocol(int messageType) {
        // Only a positive type reaches the server; the callback is null, so the reply is not
        // looked at.
        if (messageType > 0) {
            MessageReadRequest msgReadProtocol = new MessageReadRequest(getActivity());
            msgReadProtocol.markMessageRead(UserSession.getKugouId(), messageType, null);
        }
    }

    protected abstract int getMessageType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must hold fx_common_pulltorefresh_layout and recyclerview, which
        // onViewCreated reads without null checks.
        return inflater.inflate(R.layout.sv_base_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty-state delegate is reached under isSecondaryDelegateEnabled, matching how
        // DelegateFragment builds it; a click on its refresh view reloads the first page.
        if (isSecondaryDelegateEnabled()) {
            this.getTertiaryDelegate().getRefreshLayout()
                    .setOnClickListener(new PresenterClickListener(presenter));
        }

        this.refreshLayout = (PtrClassicFrameLayout) findView(view, R.id.fx_common_pulltorefresh_layout);
        this.recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (adapter != null) {
            this.recyclerView.setAdapter(adapter);
        }
        // One pullHandler from onCreate serves both scrolling and pull-to-refresh and is attached
        // again to each new view.
        recyclerView.addOnScrollListener(pullHandler);
        refreshLayout.setPtrHandler(pullHandler);
        refreshLayout.setRefreshEnabled(isRefreshEnabled());

        // Every onViewCreated asks for page one, so a rebuilt view reloads from the start.
        loadFirstPage();
    }

    /**
     * 加载第一页
     */
    public void loadFirstPage() {
        if (presenter != null) {
            presenter.loadPage(true);
        }
    }

    @Override
    protected boolean isSecondaryDelegateEnabled() {
        return true;
    }


    @Override
    protected boolean isTertiaryDelegateEnabled() {
        return true;
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract HolderAdapter<K, BaseRecyclerAdapter.BaseViewHolder<K>> createAdapter();

    protected abstract ListContract.ListPresenter createPresenter();

    /** Whether the list can be pulled down to reload. */
    public boolean isRefreshEnabled() {
        return true;
    }

    /** Whether the presenter has a next page. */
    public boolean hasNextPage() {
        // The presenter's answer wins; the stored nextPageState is used only when there is no
        // presenter.
        return presenter != null ? presenter.hasNextPage() : nextPageState;
    }

    public boolean canLoadMore() {
        return hasNextPage();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return canLoadMore();
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {
        onNextPageState(hasNextPage);
    }

    /** Told whether a next page exists after each page. */
    public void onNextPageState(boolean hasNextPage) {
        this.nextPageState = hasNextPage;
    }

    @Override
    public boolean isViewGone() {
        return getActivity() == null || getActivity().isFinishing() || !isAdded();
    }

    @Override
    public void showError(boolean reset, int code, String msg) {
        onLoadError(reset, code, msg);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        onScrollStateChanged2(recyclerView, newState);
    }

    @Override
    public void onDataLoaded(boolean isRefresh, List list) {
        onLoadSuccess(isRefresh, list);
    }

    /**
     * Shows a loaded page: a refresh replaces the list, a next page is appended.
     */
    public void onLoadSuccess(boolean isRefresh, List list) {
        // Stops the refresh spinner whether the load was a refresh or a next page.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        if (adapter != null) {
            if (isRefresh) {
                adapter.setData(list);
            } else {
                adapter.addData(list);
            }
            // True here means show the empty view: a refresh with 0 items makes isEmpty true,
            // shows the empty state and hides refreshLayout.
            setContentShown(adapter.isEmpty());
            // Only a refresh that leaves items marks messages read; next pages and empty results
            // skip it.
            if(isRefresh && !adapter.isEmpty()){
                markMessagesRead();
            }
        }
    }

    public void setContentShown(boolean showContent) {
        updateViewState(showContent);
    }

    private void updateViewState(boolean showContent) {
        // 避免Fragment的切换崩溃
        if (!isAttached) {
            return;
        }
        // showContent true shows the empty state and hides the list; either way the loading view
        // is hidden.
        if (isSecondaryDelegateEnabled()) {
            this.getTertiaryDelegate().setVisible(showContent);
        }
        if (isTertiaryDelegateEnabled()) {
            this.getSecondaryDelegate().setLoadingVisible(false);
        }
        // The list is hidden exactly when the empty view is shown.
        refreshLayout.setVisibility(showContent ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showLoading(boolean show) {
        if (!isAttached) {
            return;
        }

        // Any loading change first hides the empty-state view.
        if (isSecondaryDelegateEnabled()) {
            this.getTertiaryDelegate().setVisible(false);
        }

        if (isTertiaryDelegateEnabled()) {
            this.getSecondaryDelegate().setLoadingVisible(show);
        }
    }

    public boolean isDataEmpty() {
        // True with no adapter or zero items; onLoadSuccess uses the adapter's isEmpty instead.
        return this.adapter == null ? true : (adapter.getItemCount() == 0 ? true : false);
    }

    /**
     * Holds the presenter weakly, so the view's listener does not keep it reachable; once it is
     * collected a click does nothing.
     */
    private static class PresenterClickListener implements View.OnClickListener {
        WeakReference<ListContract.ListPresenter> presenterRef;

        public PresenterClickListener(ListContract.ListPresenter presenter) {
            this.presenterRef = new WeakReference<ListContract.ListPresenter>(presenter);
        }

        @Override
        public void onClick(View v) {
            ListContract.ListPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.loadPage(true);
            }
        }
    }

    public void onLoadError(boolean isShowErrorView, int code, String toastMsg) {
        onLoadFailed(isShowErrorView, code, toastMsg);
    }

    /**
     * Loading failed: a toast, and with isShowErrorView the error view in place of the list.
     */
    public void onLoadFailed(boolean isShowErrorView,int code,String toastMsg) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        String toast = null;
        // Codes -1 and 100000 get a fixed network message; any other code toasts toastMsg as
        // given, e.g. code 42 with toastMsg "x" toasts "x".
        switch(code){
            case -1:
            case 100000:
                toast = "网络无法连接";
                break;
            default:
                toast = toastMsg;
        }
        ToastUtils2.makeTextToastWithDuration(getContext(),toast, Toast.LENGTH_SHORT);
        // The error view appears only when asked for and the empty-state delegate is enabled: -1
        // and 100000 show the net-error view, others the load-failed view; otherwise only the
        // toast is seen.
        if (isShowErrorView && isSecondaryDelegateEnabled()) {
            switch (code) {
                case -1:
                case 100000:
                    this.getTertiaryDelegate().showNetError();
                    break;
                default:
                    this.getTertiaryDelegate().showLoadFailed();
            }

            // Hides the list so the error view takes its place.
            updateViewState(true);
        }
    }

    public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {

    }
}
