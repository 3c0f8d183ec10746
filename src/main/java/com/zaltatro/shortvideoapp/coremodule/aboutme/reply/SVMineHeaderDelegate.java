/*
 * Drives the header of a profile page: avatar, name, location with a sex icon, signature, up to
 * three status badges, a follow or login button, four count cells and an optional points entry.
 * attachView binds the views and shows placeholders; the presenter then pushes data through
 * onHomeEntityLoaded, and event-bus handlers for user-info and follow events keep the header in
 * step afterwards. Most branches depend on whether the presenter is in self mode and whether the
 * session has a positive kugou id. Clicks made while logged out in self mode open login with
 * request code 1002, and onActivityResult replays that click after a successful login.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.reply;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.common.drawable.DrawableBuilder;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.core.modul.user.ui.SvGuestUserInfoFragment;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateNickNameFragment;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFocusListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.MineHomeContract;
import com.zaltatro.shortvideoapp.module.points.SvRewardPointsFragment;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SVMineHeaderDelegate extends BaseLifecycle implements View.OnClickListener, MineHomeContract.MineHomeView {


    public SVMineHeaderDelegate(Activity activity) {

        super(activity);
    }

    private SVFrescoImageView avatarView;
    private TextView nameView;
    private TextView propView;
    private TextView signView;

    private TextView kugouFlagView;

    private TextView superFlagView;
    private TextView focusView;
    private TextView tmeFlagView;

    /**
     * Count cells keyed 0 fans, 1 follows, 2 likes, 3 comments; the keys match the mode given to
     * each holder and the indices used in onHomeEntityLoaded.
     */
    SparseArrayCompat<CountItemHolder> countItems;

    /**
     * Receives each loaded entity, and receives null when updateLoginState switches to the
     * logged-out state.
     */
    private MineHomeContract.HomeEntityCallback headerListener;

    /**
     * Nickname last shown, returned by getNickName; emptied on the logged-out path.
     */
    private String nickName = "";

    /**
     * Points entry view, resolved lazily by refreshPointEntry; stays null until the entry is first
     * shown.
     */
    private View pointView;

    public void setHeaderListener(MineHomeContract.HomeEntityCallback headerListener) {
        this.headerListener = headerListener;
    }

    private MineHomeContract.MineHomePresenter presenter;

    public void setPresenter(MineHomeContract.MineHomePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Remembered on every click so onActivityResult can repeat it after login.
     */
    private View lastClickedView;

    /**
     * The hosting activity serves as the context for resources and navigation.
     */
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onBindPresenter(Object presenter) {
        setPresenter((MineHomeContract.MineHomePresenter) presenter);
    }

    private View headerLayout;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            headerLayout.getMeasuredHeight();
        }
    };

    /**
     * Paints a pill-shaped background on each visible badge: the corner radius is half the view's
     * current height, so a 40 px tall badge gets radius 20. One builder is reused, so radius and
     * color are set again before every build.
     */
    private void applyBadgeBackgrounds() {
        DrawableBuilder badgeBuilder = new DrawableBuilder();
        if (kugouFlagView.getVisibility() == View.VISIBLE) {
            badgeBuilder.setCornerRadius(kugouFlagView.getHeight() / 2);
            badgeBuilder.setColor(Color.parseColor("#FFFFF7E9"));
            kugouFlagView.setBackground(badgeBuilder.build());
        }
        if (superFlagView.getVisibility() == View.VISIBLE) {
            badgeBuilder.setCornerRadius(superFlagView.getHeight() / 2);
            badgeBuilder.setColor(Color.parseColor("#FFFFEDF5"));
            superFlagView.setBackground(badgeBuilder.build());
        }
        if (tmeFlagView.getVisibility() == View.VISIBLE) {
            badgeBuilder.setCornerRadius(tmeFlagView.getHeight() / 2);
            badgeBuilder.setColor(Color.parseColor("#FFEAF1FF"));
            tmeFlagView.setBackground(badgeBuilder.build());
        }
    }

    /**
     * Returns at once when attachView has not run yet. The callback hears of the entity first,
     * even a null one, and the points entry is refreshed before any field is bound. In self mode
     * with no logged-in id, the mask avatar and "-" counts overwrite the values bound just before.
     */
    @Override
    public void onHomeEntityLoaded(SVMineHomeEntity homeEntity) {
        if (kugouFlagView == null) {
            return;
        }
        if (headerListener != null) {
            headerListener.onHomeEntityLoaded(homeEntity);
        }
        refreshPointEntry();
        if (homeEntity != null) {
            nickName = homeEntity.nick_name;
            // A badge is shown only when its status equals 1; any other value hides it, and
            // backgrounds are painted right after the visibility changes.
            kugouFlagView.setVisibility(homeEntity.kugou_status == 1 ? View.VISIBLE : View.GONE);
            superFlagView.setVisibility(homeEntity.super_status == 1 ? View.VISIBLE : View.GONE);
            tmeFlagView.setVisibility(homeEntity.tme_status == 1 ? View.VISIBLE : View.GONE);
            applyBadgeBackgrounds();

            //处理签名
            bindSign(homeEntity);
            nameView.setText(homeEntity.nick_name);
            // Passes the follow state and the shown user's kugou id, so the button can hide itself
            // on the user's own profile.
            updateFocusButton(homeEntity.focus_status == 1, homeEntity.kugou_id);
            String gotLocation = homeEntity.location;
            // 前后两半相同的地区只显示一半
            if (gotLocation.substring(0, gotLocation.length() / 2).equals(gotLocation.substring(gotLocation.length() / 2))) {
                gotLocation = gotLocation.substring(gotLocation.length() / 2);
            }

            propView.setText(gotLocation);
            // Only the exact strings that sexText returns for 1 and 2 get an icon; any other value
            // clears the left drawable.
            if (homeEntity.sex.equals("男")) {

                propView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_man_25x25), null, null, null);
            } else if (homeEntity.sex.equals("女")) {

                propView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_woman_25x25), null, null, null);
            } else {
                propView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }


            // Counts arrive as text; the unit character 万 is replaced by "w", so "1.5万" shows as
            // "1.5w".
            countItems.get(0).setContent(homeEntity.fans.replace("万", "w"));

            countItems.get(1).setContent(homeEntity.follows.replace("万", "w"));
            countItems.get(3).setContent(homeEntity.comments.replace("万", "w"));
            countItems.get(2).setContent(homeEntity.likes.replace("万", "w"));

            // Logged-out self view: the avatar becomes the login mask and every cell reads "-",
            // replacing the counts set just above.
            if (presenter != null && presenter.isSelfMode() && UserSession.getKugouId() <= 0) {
                avatarView.setImageResource(R.drawable.dk_login_mask);
                int size = countItems.size();
                for (int i = 0; i < size; i++) {
                    CountItemHolder holder = countItems.valueAt(i);
                    holder.setContent("-");
                }
            } else {

                // Loads a circular avatar with a 1.5 dp white border unless the URL is empty or
                // contains the excluded path fragment; those cases fall back to the default avatar
                // drawable.
                if (!TextUtils.isEmpty(homeEntity.img) && !homeEntity.img.contains("/fxusercmdavata/system.gif")) {
                    DraweeHelper.forView(avatarView)
                            .load(homeEntity.img)
                            .placeholder(R.drawable.dk_pub_label_icon_head2_168x168)
                            .roundingParams(RoundingParams.asCircle().setBorder(Color.WHITE, ScreenUtils.dip2px(getContext(), 1.5f))).show();
                } else {
                    avatarView.setImageResource(R.drawable.dk_default_user_avatar_icon_color);
                }

            }

        }

    }

    /**
     * Does nothing without a presenter. The text always gets the "签名: " prefix that the signature
     * click later strips, but in self mode while logged in an empty signature is replaced by the
     * default string resource. The view is hidden only on someone else's profile with an empty
     * signature.
     */
    private void bindSign(SVMineHomeEntity homeEntity) {
        if (presenter != null) {
            String signContent = homeEntity.sign;
            boolean isSelfMode = presenter.isSelfMode() && UserSession.isLoggedIn();
            boolean isEmptySignature = TextUtils.isEmpty(signContent);
            signContent = "签名: " + signContent;
            if (isSelfMode && isEmptySignature) {
                signContent = getActivity().getString(R.string.sv_default_sign);
            }
            signView.setText(signContent);
            signView.setVisibility(!isSelfMode && isEmptySignature ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Errors are only logged; the header keeps whatever it already shows.
     */
    @Override
    public void showError(int errorCode, String errorMessage) {
        Logger.log("SVMineHeaderDelegate", "errorMessage=" + errorMessage);

    }

    /**
     * Resets the header to the logged-out state, then sets the mask avatar if the views are bound.
     */
    public void showLoginMask() {
        updateLoginState(false);
        if (avatarView != null) {
            avatarView.setImageResource(R.drawable.dk_login_mask);
        }
    }

    /*************
     * 用户信息事件回掉
     *********************/
    public void onEventMainThread(UserInfoEvent event) {
        if (presenter != null) {
            boolean isSelfMode = presenter.isSelfMode();
            if (isSelfMode && UserSession.getKugouId() > 0) {
                if (null == event) {
                    return;
                }
                if (event.type != 2) {
                    return;
                }
                presenter.loadHomeData();

                //刷新头像昵称等信息
                UserInfoHolder holder = UserSession.getUserInfo();
                if (null == holder) {
                    return;
                }
                nickName = holder.getNickName();
                nameView.setText(holder.getNickName());
                propView.setText(holder.getLocation());

                if (sexText(holder.getSex()).equals("男")) {

                    propView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_man_25x25), null, null, null);
                } else if (sexText(holder.getSex()).equals("女")) {

                    propView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_woman_25x25), null, null, null);
                } else {
                    propView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // The 85x85 sized logo URL is used for the avatar; it is loaded unless it is empty
                // or contains either of two excluded path fragments, which fall back to the
                // 160x160 placeholder.
                String imageUrl = ImageUrlResolver.resolveImageUrl(getContext(), ImageUrlUtils.getSizedUrl(holder.getUserLogoM(), "85x85"));
                ImageUrlResolver.resolveImageUrl(getContext(), ImageUrlUtils.getSizedUrl(holder.getUserLogoM(), "200x200"));

                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("/fxusercmdavata/system.gif") && !imageUrl.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                    DraweeHelper.forView(avatarView)
                            .load(imageUrl)
                            .placeholder(R.drawable.dk_pub_label_icon_head2_168x168)
                            .roundingParams(RoundingParams.asCircle().setBorder(Color.WHITE, ScreenUtils.dip2px(getContext(), 1.5f))).show();
                } else {
                    avatarView.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
                }


            }
        }
    }

    /**
     * Maps 0, 1 and 2 to the three labels; any other value, negative or 3 and up, falls back to
     * index 0, so sexText(5) returns the first label.
     */
    private String sexText(int sex) {
        final String text[] = new String[]{"忽男忽女", "男", "女"};
        if (sex >= 0 && sex < text.length) {
            return text[sex];
        }
        return text[0];
    }

    /**
     * Must run before data arrives: it builds the four count cells, binds every view and registers
     * this delegate as the click listener for the cells, avatar, name, location, signature and
     * follow button. The placeholders are "-" counts and the login mask; the call to
     * updateLoginState reads presenter.isSelfMode, so a presenter is expected to be set by then.
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);
        countItems = new SparseArrayCompat<>();
        countItems.put(0, new CountItemHolder(view.findViewById(R.id.sv_mine_fans), "粉丝", 0));
        countItems.put(1, new CountItemHolder(view.findViewById(R.id.sv_mine_focus), "关注", 1));
        countItems.put(2, new CountItemHolder(view.findViewById(R.id.sv_mine_likes), "获赞", 2));
        countItems.put(3, new CountItemHolder(view.findViewById(R.id.sv_mine_comments), "评论", 3));
        int size = countItems.size();
        for (int i = 0; i < size; i++) {
            CountItemHolder holder = countItems.valueAt(i);
            holder.setOnClickListener(this);
        }

        avatarView = (SVFrescoImageView) view.findViewById(R.id.header_iv);
        avatarView.setImageResource(R.drawable.dk_login_mask);

        countItems.get(0).setContent("-");
        countItems.get(1).setContent("-");
        countItems.get(3).setContent("-");
        countItems.get(2).setContent("-");
        nameView = (TextView) view.findViewById(R.id.name_tv);
        propView = (TextView) view.findViewById(R.id.prop_tv);
        signView = (TextView) view.findViewById(R.id.sign_tv);
        kugouFlagView = (TextView) view.findViewById(R.id.singer_flag_tv);
        superFlagView = (TextView) view.findViewById(R.id.super_flag_tv);
        tmeFlagView = (TextView) view.findViewById(R.id.tme_flag_tv);
        focusView = (TextView) view.findViewById(R.id.focus_tv);
        aboutImageView = (ImageView) view.findViewById(R.id.sv_about_me_image);
        view.findViewById(R.id.focus_tv).setOnClickListener(this);
        updateLoginState(false);
        headerLayout = view.findViewById(R.id.header_rl);
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        propView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        signView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        // The top image spans the full width and is as tall as the status bar plus 96 dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.dip2px(getContext(), 96));
        aboutImageView.setLayoutParams(params);
    }

    private ImageView aboutImageView;

    /**
     * Logged out in self mode, the follow button becomes a login prompt; location, signature and
     * badges are hidden, the counts show "-", the callback gets null and the nickname is cleared.
     * Otherwise isFocus decides whether the follow button stays visible, and every caller shown
     * passes false. Both branches end by refreshing the points entry.
     */
    private void updateLoginState(boolean isFocus) {
        if (UserSession.getKugouId() <= 0 && presenter.isSelfMode()) {
            nameView.setText("未登录");
            focusView.setText("立即登录");
            focusView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            focusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            focusView.setVisibility(View.VISIBLE);
            propView.setVisibility(View.GONE);
            signView.setVisibility(View.GONE);
            kugouFlagView.setVisibility(View.GONE);
            superFlagView.setVisibility(View.GONE);
            tmeFlagView.setVisibility(View.GONE);
            resetCountItems();
            if (headerListener != null) {
                headerListener.onHomeEntityLoaded(null);
            }
            nickName = "";
        } else {
            focusView.setText("关注");
            focusView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            focusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_pub_list_icon_follow_24x24, 0, 0, 0);
            focusView.setVisibility(isFocus ? View.VISIBLE : View.GONE);
            propView.setVisibility(View.VISIBLE);
        }
        refreshPointEntry();
    }

    /**
     * Skipped once the activity is finishing. The button is hidden when the shown profile belongs
     * to the logged-in user; otherwise self mode falls back to updateLoginState(false), and a
     * guest profile shows either the followed style without an icon or the follow style with the
     * follow icon.
     */
    public void updateFocusButton(boolean isFocus, long kugouId) {
        if (activity == null || activity.isFinishing()) return;
        if (UserSession.isLoggedIn() && UserSession.getKugouId() == kugouId) {
            focusView.setVisibility(View.GONE);
        } else {
            if (presenter != null && presenter.isSelfMode()) {
                updateLoginState(false);
            } else {
                if (isFocus) {
                    focusView.setText("已关注");
                    focusView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    focusView.setBackgroundResource(R.drawable.sv_focus_bg_unfocused);
                    focusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    focusView.setVisibility(View.VISIBLE);
                } else {
                    focusView.setText("关注");
                    focusView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    focusView.setBackgroundResource(R.drawable.sv_focus_bg_focused);
                    focusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_pub_list_icon_follow_24x24, 0, 0, 0);
                    focusView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void resetCountItems() {
        int size = countItems.size();
        for (int i = 0; i < size; i++) {
            CountItemHolder holder = countItems.valueAt(i);
            holder.setContent("-");
        }
    }

    /**
     * Detaches the layout listener added in attachView before the base teardown, then drops the
     * presenter reference.
     */
    @Override
    public void onDestroy() {
        if (headerLayout != null) {
            headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
        presenter = null;

    }

    /**
     * In self mode without a positive id, any click goes to login instead, using request code 1002
     * that onActivityResult checks. Otherwise the view id picks the action; each count cell opens
     * its list under a title chosen by self mode and reports a click event carrying the
     * presenter's self-mode flag.
     */
    @Override
    public void onClick(View v) {
        lastClickedView = v;
        if (presenter.isSelfMode() && UserSession.getKugouId() <= 0) {
            PageRouter.startLoginForActivity(getActivity(), 1002);
            StatisticsReporter.onEvent("dk_login_expose", "1");
            return;
        }

        int id = v.getId();
        String sec;
        String nickName = this.nickName;
        if (id == R.id.sign_tv) {
            if (presenter != null && presenter.isSelfMode() && UserSession.isLoggedIn()) {
                Intent intent = SVCommonFragmentActivity.createIntent(getActivity(), UpdateNickNameFragment.class.getName(), "签名");
                // Passes the signature without the display prefix by cutting that prefix's length
                // off the front of the shown text.
                UpdateNickNameFragment.putSignatureExtras(intent, UpdateNickNameFragment.TYPE_SIGNATURE, signView.getText().toString().substring("签名: ".length()));
                getActivity().startActivity(intent);
                StatisticsReporter.onEvent("dk_sv_info_sign_click", "1");
            }
        } else if (id == R.id.sv_mine_fans) {
            if (presenter.isSelfMode()) {
                sec = "我的粉丝";
            } else {
                sec = "TA的粉丝";
            }
            openListFragment(SVMineFasListFragment.class, sec);
            StatisticsReporter.onEvent("dk_mine_fans_click_success", presenter.getSelfModeFlag() + "");

        } else if (id == R.id.sv_mine_focus) {
            if (presenter.isSelfMode()) {
                sec = "关注的人";
            } else {
                sec = "TA关注的人";
            }
            openListFragment(SVMineFocusListFragment.class, sec);
            StatisticsReporter.onEvent("dk_mine_focus_click_success", presenter.getSelfModeFlag() + "");

        } else if (id == R.id.sv_mine_likes) {
            if (presenter.isSelfMode()) {
                sec = "收到的点赞";
            } else {
                sec = "TA收到的点赞";
            }
            openListFragment(SVMineLikeListFragment.class, sec);
            StatisticsReporter.onEvent("dk_mine_praise_click_success", presenter.getSelfModeFlag() + "");

        } else if (id == R.id.sv_mine_comments) {
            if (presenter.isSelfMode()) {
                sec = "收到的评论";
            } else {
                sec = "TA收到的评论";
            }
            openListFragment(SVMineCommentListFragment.class, sec);
            StatisticsReporter.onEvent("dk_mine_comment_click_success", presenter.getSelfModeFlag() + "");

        } else if (id == R.id.focus_tv) {
            // Follows straight away when focus_status is not 1; unfollowing first needs the
            // confirm dialog. This method does not redraw the button;
            // onEventMainThread(FollowEvent) does that when such an event arrives.
            final SVMineHomeEntity homeEntity = presenter.getHomeEntity();
            if (null != homeEntity) {
                final long userId = homeEntity.user_id;
                if (homeEntity.focus_status != 1) {
                    FollowManager.follow(getActivity(), userId, true);
                } else {
                    // Unfollow runs only on confirm; cancel just closes the dialog.
                    DialogUtils.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消", new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            FollowManager.unfollow(getActivity(), userId, true);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                StatisticsReporter.onEvent("dk_mine_focus_click", presenter.getSelfModeFlag() + "");
            }

        } else if (id == R.id.header_iv || id == R.id.name_tv || id == R.id.prop_tv) {
            if (presenter.isSelfMode()) {
                //跳转到更新个人资料页面
                PageRouter.openUpdateUserInfo(getContext());
            } else {
                //跳转到用户信息页面
                if (presenter.getHomeEntity() != null) {
                    SvGuestUserInfoFragment.start(getContext(), presenter.getHomeEntity());
                }
            }
            StatisticsReporter.onEvent("dk_sv_info_avtar_click", presenter.getSelfModeFlag() + "");
        }

    }

    /**
     * Opens the list only when the presenter's arguments hold a KEY_KG_ID above 0, and hands that
     * same bundle to the list page; otherwise the click does nothing.
     */
    private void openListFragment(Class targetFrag, String title) {
        if (presenter != null) {
            Bundle originBundle = presenter.getArguments();
            if (originBundle != null && originBundle.getLong("KEY_KG_ID") > 0) {
                SVFragContainerActivity.startWithTitle(getActivity(), targetFrag, title, originBundle);
            }
        }
    }

    //-----------关注相关--------------
    public void onEventMainThread(FollowEvent event) {
        if (event != null) {
            SVMineHomeEntity homeEntity = presenter.getHomeEntity();
            if (homeEntity != null && homeEntity.user_id == event.userId) {
                homeEntity.focus_status = event.followState == 1 ? 1 : 0;
                updateFocusButton(event.followState == 1, homeEntity.kugou_id);
            }
        }
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && UserSession.isLoggedIn() && lastClickedView != null) {
            lastClickedView.performClick();
        }
    }

    /**
     * 刷新花园入口
     */
    private void refreshPointEntry() {
        // The entry is shown only when the config flag integralConf_entryEnable is on, the session
        // id is positive and the presenter is in self mode; in every other case an existing entry
        // is hidden.
        boolean isOn = DKConfigHelper.getBoolean("integralConf_entryEnable", false);
        if (UserSession.getKugouId() > 0 && presenter != null && presenter.isSelfMode() && isOn) {
            // Resolved once: the stub is inflated on first use, and if it is already gone the
            // inflated layout is looked up by its id. The exposure event is reported only on this
            // first resolution.
            if (pointView == null) {
                ViewStub stub = (ViewStub) getRootView().findViewById(R.id.sv_point_vs);
                if (stub != null) {
                    pointView = stub.inflate();
                } else {
                    pointView = getRootView().findViewById(R.id.sv_point_garden_rl);
                }

                //入口上报
                StatisticsReporter.onEvent("dk_Integral_entrance_show", StatisticsParams.getCommonParams());
            }

            final View redPoint = pointView.findViewById(R.id.sv_point_garden_redpoint);
            // The red dot shows while the badge manager reports the garden as expired; a click
            // saves the date and hides it.
            if (BadgeManager.getInstance().isGardenExpired()) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.INVISIBLE);
            }

            pointView.setVisibility(View.VISIBLE);
            // The listener is replaced on every refresh, so it always hides the red dot found in
            // the current call.
            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("point_from_key", 1);
                    SvRewardPointsFragment.start(getContext(), bundle);

                    BadgeManager.getInstance().saveGardenDate();
                    redPoint.setVisibility(View.INVISIBLE);

                    //点击上报
                    StatisticsReporter.onEvent("dk_Integral_entrance_click", StatisticsParams.getCommonParams());
                }
            });
        } else {
            if (pointView != null) {
                pointView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Wraps one count cell: a label view and a value view inside itemView. The label passed in is
     * stored and shown, the value starts empty, and clicks are taken by the whole item view.
     */
    static class CountItemHolder {
        TextView descView;
        TextView contentView;
        String desc;
        int mode;
        View itemView;

        public CountItemHolder(View itemView, String def, int mode) {
            this.itemView = itemView;
            this.descView = (TextView) itemView.findViewById(R.id.desc_tv);
            this.contentView = (TextView) itemView.findViewById(R.id.content_tv);
            this.desc = def;
            setDesc(def);
            setContent("");
            this.mode = mode;
        }


        public void setDesc(String desc) {
            this.descView.setText(desc);

        }

        public void setContent(String content) {
            this.contentView.setText(content);

        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }

}
