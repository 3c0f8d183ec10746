/*
 * Shows one video's comments in a full-screen dialog, copying rows from the shared
 * CommentDataManager into its own list and adapter. showForVideo and showForComment fill the list
 * from what the manager already holds unless a page load is running. Load results then arrive as
 * CommentCountEvent between onStart and onStop, and the nested CommentPager asks the manager for
 * first or following pages. When a comment id is given, that comment is fetched separately and
 * inserted at the top. Tapping the input bar opens a reply dialog, or the login screen for
 * signed-out users.
 */
package com.zaltatro.svmontage.module.player.comment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.paging.LoadingDelegate;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.module.player.comment.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.comment.CommentRepository;
import com.zaltatro.shortvideoapp.module.player.entity.CommentListEvent;
import com.zaltatro.shortvideoapp.module.player.entity.LoginEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.entity.SVCommentDetailResult;
import com.zaltatro.shortvideoapp.module.player.event.CommentCountEvent;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.videoapi.VideoApi;
import com.zaltatro.svmontage.R;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen panel listing the comments of one video. The list is copied from commentDataCtrl,
 * and load results arrive as CommentCountEvent while it is shown.
 */
public class CommentDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private ListView commentListView;
    /**
     * This is the dialog's own copy, handed to the adapter. Every refresh clears it and refills it
     * from the manager instead of passing the manager's list.
     */
    protected List<SVComment> comments = new ArrayList<SVComment>();
    private CommentAdapter commentAdapter;
    private TextView commentInputView;
    private String videoId = "";
    private OpusInfo opusInfo;
    private SVCommentReplyDialog commentInputDialog;
    private CommentPager commentPager;
    private View contentView;
    /**
     * This is a one-shot flag. The last-item listener sets it false, so the next scrollToTop call
     * keeps the scroll position and only sets it back to true.
     */
    private boolean autoScroll = true;
    private CommentDataManager commentDataCtrl;
    /**
     * At most one of cacheService and playerStore is set, depending on which constructor ran.
     * onClick takes the statistics source from whichever is non-null.
     */
    private BunchVideoStore cacheService;
    private PlayerCacheService playerStore;
    /**
     * loadTopComment runs only when this is non-empty and not the text "null".
     */
    private String commentId = "";
    private int fromSource;
    private TextView commentCountView;

    public CommentDialog(Activity activity, BunchVideoStore cacheService, int from, CommentDataManager commentDataCtrl) {
        super(activity, R.style.Fanxing_Dialog);
        this.activity = activity;
        this.cacheService = cacheService;
        this.fromSource = from;
        this.commentDataCtrl = commentDataCtrl;
        contentView = LayoutInflater.from(activity).inflate(R.layout.fx_svp_comment_panel_dialog, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.MenuWindowAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // ADJUST_NOTHING keeps the keyboard from resizing or panning the comment list when the
        // reply input opens.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews(activity);
    }

    /** The same dialog on the player page, whose list is a PlayerCacheService. */
    public CommentDialog(Activity activity, PlayerCacheService playerStore, int from, CommentDataManager commentDataCtrl) {
        // The cast picks the BunchVideoStore constructor, since a bare null would match both
        // constructors and not compile.
        this(activity, (BunchVideoStore) null, from, commentDataCtrl);
        this.playerStore = playerStore;
    }

    private void initViews(final Activity activity) {
        commentCountView = (TextView)contentView.findViewById(R.id.fx_sv_cpd_comment_count);
        commentInputView = (TextView)findViewById(R.id.fx_sv_cpd_comment_input_tv);
        commentInputView.setOnClickListener(this);
        findViewById(R.id.fx_mask_view).setOnClickListener(this);
        commentPager = new CommentPager(activity);
        commentPager.setRootView(findViewById(R.id.fx_common_layout));
        commentPager.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        // The pull-to-refresh layout serves as both the refresh view and the normal content view.
        commentPager.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        commentPager.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_comment_240x240);
        commentPager.getLoadingView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 only when a network is connected; otherwise it only shows
                // the network-off toast.
                if (NetworkUtil.isNetworkConnected(getContext())) {
                    commentPager.refresh(true);
                } else {
                    ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                }
            }
        });
        commentListView = (ListView)commentPager.getRefreshChild();
        commentPager.setOnLastItemVisibleListener(new LoadingDelegate.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (commentPager.hasNextPage()) {
                    autoScroll = false;
                    // The next page is requested straight from the manager rather than through
                    // requestPage. The loading flag is set first, so a showForVideo call during
                    // the load leaves the list alone.
                    commentDataCtrl.setLoading(true);
                    commentDataCtrl.loadComments(videoId);
                }
            }
        });
        commentAdapter = new CommentAdapter(activity);
        commentListView.setAdapter(commentAdapter);
        commentAdapter.setOnItemClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(SVComment svComment) {
                // showInputDialog must run first, because it creates commentInputDialog on first
                // use.
                showInputDialog();
                commentInputDialog.showForReply(svComment);
                StatisticsReporter.report("dk_video_play_comment_reply", videoId, "", StatsReporter.buildOpusParams(opusInfo));
            }
        });
    }

    public void showInputDialog() {
        // The reply dialog is built once and then reused. The opus info is pushed on every call,
        // so it follows the latest setOpusInfo.
        if(commentInputDialog == null){
            commentInputDialog = new SVCommentReplyDialog(activity, 1);
            commentInputDialog.setFrom(fromSource);
            commentInputDialog.setTextChangeListener(new SVCommentReplyDialog.OnTextChangeListener() {
                @Override
                public void onTextChange(Editable s) {
                    String str = s.toString();
                    try{
                        // The draft is cut to 140 bytes in GBK. If that encoding is unavailable,
                        // the uncut text is used. An empty result puts the placeholder label back
                        // on the input bar.
                        str = StringUtils.subStrByByteLen(str, "GBK", 140, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (commentInputView != null) {
                        if (TextUtils.isEmpty(str)) {
                            commentInputView.setText("评论");
                        } else {
                            commentInputView.setText(str);
                        }
                    }
                }
            });
        }
        commentInputDialog.setOpusInfo(opusInfo);
    }

    public final boolean isActivityInvalid() {
        // Async callbacks check this before touching views, so nothing is updated once the
        // activity is finishing.
        return activity == null || activity.isFinishing();
    }

    public void showForVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // videoId is stored before the activity check, so later events are matched against this id
        // even when the dialog is not shown.
        this.videoId = videoId;
        if (isActivityInvalid()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // When offline, the dialog shows the error state and skips any list refresh.
            commentPager.getLoadingView().setErrorText("网络连接出错，点击屏幕重新加载");
            commentPager.finishLoadingState();
            super.show();
            return;
        }
        // 分页加载中时，不做处理，列表的数据由分页加载更新即可
        if (!commentDataCtrl.isLoading()) {
            List<SVComment> list = commentDataCtrl.getComments();
            if (list.isEmpty()) {
                // An empty list also posts a zero-count CommentListEvent for other listeners of
                // this video.
                EventBus.getDefault().post(new CommentListEvent(this.videoId, 0));
                comments.clear();
                commentAdapter.setData(comments);
                commentPager.showEmpty();
            } else {
                commentCountView.setVisibility(View.VISIBLE);
                commentCountView.setText(NumberFormatter.formatCountShort(commentDataCtrl.getCount()));
                comments.clear();
                comments.addAll(list);
                commentAdapter.setData(comments);
                commentAdapter.notifyDataSetChanged();
                scrollToTop();
                commentPager.onDataLoaded(false, System.currentTimeMillis(), false);
                if (!TextUtils.isEmpty(commentId) && !commentId.equals("null")) {
                    loadTopComment();
                }
            }
        }
        // The dialog is shown on every path past the network check, including while a page is
        // still loading.
        super.show();
    }

    public void onEventMainThread(CommentCountEvent event) {
        // A status-2 result for page 1 of this video shows the empty state and returns. This check
        // runs before the generic video-id test, so it needs its own null guard.
        if (event != null && event.status == 2 && event.page == 1 && TextUtils.equals(videoId, event.videoId)) {
            commentPager.showEmpty();
            return;
        }

        if (event == null || !TextUtils.equals(videoId, event.videoId)) {
            return;
        }

        // The list is read for every status, because the page-count step at the end uses its size.
        List<SVComment> list = commentDataCtrl.getComments();

        if (event.status == 1) {

            if (list.isEmpty()) {

                EventBus.getDefault().post(new CommentListEvent(videoId, 0));
                comments.clear();
                commentAdapter.setData(comments);
                commentPager.showEmpty();

            } else {

                commentCountView.setVisibility(View.VISIBLE);
                commentCountView.setText(NumberFormatter.formatCountShort(commentDataCtrl.getCount()));
                comments.clear();
                comments.addAll(list);
                commentAdapter.setData(comments);
                commentAdapter.notifyDataSetChanged();

                // Only the first page scrolls to the top and fetches the pinned comment again;
                // later pages keep the reader's position.
                if (event.page == 1) {
                    scrollToTop();
                    if (!TextUtils.isEmpty(commentId) && !commentId.equals("null")) {
                        loadTopComment();
                    }
                }

                autoScroll = true;

                commentPager.onDataLoaded(false, System.currentTimeMillis(), false);

            }

        } else if (event.status == 3) {

            // For statuses 3 and 4, rows already listed stay, and the empty state appears only
            // when nothing is listed.
            if (comments.isEmpty()) {
                commentPager.showEmpty();
            }

        } else if (event.status == 4) {

            if (comments.isEmpty()) {
                commentPager.showEmpty();
            }

        }

        // This runs after every event for the current video, whatever its status, whenever the
        // manager reports no more pages.
        if (!commentPager.hasNextPage()) {
            ToastUtils2.makeTextToast(getContext(), "没有更多数据了");
        }

        // The rows this page added to the list.
        int pageCount = Math.max(0, list.size() - (event.page - 1) * CommentDataManager.PAGE_SIZE);
        // Worked example: with PAGE_SIZE written as P, page 3 and a list of 2P + 7 rows gives 7.
        // If the list holds fewer rows than the earlier pages account for, Math.max clamps the
        // count to 0.
        commentPager.onPageLoaded(pageCount, false, System.currentTimeMillis());
    }

    private void loadTopComment() {
        // The detail is fetched asynchronously. A network error or a failure leaves the list
        // unchanged.
        CommentRepository.getInstance().getCommentDetail(videoId, commentId, new VideoApi.Callback<SVCommentDetailResult>() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isActivityInvalid()) {
                    return;
                }
            }

            @Override
            public void onSuccess(SVCommentDetailResult result) {
                if (isActivityInvalid()) {
                    return;
                }

                if (result != null && result.oneComment != null) {
                    SVComment comment = result.oneComment;
                    // The comment is inserted into the manager's list, so later copies from the
                    // manager keep it at the top.
                    commentDataCtrl.insertComment(0, comment);
                    List<SVComment> list = commentDataCtrl.getComments();
                    comments.clear();
                    comments.addAll(list);
                    commentAdapter.setData(comments);
                    commentAdapter.notifyDataSetChanged();
                    // This scroll is skipped if a next-page request has just cleared autoScroll.
                    scrollToTop();
                }
            }

        });
    }

    public void showForComment(String videoId, String commentId) {
        // commentId is kept after this call, and showForVideo never clears it. Later first-page
        // loads fetch the same pinned comment until another showForComment replaces it.
        this.commentId = commentId;
        showForVideo(videoId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received while the dialog is shown, from within show(): a load started just
        // before it (the bunch player's tap) can answer before the window's first frame.
        // greenrobot EventBus delivers the onEventMainThread methods on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so events are handled only
        // while the dialog is started.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        if (event != null) {
            commentDataCtrl.setLoading(true);
            // After a login, the current video's comments reload from page 1.
            commentDataCtrl.loadComments(videoId, 1);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fx_sv_cpd_comment_input_tv) {
            // 打开评论Dialog
            if (!TextUtils.isEmpty(videoId)) {
                if (!UserSession.isLoggedIn()) {
                    // A signed-out user gets a login-exposure report and the login screen, and the
                    // input dialog is not opened.
                    StatisticsReporter.report("dk_login_expose", "6");
                    ActivityRouter.getInstance().openWithExtras(activity, "SVMainLoginActivity", null);
                } else {
                    showInputDialog();
                    commentInputDialog.showForVideo(videoId);
                    // The statistics source comes from cacheService first, then playerStore, and
                    // is empty when neither is set.
                    StatisticsReporter.report("dk_video_play_comment_send", opusInfo == null ? "" : opusInfo.id, cacheService != null ? cacheService.getStatisticFrom() + "" : playerStore != null ? playerStore.getStatisticsFrom() + "" : "", StatsReporter.buildOpusParams(opusInfo));
                }
            }
        } else if (viewId == R.id.fx_mask_view) {
            dismiss();
        }
    }

    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
        if (commentAdapter != null) {
            // The reply dialog receives the new opus info on its next showInputDialog call.
            commentAdapter.setOpusInfo(opusInfo);
        }
    }

    public void showEmptyState() {
        if (commentPager != null) {
            commentPager.showEmpty();
        }
    }

    public void scrollToTop() {
        if (!autoScroll) {
            // Example: after a next-page request clears this flag, one call here only sets it back
            // to true without scrolling. The call after that scrolls to the top.
            autoScroll = true;
            return;
        }
        if (commentListView != null) {
            commentListView.setSelection(0);
        }
    }

    public void setFansList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> fansList) {
        // The list of users to mention reaches the reply dialog only while that dialog is showing;
        // otherwise it is dropped.
        if (commentInputDialog != null && commentInputDialog.isShowing()) {
            commentInputDialog.setAtUsers(fansList);
        }
    }

    public void setComments(List<SVComment> commentStates, int count) {
        comments.clear();
        comments.addAll(commentStates);
        commentAdapter.setData(comments);
        commentAdapter.notifyDataSetChanged();
        if (comments.isEmpty()) {
            commentPager.showEmpty();
        }
        // A positive count updates the text but does not change visibility. A count of zero or
        // less hides the counter.
        if (count > 0) {
            commentCountView.setText(NumberFormatter.formatCountShort(count));
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    private class CommentPager
            extends AbsPageDelegate {

        public CommentPager(Activity activity) {
            // 20 is the page size given to the base paging delegate.
            super(activity, 20);
        }

        @Override
        public boolean hasNextPage() {
            // Whether a next page exists is decided only by the manager.
            return commentDataCtrl.hasMore();
        }

        /**
         * LoadingDelegate's check: true while the list is empty.
         */
        @Override
        protected boolean isContentEmpty() {
            return commentAdapter == null || commentAdapter.isEmpty();
        }

        /**
         * True once the last page of comments is loaded.
         */
        private boolean isLastPage() {
            return !hasNextPage();
        }

        @Override
        public boolean canLoad() {
            return !isLastPage();
        }

        @Override
        protected void onNoMorePages(boolean isEmpty) {
            if (!isLastPage() && !isEmpty) {
                ToastUtils2.makeTextToast(activity, "没有更多数据了");
            }
        }

        @Override
        protected void requestPage(PageRequest curPageItem) {
            commentDataCtrl.setLoading(true);
            // Page 1 is requested with an explicit page number so the manager starts over. Later
            // pages leave the manager to choose the next page itself.
            if (curPageItem.getPage() == 1) {
                commentDataCtrl.loadComments(videoId, 1);
            } else {
                commentDataCtrl.loadComments(videoId);
            }
        }

        @Override
        protected void showEmpty() {
            // On the last page a non-empty list is kept and no empty state is shown.
            if (isLastPage() && !comments.isEmpty()) {
                return;
            }

            if (commentCountView != null) {
                commentCountView.setVisibility(View.GONE);
            }
            // Before the base empty view appears, the empty path posts a zero count, clears the
            // rows and resets the pager.
            EventBus.getDefault().post(new CommentListEvent(videoId, 0));
            comments.clear();
            if (commentAdapter != null) {
                commentAdapter.setData(comments);
            }
            reset();
            getLoadingView().setEmptyText(activity.getString(R.string.fx_sv_comment_empty_tip));
            super.showEmpty();
        }

    }

}
