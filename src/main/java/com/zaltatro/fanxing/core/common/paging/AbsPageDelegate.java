/*
 * Adds page bookkeeping to LoadingDelegate for lists fetched one page at a time. loadNextPage and
 * refresh build a PageRequest for the page after currentPage and pass it to the subclass's
 * requestPage. The subclass must later call onPageLoaded on success, or onLoadFailed or
 * finishLoadingState on failure. A success commits the in-flight page as currentPage and
 * committedPage; a failure drops the in-flight request and rolls currentPage back to
 * committedPage. A request replaced by a newer first-page load is marked superseded, so its result
 * can be recognised.
 */
package com.zaltatro.fanxing.core.common.paging;

import android.app.Activity;

import com.zaltatro.shortvideo.common.util.Logger;

public abstract class AbsPageDelegate extends LoadingDelegate {
	private final int pageSize;
	private final int firstPageIndex;
	protected int currentPage;
	private int committedPage;
	private PageRequest currentLoadingPage = null;
	private boolean hasNextPage = true;

	public AbsPageDelegate(Activity activity) {
		this(activity, 30);
	}

	/**
	 * 注意：只能用于第一页从1开始的分页逻辑
	 */
	public AbsPageDelegate(Activity activity, int pageSize) {
		this(activity, pageSize, 1);
	}

	public AbsPageDelegate(Activity activity, int pageSize, int firstPageIndex) {
		super(activity, true, true);
		this.firstPageIndex = firstPageIndex;
		this.pageSize = pageSize;
		// Starts one before the first page so the first loadNextPage asks for firstPageIndex. With
		// the default index 1, currentPage is 0 and page 1 is requested.
		this.currentPage = firstPageIndex - 1;
		this.committedPage = currentPage;
	}

	@Override
	public void refresh(boolean showLoading) {
		// A refresh is ignored only while an unsuperseded first-page request with the same
		// showLoading flag is in flight; a different flag starts a new load.
		if (currentLoadingPage != null && currentLoadingPage.isFirstPage() && !currentLoadingPage.isSuperseded() && showLoading == currentLoadingPage.refresh) {
			Logger.warn("AbsPageDelegate", "refresh is loading!");
			return;
		}
		currentPage = firstPageIndex - 1;
		loadNextPage(showLoading);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		this.currentPage = page;
	}

	@Override
	protected final void loadData(boolean showLoading) {
		// Always requests the first page, and marks any request in flight superseded before
		// replacing it.
		PageRequest item = new PageRequest(showLoading, firstPageIndex, pageSize);
		if (currentLoadingPage != null) {
			currentLoadingPage.superseded = true;
		}
		currentLoadingPage = item;
		requestPage(item);
	}

	public void loadNextPage(boolean showLoading) {
		if (canLoad()) {
			int page = currentPage + 1;
			PageRequest newPage = new PageRequest(showLoading, page, pageSize);
			// Skips a request equal to the live one in flight (same page, size and flag), so
			// repeated calls do not fetch a page twice.
			if (currentLoadingPage == null || currentLoadingPage.isSuperseded() || !newPage.equals(currentLoadingPage)) {
				// Only a first-page load marks the request in flight superseded; a later page just
				// replaces the reference.
				if (page == firstPageIndex && currentLoadingPage != null) {
					currentLoadingPage.superseded = true;
				}
				currentLoadingPage = newPage;
				if (page == firstPageIndex) {
					showRefreshing();
				}
				requestPage(newPage);
			} else {
				Logger.debug("AbsPageDelegate", "page is loading!");
			}
		}
	}

	protected abstract void requestPage(PageRequest pageRequest);

	public boolean hasNextPage() {
		return hasNextPage;
	}

	protected boolean hasMoreData(int pageDataCount) {
		// More pages are assumed only when a full page came back. With pageSize 30, 30 items keeps
		// paging, while 29 or 0 stops it.
		return !(pageDataCount == 0 || pageDataCount < pageSize);
	}

	public class PageRequest {
		/**
		 * Set when a newer first-page load replaces this request. equals compares it, so a
		 * superseded request never matches a new one.
		 */
		boolean superseded;

		boolean refresh;
		int page;
		int pageSize;

		public PageRequest(boolean refresh, int page, int pageSize) {
			this.refresh = refresh;
			this.page = page;
			this.pageSize = pageSize;
		}

		public boolean isSuperseded() {
			return superseded;
		}

		/** A newer request replaced this one, so its result is dropped. */
		public boolean isExpired() {
			return superseded;
		}

		public boolean isRefresh() {
			return refresh;
		}

		public int getPage() {
			return page;
		}

		public int getPageSize() {
			return pageSize;
		}

		public boolean isFirstPage() {
			return page == firstPageIndex;
		}

		/**
		 * How the page may be read: 1 cache first (the first page when the screen opens, not a
		 * pull-to-refresh), 0 from the network only.
		 */
		public int getCacheMode() {
			return !refresh && isFirstPage() ? 1 : 0;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof PageRequest)) {
				return false;
			}
			PageRequest item = (PageRequest) o;
			return item.superseded == superseded && item.pageSize == pageSize && item.page == page && item.refresh == refresh;
		}

	}

	public int getFirstPageIndex() {
		return firstPageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void onPageLoaded(int pageDataCount, boolean fromCache, long cacheTime) {
		// A result that arrives with no request in flight, after a failure or reset has cleared
		// it, is ignored.
		if (currentLoadingPage == null) {
			Logger.debug("AbsPageDelegate", "onLoadingSuccess, mCurrentLoadingPage == -1 ");
			return;
		}
		// Commits the in-flight page. Apart from setCurrentPage, this is the only place
		// currentPage moves forward, because loadNextPage leaves it unchanged.
		currentPage = currentLoadingPage.page;
		committedPage = currentPage;
		boolean noMoreData = !hasMoreData(pageDataCount);
		hasNextPage = !noMoreData;
		currentLoadingPage = null;
		finishRefresh();
		if (isContentEmpty()) {
			showContent();
		} else {
			hideLoading();
		}
		// A stale cached first page triggers a network refresh and returns before onNoMorePages.
		// With cacheTimeoutMillis at 60000, a cache written 90000 ms ago gives 90000 >= 60000, so
		// the page reloads.
		if (fromCache && refreshWhenCacheStale) {
			boolean cacheTimeout = System.currentTimeMillis() - cacheTime >= cacheTimeoutMillis;
			if (cacheTimeout) {
				Logger.info("AbsPageDelegate", "--->cache timeout refresh");
				if (currentPage == firstPageIndex) {
					refresh(true);
					return;
				}
			}
		}
		if (noMoreData) {
			onNoMorePages(isFirstPage(currentPage));
		}
	}

	@Override
	public void finishLoadingState() {
		currentLoadingPage = null;
		// Rolls back a refresh that reset currentPage. With firstPageIndex 1 and committedPage 3,
		// a failed refresh leaves currentPage at 3 rather than 0, so the next loadNextPage asks
		// for page 4.
		currentPage = committedPage;
		super.finishLoadingState();
	}

	@Override
	public void onLoadFailed(boolean fromCache, Integer code, String error) {
		currentLoadingPage = null;
		currentPage = committedPage;
		super.onLoadFailed(fromCache, code, error);
	}

	@Override
	protected void autoRefresh() {
		// The pull header is animated only when nothing is loading or the first page is; loading a
		// later page leaves the header still.
		if (currentLoadingPage == null || currentLoadingPage.isFirstPage()) {
			super.autoRefresh();
		}
	}

	@Override
	protected void finishRefresh() {
		super.finishRefresh();
	}

	public boolean isFirstPage(int page) {
		return firstPageIndex == page;
	}

	protected void onNoMorePages(boolean isFirstPage) {
	}

	protected void reset() {
		// Applies the same rollback as a failure, without touching the views.
		currentLoadingPage = null;
		currentPage = committedPage;
	}
}
