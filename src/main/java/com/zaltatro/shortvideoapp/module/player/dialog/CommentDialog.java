package com.zaltatro.shortvideoapp.module.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.reply.CommentReplyDialog;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.module.player.data.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.data.CommentRepository;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.entity.SVCommentDetailResult;
import com.zaltatro.shortvideoapp.module.player.event.CommentCountEvent;
import com.zaltatro.shortvideoapp.module.player.event.CommentStateEvent;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.videoapi.VideoApi;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The comment list of the video on a player page, in a sheet from the bottom: the comments the
 * page's CommentDataManager has loaded (more load as the list nears its end), the comment asked
 * for (topCommentId) pinned first, a row to write a comment; tapping a comment replies to it, its
 * heart likes it and a long press on one's own deletes it (CommentAdapter). A comment or reply sent
 * on the video loads the first page again.
 */
public class CommentDialog extends Dialog {

    private final Activity activity;
    private final PlayerCacheService cacheService;
    private final int from;
    private final CommentDataManager dataManager;
    private final List<SVComment> comments = new ArrayList<SVComment>();
    private final CommentAdapter adapter;
    private TextView titleView;
    private TextView emptyView;
    private CommentReplyDialog replyDialog;
    private OpusInfo opusInfo;
    private String videoId;
    private int totalCount;

    public CommentDialog(Activity activity, PlayerCacheService cacheService, int from, CommentDataManager dataManager) {
        super(activity);
        this.activity = activity;
        this.cacheService = cacheService;
        this.from = from;
        this.dataManager = dataManager != null ? dataManager : new CommentDataManager();
        this.adapter = new CommentAdapter(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.65f);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(0, dp(12), 0, dp(12));
        root.addView(titleView);
        ListView listView = new ListView(activity);
        // The rows (CommentAdapter) reply on a tap, like on their heart and offer delete on a
        // long press of one's own comment.
        adapter.setOnItemClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(SVComment comment) {
                reply(comment);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 3
                        && dataManager.hasMore() && !dataManager.isLoading() && !TextUtils.isEmpty(videoId)) {
                    dataManager.loadNextPage(videoId);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        emptyView = new TextView(activity);
        emptyView.setText("还没有评论，快来抢沙发");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(80)));
        TextView writeView = new TextView(activity);
        writeView.setText("留下你的精彩评论吧");
        writeView.setTextColor(Color.GRAY);
        writeView.setPadding(dp(16), dp(14), dp(16), dp(14));
        writeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(null);
            }
        });
        root.addView(writeView);
        return root;
    }

    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
        adapter.setOpusInfo(opusInfo);
    }

    /**
     * Shows the comments of a video; the comment topCommentId (if any) is fetched and pinned.
     */
    public void show(String videoId, String topCommentId) {
        this.videoId = videoId;
        if (cacheService != null && cacheService.getCurrentOpus() != null
                && TextUtils.equals(cacheService.getCurrentOpus().id, videoId)) {
            setOpusInfo(cacheService.getCurrentOpus());
        }
        updateComments(dataManager.getComments(), dataManager.getCommentCount());
        if (dataManager.needReload() || !TextUtils.equals(videoId, currentLoadedVideo())) {
            dataManager.loadComments(videoId, 1);
        }
        if (!TextUtils.isEmpty(topCommentId) && !"null".equals(topCommentId)) {
            loadTopComment(videoId, topCommentId);
        }
        super.show();
    }

    private String currentLoadedVideo() {
        return comments.isEmpty() ? null : videoId;
    }

    private void loadTopComment(final String videoId, String commentId) {
        CommentRepository.getInstance().getCommentDetail(videoId, commentId, new VideoApi.Callback<SVCommentDetailResult>() {
            @Override
            public void onSuccess(SVCommentDetailResult result) {
                if (result != null && result.oneComment != null && TextUtils.equals(videoId, CommentDialog.this.videoId)) {
                    dataManager.insertComment(0, result.oneComment);
                    updateComments(dataManager.getComments(), dataManager.getCommentCount());
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    public void updateComments(List<SVComment> list, int count) {
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        totalCount = Math.max(count, comments.size());
        titleView.setText(totalCount + "条评论");
        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setData(comments);
        adapter.notifyDataSetChanged();
    }

    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.setAtUsers(users);
        }
    }

    /** A comment (or, for null, the video) is answered in the comment input. */
    private void reply(SVComment comment) {
        if (!LoginChecker.check()) {
            return;
        }
        if (replyDialog == null) {
            replyDialog = new CommentReplyDialog(activity, from);
        }
        replyDialog.setOpusInfo(opusInfo);
        if (cacheService != null) {
            replyDialog.setSourceFrom(from, cacheService.getSourceId());
        }
        if (comment != null) {
            replyDialog.showForReply(comment);
        } else {
            replyDialog.showForVideo(videoId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /** A page of comments arrived. */
    public void onEventMainThread(CommentCountEvent event) {
        if (event != null && TextUtils.equals(event.videoId, videoId)) {
            updateComments(dataManager.getComments(), dataManager.getCommentCount());
        }
    }

    /** A comment or reply was sent on this video: the first page is loaded again. */
    public void onEventMainThread(CommentStateEvent event) {
        if (event != null && (event.type == 1 || event.type == 2) && TextUtils.equals(event.videoId, videoId)) {
            dataManager.setNeedRefresh(true);
            dataManager.loadComments(videoId, 1);
        }
    }
}
