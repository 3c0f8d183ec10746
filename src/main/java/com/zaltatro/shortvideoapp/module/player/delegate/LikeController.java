/*
 * Runs the like button of a video player page: it shows the like icon and count for the current
 * opus, asks the server whether that opus is liked, and handles taps and double taps. A tap goes
 * from likeAt, likeAtCenter or tryLikeInArea into handleLikeClick. That method either starts
 * login, sends a like or unlike (LikeVideoRequest when logged in, AnonymousLikeProtocol when not),
 * or only plays the animation. The icon and count change before the server answers, and revertLike
 * puts them back on failure. bindViews must run before setOpusInfo, because the views are used
 * later without null checks.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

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

import com.zaltatro.fanxing.core.common.base.LoginLauncher;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.event.LikeEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.videoapi.AnonymousLikeProtocol;
import com.zaltatro.shortvideoapp.module.player.videoapi.CheckLikedRequest;
import com.zaltatro.shortvideoapp.module.player.videoapi.LikeVideoRequest;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class LikeController extends OpusPresenter {

	/**
	 * Set only in bindViews; requestLikeState does nothing until it is true.
	 */
	private boolean viewBound;
	private TextView likeCount;
	private ImageView likeIcon;
	/**
	 * The liked state held on this side, set before the server confirms it; server checks and
	 * revertLike are the only calls that correct it.
	 */
	private boolean liked = false;

	/**
	 * Pool of floating-heart views for the local animation; each view stays added to
	 * likeAnimLayout and returns here when its animation ends.
	 */
	private LinkedList<ImageView> idleLikeIcons = new LinkedList<>();
	private FrameLayout likeAnimLayout;

	private boolean showDoubleClickTip = false;
	private boolean useServiceAnim = true;
	private Facade serviceFacade;

	private PlayerCacheService playerDataService;
	/**
	 * Likes only when LoginChecker.check() passes, then reports the praise click with the id and
	 * opus taken from playerDataService.
	 */
	private void likeOnTapIfLoggedIn(){
		if (LoginChecker.check()) {
			likeAtCenter();//双击后点赞
			String opusId = playerDataService.getCurrentVideoId();
			StatisticsReporter.onEventWithParams("dk_video_play_praise_click", opusId, "", StatsReporter.buildOpusParams(playerDataService.getCurrentOpus()));
		}
	}

	public LikeController(Activity activity,Facade serviceFacade) {
		super(activity);
		this.serviceFacade = serviceFacade;
		this.playerDataService = serviceFacade.getService(PlayerCacheService.class);
		// True below Android O, or on any brand other than "Xiaomi"; for example, a Xiaomi device
		// on API 26 or later gets false and draws the local animation in likeAnimLayout.
		useServiceAnim = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
				|| !TextUtils.equals("Xiaomi", Build.BRAND);
	}

    @Override
    public void bindViews(View container) {
        super.bindViews(container);
		likeMainLayout = container.findViewById(R.id.fx_svp_like_main_layout);
        likeIcon = (ImageView) container.findViewById(R.id.fx_svp_support_iv);
        likeCount = (TextView) container.findViewById(R.id.fx_svp_like_count);
        likeAnimLayout = (FrameLayout) container.findViewById(R.id.fx_svp_like_anim_layout);
        viewBound = true;
    }
	
    /**
     * Together with requestingId, marks which opus has a liked-state check in flight.
     */
    private boolean requesting;
    private String requestingId;

    public void requestLikeState(){
    	// The requesting flag keeps at most one check in flight per opus; the callback for that opus
    	// clears it, so a dropped request cannot block later checks.
    	if (viewBound && currentOpus != null && !TextUtils.isEmpty(currentOpus.id)
    			&& !(requesting && TextUtils.equals(requestingId, currentOpus.id))) {
    		requesting = true;
    		final String opusId = currentOpus.id;
    		requestingId = opusId;
    		CheckLikedRequest request = new CheckLikedRequest(getActivity().getApplicationContext());
    		request.checkLiked(currentOpus.id, new BaseProtocol.ProtocolCallback() {
				@Override
				public void onSuccess(String result) {
                    // Cleared only if requestingId still names this opus, so a late answer for an
                    // older opus cannot clear the flag of a newer check.
                    if (TextUtils.equals(requestingId, opusId)) requesting = false;
					// Applied only while the same opus is current and not liked here, so a server
					// "false" never undoes a like the user has already made.
					if (!TextUtils.isEmpty(result) && !isInvalid() && !liked
							&& currentOpus != null && TextUtils.equals(currentOpus.id, opusId)) {
						try {
							// Boolean.valueOf is true only for "true" in any letter case; any
							// other text means not liked.
							Boolean opusLiked = Boolean.valueOf(result);
							if (opusLiked) {
								liked = true;
								likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
							} else {
								liked = false;
								likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onNetworkError() {
                    if (TextUtils.equals(requestingId, opusId)) requesting = false;
				}
				
				@Override
				public void onFail(Integer errCode, String failMsg) {
					if (TextUtils.equals(requestingId, opusId)) requesting = false;
				}
			});
    	}
    }

	@Override
	public void setOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean isFromCreate) {
		// Compared before the super call, so the id checked is the one shown until now.
		boolean opusChanged = currentOpus == null || !TextUtils.equals(currentOpus.id, opusInfo.id);
		super.setOpusInfo(opusInfo, fastScrolling, isFromCreate);
		// Negative server counts are shown and kept as 0.
		if (currentOpus.likes < 0) {
			currentOpus.likes = 0;
		}
		likeCount.setText(StringUtils.formatCountSpan(currentOpus.likes));
		// The icon resets only when the opus id changes; binding the same opus again keeps the
		// local state, and the server check below corrects it.
		if (opusChanged) {
			liked = false;
			likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
		}
		requestLikeState();
	}

	/**
	 * 屏幕中心点击后，点赞
	 */
	public void likeAtCenter(){
		// The double-tap hint is shown only when the opus is not yet liked.
		if (!liked)
			showDoubleClickTip();
		// Screen center, for example 540, 960 on a 1080 by 1920 screen.
		int x = ScreenUtils.getScreenWidth(getActivity()) / 2;
		int y = ScreenUtils.getScreenHeight(getActivity()) / 2;
		handleLikeClick(x, y, true);
	}

	/**
	 * 在（x，y）处点赞
	 * @param x
	 * @param y
	 * @param singleClick
	 */
	public void likeAt(float x, float y, boolean singleClick) {
		// A tap inside the like button area plays the floating heart at screen center, not over
		// the button.
		if (isInLikeArea(x, y)) {
			x = ScreenUtils.getScreenWidth(getActivity()) / 2;
			y = ScreenUtils.getScreenHeight(getActivity()) / 2;
		}
		handleLikeClick(x, y, singleClick);
	}

	private View likeMainLayout;




	/**
	 * Order of checks: no opus or no network ends the call; a login requirement starts login
	 * (request 1000, handled in onActivityResult); a single tap on a liked opus unlikes it when
	 * unliking is enabled; a tap on a liked opus otherwise only animates, so a double tap never
	 * unlikes; an unliked opus is liked.
	 */
	private void handleLikeClick(float x, float y, boolean singleClick){
		if (currentOpus == null) return;
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			// 无网络时提示
			ToastUtils2.makeTextToast(activity,activity.getResources().getString(R.string.fx_network_error_off));
			return;
		}

		if (needLoginForLike()) {
			//登录跳转
			StatisticsReporter.onEvent("dk_login_expose", "8");
			LoginLauncher.startLogin(activity, 1000);
		} else if(liked && playerDataService.isCancelLikeEnabled()&&singleClick){
			liked = false;
			sendLike(liked, x, y, singleClick);// 取消点赞
		} else {
			if (liked) {
				playLikeBounce();
				showLikeAnimation(x, y);
			} else {
				liked = true;
				// Logged-out users reach this point only when needLoginForLike allowed an
				// anonymous like.
				if(UserSession.isLoggedIn()) {
					sendLike(liked, x, y, singleClick);//点赞
				}else{
					sendLikeAndReport(singleClick);
				}
				showLikeAnimation(x, y);//点赞动画
			}
		}
	}

	/**
	 * 未登录时是否需要先登录才能点赞
	 */

	private boolean needLoginForLike() {
		// With the default 0 the anonymous-like switch is off, so logged-out users must log in;
		// the wait defaults to 5.
		boolean isCustomerLikeSwitcherOff=DKConfigHelper.getInt("dk_video_like_customer_switcher",0)==0;
		long customerLikeDuration= DKConfigHelper.getLong("dk_video_like_customer_duration",5L);

		if(UserSession.isLoggedIn()){
			return false;
		}
		// 点赞开关关闭，或者未到用户点赞的周期，直接返回，需要登录
		if(isCustomerLikeSwitcherOff||(ScreenUtils.getCurrentTime()-lastShowTime)<customerLikeDuration){
			return true;
		}
		return false;
	}
	/**
	 * 发送点赞请求，包括取消点赞
	 */
	private void sendLike(final boolean likeStatus, final float x, final float y,final boolean singleClick){
		// The icon and count change at once, before the server answers; the network-error and fail
		// callbacks put them back and notify the user.
		if (!likeStatus) {
			playUnlikeShrink();
			updateLikeState(false);
		} else {
			playLikeBounce();
			updateLikeState(true);
		}
		// Kept so revertLike can tell whether the user has moved to another opus by the time a
		// failure arrives.
		final OpusInfo opus = currentOpus;
		LikeVideoRequest request = new LikeVideoRequest(getActivity());

		request.likeVideo(currentOpus.getId(), likeStatus, new BaseProtocol.ProtocolCallback(){
			@Override
			public void onSuccess(String result) {
				if (likeStatus) {

					// Likes and unlikes are both posted on EventBus as LikeEvent with the opus id,
					// so other screens can follow the change.
					EventBus.getDefault().post(new LikeEvent(true, currentOpus.getId()));//点赞，广播

					// The success event is the click or double-click one when logged in or the
					// switch is not 1; otherwise it is the anonymous-like event.
					if(UserSession.isLoggedIn() || DKConfigHelper.getInt("dk_video_like_customer_switcher",0) != 1) {
						if (singleClick) {
							StatisticsReporter.onEventWithParams("dk_video_play_praise_click_success",
									currentOpus.getId(), "",
									StatisticsParamBuilder.create().put("videoFrom", currentOpus.videoFrom).put("recommendId", currentOpus.recommendId)
											.put("userflag", BaseCommonApplication.getUserFlag())
											.put("userType", StatisticsParams.getUserType())
											.build());
						} else {
							StatisticsReporter.onEventWithParams("dk_video_play_double_click_success",
									currentOpus.getId(), "",
									StatisticsParamBuilder.create().put("videoFrom", currentOpus.videoFrom).put("recommendId", currentOpus.recommendId)
											.put("userflag", BaseCommonApplication.getUserFlag())
											.put("userType", StatisticsParams.getUserType())
											.build());
						}
					}else{
						StatisticsReporter.onEventWithParams("dk_video_play_anon_like_success", currentOpus.getId(),"", StatsReporter.buildOpusParams(currentOpus));
					}

				} else {
					EventBus.getDefault().post(new LikeEvent(false, currentOpus.getId()));
				}

			}

			@Override
			public void onNetworkError() {
				revertLike(opus, likeStatus, "");
			}

			@Override
			public void onFail(Integer errCode, String failMsg) {
				revertLike(opus, likeStatus, failMsg);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling fires the cancel listeners, which put the icon scale back to 1 so it is not
		// left half-scaled.
		cancelAnimations();
	}
	
	//动画 执行
	private AnimatorSet likeBounceAnim = null;
	private AnimatorSet unlikeShrinkAnim = null;
    //----------------------------------------  点赞的逻辑 处理
	private void playLikeBounce(){
		// Built once and reused; the isStarted check lets a tap during a running bounce go on
		// without restarting it.
		if(likeBounceAnim == null) {
			likeBounceAnim = new AnimatorSet();
			likeBounceAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					if(likeIcon != null){
						likeIcon.setScaleX(1);
						likeIcon.setScaleY(1);
					}
				}
			});
			// Dips to 0.8, swells to 1.2 and settles at 1 over 400 ms on both axes.
			Animator anim1 = ObjectAnimator.ofFloat(likeIcon,"scaleX",1,0.8f,1.2f,1).setDuration(400);
			Animator anim2 = ObjectAnimator.ofFloat(likeIcon,"scaleY",1,0.8f,1.2f,1).setDuration(400);
			likeBounceAnim.play(anim1).with(anim2);
		}
		if(!likeBounceAnim.isStarted())
			likeBounceAnim.start();
	}
	
	private void cancelAnimations(){
		if(likeBounceAnim != null){
			likeBounceAnim.cancel();
		}
		if(unlikeShrinkAnim != null){
			unlikeShrinkAnim.cancel();
		}
	}
	
	/**
	 * Changes icon and count together; for example, liking at 0 gives 1, and unliking at 0 stays
	 * at 0 because of the clamp.
	 */
	private void updateLikeState(boolean isLiked){
		if(isLiked){
			likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
			//更新上方点赞数量
			currentOpus.likes++;
			if(currentOpus.likes < 1){
				currentOpus.likes = 1;
			}
		}else{
			likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
			currentOpus.likes--;
			if(currentOpus.likes < 0){
				currentOpus.likes = 0;
			}
		}
		likeCount.setText(StringUtils.formatCountSpan(currentOpus.likes));
	}
	
	private void revertLike(OpusInfo opus, boolean likeStatus, String msg) {
		// Skipped when the page is invalid, the opus changed, or liked no longer equals the sent
		// state (the user toggled again), so a newer state is never overwritten.
		if (isInvalid() || opus != currentOpus || liked != likeStatus) {
			return;
		}
		liked = !likeStatus;
		updateLikeState(!likeStatus);
		// Shows the server message, or the network-off text when the message is empty.
		ToastUtils2.makeTextToast(activity, TextUtils.isEmpty(msg)
				? activity.getResources().getString(R.string.fx_network_error_off) : msg);
	}

	private void playUnlikeShrink(){
		if(unlikeShrinkAnim == null){
			unlikeShrinkAnim = new AnimatorSet();
			unlikeShrinkAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					if(likeIcon != null){
						likeIcon.setScaleX(1);
						likeIcon.setScaleY(1);
					}
				}
			});
			// Shrinks to 0.4 and back over 400 ms.
			Animator anim1 = ObjectAnimator.ofFloat(likeIcon,"scaleX",1,0.4f,1).setDuration(400);
			Animator anim2 = ObjectAnimator.ofFloat(likeIcon,"scaleY",1,0.4f,1).setDuration(400);
			unlikeShrinkAnim.play(anim1).with(anim2);
		}
		if(!unlikeShrinkAnim.isStarted())
			unlikeShrinkAnim.start();
	}
	
	private void showDoubleClickTip(){
		// A stored flag, so the hint appears once and then never again, even in later sessions.
		showDoubleClickTip = (boolean) SpUtils.get(activity, "is_show_double_click_like", false);
		if(!showDoubleClickTip){
			showDoubleClickTip = true;
			SpUtils.put(activity, "is_show_double_click_like", true);
			ToastUtils2.makeTextToastWithGravity(getActivity(),"双击屏幕也能点赞哦", Gravity.CENTER);
		}
	}

	/**
	 * Set on each visibility change; needLoginForLike measures the anonymous-like wait from it.
	 */
	private long lastShowTime = 0;

	public synchronized void showLikeAnimation(float x, float y) {
		if(isInvalid()){
			return;
		}
		ImageView imageView = null;
		// On this path the heart is drawn by whoever handles event 102 on the facade, which
		// receives the tap point under "extra_key_object"; nothing is added to likeAnimLayout.
		if (useServiceAnim && serviceFacade != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("extra_key_object", new PointF(x, y));
			serviceFacade.dispatchEvent(102, bundle);
		} else {
			// A new view is made only when the pool is empty; after that, finished views are
			// reused.
			if (idleLikeIcons.isEmpty()) {
				imageView = new ImageView(getActivity());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.dk_pub_play_icon_zan02_136x136);
				// Subtracting half of 67 dp and 65 dp centers the heart on the tap point.
				imageView.setX(x - ScreenUtils.dip2px(getActivity(), 67) / 2);
				imageView.setY(y - ScreenUtils.dip2px(getActivity(), 65) / 2);

				likeAnimLayout.addView(imageView);
			} else {
				imageView = idleLikeIcons.poll();
				imageView.setX(x - ScreenUtils.dip2px(getActivity(), 67) / 2);
				imageView.setY(y - ScreenUtils.dip2px(getActivity(), 65) / 2);
			}
			Animator anim1 = ObjectAnimator.ofFloat(imageView, "translationX", imageView.getX(), imageView.getX() - 9).setDuration(200);
			Animator anim2 = ObjectAnimator.ofFloat(imageView, "translationY", imageView.getY(), imageView.getY() - 12).setDuration(200);
			Animator anim3 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.2f, 0.8f).setDuration(200);
			Animator anim4 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.2f, 0.8f).setDuration(200);
			Animator anim5 = ObjectAnimator.ofFloat(imageView, "rotationX", -11, 0).setDuration(200);
			Animator anim6 = ObjectAnimator.ofFloat(imageView, "rotationY", -11, 0).setDuration(200);
			Animator anim7 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.8f, 1.0f).setDuration(300);
			Animator anim8 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.8f, 1.0f).setDuration(300);
			Animator anim9 = ObjectAnimator.ofFloat(imageView, "translationX", imageView.getX(), imageView.getX()).setDuration(500);
			Animator anim10 = ObjectAnimator.ofFloat(imageView, "translationY", imageView.getY(), imageView.getY() - 433).setDuration(500);
			Animator anim11 = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f).setDuration(500);
			AnimatorSet animSet = new AnimatorSet();
			// anim1 to anim6 run together for 200 ms; through play(anim1).before(...), the 300 ms
			// scale-back (anim7, anim8) and the 500 ms rise of 433 px with fade-out (anim9 to
			// anim11) both start at 200 ms, so the heart is gone at 700 ms.
			animSet.play(anim1).with(anim2).with(anim3).with(anim4).with(anim5).with(anim6);
			animSet.play(anim7).with(anim8);
			animSet.play(anim9).with(anim10).with(anim11);
			animSet.play(anim1).before(anim7).before(anim9);
			animSet.start();
			final ImageView view = imageView;
			// Added after start; the ended view, now at alpha 0, returns to the pool only while
			// the page is still valid.
			animSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					if(!isInvalid())
						idleLikeIcons.add(view);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
		}
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser, boolean fastScrolling){
		super.setVisibleToUser(isVisibleToUser,fastScrolling);
		// Animations stop when hidden, but the time is recorded on both showing and hiding.
		if(!visibleToUser) {
			cancelAnimations();
		}
		// 记录可见状态变化的时间，用于未登录点赞的时长判断
		lastShowTime = ScreenUtils.getCurrentTime();
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		// A check lost while offline is retried on reconnect, but only while the page is visible.
		if(connected && visibleToUser){
			requestLikeState();
		}
	}

	@Override
	public void onStatusChanged(int status){
		super.onStatusChanged(status);
		// For status 260 or 257 the liked state is reset to not liked, and the server is asked
		// again.
		if(status == 260 ||
				status == 257){
			liked = false;
			if(likeIcon != null)
				likeIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
			requestLikeState();
		}
	}


	/**
	 * Same optimistic icon and count change as sendLike, for the anonymous path.
	 */
	private void updateLikeAnimation(boolean doLikeNow) {
		if (doLikeNow) {playLikeBounce();updateLikeState(true);}
		else {playUnlikeShrink();updateLikeState(false);}
	}

	private void sendLikeAndReport(final boolean singleClick ){

		updateLikeAnimation(true);
		// This is the logged-out path: on failure the optimistic state set just above is put back.
		final OpusInfo opus = currentOpus;
		// Unlike sendLike, a successful anonymous like posts no LikeEvent; it only reports
		// statistics.
		new AnonymousLikeProtocol(getActivity()).requestLike(currentOpus.id, new BaseProtocol.ProtocolCallback() {
			@Override
			public void onSuccess(String s) {
				if(!isInvalid()){
					if(UserSession.isLoggedIn() || DKConfigHelper.getInt("dk_video_like_customer_switcher",0) != 1) {
						if(singleClick) {
							StatisticsReporter.onEventWithParams("dk_video_play_praise_click_success",
									currentOpus.getId(),"",
									StatisticsParamBuilder.create().put("videoFrom", currentOpus.videoFrom).put("recommendId", currentOpus.recommendId)
											.put("userflag", BaseCommonApplication.getUserFlag())
											.put("userType", StatisticsParams.getUserType())
											.build());
						}else{
							StatisticsReporter.onEventWithParams("dk_video_play_double_click_success",
									currentOpus.getId(),"",
									StatisticsParamBuilder.create().put("videoFrom", currentOpus.videoFrom).put("recommendId", currentOpus.recommendId)
											.put("userflag", BaseCommonApplication.getUserFlag())
											.put("userType", StatisticsParams.getUserType())
											.build());
						}
					}else{
						StatisticsReporter.onEventWithParams("dk_video_play_anon_like_success",
								currentOpus.getId(),"", StatsReporter.buildOpusParams(currentOpus));
					}
				}
			}

			@Override
			public void onNetworkError() {
				// Routed to onFail with -1 and an empty message, so revertLike shows the
				// network-off text.
				onFail(-1,"");
			}

			@Override
			public void onFail(Integer integer, String s) {
				if(isInvalid()){
					return;
				}
				revertLike(opus, true, s);
			}
		});
		// Runs as soon as the request is sent, without waiting for the answer.
		showFirstLikeToast();
	}

	private void showFirstLikeToast() {
		// Stored as 0 until the first anonymous like, then set to 1, so the login hint is shown
		// once.
		int flag=(int) SpUtils.get(getActivity(), "key_customer_first_like_state",0);
		if(flag==0){
			ToastUtils2.showTextToastWithGravity(getActivity(),"登录后点赞才方便你找到喜欢的视频嗷",Gravity.CENTER);
			SpUtils.put(getActivity(), "key_customer_first_like_state",1);
		}
	}



	/**
	 * 判断x，y点是否在点赞区域内
	 * @param x
	 * @param y
	 * @return
	 */
	private int[] locationBuf = new int[2];
	/**
	 * Bounds are inclusive: a layout at 900, 1200 that is 120 by 120 covers x 900 to 1020 and y
	 * 1200 to 1320. A 0 in either screen coordinate returns false.
	 */
	private boolean isInLikeArea(float x, float y) {
		if (likeMainLayout != null) {
			likeMainLayout.getLocationOnScreen(locationBuf);
			if (locationBuf[0] == 0 || locationBuf[1] == 0)
				return false;
			if (locationBuf[0] <= x && x <= locationBuf[0] + likeMainLayout.getWidth()
					&& locationBuf[1] <= y && y <= locationBuf[1] + likeMainLayout.getHeight()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 如果双击事件处于点赞区域，则触发点赞
	 * @param x
	 * @param y
	 * @return false: 表示不处于点赞区域，
	 */
	public boolean tryLikeInArea(float x,float y) {
		// Returns true whenever the point is in the area, even if the login check then blocks the
		// like.
		if(isInLikeArea(x,  y)){
			likeOnTapIfLoggedIn();
			return true;
		}
		return false;
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理登录页的登录返回
        if (visibleToUser&&requestCode == 1000) {
			if (UserSession.isLoggedIn()) {
				likeAtCenter();//登录成功后，自动点赞，
			}
        }
    }

}
