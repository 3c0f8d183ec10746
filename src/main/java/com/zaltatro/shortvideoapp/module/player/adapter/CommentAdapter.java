/*
 * Shows a list of short-video comments and handles their taps, long presses, likes and deletions.
 * getView inflates or reuses a row, binds it through CommentViewHolder and attaches row, avatar
 * and long-press listeners that capture the row's current comment. A long press opens a
 * MenuPopupWindow whose item callback reads the comment back from the row's tag and may start a
 * server delete that ends in EventBus events. Like taps first run a blacklist check and then
 * either call the like API or flip the like state locally. ClickableMovementMethod lets @-mention
 * spans in the comment text receive taps without turning the whole TextView into a click target.
 */
package com.zaltatro.shortvideoapp.module.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuPopupWindow;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.fanxing.shortvideo.utils.TimeFormatter;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.common.NicknameClickSpan;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.BlacklistRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.module.player.event.CommentStateEvent;
import com.zaltatro.shortvideoapp.module.player.entity.CommentDeleteEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.repository.CommentRepository;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter over SVComment items held in BaseListAdapter's items list; opusInfo must be set
 * through setOpusInfo before owner menus or likes can work, since both return early or fall back
 * when it is null.
 */
public class CommentAdapter extends BaseListAdapter<SVComment> {
    private Context context;
    protected int statisticSource = 0;
    private OpusInfo opusInfo;
    private int statisticFrom;
    /**
     * Starts as an empty string rather than null, so the statistics call that concatenates it
     * sends empty text when the short constructor was used.
     */
    private String videoId = "";


    /**
     * Leaves videoId empty and statisticFrom at zero, which makes like statistics take the simpler
     * event form.
     */
    public CommentAdapter(Activity context) {
        this.context = context;
    }


    public CommentAdapter(Activity context, String videoId, int statisticFrom) {
        this.context = context;
        this.videoId = videoId;
        this.statisticFrom = statisticFrom;
    }

    /**
     * Receives plain row taps from logged-in users; when it is null those taps do nothing.
     */
    private OnCommentClickListener onItemClickListener;

    public void setOnItemClickListener(OnCommentClickListener mOnCommentClickListener) {
        this.onItemClickListener = mOnCommentClickListener;
    }

    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }


    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertview == null) {
            // Inflated with a null parent, so the row gets no layout params from the list; the
            // holder is stored as the tag so recycled rows and the popup menu callback can find it
            // again.
            convertview = LayoutInflater.from(context).inflate(R.layout.fx_svp_cpd_comment_item_layout, null);
            viewHolder = new CommentViewHolder(convertview);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertview.getTag();
        }
        // Listeners are created again on every bind so that each one captures the comment and
        // position this row shows now, not the ones from before it was recycled.
        final SVComment svComment = items.get(position);
        if (svComment != null) {
            viewHolder.bind(svComment);
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while LoginChecker.isClickEnabled reports false; otherwise
                    // a logged-out user is sent to login and a login-exposure event is logged, and
                    // only a logged-in user reaches the callback.
                    if (!LoginChecker.isClickEnabled()) {
                        return;
                    }
                    if(!UserSession.isLoggedIn()){
                        ActivityRouter.getInstance().openWithExtras((Activity)context,  "SVMainLoginActivity", null);
                        StatisticsReporter.onEvent("dk_login_expose","6");
                    }else {
                        if (onItemClickListener != null) {
                            onItemClickListener.onCommentClick(svComment);
                        }
                    }
                }
            });
            // Setting this listener replaces the holder's own avatar listener from
            // bindClickListeners, since a view keeps one click listener, so avatar taps run this
            // code. A user_id of zero or less opens nothing.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (svComment.user_id > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("KEY_KG_ID", svComment.user_id);
                        bundle.putInt("KEY_SHOW_PAGE_IN_TYPE", 4);
                        ActivityRouter.getInstance().openFragment((Activity) context, "SVMineHomeNestScrollFragment", bundle);
                    }
                }
            });

            // Returning true in every branch consumes the long press, so no plain click follows
            // it.
            convertview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(!UserSession.isLoggedIn()){
                        ActivityRouter.getInstance().openWithExtras((Activity)context,  "SVMainLoginActivity", null);
                        StatisticsReporter.onEvent("dk_login_expose","6");
                    }else{
                        // The self-comment check runs second and wins: an author long-pressing
                        // their own comment on their own work gets menu type 1, not 2; anyone else
                        // gets type 0 and no menu.
                        int menuType = 0;
                        if (isOpusOwner()) {//作品的主人
                            menuType = 2;
                        }
                        if (isSelfComment(svComment)) {//自己发布的评论
                            menuType = 1;
                        }
                        if (menuType > 0) {
                            showMenu(view, position, svComment, menuType);
                        }
                    }

                    return true;
                }
            });
        }
        return convertview;
    }

    @Override
    public int getCount() {
        // Treats a null list as empty so the list view never calls getView against a missing list.
        return items == null ? 0 : items.size();
    }

    /**
     * Places the menu by the row's screen top and a height that leaves out the quoted reply block
     * when it is shown.
     */
    protected void showMenu(View containerView, int position, SVComment entity, int menuType) {
        MenuPopupWindow popupWindow = createMenuPopup(containerView, position, entity, menuType);
        // getLocationOnScreen fills index 0 with x and index 1 with y; only the y value is used.
        int[] yx = new int[2];
        containerView.getLocationOnScreen(yx);
        int dh = containerView.getHeight();//显示弹窗时根据这个值进行计算
        View replyLayout = containerView.findViewById(R.id.fx_svp_cpd_reply_layout);
        // Example: a row whose top is at 800 with height 300 and a visible reply block of 100 plus
        // 10 and 10 margins gives dh = 180, so the popup is shown at y = 620.
        if (replyLayout.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) replyLayout.getLayoutParams();
            dh -= (replyLayout.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        popupWindow.setExpandFullScreen(true);
        // The anchor is the list (the row's parent); showAtLocation with TOP gravity takes the y
        // offset from the top of the window.
        popupWindow.showAtLocation((View) containerView.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yx[1] - dh);
    }

    /**
     * The popup keeps the row view and position so menuItemListener receives the view back and can
     * get the comment from its tag.
     */
    protected MenuPopupWindow createMenuPopup(View containerView, int position, SVComment entity, int menuType) {
        MenuPopupWindow popupWindow = new MenuPopupWindow(context, menuItemListener, menuType);
        popupWindow.setTargetView(containerView);
        popupWindow.setPosition(position);
        return popupWindow;
    }

    /**
     * One listener is shared by all popups; it reads the comment from the tapped row's holder at
     * click time rather than holding a reference to a comment.
     */
    protected final MenuItemClickListener menuItemListener = new MenuItemClickListener() {

        @Override
        public void onMenuItemClick(MenuItem item, int position, View targetView) {
            CommentViewHolder viewHolder = (CommentViewHolder) targetView.getTag();
            final SVComment entity = viewHolder.comment;
            if (entity != null) {
                int id = item.getItemId();
                if (id == R.id.fx_sv_comment_pop_rightmenu_report) {//举报
                    ToastUtils2.makeTextToastWithDuration(context,"举报",Toast.LENGTH_SHORT);
                } else if (id == R.id.fx_sv_comment_pop_rightmenu_delete) {//删除
                    // A comment without a server id cannot be deleted remotely, so a toast is
                    // shown and no request is sent.
                    if (TextUtils.isEmpty(entity.id)) {
                        ToastUtils2.makeTextToastWithDuration(context,"该评论暂不支持此操作",Toast.LENGTH_SHORT);
                    } else {
                        deleteComment(entity);
                    }
                }
            }

        }
    };

    protected boolean isSelfComment(SVComment entity) {
        // A null comment is never the user's own; otherwise the comment's user_id is compared with
        // the session's id.
        return entity == null ? false : (entity.user_id == UserSession.getKugouId());
    }

    /**
     * 是否是作品所有者（作者）
     */
    protected boolean isOpusOwner() {
        // Needs all three: opus info present, a logged-in session and the session id equal to the
        // work's author id.
        return opusInfo != null && UserSession.isLoggedIn() && UserSession.getKugouId() == opusInfo.getKugou_id();
    }


    /**
     * Holds one row's views and the comment currently bound to it; the comment field is replaced
     * on each bind, and like handling updates both that model and the views.
     */
    public class CommentViewHolder implements View.OnClickListener {
        public SVFrescoImageView avatar;
        TextView userName;
        TextView time;
        View fixFlag;
        TextView likeCount;
        ImageView likeIcon;

        TextView content;

        View replyLayout;
        TextView replyUserName;
        View producerFlag;
        View singerFlag;
        TextView replyContent;
        public SVComment comment;

        public CommentViewHolder(View convertView) {
            avatar = (SVFrescoImageView) convertView.findViewById(R.id.fx_svp_cpd_avatar);
            userName = (TextView) convertView.findViewById(R.id.fx_sv_restrict_item);
            time = (TextView) convertView.findViewById(R.id.fx_svp_cpd_time);
            // The nickname containers reuse the same child ids, so each lookup is made inside its
            // own container to tell the top name from the reply name; the local variable is reused
            // for the second container.
            View nicknameLayout =  convertView.findViewById(R.id.fx_svp_cpd_nick_name_container);
            fixFlag = nicknameLayout.findViewById(R.id.fx_sv_fix_item);
            likeCount = (TextView) convertView.findViewById(R.id.fx_svp_cpd_like_count_tv);
            likeIcon = (ImageView) convertView.findViewById(R.id.fx_svp_cpd_like_iv);
            content = (TextView) convertView.findViewById(R.id.fx_svp_cdp_comment_content);
            replyLayout = convertView.findViewById(R.id.fx_svp_cpd_reply_layout);
            nicknameLayout =  convertView.findViewById(R.id.fx_svp_cpd_reply_nick_name_container);
            replyUserName = (TextView) nicknameLayout.findViewById(R.id.fx_sv_restrict_item);
            producerFlag = nicknameLayout.findViewById(R.id.fx_sv_producer_flag);
            singerFlag = nicknameLayout.findViewById(R.id.fx_sv_singer_flag);
            replyContent = (TextView) convertView.findViewById(R.id.fx_svp_cpd_reply_content);

            // Registers this holder for avatar and like-area taps; getView later replaces the
            // avatar listener with its own.
            bindClickListeners(convertView);
        }

        public void bindClickListeners(View convertView) {
            convertView.findViewById(R.id.fx_svp_cpd_avatar).setOnClickListener(this);
            convertView.findViewById(R.id.fx_svp_cpd_like_layout).setOnClickListener(this);
        }

        /**
         * Writes into the comment it shows: a negative like count is clamped to zero on the model
         * itself. When like is null the like icon and count keep whatever the recycled row showed
         * before.
         */
        public void bind(SVComment svComment) {
            this.comment = svComment;
            AvatarLoader.loadAvatarWithSize(avatar, svComment.user_pic, R.drawable.dk_pub_label_icon_head2_160x160, R.drawable.dk_pub_label_icon_head3_160x160, "85x85");
            userName.setText(svComment.user_name);
            if (svComment.star_v_status == 1) {
                fixFlag.setVisibility(View.VISIBLE);
            } else {
                fixFlag.setVisibility(View.GONE);
            }
            time.setText(TimeFormatter.getInstance().formatPublishTime(svComment.addtime));
            SVComment.Like like = svComment.like;
            if (like != null) {
                if (like.count < 0) {
                    like.count = 0;//count小于0时不显示负数，显示为0
                }
                likeCount.setText(NumberFormatter.formatCountShort(like.count));
                if (like.haslike) {//已经点过了赞
                    likeIcon.setImageResource(R.drawable.dk_pub_reviwe_icon_chat_red_40x40);
                    likeCount.setTextColor(context.getResources().getColor(R.color.dk_c_FFAA00));
                } else {
                    likeIcon.setImageResource(R.drawable.dk_pub_reviwe_icon_chat_40x40);
                    likeCount.setTextColor(context.getResources().getColor(R.color.dk_c_AA9999));
                }
            }

            // The quoted block appears only when both the quoted user name and the quoted text
            // have non-blank content; the main text colour changes with that choice.
            if (svComment.puser != null && !TextUtils.isEmpty(svComment.puser.trim()) && svComment.pcontent != null && !TextUtils.isEmpty(svComment.pcontent.trim())) {//有用户名和评论——引用评论
                replyLayout.setVisibility(View.VISIBLE);
                replyUserName.setText(svComment.puser);
                replyContent.setText(svComment.pcontent);
                content.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
            } else {
                replyLayout.setVisibility(View.GONE);
                content.setTextColor(context.getResources().getColor(R.color.dk_c_886666));
            }

            // setMovementMethod makes a TextView clickable and long-clickable, so these two calls
            // must come after it; otherwise the text would absorb taps and long presses meant for
            // the row while mention spans still work through the movement method.
            content.setMovementMethod(ClickableMovementMethod.getInstance());
            //禁止textview点击
            content.setClickable(false);
            //禁止textview长按事件
            content.setLongClickable(false);
            // buildContentSpan returns null for empty content, which leaves the text view empty.
            content.setText(buildContentSpan(svComment));

        }

        /**
         * 构建昵称span
         */
        private SpannableString buildContentSpan(final SVComment svComment) {
            // Builds spans in two steps: it records the position of every '@' in the text, then
            // takes each entry of mAtUserList as a 1-based index into that list of positions.
            if (svComment == null || TextUtils.isEmpty(svComment.content)) {
                return null;
            }


            StringBuilder builder = new StringBuilder(svComment.content);

            int start = 0;
            List<Integer> atIndexList = new ArrayList<>();
            while (true) {
                int index = builder.indexOf("@", start);
                if (index == -1) {
                    break;
                } else {
                    atIndexList.add(index);
                    start = index + 1;
                    // Stops once the next search would start past the last character, so a
                    // trailing '@' is still recorded but no search begins beyond the text.
                    if (start > svComment.content.length() - 1) {
                        break;
                    }
                }
            }
            SpannableString spannable = new SpannableString(svComment.content);
            if (!TextUtils.isEmpty(svComment.content)) {
                List<AtUserEntity> atUserEntityList = svComment.mAtUserList;
                // With no mention list the plain text is returned without spans.
                if (atUserEntityList == null || atUserEntityList.isEmpty()) {
                    return spannable;
                }
                for (int i = 0; i < atUserEntityList.size(); i++) {
                    final AtUserEntity entity = atUserEntityList.get(i);
                    // An entity index of zero, a negative one, or one above the number of '@'
                    // signs in the text is skipped.
                    if (entity.index > 0 && entity.index <= atIndexList.size()) {
                        int s = atIndexList.get(entity.index - 1);
                        // The span covers the '@' and the nickname. Example: in "hi @bob @amy" the
                        // '@' positions are 3 and 8; an entity with index 2 and nick_name "amy"
                        // gives s = 8 and e = 8 + 3 + 1 = 12, equal to the length, so it is kept.
                        int e = s + entity.nick_name.length() + 1;
                        // A span is added only when the start stays below the last index and the
                        // end does not pass the text length, so a mention may end the text.
                        if (s > spannable.length() - 1 || e > spannable.length()) {
                            continue;
                        }
                        // The click handler opens the profile of the captured entity's kugou_id
                        // rather than the values passed to onNicknameClick.
                        NicknameClickSpan clickableSpan = new NicknameClickSpan(new NicknameClickSpan.OnNicknameClickListener() {
                            @Override
                            public void onNicknameClick(String nickname, long kuagouID) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("KEY_KG_ID", entity.kugou_id);
                                bundle.putInt("KEY_SHOW_PAGE_IN_TYPE", 4);
                                ActivityRouter.getInstance().openFragment((Activity) context, "SVMineHomeNestScrollFragment", bundle);
                            }
                        }, entity.nick_name, entity.kugou_id);
                        clickableSpan.setLinkColor(context.getResources().getColor(R.color.dk_c_FFAA00));
                        spannable.setSpan(clickableSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return spannable;
        }


        /**
         * Handles avatar and like-area taps. The avatar branch only returns early, and getView's
         * own listener replaces it on the avatar.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.fx_svp_cpd_avatar) {//头像
                if (!LoginChecker.isAvatarClickEnabled() || comment == null || comment.user_id == 0) {
                    return;
                }


            } else if (id == R.id.fx_svp_cpd_like_layout) {//赞
                // Like taps need clicks enabled and a logged-in session; a logged-out user goes to
                // login with a like-specific exposure event, and nothing happens without opusInfo.
                if (!LoginChecker.isClickEnabled()) {
                    return;
                }
                if(!UserSession.isLoggedIn()){
                    ActivityRouter.getInstance().openWithExtras((Activity)context, "SVMainLoginActivity", null);
                    StatisticsReporter.onEvent("dk_login_expose","8");
                }else {
                    if (null != opusInfo) {
                        BlacklistRequest mProtocol = new BlacklistRequest(context);
                        mProtocol.setEnabled(false);
                        // Asks the server whether the current user and the work's author have a
                        // blacklist entry before choosing how the like is handled.
                        mProtocol.checkBlacklisted(UserSession.getKugouId(), opusInfo.getKugou_id(), new BaseProtocol.ProtocolCallback() {
                            @Override
                            public void onSuccess(String json) {
                                // Starts as true, so a response that fails to parse is treated
                                // like an existing entry and takes the local toggle branch.
                                boolean isShield = true;
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    isShield = jsonObject.getBoolean("exist"); // 获取用户是否被屏蔽
                                } catch (JSONException e) {
                                    ToastUtils2.makeTextToast(context,
                                            "拉黑数据解析错误");
                                }


                                // With no entry the like goes to the server through requestLike;
                                // with an entry the like state is flipped on the model and views
                                // only, with no like request.
                                if (!isShield) { //是否在黑名单中，没有拉黑之前才可以点赞
                                    requestLike(view);
                                } else {
                                    if (!comment.like.haslike) {
                                        comment.like.count++;
                                        // After the increment the count is forced to at least 1,
                                        // so a liked comment never shows zero.
                                        if (comment.like.count < 1) //容错处理
                                            comment.like.count = 1;
                                        comment.like.haslike = true;

                                        likeIcon.setImageResource(R.drawable.dk_pub_reviwe_icon_chat_red_40x40);
                                        likeCount.setTextColor(context.getResources().getColor(R.color.dk_c_FFAA00));
                                    } else {
                                        comment.like.count--;
                                        if (comment.like.count < 0) //容错处理
                                            comment.like.count = 0;

                                        comment.like.haslike = false;
                                        likeIcon.setImageResource(R.drawable.dk_pub_reviwe_icon_chat_40x40);
                                        likeCount.setTextColor(context.getResources().getColor(R.color.dk_c_AA9999));
                                    }

                                    likeCount.setText(NumberFormatter.formatCountShort(comment.like.count));
                                }
                            }

                            @Override
                            public void onNetworkError() {
                                ToastUtils2.makeResToast(context, R.string.no_network_tip_toast);
                            }

                            @Override
                            public void onFail(Integer errorCode, String errorMsg) {

                            }
                        });

                        // A positive statisticFrom sends the video id, source and opus parameters;
                        // otherwise only the opus id is sent. The event is logged as soon as the
                        // check starts, whatever its result.
                        if (statisticFrom > 0) {
                            StatisticsReporter.onEvent("dk_video_play_comment_praise", "" + videoId, "" + statisticFrom, StatsReporter.buildOpusParams(opusInfo));
                        } else {
                            StatisticsReporter.onEvent("dk_video_play_comment_praise", opusInfo != null ? opusInfo.id : null);
                        }
                    }

                }

            }
        }

        /**
         * Sends the like toggle for the bound comment and then matches the local state to the
         * server's islike value.
         */
        private void requestLike(View view) {
            CommentRepository.getInstance().likeComment(comment.special_child_id, comment.id, new BaseProtocol.ProtocolCallback(){
                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optInt returns 0 for a missing key, so a reply without err_code
                            // counts as success and one without islike counts as not liked.
                            int err_code = jsonObject.optInt("err_code");
                            int islike = jsonObject.optInt("islike");
                            if (err_code == 0) {
                                if (islike == 1) {
                                    // Changes happen only when the local flag differs from the
                                    // server's, so a repeated response never counts twice.
                                    // Example: count 5, not liked, islike 1 gives count 6 and
                                    // liked.
                                    if (!comment.like.haslike) {
                                        comment.like.count++;
                                        if (comment.like.count < 1) //容错处理
                                            comment.like.count = 1;
                                        comment.like.haslike = true;

                                        likeIcon.setImageResource(R.drawable.dk_pub_reviwe_icon_chat_red_40x40);
                                        likeCount.setTextColor(context.getResources().getColor(R.color.dk_c_FFAA00));
                                    }

                                }
                                if (islike == 0) {
                                    if (comment.like.haslike) {
                                        comment.like.count--;
                                        if (comment.like.count < 0) //容错处理
                                            comment.like.count = 0;

                                        comment.like.haslike = false;
                                        likeIcon.setImageResource(R.drawable.dk_pub_reviwe_icon_chat_40x40);
                                        likeCount.setTextColor(context.getResources().getColor(R.color.dk_c_AA9999));
                                    }
                                }
                                // The count text is refreshed on every successful reply even when
                                // nothing changed.
                                likeCount.setText(NumberFormatter.formatCountShort(comment.like.count));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onNetworkError() {

                }

                @Override
                public void onFail(Integer errCode, String err) {

                }
            });

        }
    }


    /**
     * Deletes on the server and, on status 1, posts events; the adapter's own list is not changed
     * here, so listeners of those events must remove the row.
     */
    private void deleteComment(final SVComment svComment) {
        CommentRepository.getInstance().deleteComment(svComment.special_child_id, svComment.id, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int status = object.optInt("status");
                        if (status == 1) {
                            // The state event with code 3 is posted only when the comment has a
                            // special_child_id; the plain delete event is posted in every success
                            // case.
                            if (!TextUtils.isEmpty(svComment.special_child_id)) {

                                EventBus.getDefault().post(new CommentStateEvent(svComment.special_child_id, svComment.id, 3));
                            }
                            EventBus.getDefault().post(new CommentDeleteEvent());

                            // Uses the application context so the toast does not depend on the
                            // activity still being alive when the reply arrives.
                            ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(),
                                    "删除成功", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), AppGlobal.getApplication().getResources().getString(R.string.fx_network_error_off));
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(),
                        "删除评论失败", Toast.LENGTH_SHORT)
                        .show();
            }

        });
    }


    /**
     * Callback for plain taps on a row by a logged-in user.
     */
    public interface OnCommentClickListener {
        void onCommentClick(SVComment svComment);
    }


    /**
     * Movement method that only dispatches taps to ClickableSpans and never allows free text
     * selection; one shared instance is created lazily and holds no per-view state.
     */
    public static class ClickableMovementMethod extends BaseMovementMethod {

        private static ClickableMovementMethod instance;

        public static ClickableMovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return false;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_UP are looked at; moves and cancels fall through and
            // return false.
            final int action = event.getActionMasked();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are moved from view space into layout space by removing
                // padding and adding scroll, so they can be mapped to a line and a character
                // offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range returns spans that cover the touched offset; if several
                // match, only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The span fires on ACTION_UP; on ACTION_DOWN its range is selected
                        // instead. Returning true here keeps the touch inside the text view.
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // Outside any span the selection is cleared and false is returned, so the
                    // touch can go on to the row's click and long-press listeners.
                    Selection.removeSelection(buffer);
                }
            }
            return false;
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Clears any selection left on the text when the method is attached.
            Selection.removeSelection(text);
        }
    }
}
