package com.zaltatro.shortvideoapp.widget;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.widget.ptr.PtrDefaultHandler;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandler;
import com.zaltatro.shortvideo.common.frame.impl.LoadMoreView;
import com.zaltatro.shortvideo.widget.PresenterScrollListener;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;

import java.lang.ref.WeakReference;

/**
 * 下拉刷新的基础Presenter类
 *
 * @param <P> 基础Presenter视图
 */
public class RefreshablePresenterView<P extends LoadMoreView> extends PresenterScrollListener<P> implements PtrHandler {

    private final WeakReference<P> presenterRef;
    private boolean pullEnabled = true;

    public RefreshablePresenterView(Activity activity, P p) {
        super(activity, p);
        presenterRef = new WeakReference<>(p);
    }

    /**
     * false turns off both the pull to reload and the loading of the next page on scrolling.
     */
    public void setPullEnabled(boolean enabled) {
        this.pullEnabled = enabled;
    }

    public boolean isPullEnabled() {
        return pullEnabled;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (!pullEnabled) {
            return false;
        }
        // Returns PtrDefaultHandler's result for the same three views, with no added condition.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * A pull reloads the list from its first page; the list shows its own loading state, so the
     * header closes at once.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        frame.refreshComplete();
        P presenter = presenterRef.get();
        if (presenter instanceof ListContract.ListPresenter && !presenter.isReleased()) {
            ((ListContract.ListPresenter) presenter).loadPage(true);
        } else {
            onTimerTick();
        }
    }

    /**
     * The list scrolled past the load threshold: the next page is asked for.
     */
    @Override
    protected void onLoadMore() {
        if (!pullEnabled) {
            return;
        }
        P presenter = presenterRef.get();
        if (presenter instanceof ListContract.ListPresenter && !presenter.isReleased()) {
            ((ListContract.ListPresenter) presenter).loadPage(false);
        } else {
            super.onLoadMore();
        }
    }
}
