package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;

/**
 * Base of the Me page's lists (fans, following, likes received, comments received), opened in
 * SVFragContainerActivity with the page's arguments: KEY_KG_ID is the user whose list it is. Rows
 * are laid out one per line.
 */
public abstract class SVMineUserListFragment<T> extends SVBaseListFragment<T> {

    /** Rows asked per page. */
    protected static final int PAGE_SIZE = 20;

    protected long kugouId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        kugouId = args != null ? args.getLong("KEY_KG_ID", 0) : 0;
        super.onCreate(savedInstanceState);
    }

    /** Whether the list is the logged-in user's own. */
    public boolean isSelf() {
        return kugouId > 0 && kugouId == UserSession.getKugouId();
    }

    public long getKugouId() {
        return kugouId;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The message type whose unread count this list clears when it is the user's own (1 likes,
     * 2 comments, 3 new fans), or 0.
     */
    protected abstract int getOwnMessageType();

    @Override
    protected int getMessageType() {
        return isSelf() ? getOwnMessageType() : 0;
    }

    /**
     * Pages through one of the lists: loadPage asks for the page from resolvePage and hands the
     * answer to the view.
     */
    protected abstract static class UserListPresenter<E> extends BaseListPresenter<E> {

        protected long ownerId;

        public UserListPresenter(ListContract.ListView2<E> view, Bundle arguments) {
            super(view, arguments);
        }

        @Override
        public void readArguments(Bundle arguments) {
            ownerId = arguments != null ? arguments.getLong("KEY_KG_ID", 0) : 0;
        }

        @Override
        public long getKugouId() {
            return ownerId;
        }

        @Override
        public boolean isShowingSelf() {
            return ownerId > 0 && ownerId == UserSession.getKugouId();
        }

        @Override
        public void loadData(boolean reset) {
            if (ownerId <= 0 || isLoading() || isReleased()) {
                if (ownerId <= 0 && !isReleased()) {
                    view.showLoading(false);
                    view.showList(true, null);
                }
                return;
            }
            if (reset) {
                view.showLoading(true);
            }
            request(reset, resolvePage(reset));
        }

        /** Sends the request for page; the answer goes to onPage or onPageFailed. */
        protected abstract void request(boolean reset, int page);

        protected void onPage(boolean reset, int page, boolean more, java.util.List<E> list) {
            finishLoading();
            setPage(page);
            hasNext = more;
            if (!isReleased()) {
                view.setHasNext(more);
                view.showLoading(false);
                view.showList(reset, list);
            }
        }

        protected void onPageFailed(boolean reset, int code, String msg) {
            finishLoading();
            if (!isReleased()) {
                view.showLoading(false);
                view.showError(reset, code, msg);
            }
        }
    }
}
