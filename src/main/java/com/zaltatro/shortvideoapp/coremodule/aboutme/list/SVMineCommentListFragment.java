package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.CommentListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.reply.SVMineCommentPopupDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.List;

/**
 * The comments a user's videos received (opened from the comments count of the Me page). The
 * reply control and a tap on the row open the reply input for that comment, the avatar and name
 * open the writer's page, a long press copies the text.
 */
public class SVMineCommentListFragment extends SVMineUserListFragment<SVComment>
        implements CommentAdapter.CommentListener {

    private CommentAdapter commentAdapter;
    private SVMineCommentPopupDelegate replyDelegate;

    @Override
    protected int getOwnMessageType() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replyDelegate = new SVMineCommentPopupDelegate(getActivity());
        addDelegate(replyDelegate);
    }

    @Override
    protected HolderAdapter createAdapter() {
        commentAdapter = new CommentAdapter();
        commentAdapter.setOnItemClickListener(this);
        return commentAdapter;
    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        return new CommentListPresenter(this, getArguments());
    }

    @Override
    public void onLoadSuccess(boolean isRefresh, List list) {
        if (commentAdapter != null) {
            commentAdapter.setFooterShown(!hasNextPage());
        }
        super.onLoadSuccess(isRefresh, list);
    }

    private SVComment itemAt(int position) {
        if (commentAdapter == null || position < 0 || commentAdapter.getItemViewType(position) != 2) {
            return null;
        }
        return (SVComment) commentAdapter.getItem(position);
    }

    @Override
    public void onItemClick(View view, int position) {
        onFocusClick(position);
    }

    /** The reply control: the input to answer the comment. */
    @Override
    public void onFocusClick(int position) {
        SVComment comment = itemAt(position);
        if (comment != null && replyDelegate != null) {
            replyDelegate.showComment(comment);
        }
    }

    /** The avatar or name: the writer's page. */
    @Override
    public void onPosition(int position) {
        SVComment comment = itemAt(position);
        if (comment != null) {
            PageRouter.openUserHome(getActivity(), comment.user_id);
        }
    }

    /** Long press: the comment's text goes to the clipboard. */
    @Override
    public void onItemLongClick(View v, int position, SVComment data) {
        if (data == null || TextUtils.isEmpty(data.content) || getActivity() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("comment", data.content));
            ToastUtils2.makeTextToastWithDuration(getActivity(), "已复制", Toast.LENGTH_SHORT);
        }
    }

    static class CommentListPresenter extends UserListPresenter<SVComment> {
        private CommentListRequest request;

        CommentListPresenter(ListContract.ListView2<SVComment> view, Bundle arguments) {
            super(view, arguments);
        }

        @Override
        protected void request(final boolean reset, final int page) {
            if (request == null) {
                request = new CommentListRequest(view.getContext());
            }
            // The answer (data.all) holds the total under "count" and the page under "list"; a
            // full page means there may be another.
            request.fetchCommentList(page, PAGE_SIZE, ownerId, new BaseProtocol.CountListHandler<SVComment>() {
                @Override
                public void onCountList(int count, List<SVComment> list) {
                    int loaded = (page - 1) * PAGE_SIZE + (list == null ? 0 : list.size());
                    boolean more = list != null && list.size() >= PAGE_SIZE && loaded < count;
                    onPage(reset, page, more, list);
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    onPageFailed(reset, errorCode == null ? -1 : errorCode, errorMessage);
                }

                @Override
                public void onNetworkError() {
                    onPageFailed(reset, 100000, "");
                }
            });
        }
    }
}
