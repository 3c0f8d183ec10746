/*
 * Drives the like button, the like count and the floating heart effect for each segment of a bunch
 * video, and keeps them in step with the current OpusInfo as playback, seeking and visibility
 * change. Taps from the player layout come in through a touch listener: a double tap likes at the
 * touch point, and a single tap likes only when it lands on the like button. handleLikeClick is
 * the single gate that checks network and login, then either sends a logged-in like request or an
 * anonymous one, and updates the UI before the reply arrives. Guests can be blocked by remote
 * config and sent to the login screen with request code 1000, and onActivityResult then retries
 * the like at screen centre. The OpusInfo counters are changed in place, so every view refresh
 * reads them back from the current segment.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.PlayerResizeLayout;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.event.LikeEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.AnonymousLikeProtocol;
import com.zaltatro.shortvideoapp.module.player.videoapi.LikeVideoRequest;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * 点赞面板
 */
public class BunchVideoLikePanel extends BaseBunchController {
    /**
     * Double tap, single tap and resize callbacks arrive through this layout, which is wired up in
     * onViewCreated.
     */
    private PlayerResizeLayout playerResizeLayout;//双击layout
    private View likeLayout;
    private TextView likeCountText; //点赞数
    private ImageView likeIcon; //点赞按钮
    private FrameLayout likeAnimLayout; //点赞动画布局
    /**
     * Floating heart views that have finished animating and wait to be reused. They stay attached
     * to likeAnimLayout, so a pooled view is only moved and animated again, never re-added.
     */
    private LinkedList<ImageView> likeAnimViewPool = new LinkedList<>();
    private BunchVideoStore bunchVideoManager;
    private Facade serviceFacade;
    /**
     * Caches the persisted flag read in showDoubleClickHint, so the hint toast is shown at most
     * once.
     */
    private boolean showDoubleClickTip = false; //是否已经显示过双击点赞的提示语
    /**
     * When true, showLikeAnimation hands the heart effect to serviceFacade as event 5029. When
     * false, it draws the heart itself in likeAnimLayout.
     */
    private boolean useNativeLikeAnim = true; //是否通过事件交给外部执行点赞动画
    /**
     * Set on every visibility change once the view exists, and read by isLikeBlocked to measure
     * how long ago the page changed visibility.
     */
    private long lastVisibleTime = 0L; //最后一次可见状态变化的时间
    //动画
    private AnimatorSet likeAnimSet = null;
    /**
     * Both sets are built lazily on first use and then reused. cancelAnimations stops them on
     * pause or when the page is hidden.
     */
    private AnimatorSet cancelAnimSet = null;
    /**
     * Reused for each getLocationOnScreen call in isInLikeArea, so a touch does not allocate a new
     * array.
     */
    private int[] locationBuffer = new int[2];


    public BunchVideoLikePanel(Activity activity, Facade serviceFacade) {
        super(activity);
        this.serviceFacade = serviceFacade;
        bunchVideoManager = serviceFacade.getService(BunchVideoStore.class);
        // True below API 26 (O) on any brand, and from O upward on every brand except the one
        // named, so only that case draws the heart locally.
        useNativeLikeAnim = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || !TextUtils.equals("Xiaomi", Build.BRAND);
    }


    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        likeLayout = rootView.findViewById(R.id.sv_bunchvideo_like_layout);
        likeIcon = (ImageView) rootView.findViewById(R.id.sv_bunchvideo_like_iv);
        likeCountText = (TextView) rootView.findViewById(R.id.sv_bunchvideo_like_count);
        likeAnimLayout = (FrameLayout) rootView.findViewById(R.id.sv_bunchvideo_like_anim_layout);
        playerResizeLayout = (PlayerResizeLayout) rootView.findViewById(R.id.banchvideo_main_layout);
        // The locked state from the store is passed to the layout once, at view creation, and is
        // not updated later.
        playerResizeLayout.setSinglePlayer(bunchVideoManager.isLocked());
        playerResizeLayout.setPlayerTouchListener(new PlayerResizeLayout.PlayerTouchListener() {
            @Override
            public void onTouchDown(float x, float y) {
            }

            @Override
            public void onSingleTap(float x, float y) {
                // Taps that come before a video is bound are ignored, so the like logic never runs
                // without bunchVideo.
                if (bunchVideo != null) {
                    tryLikeAt(x, y);
                }
            }

            @Override
            public void onTouchMove(float x, float y) {

            }

            @Override
            public void onTouchUp(float x, float y) {

            }

            @Override
            public void onTouchCancel() {

            }

            // A double tap passes fromSingleClick=false. likeAt moves the heart to screen centre
            // only if the tap landed on the like button.
            @Override
            public void onDoubleTap(float x, float y) {
                if (bunchVideo != null) {
                    likeAt(x, y, false);
                }
            }

            public void onKeyboardChanged(int state, int keyboardHeight) {

            }
        });
    }


    @Override
    public void updateView(BunchVideo bunchVideo, boolean reset) {
        super.updateView(bunchVideo, reset);
        // The OpusInfo is passed to refreshLikeState without a null check, so this relies on a
        // current segment existing whenever updateView is called.
        OpusInfo opusInfo = getCurrentOpusInfo();
        refreshLikeState(opusInfo);
    }

    /**
     * 点赞部分:显示点赞数
     */
    private void refreshLikeState(OpusInfo opusInfo) {
        // A negative count, for example -2, is stored back as 0 before it is shown, so later
        // increments in updateLikeUi start from 0.
        if (opusInfo.likes < 0) {
            opusInfo.likes = 0;
        }
        likeCountText.setText(StringUtils.formatCountSpan(opusInfo.likes));
        if (opusInfo.videoHaslike) {
            likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
        } else {
            likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
        }
    }


    @Override
    public void onPlayError(int errorCode) {
        super.onPlayError(errorCode);
    }

    /**
     * Repaints only when the new segment has an OpusInfo. Otherwise the previous icon and count
     * stay on screen.
     */
    @Override
    public void onPlayIndexChanged(int segmentIndex) {
        super.onPlayIndexChanged(segmentIndex);
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null) {
            if (opusInfo.videoHaslike) { //是否点过赞
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
            } else {
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            }
            likeCountText.setText(StringUtils.formatCountSpan(opusInfo.likes));
        }
    }

    @Override
    public void onSegmentSeek(int index, int duration, int position) {
        super.onSegmentSeek(index, duration, position);
        // Looks the segment up by the seek index rather than the current one, so the button shows
        // the target segment's state while seeking.
        OpusInfo opusInfo = bunchVideoManager.getSegment(index);
        if (opusInfo != null) {
            likeCountText.setText(StringUtils.formatCountSpan(opusInfo.likes));
            if (opusInfo.videoHaslike) { //是否点过赞
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
            } else {
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            }
        }
    }

    //点赞最中间
    public void likeAtCenter() {
        // Used by single tap on the button, by successful login return and by
        // likeCenterIfLoggedIn. The hint is shown only when the segment is not yet liked, before
        // the like runs.
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null) {
            if (!opusInfo.videoHaslike) { //在点赞之前
                showDoubleClickHint(); //展示点赞tip
            }
            // fromSingleClick is true here even when the call comes from onActivityResult, because
            // the parameter only records which entry point was used.
            handleLikeClick(ScreenUtils.getScreenWidth(getActivity()) / 2, ScreenUtils.getScreenHeight(getActivity()) / 2, true);
        }
    }

    //点击位置在点赞按钮上时，动画改在屏幕中间
    public void likeAt(float likeX, float likeY, boolean fromSingleClick) {
        // A tap on the button itself would draw the heart over the button, so the heart is placed
        // at half the screen width and height instead, e.g. (540, 1170) on a 1080x2340 screen.
        if (isInLikeArea(likeX, likeY)) {
            likeX = ScreenUtils.getScreenWidth(getActivity()) / 2;
            likeY = ScreenUtils.getScreenHeight(getActivity()) / 2;
        }
        handleLikeClick(likeX, likeY, fromSingleClick);
    }

    /**
     * 点赞逻辑
     */
    private void handleLikeClick(float likeX, float likeY, boolean fromSingleClick) {
        // The request and animation run only for a current segment. A null OpusInfo makes the
        // whole tap a no-op, with no toast.
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null) {
            // Offline: only a toast is shown, and neither the like state nor the animation
            // changes.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils2.makeTextToast(activity, activity.getResources().getString(R.string.fx_network_error_off));
            } else {
                //是否需要显示去登陆
                if (isLikeBlocked()) {
                    // Reports the login exposure, then opens the login screen with request code
                    // 1000, which onActivityResult checks for before liking again.
                    StatisticsReporter.onEvent("dk_login_expose", "8");
                    ActivityRouter.getInstance().openForResult(getActivity(), "SVMainLoginActivity", 1000);
                } else {
                    // A tap on an already liked segment never sends an unlike. It only replays the
                    // button pulse and the heart, so double taps cannot toggle the like off.
                    if (opusInfo.videoHaslike) { //已点过赞，只播放动画
                        playLikeAnimation();
                        showLikeAnimation(likeX, likeY);
                    } else { //去点赞
                        //调用点赞请求
                        if (UserSession.isLoggedIn()) {
                            // Logged-in users go through sendLikeRequest with likeStatus=true.
                            // Guests go through the anonymous protocol in likeOnServer.
                            sendLikeRequest(true, likeX, likeY, fromSingleClick);
                        } else {
                            likeOnServer(fromSingleClick);
                        }
                        // The heart is shown at once for both paths, without waiting for the
                        // server.
                        showLikeAnimation(likeX, likeY);
                    }
                }
            }
        }
    }

    /**
     * 对于未登录用户是否注销点赞功能
     */
    private boolean isLikeBlocked() {
        // A switch value of 0 (the default) blocks every like by a guest. Any other value blocks a
        // guest only within the configured window after the last visibility change.
        int swithCustomerDetainLike = DKConfigHelper.getInt("dk_video_like_customer_switcher", 0);
        boolean isOpenSwithCustomerDetainLike = swithCustomerDetainLike == 0;
        long likeDiaplayDuration = DKConfigHelper.getLong("dk_video_like_customer_duration", 5l);
        // Example with the switch set to 1, duration 5 and lastVisibleTime 100: at time 103 the
        // gap is 3 < 5, so the guest is blocked; at time 106 the gap is 6, so the like goes ahead.
        // A logged-in user is never blocked.
        return !UserSession.isLoggedIn() && (isOpenSwithCustomerDetainLike || ScreenUtils.getCurrentTime() - lastVisibleTime < likeDiaplayDuration);
    }

    /**
     * 发送点赞请求
     */
    private void sendLikeRequest(final boolean likeStatus, final float likeX, final float likeY, final boolean fromSingleClick) {
        // The icon and count are updated before the request is sent. The callbacks post LikeEvent
        // and stats on success, and put the icon and count back on failure.
        final OpusInfo opusInfo = getCurrentOpusInfo();
        // Needs both the segment and the bunch video, because the request sends the long video id
        // together with the segment id and item id.
        if (opusInfo != null && bunchVideo != null) {
            if (!likeStatus) {
                playUnlikeAnimation();
                updateLikeUi(false);
            } else {
                playLikeAnimation();
                updateLikeUi(true);
            }
            LikeVideoRequest protocol = new LikeVideoRequest(getActivity());
            // The callbacks capture this opusInfo, not the current segment at reply time, so
            // revertLike compares the two before touching the UI.
            protocol.likeBunchVideo(bunchVideo.longVideoId, opusInfo.getId(), opusInfo.itemId, likeStatus, new BaseProtocol.ProtocolCallback() {
                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    revertLike(opusInfo, likeStatus, errorMessage);
                }

                @Override
                public void onSuccess(String data) {
                    // Only a successful like is counted in statistics. Both outcomes post a
                    // LikeEvent carrying the segment id.
                    if (likeStatus) {
                        EventBus.getDefault().post(new LikeEvent(true, opusInfo.getId()));
                        //点赞成功统计
                        StatisticsReporter.onEventWithParams("dk_like_click_success",
                                bunchVideo.longVideoId, "", StatisticsParams.getCommonParams());
                    } else {
                        EventBus.getDefault().post(new LikeEvent(false, opusInfo.getId()));
                    }
                }


                @Override
                public void onNetworkError() {
                    revertLike(opusInfo, likeStatus, "");
                }
            });
        }
    }

    private void revertLike(OpusInfo opusInfo, boolean likeStatus, String msg) {
        // The revert is skipped when the panel is invalid, when the user has moved to another
        // segment, or when the flag no longer equals the attempted state, i.e. the user has
        // toggled since. Undoing in those cases would overwrite newer UI.
        if (isInvalid() || opusInfo != getCurrentOpusInfo() || opusInfo.videoHaslike != likeStatus) {
            return;
        }
        // Undoes the optimistic change, which also adjusts the count back by one within the clamps
        // of updateLikeUi.
        updateLikeUi(!likeStatus);
        // Shows the server message when there is one. Otherwise, as with onNetworkError passing
        // "", it falls back to the generic offline text.
        ToastUtils2.makeTextToast(activity, TextUtils.isEmpty(msg)
                ? activity.getResources().getString(R.string.fx_network_error_off) : msg);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the button pulses so that they do not keep running while the page is paused. The
        // cancel listeners reset the scale to 1.
        cancelAnimations();
    }


    private void playLikeAnimation() {
        // Built once: two 400 ms scale animators stepping 1 → 0.8 → 1.2 → 1 run together on
        // likeIcon.
        if (likeAnimSet == null) {
            likeAnimSet = new AnimatorSet();
            likeAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (likeIcon != null) {
                        likeIcon.setScaleX(1f); //缩放
                        likeIcon.setScaleY(1f); //缩放
                    }
                }
            });
            final ObjectAnimator scaleX = ObjectAnimator.ofFloat(likeIcon, "scaleX", new float[]{1f, 0.8f, 1.2f, 1f}).setDuration(400);
            final ObjectAnimator scaleY = ObjectAnimator.ofFloat(likeIcon, "scaleY", new float[]{1f, 0.8f, 1.2f, 1f}).setDuration(400);
            likeAnimSet.play(scaleX).with(scaleY);
        }
        // A pulse that is still running is not restarted, so fast repeated likes keep a single
        // smooth pulse.
        if (!likeAnimSet.isStarted()) {
            likeAnimSet.start();
        }
    }


    /**
     * Only the button pulses are cancelled. Floating hearts already started in showLikeAnimation
     * keep running.
     */
    private void cancelAnimations() {
        if (likeAnimSet != null) {
            likeAnimSet.cancel();
        }
        if (cancelAnimSet != null) {
            cancelAnimSet.cancel();
        }
    }

    /**
     * Writes the new state into the shared OpusInfo as well as the views, so later
     * onPlayIndexChanged and onSegmentSeek repaints read the same values.
     */
    private void updateLikeUi(boolean likeStatus) {
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (likeStatus) {
            likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
            // The count is clamped after the step: likes=-1 becomes 0 and is then raised to 1, so
            // a liked segment always shows at least 1.
            opusInfo.likes++;
            if (opusInfo.likes < 1) {
                opusInfo.likes = 1;
            }
            opusInfo.videoHaslike = true;
        } else {
            likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            // Unlike lowers the count but never below zero: likes=0 becomes -1 and is reset to 0.
            opusInfo.likes--;
            if (opusInfo.likes < 0) {
                opusInfo.likes = 0;
            }
            opusInfo.videoHaslike = false;
        }
        likeCountText.setText(StringUtils.formatCountSpan(opusInfo.likes));
    }

    /**
     * 取消赞
     */
    private void playUnlikeAnimation() {
        // Built once like the like pulse, but it only dips the icon to 0.4 and back to 1 over 400
        // ms.
        if (cancelAnimSet == null) {
            cancelAnimSet = new AnimatorSet();
            cancelAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (likeIcon != null) {
                        likeIcon.setScaleX(1f);
                        likeIcon.setScaleY(1f);
                    }
                }
            });

            final ObjectAnimator scaleX = ObjectAnimator.ofFloat(likeIcon, "scaleX", new float[]{1f, 0.4f, 1f}).setDuration(400);
            final ObjectAnimator scaleY = ObjectAnimator.ofFloat(likeIcon, "scaleY", new float[]{1f, 0.4f, 1f}).setDuration(400);
            cancelAnimSet.play(scaleX).with(scaleY);
        }
        if (!cancelAnimSet.isStarted()) {
            cancelAnimSet.start();
        }
    }

    /**
     * 双击点赞文字说明
     */
    private void showDoubleClickHint() {
        // Reads the persisted flag every time, so the hint stays shown once across panel instances
        // and restarts.
        showDoubleClickTip = (Boolean) SpUtils.get(activity, "is_show_double_click_like", Boolean.valueOf(false));
        if (!showDoubleClickTip) { //未展示过则展示提示
            showDoubleClickTip = true;
            SpUtils.put(activity, "is_show_double_click_like", true);
            ToastUtils2.makeTextToastWithGravity(getActivity(), "双击屏幕也能点赞哦", Gravity.CENTER);
        }
    }

    /**
     * 点赞动画执行：通过事件交给外部执行或在本地手动执行
     */
    public synchronized void showLikeAnimation(float likeX, float likeY) {
        if (!isInvalid()) {
            //交给外部执行时发送事件
            if (useNativeLikeAnim && serviceFacade != null) {
                // The tap point is packed as a PointF under "extra_key_object", and whoever
                // handles event 5029 draws the effect.
                Bundle param = new Bundle();
                param.putParcelable("extra_key_object", new PointF(likeX, likeY));
                serviceFacade.dispatchEvent(5029, param);
            } else {
                //点赞动画使用的游离view，优先从缓存中复用
                final ImageView view;
                //设置点赞动画、执行点赞的动画
                if (likeAnimViewPool.isEmpty()) {
                    // A new heart view is created only when the pool is empty, and it is added to
                    // the layout once. Later uses come from the pool.
                    view = new ImageView(getActivity());
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view.setImageResource(R.drawable.dk_pub_play_icon_zan02_136x136);
                    // Subtracting half of 67dp and 65dp centres the heart on the tap. For example,
                    // with 3x density, x=500 gives 500 - 201/2 = 399.5.
                    view.setX(likeX - ScreenUtils.dip2px(getActivity(), 67f) / 2);
                    view.setY(likeY - ScreenUtils.dip2px(getActivity(), 65f) / 2);
                    likeAnimLayout.addView(view);
                } else {
                    // A pooled view only needs repositioning. The alpha animator below restarts
                    // its opacity at 1 from the 0 it ended at.
                    view = likeAnimViewPool.poll();
                    view.setX(likeX - ScreenUtils.dip2px(getActivity(), 67f) / 2);
                    view.setY(likeY - ScreenUtils.dip2px(getActivity(), 65f) / 2);
                }
                //位移、缩放
                final ObjectAnimator translationX_1 = ObjectAnimator.ofFloat(view, "translationX", new float[]{view.getX(), view.getX() - 9}).setDuration(200);
                final ObjectAnimator translationY_1 = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getY(), view.getY() - 12}).setDuration(200);
                final ObjectAnimator scaleX_1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.2f, 0.8f}).setDuration(200);
                final ObjectAnimator scaleY_1 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.2f, 0.8f}).setDuration(200);
                //旋转
                final ObjectAnimator rotation_1 = ObjectAnimator.ofFloat(view, "rotationX", new float[]{-11, 0}).setDuration(200);
                final ObjectAnimator rotationY_1 = ObjectAnimator.ofFloat(view, "rotationY", new float[]{-11, 0}).setDuration(200);
                //位移、缩放
                final ObjectAnimator scaleX_2 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{.8f, 1f}).setDuration(300);
                final ObjectAnimator scaleY_2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{.8f, 1f}).setDuration(300);
                final ObjectAnimator translationX_2 = ObjectAnimator.ofFloat(view, "translationX", new float[]{view.getX(), view.getX()}).setDuration(500);//500
                final ObjectAnimator translationY_2 = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getY(), view.getY() - 433}).setDuration(500);//500
                //消散
                final ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f}).setDuration(500);
                //动画集合设置
                AnimatorSet animatorSet = new AnimatorSet();
                // Groups the animators into three phases. Phase one (200 ms) moves 9 px left and
                // 12 px up, shrinks from 1.2 to 0.8 and untilts the heart.
                animatorSet.play(translationX_1).with(translationY_1).with(scaleX_1).with(scaleY_1).with(rotation_1).with(rotationY_1);
                animatorSet.play(scaleX_2).with(scaleY_2);
                animatorSet.play(translationX_2).with(translationY_2).with(alpha);
                // Every before() is anchored to translationX_1, so the settle and the rise/fade
                // both start when phase one ends, giving 700 ms in all.
                animatorSet.play(translationX_1).before(scaleX_2).before(translationX_2);
                animatorSet.start();
                // Attached after start(), which still happens on the same call, so the end
                // callback fires when the set finishes.
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isInvalid()) {
                            // The view is put back into the pool only while the panel is still
                            // valid, so later hearts reuse it instead of creating new views.
                            likeAnimViewPool.add(view);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }


    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser, boolean manualOperater) {
        super.onUserVisibleHintChanged(isVisibleToUser, manualOperater);
        // Hiding the page stops the button pulses. Showing or hiding it also restarts the guest
        // window that isLikeBlocked measures from lastVisibleTime.
        if (viewCreated) {
            if (!visibleToUser) { //不可见时取消动画
                cancelAnimations();
            }
            lastVisibleTime = ScreenUtils.getCurrentTime();
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    /**
     * 满足条件时在中间点赞
     */
    private void likeCenterIfLoggedIn() {
        // Single taps on the button like at centre only when LoginChecker.check() passes.
        // Otherwise nothing happens here.
        if (LoginChecker.check()) {
            likeAtCenter();
        }
    }

    @Override
    public void onPlayStateChanged(int playerState) {
        super.onPlayStateChanged(playerState);
        // State 260 always shows the unliked icon. State 257 restores the icon from the segment's
        // flag. Other states leave the icon unchanged.
        if (playerState == 260) {
            if (likeIcon != null) {
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            }
        } else if (playerState == 257) {
            OpusInfo opusInfo = getCurrentOpusInfo();
            if (opusInfo != null && opusInfo.videoHaslike) {
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
            } else {
                likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            }
        }
    }


    //点赞行为
    private void setLikeState(boolean like) {
        // Pairs each state with its pulse: a like pulses up and an unlike dips, and updateLikeUi
        // then writes the flag and count.
        if (like) {
            playLikeAnimation();
            updateLikeUi(true);
        } else {
            playUnlikeAnimation();
            updateLikeUi(false);
        }
    }

    /**
     * 游离点赞
     */
    private void likeOnServer(boolean fromSingleClick) {
        // Used only for guests, and the segment's id is sent without the long video id.
        final OpusInfo opusInfo = getCurrentOpusInfo();
        // The liked state is applied locally before the anonymous request. Success only sets the
        // flag again, and failure puts the like back.
        setLikeState(true);
        AnonymousLikeProtocol protocol = new AnonymousLikeProtocol(getActivity());
        protocol.likeVideo(opusInfo.id, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onNetworkError() {
                // A network error is handled as a failure with code -1 and an empty message, so it
                // reaches revertLike and shows the generic offline toast.
                onFail(-1, "");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isInvalid()) {
                    return;
                }
                // Passing true as the attempted state means the revert is skipped if the flag has
                // since gone back to false.
                revertLike(opusInfo, true, errorMessage);
            }

            @Override
            public void onSuccess(String data) {
                // Sets the flag on the captured segment even if the user has moved on. Neither the
                // icon nor the count is touched.
                opusInfo.videoHaslike = true;
            }
        });
        // Called right after the request is sent, without waiting for the result, so the guest
        // sees the tip even if the like later fails.
        showFirstLikeTip();
    }

    /*
    * 未登录第一次点赞时提示一下
    */
    private void showFirstLikeTip() {
        // 0 means the tip has not been shown yet. After showing it the state is stored as 1, so
        // each later guest like skips the toast.
        int state = (Integer) SpUtils.get(getActivity(), "key_customer_first_like_state", 0);
        if (state == 0) {
            ToastUtils2.showTextToastWithGravity(getActivity(), "登录后点赞才方便你找到喜欢的视频嗷", Gravity.CENTER);
            SpUtils.put(getActivity(), "key_customer_first_like_state", 1);
        }
    }

    /**
     * 是否在点赞区域
     */
    private boolean isInLikeArea(float downX, float downY) {
        boolean isInLikeArea = false;
        if (likeLayout != null) {
            likeLayout.getLocationOnScreen(locationBuffer);
            // A 0 in either screen coordinate is read as the layout not yet placed, and the tap
            // counts as outside.
            if (locationBuffer[0] == 0 || locationBuffer[1] == 0) {
                isInLikeArea = false;
            } else if (locationBuffer[0] <= downX && downX <= locationBuffer[0] + likeLayout.getWidth()
                    && locationBuffer[1] <= downY && downY <= locationBuffer[1] + likeLayout.getHeight()) {
                // The edges count as inside. For example, a layout at (900, 1200) of size 100x150
                // contains (950, 1300) and also (1000, 1350).
                isInLikeArea = true;
            }
        }
        return isInLikeArea;
    }

    public boolean tryLikeAt(float downX, float downY) {
        // Returns whether the tap hit the button even when the like itself is skipped because
        // LoginChecker.check() fails.
        boolean inLikeArea = isInLikeArea(downX, downY);
        if (inLikeArea) { //在点赞区域内则执行点赞
            likeCenterIfLoggedIn();
        }
        return inLikeArea;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the login screen opened by handleLikeClick, with the user now logged
        // in and the page visible, triggers the centred like.
        if (visibleToUser && requestCode == 1000 && UserSession.isLoggedIn()) {
            likeAtCenter();
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // Clears the resize listener on page pause. Nothing in this panel sets it again.
        if (playerResizeLayout != null) {
            playerResizeLayout.setOnResizeListener(null);
        }
    }
}
