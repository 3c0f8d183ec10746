/*
 * Shows a bottom-anchored input dialog for posting either a top-level comment on a video or a
 * reply to an existing comment, and sends it through CommentRepository. Callers open it with
 * showForVideo or showForReply, which set the mode and the target id and then display the panel.
 * Pressing send runs a login check, a network check and a blacklist check against the video's
 * author before sendByMode picks sendComment or sendReply from the mode. A successful send clears
 * the input, saves the mentioned users, posts a CommentStateEvent and adds the comment locally.
 * The at-button and the input's text trigger both open the user picker, and setAtUsers gives the
 * picked users back to the input.
 */
package com.zaltatro.svmontage.module.player.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.common.NicknameClickSpan;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.BlacklistRequest;
import com.zaltatro.shortvideoapp.module.atuser.AtUserManager;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.module.player.event.CommentStateEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.repository.CommentRepository;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.widget.AtUserEditText;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single dialog instance can be reused: each show call overwrites mode, videoId and, for
 * replies, replyComment, and the send path reads whichever values are current.
 */
public class SVCommentReplyDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Selects the send path in sendByMode: 1 posts a comment on videoId, 2 replies to
     * replyComment; any other value sends nothing. Both show methods assign it before the panel
     * opens.
     */
    private int mode = 1;
    /**
     * For a comment this is the video id; in reply mode showForReply stores the replied comment's
     * special_child_id here instead, and that value is what reply callbacks receive.
     */
    private String videoId;

    private AtUserEditText atUserInput;

    /**
     * Only read by sendReply, so it must be set by showForReply before a reply is sent; comment
     * mode leaves any earlier value in place.
     */
    private SVComment replyComment;
    private View replySource;
    private TextView replyContent;
    private TextView replyName;
    private SVFrescoImageView replyAvatar;

    private ImageView atButton;
    private View rootView;
    private View sendButton;
    private ImageView sendIcon;

    private OnTextChangeListener textChangeListener;
    /**
     * 1 shows the icon-style send button (sendIcon); any other value shows the sendButton view
     * instead. Only read in initViews, so it must be fixed before construction.
     */
    private int style;
    private int from;
    private OpusInfo opusInfo;

    /**
     * The layout is inflated and set before initViews runs, because initViews looks up every child
     * view, including some through the dialog's findViewById.
     */
    public SVCommentReplyDialog(Context context, int from, int style) {
        super(context, R.style.Fanxing_Dialog);
        this.style = style;
        this.from = from;
        rootView = LayoutInflater.from(context).inflate(R.layout.sv_comment_reply_dialog, null);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.MenuWindowAnim);
            // The attributes are edited in place to turn the dialog into a full-width sheet pinned
            // to the bottom of the screen, with its height set by its content.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public SVCommentReplyDialog(Context context, int from) {
        this(context, from, 0);
    }

    public void setTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.textChangeListener = onTextChangeListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }

    /**
     * An empty or null id is ignored and the dialog stays hidden; otherwise the reply preview is
     * hidden and the plain comment hint is shown.
     */
    public void showForVideo(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            replySource.setVisibility(View.GONE);
            mode = 1;
            atUserInput.setHint("说点什么吧");
            showInputPanel(videoId);
        }
    }


    /**
     * Fills the quoted preview (text with tappable mentions, name, round 45x45 avatar) before
     * switching to reply mode, then opens the panel keyed by the comment's special_child_id. A
     * null comment is ignored.
     */
    public void showForReply(SVComment svComment) {
        if (svComment != null) {
            replySource.setVisibility(View.VISIBLE);

            // The clickable movement method lets the NicknameClickSpans in the preview take taps,
            // while turning off click and long-click on the view keeps the view itself from
            // reacting to them.
            replyContent.setMovementMethod(CommentAdapter.ClickableMovementMethod.getInstance());
            replyContent.setClickable(false);
            replyContent.setLongClickable(false);
            replyContent.setText(buildContentSpan(svComment));
            replyName.setText(svComment.user_name);
            String url = ImageUrlUtils.buildImageUrl(svComment.user_pic, "45x45");
            url = ImageUrlResolver.resolveUrl(url);
            DraweeHelper.forView(replyAvatar)
                    .setUrl(url)
                    .setRounding(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.fx_sv_round_default)
                    .apply();
            mode = 2;
            replyComment = svComment;
            atUserInput.setHint("回复" + svComment.user_name + ":");
            showInputPanel(svComment.special_child_id);
        }
    }


    private SpannableString buildContentSpan(SVComment svComment) {
        if (svComment != null && !TextUtils.isEmpty(svComment.content)) {
            StringBuilder sb = new StringBuilder(svComment.content);
            List<Integer> atIndexList = new ArrayList<>();
            int start = 0;
            // Records the position of every '@' in order; the loop stops when no '@' is left or
            // when the search start passes the last character.
            do {
                int index = sb.indexOf("@", start);
                if (index == -1) {
                    break;
                }
                atIndexList.add(index);
                start = index + 1;
            } while (start <= svComment.content.length() - 1);

            SpannableString s = new SpannableString(svComment.content);
            if (!TextUtils.isEmpty(svComment.content)) {
                List<AtUserEntity> atUserEntityList = svComment.mAtUserList;
                if (atUserEntityList != null && !atUserEntityList.isEmpty()) {
                    for (int i = 0; i < atUserEntityList.size(); i++) {
                        final AtUserEntity entity = atUserEntityList.get(i);
                        // entity.index is the 1-based position of the "@" that belongs to this user
                        if (entity.index > 0 && entity.index <= atIndexList.size()) {
                            final int startIndex = atIndexList.get(entity.index - 1) ;
                            // The extra 1 covers the '@' itself; a span that would run past the
                            // end of the text is dropped by the next check rather than clipped.
                            int endIndex = startIndex + entity.nick_name.length() + 1;
                            if (startIndex <= s.length() - 1 && endIndex <= s.length()) {
                                NicknameClickSpan clickableSpan = new NicknameClickSpan(new NicknameClickSpan.OnNicknameClickListener() {
                                    @Override
                                    public void onNicknameClick(String nickName, long kugouId) {
                                        // Opens the mentioned user's home page with that user's
                                        // id; nothing opens if the host activity cannot be
                                        // resolved.
                                        Bundle args = new Bundle();
                                        args.putLong("KEY_KG_ID", entity.kugou_id);
                                        args.putInt("KEY_SHOW_PAGE_IN_TYPE", 4);
                                        Activity activity = getHostActivity();
                                        if (activity != null) {
                                            ActivityRouter.getInstance().openFragment(activity, "SVMineHomeNestScrollFragment", args);
                                        }

                                    }
                                }, entity.nick_name, entity.kugou_id);
                                clickableSpan.setLinkColor(getContext().getResources().getColor(R.color.dk_c_FFAA00));
                                s.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    return s;
                }
            }
            return s;
        }
        return null;

    }

    /**
     * Focusing the input and forcing the soft keyboard visible before show makes the keyboard come
     * up together with the dialog.
     */
    private void showInputPanel(String videoId) {
        this.videoId = videoId;
        atUserInput.setFocusable(true);
        atUserInput.setFocusableInTouchMode(true);
        atUserInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    /**
     * Binds every view and wires the listeners; the send controls start dimmed to 0.3 alpha
     * because the input starts empty.
     */
    private void initViews() {
        atUserInput = (AtUserEditText) rootView.findViewById(R.id.fx_sv_cid_comment_input_et);
        // Same flow as the at-button in onClick: hide the keyboard, report the exposure, then open
        // the picker with a copy of the users already selected and a limit of 10.
        atUserInput.setTextTrigger(new AtUserEditText.OnTextTriggerListener() {
            @Override
            public void onTrigger() {
                hideKeyboard();
                StatisticsReporter.report("dk_noti_list_exposure",videoId,"", StatsReporter.buildOpusParams(opusInfo));
                ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
                list.addAll(atUserInput.getSelectedList());

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_select_user_list", list);
                bundle.putInt("key_max_num", 10);
                ActivityRouter.getInstance().openWithExtras(getContext(), "AtUserActivity", bundle);

            }
        });
        sendButton = rootView.findViewById(R.id.fx_sv_cid_comment_send_btn);
        sendButton.setOnClickListener(this);
        replySource = findViewById(R.id.fx_sv_comment_input_reply_source);
        replySource.setVisibility(View.GONE);

        replyContent = (TextView) findViewById(R.id.fx_sv_comment_input_reply_content);
        replyName = (TextView) findViewById(R.id.fx_sv_comment_input_reply_name);
        replyAvatar = (SVFrescoImageView) findViewById(R.id.fx_sv_comment_input_reply_avatar);

        atButton = (ImageView) findViewById(R.id.fx_sv_comment_at_iv);
        atButton.setOnClickListener(this);

        sendButton.setAlpha(0.3f);
        sendIcon = (ImageView) findViewById(R.id.fx_sv_comment_send_iv);

        if (style == 1) {
            sendIcon.setOnClickListener(this);
            sendIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            sendIcon.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

        // Runs on every edit: the external listener is told first, then the send controls are
        // restyled from the text.
        atUserInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(s);
                }

                String content = s.toString();
                // If the GBK encoding is not supported the exception is only printed and the
                // untrimmed text is kept.
                try {
                    content = StringUtils.subStrByByteLen(content, "GBK", 140, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the look changes here (grey filter and 0.3 alpha when empty, accent color
                // and full alpha otherwise); the controls stay clickable, and empty text is caught
                // again by sendComment and sendReply.
                if (TextUtils.isEmpty(content)) {
                    sendIcon.setColorFilter(Color.parseColor("#FF8E6E6E"));
                    sendButton.setAlpha(0.3f);
                } else {
                    sendIcon.setColorFilter(Color.parseColor("#FFFFAA00"));
                    sendButton.setAlpha(1f);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both send controls go through the same path, so style decides only which one is visible.
        if (id == R.id.fx_sv_cid_comment_send_btn || id == R.id.fx_sv_comment_send_iv) {
            checkLoginAndBlacklist();
        } else if (id == R.id.fx_sv_comment_at_iv) {
            hideKeyboard();
            StatisticsReporter.report("dk_noti_list_exposure",videoId,"", StatsReporter.buildOpusParams(opusInfo));
            ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
            list.addAll(atUserInput.getSelectedList());

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_select_user_list", list);
            bundle.putInt("key_max_num", 10);
            ActivityRouter.getInstance().openWithExtras(getContext(), "AtUserActivity", bundle);
        }
    }

    /**
     * Sending needs, in order, a logged-in user, a network connection and a blacklist answer of
     * "exist" false for the current user against the author in opusInfo. Each failure shows a
     * toast and sends nothing. opusInfo must have been set through setOpusInfo before this runs.
     */
    public void checkLoginAndBlacklist() {
        if (UserSession.isLoggedIn()) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils2.makeTextToast(getContext(), "视频不存在或网络异常");
                return;
            }
            BlacklistRequest mProtocol = new BlacklistRequest(getContext());
            mProtocol.setEnabled(false);
            mProtocol.checkBlacklisted(UserSession.getKugouId(), opusInfo.getKugou_id(), new BaseProtocol.ProtocolCallback() {
                @Override
                public void onSuccess(String data) {
                    // Starts as true, so a reply that cannot be parsed or lacks "exist" also
                    // blocks sending, after the parse-error toast.
                    boolean isShield = true;
                    try {
                        JSONObject json = new JSONObject(data);
                        isShield = json.getBoolean("exist");
                    } catch (JSONException e) {
                        ToastUtils2.makeTextToast(getContext(), "拉黑数据解析错误");
                    }

                    if (isShield) {
                        ToastUtils2.makeTextToast(getContext(), "你暂无权限评论该用户的视频");
                    } else {
                        sendByMode();
                    }
                }

                @Override
                public void onNetworkError() {
                    ToastUtils2.makeResToast(getContext(), R.string.no_network_tip_toast);
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    ToastUtils2.makeTextToast(getContext(), "拉黑状态检测失败");
                }
            });
        } else {
            ToastUtils2.makeTextToast(getContext(), "用户未登录，无效操作");
        }
    }

    /**
     * Login is checked again through LoginChecker at this point, because sendByMode is public and
     * can be called without going through the blacklist check.
     */
    public void sendByMode() {
        if (LoginChecker.checkLogin()) {
            switch (mode) {
                case 1: //评论
                    sendComment();
                    break;
                case 2: //回复
                    sendReply();
                    break;
            }
        }
    }

    private void sendComment() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
            return;
        }
        // The text is trimmed the same way as in the text watcher, so the empty check matches what
        // the dimmed send button showed.
        String content = atUserInput.getText().toString();
        try {
            content = StringUtils.subStrByByteLen(content, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils2.makeTextToastWithDuration(getContext(), "请输入评论内容", 0);
        } else {

            // contentStr keeps the typed text without the mention suffix, for the local copy added
            // in onCommentSent; only the submitted text carries the suffix built from the trimmed
            // text.
            final String contentStr = content;
            final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = atUserInput.getAtList();
            content = content + atUserInput.buildAtSuffix(content);

            CommentRepository.getInstance().submitComment(videoId, content, new BaseProtocol.ProtocolCallback() {
                @Override
                public void onSuccess(String data) {
                    clearInput();
                    boolean flag = CommentRepository.getInstance().verifyResult(1, videoId, data, "评论成功");
                    if (flag) onCommentSent(videoId, contentStr, list);
                }

                @Override
                public void onNetworkError() {
                    ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    ToastUtils2.makeTextToastWithDuration(getContext(), "发表评论失败", 0);
                }
            });
            // The dialog closes right after the request is submitted, without waiting; the
            // callbacks still clear the input and show toasts through the dialog's context.
            dismiss();
        }
    }

    /**
     * Runs only after verifyReplyResult accepts the server data. The state event is skipped for an
     * empty id, and the local copy is added with type 0 and the replied user's id.
     */
    private void onReplySent(final String videoId, final String content, final long toUserId, final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        StatisticsReporter.report("dk_comment_send_or_reply_success", videoId, "", StatisticsParams.build());
        AtUserManager.Store.getInstance().saveAtUsers(UserSession.getKugouId(), list);
        if (!TextUtils.isEmpty(videoId)) {
            EventBus.getDefault().post(new CommentStateEvent(videoId, 2));
        }

        CommentRepository.getInstance().addComment(videoId, content, 0, toUserId, null);
    }


    /**
     * Runs only after verifyResult accepts the data; it posts state 1 and adds a local type-1 copy
     * with no target user, both keyed by the dialog's current videoId field.
     */
    private void onCommentSent(final String videoId, final String content, final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        StatisticsReporter.report("dk_comment_send_or_reply_success", videoId, "", StatisticsParams.build());
        AtUserManager.Store.getInstance().saveAtUsers(UserSession.getKugouId(), list);
        EventBus.getDefault().post(new CommentStateEvent(this.videoId, 1));

        CommentRepository.getInstance().addComment(this.videoId, content, 1, 0L, null);
    }

    private void clearInput() {
        if (atUserInput != null) {
            atUserInput.setText("");
        }
    }

    private void sendReply() {
        String content = atUserInput.getText().toString();
        try {
            content = StringUtils.subStrByByteLen(content, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils2.makeTextToastWithDuration(getContext(), "请输入回复内容", 0);
        } else {
            final String contentStr = content;
            final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = atUserInput.getAtList();
            content = content + "//@" + replyComment.user_name + ":" + replyComment.content + atUserInput.buildAtSuffix(content);
            // The callback takes the target user from the comment held at send time, even if the
            // dialog is pointed at another comment before the response comes in.
            final long toUserId = replyComment.user_id;
            // Captured together with toUserId so that the success callback reports the id this
            // reply was sent under, even if a later showForVideo or showForReply changes the
            // field.
            final String replyVideoId = videoId;
            CommentRepository.getInstance().submitReply(replyComment.special_child_id, content
                    , String.valueOf(replyComment.pid), replyComment.id, new BaseProtocol.ProtocolCallback() {

                        @Override
                        public void onSuccess(String data) {
                            clearInput();
                            boolean flag = CommentRepository.getInstance().verifyReplyResult(data, "回复成功");
                            if (flag)
                                onReplySent(replyVideoId, contentStr, toUserId, list);

                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            ToastUtils2.makeTextToastWithDuration(getContext(), "回复失败", 0);
                        }
                    });
            dismiss();
        }
    }

    /**
     * Receives the raw Editable on every change, before any trimming or restyling.
     */
    public interface OnTextChangeListener {
        void onTextChange(Editable s);
    }

    /**
     * No-op TextWatcher base so that a subclass overrides only the callbacks it needs; the
     * afterTextChanged override above calls super, which does nothing here.
     */
    public abstract static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();

    }

    /**
     * Hands a user list to the input's setSelectedUsers; its entries are what getSelectedList
     * returns when the picker is opened again.
     */
    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        atUserInput.setSelectedUsers(list);
    }

    public void hideKeyboard() {
        ScreenUtils.hideSoftInput(getContext(), atUserInput);
    }
}
