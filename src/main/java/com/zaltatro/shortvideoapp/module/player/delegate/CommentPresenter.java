/*
 * Runs the comment area of one player page. It shows the comment count, opens the full comment
 * dialog or a quick input dialog, and fills a flipping strip of comments that takes the place of
 * the topic bar. Comments come from a per-page CommentDataManager taken from PlayerCacheService.
 * refreshComments reads that manager and either slides the topic bar away and reveals comments one
 * at a time through CommentHandler messages, or refills the strip in place. The onEventMainThread
 * handlers keep the count, the strip and open dialogs in step. The lifecycle overrides drop queued
 * messages and close the dialogs; most methods use views that only onViewCreated looks up.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.config.GlobalSwitches;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.player.widget.CommentFlipper;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.reply.CommentReplyDialog;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.player.adapter.SVCommentPagerAdapter;
import com.zaltatro.shortvideoapp.module.player.data.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.data.CommentRepository;
import com.zaltatro.svmontage.module.player.comment.CommentDialog;
import com.zaltatro.shortvideoapp.module.player.entity.CommentCountUpdateEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.RefreshEvent;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.event.CommentCountEvent;
import com.zaltatro.shortvideoapp.module.player.event.CommentStateEvent;
import com.zaltatro.shortvideoapp.module.player.videoapi.CommentApi;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论区的代理
 */
public class CommentPresenter extends OpusPresenter implements
    View.OnClickListener {

    /**
     * This list object is passed to the adapter in onViewCreated, and every change to it here is
     * followed by notifyDataChanged. During the staged reveal it grows one item at a time, then it
     * is replaced by the full list.
     */
    protected List<SVComment> comments = new ArrayList<>();
    private SVCommentPagerAdapter adapter;
    private PlayerCacheService playerData;
    private CommentDataManager commentManager;
    private TextView commentCountText;
    private TextView commentText;
    private View commentIcon;
    private TextView commentTextInFullMode;
    private ImageView sendBtn;
    private CommentFlipper commentFlipper;
    private ImageView hideBtn;
    private CommentReplyDialog inputDialog;
    private View topicLayout;
    private LinearLayout commentSlipContainer;
    private TranslateAnimation showTopCommentAnimation;
    /**
     * Cleared when the user hides the strip, which makes scheduleAutoFlip do nothing. Set back to
     * true each time the page leaves view, so hiding lasts for one visit.
     */
    private boolean autoFlipEnabled = true;
    /**
     * False while the comment dialog or input dialog is open. resumeFlip sets it back, and
     * scheduleAutoFlip queues nothing while it is false.
     */
    private boolean canFlip = true;
    /**
     * Bound to the main looper so its messages can touch views. 0x11 leads to refreshComments and
     * 0x12 to one step of the staged reveal.
     */
    private CommentHandler handler =
        new CommentHandler(CommentPresenter.this, Looper.getMainLooper());
    /**
     * setVisibleToUser ignores visibility changes until this is true.
     */
    private boolean isViewCreated;
    private CommentRepository commentBuilder;
    /**
     * Together with commentLoaderOpusId, this stops a second count request for the same opus while
     * one is pending; a request for a different opus still goes out.
     */
    private boolean commentLoaderTaskStart = false;
    private String commentLoaderOpusId;
    /**
     * Null until the first showCommentDialog, so every other use checks it first.
     */
    private CommentDialog commentLoader;
    /**
     * Set by the host. It is attached when the comment dialog is created and re-attached after
     * each dismissCommentDialog.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * The repository is a shared instance, while the comment manager is picked by pageIndex, so
     * each page keeps its own comment state.
     */
    public CommentPresenter(final Activity activity, Facade facade, int pageIndex) {
        super(activity);

        playerData = facade.getService(PlayerCacheService.class);
        commentBuilder = CommentRepository.getInstance();
        commentManager = playerData.getCommentManager(pageIndex);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        //评论
        rootView
            .findViewById(R.id.fx_svp_comment_main_layout)
            .setOnClickListener(this);
        commentIcon = rootView.findViewById(R.id.fx_svp_comment_iv);
        commentCountText = (TextView) rootView.findViewById(R.id.fx_svp_comment_count);
        commentText = (TextView) rootView.findViewById(R.id.fx_sv_comment_tv);
        commentText.setOnClickListener(this);
        commentTextInFullMode = (TextView) rootView.findViewById(R.id.fx_sv_full_screen_comment_tv);
        commentTextInFullMode.setOnClickListener(this);

        sendBtn = (ImageView) rootView.findViewById(R.id.iv_send_btn);
        sendBtn.setOnClickListener(this);
        hideBtn = (ImageView) rootView.findViewById(R.id.fx_sv_comment_hide_btn);
        hideBtn.setOnClickListener(this);
        commentSlipContainer =
        (LinearLayout) rootView.findViewById(R.id.fx_sv_comment_slip_container);
        commentSlipContainer.setVisibility(View.GONE);
        commentFlipper = (CommentFlipper) rootView.findViewById(R.id.fx_sv_comment_flipper);
        commentFlipper.setIsInfinitMode(true);

        adapter = new SVCommentPagerAdapter(activity, playerData);
        adapter.setData(comments);
        // Tapping a comment in the strip opens the input dialog as a reply to that comment. If
        // LoginChecker passes but no user is logged in, the login page opens instead.
        adapter.setOnCommentClickListener(new SVCommentPagerAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(SVComment comment, int position) {

                if (LoginChecker.check()) {
                    if (!UserSession.isLoggedIn()) {
                        PageRouter.startLogin(activity);
                        StatisticsReporter.onEvent("dk_login_expose", "6");
                    } else {
                        // canFlip is cleared first so no auto refresh starts while typing; the
                        // input dialog's dismiss listener calls resumeFlip.
                        canFlip = false;
                        showInputDialog();
                        inputDialog.showForReply(comment);
                        if (commentSlipContainer.getVisibility() == View.VISIBLE) {
                            commentFlipper.pauseFlip();
                        }
                        final String opusId = playerData.getCurrentOpusId();
                        final String hashId = playerData.getSourceId() + "";
                        StatisticsReporter.onEvent("dk_video_play_fast_comment_reply_display", opusId,
                            "", StatsReporter.buildOpusParams(playerData.getCurrentOpus()));
                    }
                }
            }
        });
        commentFlipper.setAdapter(adapter);
        // When the flipper asks for more, the next page for the bound opus is requested, so
        // currentOpus must be set by then.
        commentFlipper.setFlipStateListener(new CommentFlipper.FlipStateListener() {
            @Override
            public void onLoadMore() {
                //加载评论
                commentManager.loadNextPage(currentOpus.id);
            }
        });
        commentFlipper.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        topicLayout = rootView.findViewById(R.id.fx_sv_topic_layout);
        topicLayout.setVisibility(View.VISIBLE);
        // Marks the views as ready for setVisibleToUser.
        isViewCreated = true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The count area opens the full dialog, the hide button turns
        // the strip back into the topic bar, the two text prompts open the input dialog for a new
        // top-level comment, and the send button hands off to the input dialog if one exists.
        int i = v.getId();
        if (i == R.id.fx_svp_comment_main_layout) {
            if (LoginChecker.check()) {
                // A tap before any opus is bound does nothing.
                if (currentOpus == null) {
                    return;
                }
                showCommentDialog();

                String opusId = playerData.getCurrentOpusId();
                StatisticsReporter.onEvent("dk_video_play_comment_click", opusId,
                    "", StatsReporter.buildOpusParams(currentOpus));
            }
        } else if (i == R.id.fx_sv_comment_hide_btn) {
            commentSlipContainer.setVisibility(View.GONE);
            topicLayout.setVisibility(View.VISIBLE);
            // Hiding also stops auto refresh until the page next leaves view.
            disableAutoFlip();
        } else if (i == R.id.fx_sv_comment_tv ||
            i == R.id.fx_sv_full_screen_comment_tv) {
            if (LoginChecker.check()) {
                // With no opus id there is nothing to comment on, so the tap is ignored.
                if (TextUtils.isEmpty(currentOpus.getId())) {
                    return;
                }
                if (!UserSession.isLoggedIn()) {
                    PageRouter.startLogin(activity);
                    StatisticsReporter.onEvent("dk_login_expose", "6");
                } else {
                    canFlip = false;
                    showInputDialog();
                    inputDialog.showForVideo(currentOpus.getId());
                    if (commentSlipContainer.getVisibility() == View.VISIBLE) {
                        commentFlipper.pauseFlip();
                    }
                    String opusId = playerData.getCurrentOpusId();
                    String hashId = playerData.getSourceId() + "";
                    StatisticsReporter.onEvent(
                        "dk_video_play_fast_comment_input_click", opusId, "",
                        StatsReporter.buildOpusParams(playerData.getCurrentOpus()));
                }
            }
        } else if (i == R.id.iv_send_btn) {
            if (inputDialog != null) {
                inputDialog.onRelease();
            }
        }
    }

    @Override
    public void setOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean fromCreateView) {
        super.setOpusInfo(opusInfo, fastScrolling, fromCreateView);
        // isOpusEmpty covers both a null opus and an invalid presenter.
        if (isOpusEmpty()) {
            return;
        }
        if (hasOpus()) {
            commentIcon.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
            // The count is fetched here only on the first bind from view creation; later binds
            // keep the label as it is.
            if (fromCreateView) {
                loadCommentCount();
            }
        } else {
            commentIcon.setVisibility(View.GONE);
            commentCountText.setVisibility(View.GONE);
        }

    }

    /**
     * 显示评论弹出框
     */
    public void showCommentDialog() {
        // Acts only while the page is visible. Queued auto refresh is dropped and canFlip cleared,
        // so the strip stays still behind the dialog.
        if (visibleToUser) {
            cancelAutoFlip();
            canFlip = false;
            if (commentSlipContainer.getVisibility() == View.VISIBLE) {
                commentFlipper.pauseFlip();
            }
            // The dialog is built once and reused; opus info is given to it on each open, and each
            // show passes the current id and top comment id.
            if (commentLoader == null) {
                commentLoader = new CommentDialog(getActivity(), playerData,
                    1, commentManager);
                if (dismissListener != null) {
                    commentLoader.setOnDismissListener(dismissListener);
                }
            }
            commentLoader.setOpusInfo(currentOpus);
            // Calling again while the dialog is open only updates its opus info.
            if (!commentLoader.isShowing()) {
                commentLoader.showForComment(currentOpus.id, currentOpus.topCommentId);
            }
        }
    }

    /**
     * 关闭评论弹出框
     */
    public void dismissCommentDialog() {
        if (commentLoader != null) {
            // The listener is removed first, so closing the dialog from code does not fire the
            // outside dismiss callback; it is attached again afterwards for later shows.
            commentLoader.setOnDismissListener(null);
            commentLoader.dismiss();
            if (dismissListener != null) {
                commentLoader.setOnDismissListener(dismissListener);
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Closing the dialog from here goes through dismissCommentDialog, so the host's dismiss
        // listener is not fired.
        dismissCommentDialog();
        if (showTopCommentAnimation != null) {
            // The listener is removed before cancel because cancelling a running Animation fires
            // its end callback, which would otherwise hide the topic bar and start a reveal.
            showTopCommentAnimation.setAnimationListener(null);
            showTopCommentAnimation.cancel();
            showTopCommentAnimation = null;
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Queued refresh and reveal messages are dropped first, so none can run after the page
            // is torn down.
            handler.removeCallbacksAndMessages(null);
        }
        dismissCommentDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onViewCreated has run.
        if (commentFlipper != null) {
            commentFlipper.pauseFlip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the page is visible; resumeFlip also sets canFlip back to true.
        if (visibleToUser && commentFlipper != null) {
            resumeFlip();
        }
    }

    public void onEventMainThread(CommentCountUpdateEvent event) {
        // Applies only to the opus bound here. A negative count is written back into the event as
        // 0, so -1 is shown as 0.
        if (event != null && currentOpus != null && currentOpus.id.equals(event.opusId)
            && commentCountText != null) {
            if (event.count < 0) {
                event.count = 0;
            }
            commentCountText.setText(StringUtils.formatCount(event.count));
        }
    }

    public void cancelAutoFlip() {
        // Drops a queued auto refresh, so refreshComments does not run from it.
        handler.removeMessages(0x11);
    }

    public void cancelCommentLoad() {
        // Drops the next pending step of the staged reveal.
        handler.removeMessages(0x12);
    }

    public void scheduleAutoFlip() {
        // Skipped when the strip was hidden by the user, while the inherited paused flag is set,
        // or while a dialog has cleared canFlip.
        if (commentFlipper != null && autoFlipEnabled && !paused && canFlip) {
            // Any earlier pending refresh is removed so at most one is queued; refreshComments
            // runs 3000 ms after the latest call.
            cancelAutoFlip();
            handler.sendEmptyMessageDelayed(0x11, 3000);
        }
    }

    private void showInputDialog() {
        // The dialog is built once; the rebinding after this block runs on every call, so a reused
        // dialog always posts to the current opus and source.
        if (inputDialog == null) {
            // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the
            // keyboard opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // The third constructor argument is 1 only when both the player data and the global
            // switch allow it, otherwise 0.
            boolean hasLove = playerData.supportsLove()
                && GlobalSwitches.loveEnabled;

            inputDialog = new CommentReplyDialog(activity,
                1, hasLove ? 1 : 0);

            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the input dialog restarts the strip or queues an auto refresh, then
                    // hides the keyboard.
                    resumeFlip();
                    inputDialog.hideKeyboard();
                }
            });

            inputDialog.setTextChangeListener(new CommentReplyDialog.TextChangeListener() {
                @Override
                public void onTextChanged(Editable s) {
                    String content = s.toString();
                    // The typed text is passed through subStrByByteLen with GBK and 140 before it
                    // is mirrored into the full-screen prompt; if that throws, the untrimmed text
                    // is used.
                    try {
                        content = StringUtils.subStrByByteLen(content, "GBK", 140, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Empty text shows the placeholder in a dimmed colour and disables the send
                    // button; any text shows it in white and enables a tinted button.
                    if (TextUtils.isEmpty(content)) {
                        commentTextInFullMode.setText("说点什么吧");
                        commentTextInFullMode.setTextColor(Color.parseColor("#66FFFFFF"));

                        sendBtn.setAlpha(0.4f);
                        sendBtn.setEnabled(false);
                        sendBtn.setColorFilter(Color.WHITE);
                    } else {
                        commentTextInFullMode.setText(content);
                        commentTextInFullMode.setTextColor(Color.WHITE);

                        sendBtn.setAlpha(1.0f);
                        sendBtn.setEnabled(true);
                        sendBtn.setColorFilter(Color.parseColor("#FFFFAA00"));
                    }
                }
            });
        }
        if (inputDialog != null) {
            inputDialog.setOpusInfo(playerData.getCurrentOpus());
            inputDialog.setSourceFrom(1, playerData.getSourceId());
        }
    }

    public void resumeFlip() {
        canFlip = true;
        // If the strip is showing, flipping restarts at once. Otherwise an auto refresh is queued,
        // which reveals the strip after 3 s if the manager has comments.
        if (commentSlipContainer.getVisibility() == View.VISIBLE) {
            commentFlipper.startFlip();
        } else {
            scheduleAutoFlip();
        }
    }

    public void disableAutoFlip() {
        autoFlipEnabled = false;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean fastScrolling) {
        super.setVisibleToUser(isVisibleToUser, fastScrolling);
        if (isViewCreated) {
            // Becoming visible reloads page 1, shows the topic bar, clears the strip and queues an
            // auto refresh. Becoming hidden stops the animation and messages, clears the strip,
            // closes the comment dialog and turns auto refresh back on.
            if (isVisibleToUser) {
                if (commentManager != null) {
                    commentManager.loadComments(currentOpus.id, 1);
                }
                if (topicLayout != null) {
                    topicLayout.setVisibility(View.VISIBLE);
                }
                if (commentSlipContainer != null) {
                    commentSlipContainer.setVisibility(View.GONE);
                }
                // Any reveal step left from the previous visit is dropped before the list is
                // cleared, so it cannot add stale comments.
                cancelCommentLoad();
                comments.clear();
                if (adapter != null) {
                    adapter.notifyDataChanged();
                }

                // 延迟启动评论轮播
                scheduleAutoFlip();
                //自动弹出评论
                if (currentOpus.isShowComment) {
                    // The flag is cleared before opening, so the dialog opens by itself only once
                    // for this opus object.
                    currentOpus.isShowComment = false;
                    showCommentDialog();
                }
            } else {
                if (showTopCommentAnimation != null) {
                    showTopCommentAnimation.cancel();
                    showTopCommentAnimation = null;
                }
                cancelAutoFlip();
                cancelCommentLoad();

                comments.clear();
                adapter.notifyDataChanged();
                if (topicLayout != null) {
                    topicLayout.setVisibility(View.VISIBLE);
                }
                commentSlipContainer.setVisibility(View.GONE);
                if (commentLoader != null) {
                    commentLoader.dismiss();
                }
                autoFlipEnabled = true;
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean isWifi) {
        // When the callback passes true while the page is visible, the manager's current page is
        // reloaded and an auto refresh is queued; a false value changes nothing.
        if (isWifi && visibleToUser) {
            if (commentManager != null) {
                commentManager.loadComments(currentOpus.id, commentManager.getPage());
            }
            scheduleAutoFlip();
        }
    }

    // ----------------- comment flipper -----------------

    private void sendCommentsMessage(List<SVComment> newComments) {
        // Starts the staged reveal at index 0 with no delay; showCommentsFrom then posts each
        // later step itself.
        Message msg = handler.obtainMessage();
        msg.what = 0x12;
        msg.obj = newComments;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private void animateCommentsOut(final List<SVComment> newComments) {
        if (topicLayout != null) {
            topicLayout.setVisibility(View.VISIBLE);
            // The animation object is kept and reused, but a new listener is set on each call so
            // its end callback carries the latest list.
            if (showTopCommentAnimation == null) {
                // 话题栏向下移出的动画
                showTopCommentAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                showTopCommentAnimation.setDuration(130);
            }
            showTopCommentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    // When the slide ends, the topic bar is hidden, the strip is shown and the
                    // reveal starts with the list captured here.
                    if (topicLayout != null) {
                        topicLayout.clearAnimation();
                        topicLayout.setVisibility(View.GONE);
                        commentSlipContainer.setVisibility(View.VISIBLE);
                        sendCommentsMessage(newComments);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationStart(Animation anim) {
                }
            });
            topicLayout.startAnimation(showTopCommentAnimation);
        }
    }

    /**
     * Runs one reveal step. While visible, for a from below min(size, 3) it appends item from,
     * selects it and posts the next step 800 ms later with from + 1. With 5 comments, indices 0, 1
     * and 2 are added 800 ms apart; at from 3 the list is replaced by all 5, flipping starts, and
     * since 5 > 3 the loop is restarted. With 2 comments the full refill happens at from 2. If the
     * page is no longer visible, the strip is cleared and the topic bar shown.
     */
    private void showCommentsFrom(List<SVComment> newComments, int from) {
        if (visibleToUser) {
            if (newComments != null && newComments.size() > 0) {
                int maxIndex = (newComments.size() >= 3) ? 3 : newComments.size();
                if (from < maxIndex) {
                    comments.add(newComments.get(from));
                    adapter.notifyDataChanged();
                    commentFlipper.setCurrentItem(from);
                    Message msg = handler.obtainMessage();
                    msg.what = 0x12;
                    msg.obj = newComments;
                    msg.arg1 = from + 1;
                    handler.sendMessageDelayed(msg, 800);
                } else {
                    comments.clear();
                    comments.addAll(newComments);
                    adapter.notifyDataChanged();
                    // Flipping does not start while the input dialog is open; its dismiss listener
                    // resumes it later.
                    if (inputDialog == null || !inputDialog.isShowing()) {
                        commentFlipper.startFlip();
                    }
                    if (newComments.size() > 3) {
                        commentFlipper.stopLoop();
                        commentFlipper.startLoop();
                    }
                }
                // When all comments fit in the flipper's visible slots, looping is stopped.
                if (newComments.size() <= commentFlipper.getShowItemCount()) {
                    commentFlipper.stopLoop();
                }
            }
        } else {
            comments.clear();
            adapter.notifyDataChanged();
            if (commentSlipContainer != null) {
                commentSlipContainer.setVisibility(View.GONE);
                if (topicLayout != null) {
                    topicLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Static, and holds the presenter only through a WeakReference, so queued messages do not keep
     * it alive; once it is collected, messages are ignored.
     */
    static class CommentHandler extends Handler {
        private WeakReference<CommentPresenter> handlerRef;

        public CommentHandler(CommentPresenter dialog, Looper looper) {
            super(looper);
            handlerRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommentPresenter presenter = handlerRef.get();
            switch (msg.what) {
                case 0x11:
                    if (presenter != null) {
                        presenter.refreshComments();
                    }
                    break;
                case 0x12:
                    // For a reveal step, obj carries the full list and arg1 the next index to
                    // show.
                    List<SVComment> newComments = (List<SVComment>) msg.obj;
                    int index = msg.arg1;
                    if (presenter != null) {
                        presenter.showCommentsFrom(newComments, index);
                    }
                    break;
            }
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // While visible, the count is fetched again and the manager is marked for refresh before
        // page 1 is loaded again.
        if (event != null && visibleToUser) {
            loadCommentCount();
            commentManager.setNeedRefresh(true);
            commentManager.loadComments(currentOpus.id, 1);
        }
    }

    public void onEventMainThread(CommentStateEvent event) {
        // Handled only while this page is visible: 3 a deletion, 1 and 2 a sent comment or reply.
        if (event != null && event.type == 3) {
            if (visibleToUser) {
                loadCommentCount();
                commentManager.updateComments(event.data);
                if (commentSlipContainer.getVisibility() == View.VISIBLE) {
                    refreshComments();
                }
                if (commentLoader != null) {
                    // One less than the manager's count, but never below 0: a count of 5 gives 4,
                    // and a count of 0 gives 0.
                    int available = Math.max(commentManager.getCommentCount() - 1, 0);
                    commentLoader.setComments(commentManager.getComments(), available);
                }
            }
        } else if (event != null && (event.type == 1 || event.type == 2) && visibleToUser) {
            // A comment or reply was sent: the count and the first page are loaded again, as the
            // bunch player's comment controller does.
            loadCommentCount();
            commentManager.setNeedRefresh(true);
            commentManager.loadComments(currentOpus.id, 1);
        }
    }

    public void onEventMainThread(CommentCountEvent event) {
        // For type 1 about the bound opus, the strip is rebuilt if it is showing, and the label
        // takes the manager's count rather than a fetched value.
        if (event != null && event.type == 1) {
            if (isCurrentOpus(event.opusId)) {
                if (commentSlipContainer.getVisibility() == View.VISIBLE) {
                    refreshComments();
                }
                showCommentCount(commentManager.getCommentCount());
            }
        }
    }

    public void onEventMainThread(AtUserEvent event) {
        // Selected users go to whichever of the two dialogs is showing, or to both if both are.
        if (event != null && visibleToUser) {
            List<SVMineFansFollowListEntity.SVMineFansFollowEntity> followEntities = event.users;
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.setAtUsers(followEntities);
            }

            if (commentLoader != null && commentLoader.isShowing()) {
                commentLoader.setFansList(followEntities);
            }
        }
    }

    /**
     * Reads the manager's comments and page. On page 1 with comments, a hidden strip is revealed
     * step by step after the slide, and a showing strip is refilled in place. A later page with
     * comments only replaces the list. Page 1 with no comments pauses the strip, clears it and
     * falls back to the topic bar; a later page with no comments changes nothing.
     */
    public void refreshComments() {
        // This local list shadows the field; this.comments is the list the adapter shows.
        List<SVComment> comments = commentManager.getComments();
        int page = commentManager.getPage();
        if (comments != null && !comments.isEmpty()) {//有评论
            if (page == 1) {//第一页
                commentFlipper.stopLoop();
                if (commentSlipContainer.getVisibility() == View.GONE) {
                    animateCommentsOut(comments);
                } else {
                    this.comments.clear();
                    this.comments.addAll(comments);
                    adapter.notifyDataChanged();
                    commentFlipper.resetPosition();
                    commentFlipper.refreshViews();
                    if (comments.size() <= commentFlipper.getShowItemCount()) {
                        // With no more comments than visible slots, the flipper stays on the last
                        // item: if the slot count were 3 and there were 2 comments, index 1 is
                        // selected.
                        commentFlipper.setCurrentItem(comments.size() - 1);
                        commentFlipper.stopLoop();
                    } else {
                        commentFlipper.stopLoop();
                        commentFlipper.startLoop();
                    }
                }
            } else {
                this.comments.clear();
                this.comments.addAll(comments);
                this.adapter.notifyDataChanged();
            }
        } else {
            if (page == 1) {
                commentFlipper.pauseFlip();
                this.comments.clear();
                this.adapter.notifyDataChanged();
                if (commentSlipContainer.getVisibility() == View.VISIBLE) {
                    topicLayout.setVisibility(View.VISIBLE);
                    commentSlipContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends a request only if none is pending or the bound opus has changed since the last one.
     */
    public void loadCommentCount() {
        if (isOpusEmpty()) {
            return;
        }
        if (hasOpus() && (!commentLoaderTaskStart
            || !TextUtils.equals(commentLoaderOpusId, currentOpus.getId()))) {
            commentLoaderTaskStart = true;
            // The id is captured so each callback can check whether it still belongs to the newest
            // request.
            final String requestOpusId = currentOpus.getId();
            commentLoaderOpusId = requestOpusId;
            commentBuilder.requestCommentCount(currentOpus.getId(), new CommentApi.CommentCountCallback(currentOpus.getId()) {
                @Override
                public void onNetworkError() {
                    // A late reply for an earlier opus leaves the flag alone, so it cannot unblock
                    // or block the newer request.
                    if (TextUtils.equals(commentLoaderOpusId, requestOpusId)) {
                        commentLoaderTaskStart = false;
                    }
                }

                @Override
                public void onFail(Integer failCode, String message) {
                    if (TextUtils.equals(commentLoaderOpusId, requestOpusId)) {
                        commentLoaderTaskStart = false;
                    }
                }

                @Override
                public void onCountLoaded(int commentCount) {
                    if (TextUtils.equals(commentLoaderOpusId, requestOpusId)) {
                        commentLoaderTaskStart = false;
                    }
                    // The flag is cleared before this check, so an invalid presenter can still
                    // start a later request, but this result is not shown; nor is a result for
                    // an opus no longer bound here.
                    if (CommentPresenter.this.isInvalid() || !isCurrentOpus(requestOpusId)) {
                        return;
                    }
                    showCommentCount(commentCount);
                }
            });
        }
    }

    private void showCommentCount(int commentCount) {
        // Also makes the icon and count visible, which undoes the GONE state that setOpusInfo sets
        // when there is no opus.
        if (commentCountText != null && commentIcon != null) {
            commentIcon.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(NumberFormatter.formatCountShort(commentCount));
        }
    }

    /**
     * Takes effect when the comment dialog is next created or re-attached after
     * dismissCommentDialog; an existing dialog keeps its old listener until then.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
