/*
 * Presenter base that keeps a list screen's loading view and pull-to-refresh frame in step with
 * data loading. The subclass supplies loadData and isContentEmpty. refresh calls loadData, and it
 * is reached directly, from a pull gesture through onRefresh, or from a stale cache result in
 * onDataLoaded. The subclass reports back through onDataLoaded, onLoadFailed or
 * finishLoadingState. Each show or hide method records a code in loadState before touching the
 * view, so restoreState can replay a state set before setRootView once the views exist.
 * isContentEmpty decides whether a full-screen state or only the pull header is shown, so items
 * already on screen stay visible during reloads and failures.
 */
package com.zaltatro.fanxing.core.common.paging;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.loading.LoadingStateView;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandlerAdapter;
import com.zaltatro.fanxing.core.widget.ptr.PtrStatusListener;
import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;
import com.zaltatro.shortvideo.R;

/**
 * 列表加载 代理类
 */
public abstract class LoadingDelegate extends BasePresenter {

	/**
	 * Both defaults name the same view, so unless a setter is called, the loading view's attach
	 * target and the pull-to-refresh frame are one view.
	 */
	private static final int DEFAULT_NORMAL_VIEW_ID = R.id.fx_common_pulltorefresh_layout;
    private static final int DEFAULT_PULL_REFRESH_VIEW_ID = R.id.fx_common_pulltorefresh_layout;
    private int normalViewId;
    private int pullRefreshViewId;
    /**
     * 是否启用加载动画视图封装
     */
    private boolean loadingEnabled;
    /**
     * 是否启用下拉刷新视图封装
     */
    private boolean pullRefreshEnabled;
    private boolean firstLoad = true;

    /**
     * Last shown state, replayed by restoreState: 0 loading, 1 refreshing, 2 hidden, 3 error, 4
     * failure, 5 empty, 6 content.
     */
    private int loadState = 0;
    /**
     * Caller-given failure text kept for restoreState; null means the loading view's default text.
     */
    private String failText = null;

    /**
     * Age in ms at which a cached result counts as stale. Left at 0, any cache result triggers a
     * refresh when refreshWhenCacheStale is on, because its age is >= 0.
     */
    protected long cacheTimeoutMillis;
    /** 是否在缓存超时的时候，重新刷新数据，默认为false */
    protected boolean refreshWhenCacheStale = false;
    /** 是否显示列表Header */
    private boolean showHeader = true;
    private PtrFrameLayout ptrFrameLayout;
    private LoadingStateView loadingView;
    private OnLastItemVisibleListener lastItemVisibleListener;

    public LoadingDelegate(Activity activity, boolean loadingEnabled, boolean pullRefreshEnabled) {
        super(activity);
        this.loadingEnabled = loadingEnabled;
        this.pullRefreshEnabled = pullRefreshEnabled;
        normalViewId = DEFAULT_NORMAL_VIEW_ID;
        pullRefreshViewId = DEFAULT_PULL_REFRESH_VIEW_ID;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /**
     * 设置列表Header是否显示，默认为true
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    protected abstract void loadData(boolean refresh);

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        // The loading view is created on demand here, and restoreState then replays whatever state
        // was recorded before the view existed.
        if (loadingEnabled) {
            getLoadingView().attach(rootView, rootView.findViewById(normalViewId));
            restoreState();
        }
        if (pullRefreshEnabled) {
            // When pull refresh is on, the id must resolve to a PtrFrameLayout; otherwise the cast
            // fails or the next call hits null.
            ptrFrameLayout = (PtrFrameLayout)rootView.findViewById(pullRefreshViewId);
            ptrFrameLayout.setResistance(1.7f);
            ptrFrameLayout.setKeepHeaderWhenRefresh(true);
            ptrFrameLayout.setHorizontalMoveDisabled(true);
            ptrFrameLayout.setPtrHandler(new PtrHandlerAdapter() {

                @Override
                public void onPrepare() {
                    super.onPrepare();
                    LoadingDelegate.this.onPrepareRefresh();
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    LoadingDelegate.this.onRefresh();
                }
            });
            ptrFrameLayout.addStatusListener(new PtrStatusListener() {

                @Override
                public void onStateReset(PtrFrameLayout ptrFrameLayout) {

                }

                @Override
                public void onStatePrepare(PtrFrameLayout ptrFrameLayout) {

                }

                @Override
                public void onStateBegin(PtrFrameLayout ptrFrameLayout) {

                }

                @Override
                public void onStateComplete(PtrFrameLayout ptrFrameLayout) {

                }

                @Override
                public void onPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                        PtrIndicator ptrIndicator) {
                    onPositionChanged(frame, isUnderTouch, status, ptrIndicator);
                }
            });
            // Called here and from setOnLastItemVisibleListener, so the listener attaches
            // whichever of the two runs second.
            attachScrollListener();
        }
    }

    /**
     * The id setters take effect only if called before setRootView, which reads the ids once.
     */
    public void setPullRefreshViewId(int viewId) {
        this.pullRefreshViewId = viewId;
    }

    public void setNormalViewId(int viewId) {
        this.normalViewId = viewId;
    }

    public PtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }

    public void setRefreshEnabled(boolean enabled) {
        if (ptrFrameLayout != null) {
            ptrFrameLayout.setRefreshEnable(enabled);
        }
    }

    private void restoreState() {
        // Replaying state 1 goes through showRefreshing, which may fall back to the loading view
        // or start the header animation.
        if (loadState == 0) {
            showLoading();

        } else if (loadState == 2) {
            hideLoading();

        } else if (loadState == 1) {
            showRefreshing();
        } else if (loadState == 3) {
            showError();
        } else if (loadState == 4) {
            showFailure(failText);
        } else if (loadState == 5) {
            showEmpty();
        } else if (loadState == 6) {
            showContent();
        }

    }

    protected abstract boolean isContentEmpty();

    public LoadingStateView getLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingStateView(activity);
        }
        return loadingView;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener lastItemVisibleListener) {
        this.lastItemVisibleListener = lastItemVisibleListener;
        attachScrollListener();
    }

    private void attachScrollListener() {
        if (lastItemVisibleListener != null && ptrFrameLayout != null
                && ptrFrameLayout.getChildCount() != 0) {
            View child = ptrFrameLayout.getChildAt(0);
            // Only a ListView child is watched, and setOnScrollListener replaces any scroll
            // listener it already had.
            if (child instanceof ListView) {
                ((ListView)child).setOnScrollListener(new AbsListView.OnScrollListener() {

                    private boolean atBottom;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Fires once the scroll comes to rest near the end, not on every scroll
                        // event.
                        if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleListener != null
                                && atBottom) {
                            lastItemVisibleListener.onLastItemVisible();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        // Near the end means the last visible index reaches the second-to-last
                        // item. With 20 items, first visible 10 and 9 visible, 10 + 9 = 19 >= 19.
                        atBottom = totalItemCount > 0
                                && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                    }
                });
            }
        }
    }

    public <T extends View> T getRefreshChild() {
        if (ptrFrameLayout != null && ptrFrameLayout.getChildCount() != 0) {
            // Unchecked cast to whatever type the caller expects, so a mismatch shows up as a
            // ClassCastException at the call site.
            return (T)ptrFrameLayout.getChildAt(0);
        } else {
            return null;
        }
    }

    public void refresh(boolean showLoading) {
        // canLoad lets subclasses block loading; here it always allows it.
        if (canLoad()) {
            if (showLoading) {
                showRefreshing();
            }
            loadData(showLoading);
        }
    }

    protected void showContent() {
        loadState = 6;
        if (loadingView != null) {
            loadingView.showContent();
        }
        finishRefresh();
    }

    protected void showEmpty() {
        loadState = 5;
        if (loadingView != null) {
            loadingView.showEmpty();
        }
        finishRefresh();
    }

    protected void showError() {
        loadState  =3;
        if (loadingView != null) {
            // The error view covers only an empty list. With items on screen the loading view is
            // hidden, so they stay visible.
            if( isContentEmpty() ) {
                loadingView.showError();
            }
            else {
                loadingView.hide();
            }
           
        }
        finishRefresh();
    }

    /**
     * 显示读取失败动画
     * <p>
     * 如果有确切的失败原因（需要展示给用户的），使用showFailure(String failText)
     */
    protected void showDefaultFailure() {
        showFailure((String)null);
    }

    /**
     * 显示读取失败动画，需要指定的信息时用此方法
     * 
     * @param failText
     *            动画上方的信息，如果为null，则显示默认的加载失败消息
     */
    protected void showFailure(String failText) {
        // Stores the caller's text, possibly null, before the local is swapped for the default, so
        // a replay through restoreState fetches the default again.
        this.failText = failText;
        loadState = 4;
        if (loadingView != null) {
            if (failText == null) {
                failText = (String) loadingView.getDefaultFailText();
            }
            if (isContentEmpty()) {
                loadingView.showFailure(failText, loadingView.getRetryAction());
            } else {
                loadingView.hide();
            }
        }
        finishRefresh();
    }

    protected void showLoading() {
        loadState = 0;
        if (loadingView != null) {
            if (isContentEmpty()) {
                loadingView.showLoading();
            } else {
                loadingView.hide();
            }
        }
        finishRefresh();
    }

    /**
     * 刷新中
     */
    protected void showRefreshing() {
        loadState = 1;
        // With an empty list, the loading view is used. Otherwise the loading view is hidden and
        // the pull header is animated instead.
        if (isContentEmpty()) {
            // showLoading overwrites loadState with 0, so restoreState later replays an empty list
            // as loading rather than refreshing.
            showLoading();
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            // The header animation is subject to showHeader and to subclass overrides of
            // autoRefresh.
            autoRefresh();
        }
    }

    /**
     * 隐藏加载动画
     */
    protected void hideLoading() {
        loadState = 2;
        if (loadingView != null) {
            loadingView.hide();
        }
        finishRefresh();
    }

    protected void finishRefresh() {
        // Does nothing when pull refresh was not set up.
        if (ptrFrameLayout != null) {
            ptrFrameLayout.refreshComplete();
        }
    }

    protected void autoRefresh() {
        // With the header hidden, refreshes run without the pull header animation.
        if (!showHeader) {
            return;
        }
        if (ptrFrameLayout != null) {
            ptrFrameLayout.autoRefresh();
        }
    }

    public void onDataLoaded(boolean fromCache, long cacheTime, boolean ignoreExpires) {
        finishRefresh();
        // An empty list switches to the content state; otherwise the loading view is only hidden.
        if (isContentEmpty()) {
            showContent();
        } else {
            hideLoading();
        }
        // Staleness is checked only for cache results, only when refreshWhenCacheStale is on, and
        // only if the caller does not pass ignoreExpires.
        if (ignoreExpires || !fromCache || !refreshWhenCacheStale) {
            return;
        }
        boolean cacheTimeout = System.currentTimeMillis() - cacheTime >= cacheTimeoutMillis;
        if (cacheTimeout) {
            refresh(true);
        }
    }

    public void finishLoadingState() {
        finishRefresh();
        // The error view appears only when nothing is listed; otherwise only the pull header
        // stops.
        if (isContentEmpty()) {
            showError();
        }
    }

    public void onLoadFailed(boolean fromCache, final Integer code, final String error) {
        onLoadFailedWithRecovery(fromCache, code, error, false);
    }

    public void onLoadFailedWithRecovery(boolean fromCache, final Integer code, final String error, boolean fromRecovery) {
        finishRefresh();
        // Failures of a cache read or a recovery attempt only stop the pull header and leave the
        // screen as it is.
        if (fromCache || fromRecovery) {
            return;
        }
        // Error codes that BaseProtocol marks for showing switch to the empty state even with
        // items listed. Other errors show the failure view only on an empty list.
        if (BaseProtocol.ProtocolCallback.isShowServerErrorMessage(code)) {
            showEmpty();
        } else if (isContentEmpty()) {
            showDefaultFailure();
        }
    }

    /**
     * Always true here. refresh and AbsPageDelegate.loadNextPage both consult it, so overriding it
     * blocks loading.
     */
    public boolean canLoad() {
        return true;
    }

    protected void onRefresh() {
        refresh(true);
    }

    protected void onPositionChanged(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {

    }

    protected void onPrepareRefresh() {

    }

    public interface OnLastItemVisibleListener {
        public void onLastItemVisible();
    }
    
    @Override
    public void release() {
        // Releases the loading view only if one was created.
        if(loadingView != null) {
            loadingView.release();
        }
        super.release();
    }
}
