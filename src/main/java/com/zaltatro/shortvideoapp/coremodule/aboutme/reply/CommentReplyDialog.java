/*
 * A bottom-anchored dialog where the user writes either a comment on a short video or a reply to
 * an existing comment. showForVideo or showForReply sets the mode, hint and target id, then
 * showInput fetches the video's OpusInfo, focuses the input and opens the keyboard. A send tap
 * runs checkAndSend, which needs a logged-in user and a fetched opusInfo and checks the blacklist,
 * then onRelease routes by mode to sendComment or sendReply. Both trim the text to 140 GBK bytes,
 * post it through CommentRepository and dismiss at once; the success callback clears the input and
 * sends EventBus events and statistics. mode, videoId, replyComment and opusInfo carry state
 * between these steps.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.reply;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils.TextWatcherAdapter;
import com.zaltatro.fanxing.core.protocol.BaseProtocol.ClassObjectHandler;
import com.zaltatro.fanxing.core.protocol.BaseProtocol.ProtocolCallback;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.NicknameClickSpan;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.BlacklistRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.atuser.manager.AtUserManager;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter.ClickableMovementMethod;
import com.zaltatro.shortvideoapp.module.player.event.CommentStateEvent;
import com.zaltatro.shortvideoapp.module.player.comment.CommentRepository;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.videoapi.PlayCdnRequest;
import com.zaltatro.shortvideoapp.widget.AtUserEditText;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description				评论回复弹窗。
 */
public class CommentReplyDialog extends BaseDialog implements View.OnClickListener{

    /**
     * onRelease switches on mode: MODE_COMMENT posts to videoId and MODE_REPLY posts a reply to
     * replyComment. mode starts as MODE_COMMENT and is changed only by the two show methods.
     */
    private static final int MODE_COMMENT = 1;
    private static final int MODE_REPLY = 2;
    /**
     * Request code passed to AtUserActivity.start by both the text trigger and the @ button.
     */
    private static final int ATUSER_REQ_CODE = 10;
    private int mode = MODE_COMMENT;

    /**
     * style 1 swaps the text send button for the send icon. from is compared with 1 and 2 to pick
     * which statistics to send after success.
     */
    private int style;
    private int from;
    private View contentView;
    private AtUserEditText inputEditText;
    private View sendButton;
    private ImageView sendIcon;

    private View replySourceView;
    private TextView replyContentView;
    private TextView replyNameView;
    private SVFrescoImageView replyAvatar;
    private ImageView atButton;

    /**
     * Id handed to showInput. In reply mode it is the comment's special_child_id, so the CDN fetch
     * and later reports use that id, not a video id.
     */
    private String videoId;
    private SVComment replyComment;
    private int playerFrom;
    private int statisticsFrom;

    /**
     * playerFrom is compared with both constants. from is compared with FROM_PLAYER and with the
     * literal 2.
     */
    private static final int FROM_PLAYER = 1;
    private static final int FROM_FORCE_PLAYER = 2;

    private TextChangeListener textChangeListener;
    /**
     * Set when the onShow fetch returns or through setOpusInfo, and reset to null when the fetch
     * fails. checkAndSend refuses to send while it is null, so a send tapped before the fetch
     * returns only shows a toast.
     */
    private OpusInfo opusInfo;

    public CommentReplyDialog(Context context, int from) {
        this(context, from, 0);
    }

    /**
     * Inflates the layout with no parent and makes the window full width, wrap height, pinned to
     * the bottom, closable by back or an outside tap. initViews must run after setContentView,
     * because it looks up several views through the dialog's own findViewById.
     */
    public CommentReplyDialog(Context context, int from, int style) {
        super(context, R.style.Fanxing_Dialog);
        this.style = style;
        this.from = from;
        contentView = LayoutInflater.from(context).inflate(R.layout.sv_comment_reply_dialog, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.MenuWindowAnim);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public void setTextChangeListener(TextChangeListener onTextChangeListener){
        this.textChangeListener = onTextChangeListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Stored for statistics only: playerFrom picks the success event, and statisticsFrom is sent
     * as its second value on replies.
     */
    public void setSourceFrom(int playerFrom, int statisticsFrom) {
        this.playerFrom = playerFrom;
        this.statisticsFrom = statisticsFrom;
    }

    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }

    /**
     * An empty id is ignored and the dialog is not shown. Otherwise the reply preview is hidden
     * before the input opens.
     */
    public void showForVideo(String videoId){
        if(!TextUtils.isEmpty(videoId)){
            replySourceView.setVisibility(View.GONE);
            mode = MODE_COMMENT;
            inputEditText.setHint("说点什么吧");
            showInput(videoId);
        }
    }

    public void showForReply(SVComment svComment){
        if(svComment != null){
            replySourceView.setVisibility(View.VISIBLE);
            // The link movement method lets the nickname spans get taps, while turning off click
            // and long-click on the view itself.
            replyContentView.setMovementMethod(ClickableMovementMethod.getInstance());
            replyContentView.setClickable(false);
            replyContentView.setLongClickable(false);

            replyContentView.setText(buildAtSpannable(svComment));
            replyNameView.setText(svComment.user_name);
            // The avatar URL is first sized to 45x45, then passed through ImageUrlResolver.
            String url = ImageUrlUtils.getSizedUrl(svComment.user_pic, "45x45");
            url = ImageUrlResolver.resolveUrl(url);
            DraweeHelper.forView(replyAvatar)
                    .load(url)
                    .setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.fx_sv_round_default)
                    .show();
            mode = MODE_REPLY;
            replyComment = svComment;
            inputEditText.setHint("回复" + svComment.user_name + ":");
            showInput(svComment.special_child_id);
        }
    }

    private SpannableString buildAtSpannable(final SVComment svComment) {
        if(svComment != null && !TextUtils.isEmpty(svComment.content)){
            //获取@及其长度和索引
            StringBuilder sb = new StringBuilder(svComment.content);
            List<Integer> indexList = new ArrayList<>();
            int index = 0;
            do{
                index = sb.indexOf("@", index);
                if(index == -1){
                    break;
                }
                indexList.add(index);
                // The scan resumes one past the last match and stops when it passes the last
                // character or indexOf finds no more '@'.
                index += 1;
            }while (index <= svComment.content.length() - 1);

            //计算@后面的用户名所在位置，添加到spannable
            final SpannableString s = new SpannableString(svComment.content);
            if(!TextUtils.isEmpty(svComment.content) && svComment.mAtUserList != null && !svComment.mAtUserList.isEmpty()){
                List<AtUserEntity> atUserEntityList = svComment.mAtUserList;
                for(int i = 0; i < atUserEntityList.size(); i++){
                    final AtUserEntity entity = atUserEntityList.get(i);
                    // Index 0, a negative index, or one past the number of '@' found is skipped,
                    // so a list that does not match the text gets no span.
                    if(entity.index > 0 && entity.index <= indexList.size()){
                        int startIndex = indexList.get(entity.index - 1);
                        // The span covers the '@' plus the nickname length. It assumes the
                        // nickname follows the '@' directly.
                        int endIndex = startIndex + entity.nick_name.length() + 1;
                        // Skips any span that would run past the end of the text, e.g. a nickname
                        // longer than what follows its '@'.
                        if(startIndex <= s.length() - 1 && endIndex <= s.length()){
                            NicknameClickSpan clickableSpan = new NicknameClickSpan(new NicknameClickSpan.OnNicknameClickListener() {
                                @Override
                                public void onNicknameClick(String nickName, long kugouId) {
                                    // Opens the entity's own kugou_id. The listener's arguments
                                    // are not used.
                                    PageRouter.openUserHome(getContext(), entity.kugou_id);
                                }
                            },entity.nick_name,entity.kugou_id);
                            clickableSpan.setLinkColor(getContext().getResources().getColor(R.color.dk_c_FFAA00));
                            s.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                return s;
            }
            return s;
        }
        return null;
    }

    /**
     * videoId is stored first because onShow fetches with that field. Focus and
     * SOFT_INPUT_STATE_VISIBLE are set before super.show() so the keyboard opens with the window.
     */
    private void showInput(String videoId) {
        this.videoId = videoId;
        onShow();
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.show();
    }

    /**
     * Binds views, then wires both ways of opening the @ picker, the send controls and the live
     * text watcher.
     */
    private void initViews() {
        inputEditText = (AtUserEditText) contentView.findViewById(R.id.fx_sv_cid_comment_input_et);
        // Typing the trigger does the same as the @ button: hides the keyboard, reports exposure
        // and opens the picker with the users already chosen.
        inputEditText.setTextTrigger(new AtUserEditText.OnTextTriggerListener() {
            @Override
            public void onTrigger() {
                hideKeyboard();
                StatisticsReporter.onEvent("dk_noti_list_exposure", videoId, "", StatsReporter.buildOpusParams(opusInfo));
                AtUserActivity.start(getContext(), ATUSER_REQ_CODE, inputEditText.getSelectedList());
            }
        });
        sendButton = contentView.findViewById(R.id.fx_sv_cid_comment_send_btn);
        sendButton.setOnClickListener(this);

        replySourceView = findViewById(R.id.fx_sv_comment_input_reply_source);
        replySourceView.setVisibility(View.GONE);
        replyContentView = (TextView) findViewById(R.id.fx_sv_comment_input_reply_content);
        replyNameView = (TextView) findViewById(R.id.fx_sv_comment_input_reply_name);
        replyAvatar = (SVFrescoImageView) findViewById(R.id.fx_sv_comment_input_reply_avatar);

        atButton = (ImageView) findViewById(R.id.fx_sv_comment_at_iv);
        atButton.setOnClickListener(this);

        // In style 1 the icon takes over from sendButton. Both ids lead to checkAndSend.
        if(style == 1){
            sendIcon = (ImageView) findViewById(R.id.fx_sv_comment_send_iv);
            sendIcon.setOnClickListener(this);
            sendIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }

        inputEditText.addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if(textChangeListener != null){
                    textChangeListener.onTextChanged(s);
                }
                // sendIcon is non-null only in style 1, so the color change happens only there.
                if(sendIcon != null){
                    String str = s.toString();
                    // The text is trimmed the same way as on send, so the icon color matches what
                    // would be posted: one color when nothing is left, the other otherwise. If GBK
                    // is unsupported, the untrimmed text is used.
                    try {
                        //以GBK字节数计算,140字节
                        str = StringUtils.subStrByByteLen(str, "GBK", 140, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(str)) {
                        sendIcon.setColorFilter(Color.parseColor("#FF8E6E6E"));
                    } else {
                        sendIcon.setColorFilter(Color.parseColor("#FFFFAA00"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Both send controls lead to the same checks. Only the @ button has another action.
        if (id == R.id.fx_sv_cid_comment_send_btn || id == R.id.fx_sv_comment_send_iv) {
            checkAndSend();
        } else if (id == R.id.fx_sv_comment_at_iv) {
            hideKeyboard();
            StatisticsReporter.onEvent("dk_noti_list_exposure", videoId, "", StatsReporter.buildOpusParams(opusInfo));
            AtUserActivity.start(getContext(), ATUSER_REQ_CODE, inputEditText.getSelectedList());
        }
    }

    /**
     * Fetches this id's OpusInfo in the background. A network error also shows a toast; any
     * failure leaves opusInfo null, which blocks sending.
     */
    public void onShow(){
        PlayCdnRequest protocol = new PlayCdnRequest(getContext());
        protocol.fetchPlayCdn(videoId, new ClassObjectHandler<OpusInfo>() {
            @Override
            public void onNetworkError() {
                opusInfo = null;
                ToastUtils2.makeTextToast(getContext(), "网络异常");
            }

            @Override
            public void onFail(Integer integer, String s) {
                opusInfo = null;
            }

            @Override
            public void onObject(OpusInfo opusInfo) {
                // The parameter hides the field, so the outer instance is named.
                CommentReplyDialog.this.opusInfo = opusInfo;
            }
        });
    }

    /**
     * Runs three checks in order: local login, fetched opusInfo, then a remote check whether the
     * current user is blacklisted by the video's owner. Only a response whose "exist" is false
     * goes on to onRelease. Each failure gets its own toast.
     */
    public void checkAndSend() {
        if(UserSession.isLoggedIn()){
            if(opusInfo != null ){
                final BlacklistRequest mProtocol = new BlacklistRequest(getContext());
                mProtocol.setEnabled(false);
                mProtocol.checkBlacklisted(UserSession.getKugouId(), opusInfo.getKugou_id(), new ProtocolCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // isShield starts as true, so a body that fails to parse shows the
                        // parse-error toast and then the no-permission toast, and nothing is sent.
                        // {"exist":false} proceeds.
                        boolean isShield = true;
                        try {
                            isShield = new JSONObject(json).getBoolean("exist");
                        } catch (JSONException e) {
                            ToastUtils2.makeTextToast(getContext(), "拉黑数据解析错误");
                        }
                        if(isShield){
                            ToastUtils2.makeTextToast(getContext(), "你暂无权限评论该用户的视频");
                            return;
                        }
                        onRelease();
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils2.makeResToast(getContext(), R.string.no_network_tip_toast);
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        ToastUtils2.makeTextToast(getContext(), "拉黑状态检测失败");
                    }
                });
            }else{
                ToastUtils2.makeTextToast(getContext(), "视频不存在或网络异常");
            }
        }else{
            ToastUtils2.makeTextToast(getContext(), "用户未登录，无效操作");
        }
    }

    /**
     * Checks login again through LoginChecker. If that fails, nothing is sent and no toast is
     * shown.
     */
    public void onRelease() {
        if(LoginChecker.isLoginValid()){
            switch (mode){
                case MODE_COMMENT:
                    sendComment();
                    break;
                case MODE_REPLY:
                    sendReply();
                    break;
            }
        }
    }

    //发送评论
    private void sendComment(){
        // Only the comment path checks the network before building the request.
        if(!NetworkUtils.isNetworkAvailable(getContext())){
            ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
        }else{
            // Trims to 140 GBK bytes, as the watcher does. Text that trims to empty gets a prompt
            // and the dialog stays open.
            String str = inputEditText.getText().toString();
            try {
                //以GBK字节数计算,140字节
                str = StringUtils.subStrByByteLen(str, "GBK", 140, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(str)){
                ToastUtils2.makeTextToastWithDuration(getContext(), "请输入评论内容", Toast.LENGTH_SHORT);
            }else {
                // The trimmed text and the @ list are captured now, because onSuccess clears the
                // input before reporting. feedMsg excludes the @ suffix added next.
                final String feedMsg = str;
                final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers = inputEditText.getAtList();
                // The suffix is built from the trimmed text and added after trimming, so it does
                // not count toward the 140 bytes.
                str = str + inputEditText.buildAtSuffix(str);
                CommentRepository.getInstance().sendComment(videoId, str, new ProtocolCallback() {
                    @Override
                    public void onSuccess(String json) {
                        clearInput();
                        // handleCommentResult (type 1) decides whether the server reply counts as
                        // success. Statistics and events follow only when it returns true.
                        boolean flag = CommentRepository.getInstance().handleCommentResult(1, CommentReplyDialog.this.videoId, json, "评论成功");
                        if(flag) {
                            reportCommentSuccess(videoId, feedMsg, atUsers);
                        }
                    }
                    @Override
                    public void onNetworkError() {
                        ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                    }
                    @Override
                    public void onFail(Integer integer, String s) {
                        ToastUtils2.makeTextToastWithDuration(getContext(), "发表评论失败", Toast.LENGTH_SHORT);
                    }
                });
                // Dismisses right after the request is issued, without waiting for its callbacks.
                // The toasts and clearInput run later on this instance.
                dismiss();
            }
        }
    }

    /**
     * Saves the @ users for the current user, posts a ShortVideoEvent and play statistics when
     * opened from the player, and posts CommentStateEvent type 1. It then records feedMsg as a
     * type-1 comment with user id 0.
     */
    private void reportCommentSuccess(String videoId, String feedMsg, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers) {
        AtUserManager.getInstance().saveAtUsers(UserSession.getKugouId(), atUsers);
        if(from == FROM_PLAYER){
            if(!TextUtils.isEmpty(videoId)){
                // The event's second value is 1 when playerFrom is FROM_FORCE_PLAYER and 4 for any
                // other playerFrom, including 0 when setSourceFrom was never called.
                EventBus.getDefault().post(new ShortVideoEvent(videoId, (playerFrom == FROM_FORCE_PLAYER) ? 1 : 4));
            }
            // Both player branches send the same event and fields. A playerFrom other than these
            // two sends nothing here.
            if(playerFrom == FROM_FORCE_PLAYER){
                StatisticsReporter.onEvent("dk_video_play_comment_send_success", videoId, "", StatisticsParamBuilder.create()
                        .put("videoFrom", opusInfo.videoFrom)
                        .put("recommendId", opusInfo.recommendId)
                        .put("userflag", BaseCommonApplication.getProcessFlag())
                        .put("userType", StatisticsParams.getUserType())
                        .build());
            }else if(playerFrom == FROM_PLAYER){
                StatisticsReporter.onEvent("dk_video_play_comment_send_success", videoId, "", StatisticsParamBuilder.create()
                        .put("videoFrom", opusInfo.videoFrom)
                        .put("recommendId", opusInfo.recommendId)
                        .put("userflag", BaseCommonApplication.getProcessFlag())
                        .put("userType", StatisticsParams.getUserType())
                        .build());
            }
        }else if(from == 2){
            StatisticsReporter.onSimpleEvent("dk_focus_list_video_commment_success", videoId);
        }
        //发送评论成功消息
        EventBus.getDefault().post(new CommentStateEvent(this.videoId, 1));
        // The @-notification event is sent only when at least one user was @-mentioned.
        if(atUsers != null && !atUsers.isEmpty()) {
            StatisticsReporter.onEvent("dk_video_comment_noti_success", videoId, "", StatsReporter.buildOpusParams(opusInfo));
        }
        //评论成功，记录评论内容
        CommentRepository.getInstance().recordComment(this.videoId, feedMsg, 1, 0L, null);
    }

    /**
     * Guards against the input being null.
     */
    private void clearInput() {
        if(inputEditText != null){
            inputEditText.setText("");
        }
    }

    //回复评论
    private void sendReply(){
        // Same trimming and empty check as sendComment, but with no network pre-check.
        // replyComment must have been set by showForReply.
        String str = inputEditText.getText().toString();
        try {
            //以GBK字节数计算,140字节
            str = StringUtils.subStrByByteLen(str, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(str)){
            ToastUtils2.makeTextToastWithDuration(getContext(), "请输入回复内容", Toast.LENGTH_SHORT);
        }else {
            final String feedMsg = str;
            // The quote and @ suffix are added after trimming. Example: "agree" replying to Ann's
            // "nice" becomes "agree//@Ann:nice" plus any @ suffix.
            final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers = inputEditText.getAtList();
            //附加被回复的评论内容及@用户
            str = str + "//@" + replyComment.user_name + ":" + replyComment.content + inputEditText.buildAtSuffix(str);
            // Sends the comment's special_child_id, its pid as a string and its id, with the
            // combined text.
            CommentRepository.getInstance().sendReply(replyComment.special_child_id, str, String.valueOf(replyComment.pid), replyComment.id, new ProtocolCallback() {
                @Override
                public void onSuccess(String json) {
                    clearInput();
                    // handleReplyResult decides success. Only then are the @ users saved and the
                    // events and statistics sent.
                    boolean flag = CommentRepository.getInstance().handleReplyResult(json, "回复成功");
                    if(flag){
                        reportReplySuccess(videoId, feedMsg, replyComment.user_id, atUsers);
                    }
                }

                @Override
                public void onNetworkError() {
                    ToastUtils2.makeTextToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                }
                @Override
                public void onFail(Integer integer, String s) {
                    ToastUtils2.makeTextToastWithDuration(getContext(), "回复评论失败", Toast.LENGTH_SHORT);
                }
            });
            // As with comments, the dialog closes before the reply's result arrives.
            dismiss();
        }
    }

    /**
     * lastUser_id is the replied comment's author, recorded with type 0, whereas comments record
     * type 1 with 0L.
     */
    private void reportReplySuccess(String videoId, String feedMsg, long lastUser_id, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers) {
        AtUserManager.getInstance().saveAtUsers(UserSession.getKugouId(), atUsers);
        if(atUsers != null && !atUsers.isEmpty()) {
            StatisticsReporter.onEvent("dk_video_comment_noti_success", videoId, "", StatsReporter.buildOpusParams(opusInfo));
        }
        // 1 equals FROM_PLAYER. The force-player reply event sends no userType, while the other
        // player event does.
        if(from == 1) {
            if(playerFrom == FROM_FORCE_PLAYER){
                StatisticsReporter.onEvent("dk_video_play_comment_reply_success", videoId, "" + statisticsFrom,
                        StatisticsParamBuilder.create()
                                .put("videoFrom",opusInfo.videoFrom)
                                .put("recommendId",opusInfo.recommendId)
                                .put("userflag",BaseCommonApplication.getProcessFlag())
                                .build());
            }else if(playerFrom == FROM_PLAYER){
                StatisticsReporter.onEvent("dk_video_play_fast_comment_reply_success", videoId, "" + statisticsFrom,
                        StatisticsParamBuilder.create()
                        .put("videoFrom",opusInfo.videoFrom)
                        .put("recommendId",opusInfo.recommendId)
                        .put("userflag",BaseCommonApplication.getProcessFlag())
                        .put("userType", StatisticsParams.getUserType())
                        .build());
            }
        }else if(from == 2){
            StatisticsReporter.onEvent("dk_focus_list_video_reply_success", videoId, "", StatsReporter.buildOpusParams(opusInfo));
        }
        //回复成功，发送回复状态消息
        if(replyComment != null && !TextUtils.isEmpty(replyComment.special_child_id)){
            // Type 2 marks a reply. It is posted only when the replied comment has a
            // special_child_id.
            EventBus.getDefault().post(new CommentStateEvent(replyComment.special_child_id, 2));
        }
        // Records feedMsg, the typed text without the quote or @ suffix.
        CommentRepository.getInstance().recordComment(videoId, feedMsg, 0, lastUser_id, null);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the input is still on screen. Every dismiss path, including
        // the ones after send, goes through here.
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Hands an @-user list to the input field, which owns the selection that getSelectedList and
     * getAtList read back.
     */
    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers){
        inputEditText.applyAtUsers(atUsers);
    }

    public void hideKeyboard(){
        ScreenUtils.hideSoftInput(getContext(), inputEditText);
    }

    /**
     * Called on every text change with the live Editable, before the send icon is recolored.
     */
    public interface TextChangeListener{
        void onTextChanged(Editable s);
    }

}
