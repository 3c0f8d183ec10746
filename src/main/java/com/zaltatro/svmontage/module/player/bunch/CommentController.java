/*
 * Shows and refreshes the comment count of the segment being played, and opens the comment list
 * and comment input dialogs for it. Segment changes, seeks, play errors, reconnects and comment
 * events all lead to loadCommentCount. It asks the shared CommentRepository for a count, stores it
 * on the OpusInfo, and paints it through showCommentCount; a stored count of -1 means none is
 * known and triggers a load. The comment list is kept in a CommentDataManager that is handed to
 * CommentDialog; segment changes mark it for refresh. Dialog openings and closings are announced
 * through serviceFacade.dispatchEvent codes.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.config.GlobalConfig;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.player.event.CommentCountEvent;
import com.zaltatro.shortvideoapp.module.player.event.CommentStateEvent;
import com.zaltatro.shortvideoapp.module.player.data.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.data.CommentRepository;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.CommentApi;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.comment.CommentDialog;
import com.zaltatro.svmontage.module.player.comment.SVCommentReplyDialog;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 视频的评论控制器
 */

public class CommentController extends BaseBunchController implements View.OnClickListener {

    private TextView commentCountView;
    private View commentIcon;
    private View fullScreenCommentLayout;
    private TextView fullScreenCommentText;
    private ImageView sendIcon;
    private CommentDialog commentDialog;
    private SVCommentReplyDialog inputDialog;

    /**
     * Set by showCommentDialog and cleared by the dialog's dismiss listener;
     * isCommentDialogShowing reports it.
     */
    private boolean commentDialogShowing;
    /**
     * True while a count request is in flight. Every callback path clears it, and loadCommentCount
     * drops new calls while it is set.
     */
    private boolean loadingComments; // 加载评论数控制
    private Facade serviceFacade;

    private BunchVideoStore bunchVideoManager;
    private CommentDataManager commentDataManager;
    private CommentRepository commentRepository;

    /**
     * The data manager is new for each controller, while the repository comes from getInstance().
     * The store from the facade is later used without a null check, so the facade must supply it.
     */
    public CommentController(Activity activity, Facade serviceFacade) {
        super(activity);
        this.serviceFacade = serviceFacade;
        bunchVideoManager = serviceFacade.getService(BunchVideoStore.class);
        this.commentDataManager = new CommentDataManager();
        this.commentRepository = CommentRepository.getInstance();
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        // The comment entry, the full-screen bar and the send icon all route to onClick.
        contentView.findViewById(R.id.sv_bunchvideo_comment_layout).setOnClickListener(this);
        commentCountView = (TextView) contentView.findViewById(R.id.sv_bunchvideo_comment_count);
        commentIcon = contentView.findViewById(R.id.sv_bunchvideo_comment_iv);

        fullScreenCommentLayout = contentView.findViewById(R.id.bunchvideo_full_screen_comment);
        fullScreenCommentLayout.setOnClickListener(this);
        fullScreenCommentText = (TextView) contentView.findViewById(R.id.dk_bunch_fullscreen_comment_tv); // 填充输入框热区文字
        sendIcon = (ImageView) contentView.findViewById(R.id.dk_bunch_comment_send_iv);
        sendIcon.setOnClickListener(this);
    }

    @Override
    public void updateView(BunchVideo bunchVideo, boolean forceRefresh) {
        super.updateView(bunchVideo, forceRefresh);
        // Before onViewCreated, or after onPagePause, only the data is stored by super; views are
        // not touched.
        if (viewCreated) {
            OpusInfo opusInfo = getCurrentOpusInfo();
            updateCommentView(bunchVideo, opusInfo);
        }
    }

    // 刷新当前切分的评论
    public void refreshCommentForSegment(BunchVideo bunchVideo, int segmentIndex) {
        // Refreshes for any segment other than the one playing are ignored, so a late refresh for
        // an old segment does not repaint the count.
        if (segmentIndex == this.segmentIndex) {
            OpusInfo opusInfo = getOpusInfo(segmentIndex);
            updateCommentView(bunchVideo, opusInfo);
        }
    }

    /**
     * The count is loaded with upateImmediate false, so it is only painted if the segment is still
     * current when it arrives. The full-screen bar shows only when the store is locked and
     * GlobalConfig.isFullScreen is set; INVISIBLE keeps its layout space.
     */
    private void updateCommentView(BunchVideo bunchVideo, OpusInfo opusInfo) {
        if (opusInfo != null) {
            loadCommentCount(opusInfo, false);
        }
        if (bunchVideoManager.isLocked()
                && GlobalConfig.isFullScreen) {
            fullScreenCommentLayout.setVisibility(View.VISIBLE);
        } else {
            fullScreenCommentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayError(int index) {
        super.onPlayError(index);

        // Looks the segment up in the store rather than in bunchVideo.shortVideoList, and retries
        // only when its count is still -1.
        OpusInfo opusInfo = bunchVideoManager.getSegment(index);
        if (opusInfo != null) {
            if (opusInfo.commentCount == -1) { // 空评论的切分再次加载评论数
                loadCommentCount(opusInfo, false);
            }
        }
    }

    @Override
    public void onPlayIndexChanged(int index) {
        // super runs first so getCurrentOpusInfo returns the new segment. A stored count is shown
        // at once; otherwise it is fetched with upateImmediate true. The list is then marked for
        // refresh, so the next opening gets the new segment's comments.
        super.onPlayIndexChanged(index);

        // 重新update count
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null) {
            if (opusInfo.getCommentCount() == -1) {
                loadCommentCount(opusInfo, true);
            } else {
                showCommentCount(opusInfo.getCommentCount());
            }
        }
        commentDataManager.setNeedRefresh(true);
    }

    @Override
    public void onSegmentSeek(int segIndex, int pos, int realPos) {
        // Same as onPlayIndexChanged, but the segment comes from the store by segIndex, and the
        // list is marked for refresh only when that segment exists.
        super.onSegmentSeek(segIndex, pos, realPos);

        OpusInfo opusInfo = bunchVideoManager.getSegment(segIndex);
        if (opusInfo != null) {
            if (opusInfo.getCommentCount() == -1) {
                loadCommentCount(opusInfo, true);
            } else {
                showCommentCount(opusInfo.getCommentCount());
            }
            commentDataManager.setNeedRefresh(true);
        }
    }

    @Override
    public void onUserVisibleHintChanged(boolean visible, boolean manualOperater) {
        super.onUserVisibleHintChanged(visible, manualOperater);

        if (viewCreated) {
            OpusInfo opusInfo = getCurrentOpusInfo();
            if (opusInfo != null) {
                // isShowComment works as a one-shot request: it is cleared before page 1 is
                // loaded, so a later visibility change does not load again.
                if (visible) {
                    if (opusInfo.isShowComment) {
                        opusInfo.isShowComment = false;
                        if (commentDataManager != null) {
                            commentDataManager.loadComments(opusInfo.id, 1);
                        }
                    }
                } else {
                    // Unlike dismissCommentDialog, this leaves the dismiss listener attached, so
                    // its handling in showCommentDialog still applies.
                    if (commentDialog != null) {
                        commentDialog.dismiss();
                    }
                }
            }
        }
    }

    public void onEventMainThread(CommentStateEvent event) {
        if (event != null) {
            // Type 3 applies event.data to the data manager and refreshes the open dialog. The
            // total passed on is one less than the manager's, floored at 0: a total of 5 gives 4,
            // and 0 stays 0. When no segment is current, loadCommentCount receives null and sends
            // nothing.
            if (event.type == 3) {
                if (visibleToUser) {
                    OpusInfo opusInfo = getCurrentOpusInfo();
                    loadCommentCount(opusInfo, false);

                    commentDataManager.updateComments(event.data);
                    if (commentDialog != null) {
                        int totalCount = commentDataManager.getTotalCount();
                        totalCount = Math.max(totalCount - 1, 0); // 不小于0
                        commentDialog.setComments(commentDataManager.getComments(), totalCount);
                    }
                }
            } else if (event.type == 1
                    || event.type == 2) {
                if (visibleToUser) {
                    OpusInfo opusInfo = getCurrentOpusInfo();
                    loadCommentCount(opusInfo, false);
                    // 获取最新评论列表，仅一页数据
                    commentDataManager.setNeedRefresh(true);
                    if (opusInfo != null) {
                        commentDataManager.loadComments(opusInfo.id, 1);
                    }
                }
            }
        }
    }

    public void updateSelectedFans(ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedUsers) {
        // Null or empty selections are ignored, and only dialogs that are currently showing
        // receive the users.
        if (!ListUtils.isEmpty(selectedUsers)) {
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.setFansList(selectedUsers);
            }
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.setAtUsers(selectedUsers);
            }
        }
    }

    public void onEventMainThread(CommentCountEvent event) {
        if (visibleToUser) {
            int requestPageIndex = commentDataManager.getRequestPageIndex();

            // Status 2 shows the empty state only when page 1 was the requested page; for later
            // pages it is ignored.
            if (event.status == 2 && requestPageIndex == 1) {
                // 空状态处理
                if (commentDialog != null) {
                    commentDialog.showEmptyState();
                }
            } else if (event.status == 1) {
                OpusInfo opusInfo = getCurrentOpusInfo();
                if (opusInfo != null && opusInfo.id.equals(event.opusId)) {
                    showCommentCount(commentDataManager.getTotalCount());
                    opusInfo.commentCount = commentDataManager.getTotalCount();
                }
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);

        // Only a reconnect triggers a reload; disconnects change nothing.
        if (connected) {
            OpusInfo opusInfo = getCurrentOpusInfo();
            if (opusInfo != null) {
                loadCommentCount(opusInfo, false);
            }
        }
    }

    /**
     * Requests the count for opusInfo and paints it when it arrives; upateImmediate paints it even
     * if another segment has become current.
     */
    public void loadCommentCount(final OpusInfo opusInfo, final boolean upateImmediate) {
        // 加载评论数
        if (isBunchUnavailable() || loadingComments) {
            return;
        }
        if (opusInfo != null) {
            loadingComments = true;
            commentRepository.requestCommentCount(opusInfo.getId(), new CommentApi.CommentCountCallback(opusInfo.getId()) {
                @Override
                public void onCountLoaded(int commentCount) {
                    loadingComments = false;
                    // The flag is cleared before this check, so an invalid lifecycle cannot leave
                    // later loads blocked.
                    if (isInvalid()) {
                        return;
                    }
                    OpusInfo curOpusInfo = getCurrentOpusInfo();
                    if (curOpusInfo != null) {
                        // If segment A was requested and B is now current, the count is not
                        // painted when upateImmediate is false, but it is still stored on A; when
                        // true, A's count is painted while B plays.
                        if (curOpusInfo.id.equals(opusInfo.id) || upateImmediate) {
                            showCommentCount(commentCount);
                        }
                        // The count is stored only while some segment is current; with no current
                        // segment it is discarded.
                        opusInfo.setCommentCount(commentCount);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    loadingComments = false;
                }

                @Override
                public void onNetworkError() {
                    loadingComments = false;
                }
            });
        }
    }
    private void showCommentCount(int commentCount) {
        // Views are null before onViewCreated, so calls that early do nothing; the number is shown
        // in NumberFormatter's short form.
        if (commentCountView != null && commentIcon != null) {
            commentIcon.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(NumberFormatter.formatCountShort(commentCount));
        }
    }

    public void showCommentDialog(final OpusInfo opusInfo) {
        // Ignored while the page is hidden. The dialog is created once and reused with the same
        // data manager. The dismiss listener is reattached on each call because
        // dismissCommentDialog removes it.
        if (visibleToUser) {
            if (commentDialog == null) {
                commentDialog = new CommentDialog(getActivity(), bunchVideoManager, 1, commentDataManager);
            }
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    serviceFacade.dispatchEvent(5022, null);
                    commentDialogShowing = false;
                }
            });
            // opusInfo must be non-null when the dialog is not yet showing. Event 5027 is
            // dispatched and the flag set even if the dialog was already open.
            if (!commentDialog.isShowing()) {
                commentDialog.setOpusInfo(opusInfo);
                commentDialog.showForComment(opusInfo.id, opusInfo.topCommentId);
            }
            serviceFacade.dispatchEvent(5027, null);
            commentDialogShowing = true;
        }
    }

    public void dismissCommentDialog() {
        if (commentDialog != null) {
            // The listener is removed first, so this dismissal neither dispatches 5022 nor resets
            // commentDialogShowing.
            commentDialog.setOnDismissListener(null);
            commentDialog.dismiss();
        }
    }

    @Override
    public void onPagePause() {
        // super clears viewCreated first, then the dialog is closed.
        super.onPagePause();
        dismissCommentDialog();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until updateView has supplied a bunch.
        if (bunchVideo == null) {
            return;
        }
        int i = v.getId();
        if (i == R.id.sv_bunchvideo_comment_layout) { // 打开评论列表
            // After the login check and the network check, which toasts when offline, page 1 is
            // requested only when the data manager reports a reload is needed. The statistic is
            // keyed by the bunch's longVideoId.
            if (LoginChecker.check()) {
                if (ensureNetworkAvailable()) {
                    OpusInfo opusInfo = getCurrentOpusInfo();
                    if (commentDataManager.needReload()) { // 需要时重新请求
                        commentDataManager.loadComments(opusInfo.id, 1);
                    }
                    showCommentDialog(opusInfo);

                    // 统计
                    StatisticsReporter.report("dk_comment_click", bunchVideo.longVideoId, StatisticsParams.getCommonParams());
                }
            }
        } else if (i == R.id.bunchvideo_full_screen_comment) { // 发表评论
            if (LoginChecker.check()) {
                // Even when LoginChecker.check passes, a session that is not logged in opens the
                // login screen and reports an exposure statistic instead of the input dialog.
                if (!UserSession.isLoggedIn()) {
                    // 未登录
                    ActivityRouter.getInstance().openWithExtras(getActivity(), "SVMainLoginActivity", null);
                    StatisticsReporter.report("dk_login_expose", "6");
                } else {
                    OpusInfo opusInfo = getCurrentOpusInfo();
                    showInputDialog(opusInfo);
                }
            }
        } else if (i == R.id.dk_bunch_comment_send_iv) { // 点击评论发表
            // Sending is forwarded to the input dialog; nothing happens before that dialog is
            // first created.
            if (inputDialog != null) {
                inputDialog.sendByMode();
            }
        }

    }

    private void showInputDialog(final OpusInfo opusInfo) {
        // All setup here runs only when the dialog is first created. Soft input is set to
        // ADJUST_NOTHING so the keyboard does not resize the window. The landscape flag is
        // computed once from the lock state and full-screen flag, and is not updated later.
        if (inputDialog == null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            int landscape = bunchVideoManager.isLocked() && GlobalConfig.isFullScreen ? 1 : 0;
            inputDialog = new SVCommentReplyDialog(activity, 1, landscape);
            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the input hides the keyboard and dispatches event 5032.
                    inputDialog.hideKeyboard();
                    serviceFacade.dispatchEvent(5032, null);
                }
            });
            inputDialog.setTextChangeListener(new SVCommentReplyDialog.OnTextChangeListener() {
                @Override
                public void onTextChange(Editable s) {
                    // Mirrors the typed text into the full-screen bar after passing it through
                    // subStrByByteLen with GBK and a limit of 140. If that encoding throws, the
                    // full text is kept.
                    String subStr = s.toString();
                    try {
                        subStr = StringUtils.subStrByByteLen(subStr, "GBK", 140, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Empty text restores the faded placeholder and disables the send icon; any
                    // text enables the send icon and tints it.
                    if (TextUtils.isEmpty(subStr)) {
                        fullScreenCommentText.setText("说点什么吧");
                        fullScreenCommentText.setTextColor(Color.parseColor("#66FFFFFF"));
                        sendIcon.setAlpha(0.4f);
                        sendIcon.setEnabled(false); // 设置不可点击
                        sendIcon.setColorFilter(Color.WHITE);
                    } else {
                        fullScreenCommentText.setText(subStr);
                        fullScreenCommentText.setTextColor(Color.WHITE);
                        sendIcon.setAlpha(1f);
                        sendIcon.setEnabled(true);
                        sendIcon.setColorFilter(Color.parseColor("#FFFFAA00")); // 黄色
                    }
                }
            });
        }
        // Event 5031 is dispatched on every show, and the opus info is set after the dialog is
        // shown.
        inputDialog.showForVideo(opusInfo.getId());
        serviceFacade.dispatchEvent(5031, null);
        if (inputDialog != null) {
            inputDialog.setOpusInfo(opusInfo);
        }
    }

    public boolean isCommentDialogShowing() {
        return commentDialogShowing;
    }
}
