/*
 * Drives one page of a beat or template preview pager: it binds the page's views, shows the beat's
 * cover frame, beat progress, uploader and follow state, and sends taps and lifecycle changes to a
 * VideoTemplatePagerController. The controller is handed this delegate through setDelegate at the
 * end of attachView, so the view getters are only usable from then on. bindBeat fills the page and
 * passes the beat to the controller, which reports load progress back through
 * onLoadingStateChanged. The playing and free flags decide which of the play button, loading
 * spinner, retry row and cover frame are shown.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastHelper;
import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.FollowInfoProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.fanxing.shortvideo.player.widget.ResizeSurfaceView;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.guide.core.GuideBuilder;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget.BeatProgressView;
import com.zaltatro.svplayer.api.SVPlayerView;

import java.util.Arrays;

/**
 * Binds one beat or template page (player, first-frame cover, beat progress, uploader info, follow
 * button) and routes taps to the VideoTemplatePagerController. The controller gets this delegate back
 * through setDelegate once the views exist.
 */
public class VideoTemplateDelegate extends BaseLifecycle implements View.OnClickListener {
    /**
     * The constructor registers a mute listener on this shared controller and attachView hands the
     * controller this delegate.
     */
    private final VideoTemplatePagerController controller;
    private Activity hostActivity;

    public VideoTemplateDelegate(Activity activity, VideoTemplatePagerController controller) {
        super(activity);
        this.hostActivity = activity;
        this.controller = controller;
        // The listener can fire before attachView has bound the views, so the progress view is
        // null-checked before it is used.
        this.controller.addListener(new VideoTemplatePagerController.Listener() {
            @Override
            public void onPlayerMuted(boolean isMuted) {
                if (progressView != null) {
                    progressView.setBtnVisible(isMuted);
                }
            }
        });
    }


    /**
     * Views must be bound and sized before setDelegate runs, so the controller never sees a
     * delegate with null views.
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);
        this.rootView = view;
        bindViews(view);
        applyContainerDimen();
        controller.setDelegate(this);
    }

    /**
     * Gives the cover image, the player and the surface the same container size, with fit mode 4.
     * The cover and surface are fitted to a 9:16 frame. For a 1080x1920 container, a 9:16 frame
     * fills it exactly.
     */
    private void applyContainerDimen() {
        if (playerView != null && containerDimen != null) {
            Logger.logWithTag(VideoTemplateDelegate.class.getSimpleName(), " PlayerViewContainerDimen =" + Arrays.toString(containerDimen));
            firstFrameView.fitToContainer(4, containerDimen[0], containerDimen[1], 9, 16);
            playerView.setContainerDimen(4, containerDimen[0], containerDimen[1]);
            surfaceView.fitToContainer(4, containerDimen[0], containerDimen[1], 9, 16);
            playerView.requestLayout();
        }

    }

    /** The view the template's finished video plays in. */
    public android.view.TextureView getClipPlayerView() {
        // Throws if called before attachView, because playerView is only assigned in bindViews.
        return playerView.getTextureView();
    }

    /**
     * The view the demo (clips cut to the beats) plays in: a TextureView laid over the player
     * view, made on first use.
     */
    public android.view.TextureView getDemoPlayerView() {
        // Made once and added as a full-size child of the player view. Later calls return the same
        // view, so it is never added twice.
        if (demoTextureView == null) {
            demoTextureView = new android.view.TextureView(playerView.getContext());
            playerView.addView(demoTextureView, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return demoTextureView;
    }

    private android.view.TextureView demoTextureView;

    public SVPlayerView getPlayerView() {
        return playerView;
    }

    public ResizeSurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Once the host pauses, the play button is shown so the page does not look like it is still
     * playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        setPlayButtonVisible(true);
    }

    @Override
    public void onResume() {
        // The play button is hidden only when this page is not in the playing state.
        if (!isPlaying()) {
            setPlayButtonVisible(false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only the follow button, the use-template label, the retry row, the player and the surface
     * get this click listener. The avatar and name ids in onClick receive no clicks from here.
     */
    private void bindViews(View root) {

        useTempView = (TextView) root.findViewById(R.id.tv_use_temp);
        playerView = (SVPlayerView) root.findViewById(R.id.sv_player);
        surfaceView = (ResizeSurfaceView) root.findViewById(R.id.sfv);
        firstFrameView = root.findViewById(R.id.iv_first_frame);
        progressView = root.findViewById(R.id.progress);
        smallLoadingView = root.findViewById(R.id.sv_small_loading);
        retryView = root.findViewById(R.id.ll_retry);
        playButton = root.findViewById(R.id.iv_play_button);
        userInfoView = root.findViewById(R.id.ll_user_info);
        userAvatar = root.findViewById(R.id.fiv_user_head);
        followButton = root.findViewById(R.id.fx_svp_follow_btn);
        userNameView = root.findViewById(R.id.tv_user_name);
        identityIcon = root.findViewById(R.id.iv_identity);
        selectedCountView = root.findViewById(R.id.tv_selected_count);
        titleView = root.findViewById(R.id.tv_top_title);

        followButton.setOnClickListener(this);
        useTempView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        playerView.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
    }

    /**
     * The array is filled from the player's parent view only if the field is null, and is then
     * overwritten with w and h. A layout pass then applies the new size.
     */
    public void setContainerSize(int w, int h) {
        if (containerDimen == null) {
            View container = (View) playerView.getParent();
            containerDimen = new int[]{container.getWidth(), container.getHeight()};
        }
        containerDimen[0] = w;
        containerDimen[1] = h;
        applyContainerDimen();
    }

    private SVResizeImageView firstFrameView;
    private View smallLoadingView;
    private View retryView;
    private View playButton;
    private SVPlayerView playerView;
    private ResizeSurfaceView surfaceView;
    private View userInfoView;
    private SimpleDraweeView userAvatar;
    private View followButton;
    private TextView userNameView;
    private ImageView identityIcon;
    private BeatProgressView progressView;
    private TextView titleView;
    private TextView selectedCountView;
    private TextView useTempView;
    /**
     * The pager index of the bound beat. A retry tap sends it back to the controller with the same
     * beat.
     */
    private int position;
    private BeatEntity beatEntity;
    private BeatEntity.BeatUser beatUser;
    private com.zaltatro.guide.core.GuideBuilder guide;
    /**
     * guideShown lets the guide appear at most once per delegate. playing is this page's own flag
     * and is set only through setPlaying.
     */
    private boolean guideShown = false, playing = false;
    /**
     * While false, onLoadingStateChanged leaves the loading, retry and play-button views
     * unchanged.
     */
    private boolean free = true;
    /**
     * Set from the screen size while fields are initialised, after the super constructor has run.
     * It stays valid until attachView or setContainerSize change it.
     */
    private int[] containerDimen = ScreenUtils.getScreenSize(getActivity());

    /**
     * A beat without audio or conf is ignored and leaves the page as it was. Otherwise the state
     * is reset before the controller gets the new beat, and setPlaying(false) also marks the
     * controller as user-paused.
     */
    public void bindBeat(BeatEntity beat, int position) {
        if (beat != null && beat.audio != null && beat.conf != null) {
            setPlaying(false);
            setPlayButtonVisible(false);
            this.free = true;
            // Only beats of type 1 are drawn, spread over the configured video length.
            progressView.setBeats(BeatUtils.getTypeBeats(beat.audio, 1), beat.conf.video_duration);
            this.position = position;
            this.beatEntity = beat;
            this.loadFirstFrame(this.beatEntity.conf.video_cover);
            this.controller.setBeat(beat, position);
            this.beatUser = this.beatEntity.beatUser;
            this.bindUser(this.beatUser);

            // Template beats show a use-template label, an optional title and the allowed clip
            // count. Other beats hide the title and the count.
            if (beat.isTemplateType()) {
                useTempView.setText("使用模板");
            if (!TextUtils.isEmpty(beat.conf.sourceText)) {
                    titleView.setText(beat.conf.sourceText);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
                // The same minimum and maximum give a single count, for example 3 shows one
                // number. Min 2 and max 5 show the range 2-5.
                if (beat.conf.min_media == beat.conf.max_media) {
                    selectedCountView.setText(String.format("可导入%d段素材", beat.conf.min_media));
                } else {
                    selectedCountView.setText(String.format("可导入%d-%d段素材", beat.conf.min_media, beat.conf.max_media));
                }
                selectedCountView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
                selectedCountView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Keeps the local flag and the controller's user-paused state the inverse of each other.
     */
    private void setPlaying(boolean playing) {
        this.playing = playing;
        controller.setUserPaused(!playing);
    }

    public BeatEntity.BeatUser getBeatUser() {
        return beatUser;
    }

    /**
     * A null user hides the whole user row. An identity outside 0 to 3 leaves the icon as the
     * previous beat left it.
     */
    private void bindUser(BeatEntity.BeatUser user) {
        if (user == null) {
            userInfoView.setVisibility(View.INVISIBLE);
        } else {
            userInfoView.setVisibility(View.VISIBLE);
            userNameView.setText(StringUtils.nullToEmpty(user.nickName));
            switch (user.identity) {
                case 0:
                    this.identityIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    this.identityIcon.setVisibility(View.VISIBLE);
                    this.identityIcon.setImageResource(R.drawable.dk_me_icon_yr_34x34);
                    break;
                case 2:
                    this.identityIcon.setVisibility(View.VISIBLE);
                    this.identityIcon.setImageResource(R.drawable.dk_me_icon_vsinger_34x34);
                    break;
                case 3:
                    this.identityIcon.setVisibility(View.VISIBLE);
                    this.identityIcon.setImageResource(R.drawable.dk_me_icon_dspdr_34x34);
                    break;
            }
            // The avatar is requested at the 85x85 size and drawn as a circle with a 1dp white
            // border.
            final String logo = ImageUrlResolver.resolveImageUrl(AppGlobal.getApplication(), ImageUrlUtils.getSizedUrl(user.userLogo, "85x85"));

            DraweeHelper.forView(userAvatar).load(logo)
                    .placeholder(R.drawable.dk_pub_label_icon_head2_168x168)
                    .roundingParams(RoundingParams.asCircle().setBorder(0xffffffff, ScreenUtils.dp2px(AppGlobal.getApplication(), 1.0F)))
                    .show();
            this.updateFollowButton(user, false);
        }
    }


    /**
     * Logged-out users always see the button, so a tap can lead to login. A logged-in user's own
     * beat hides it. Any other uploader's follow state is looked up.
     */
    public void updateFollowButton(BeatEntity.BeatUser user, boolean flash) {

        if (user == null) return;
        if (UserSession.isLoggedIn()) {
            if (UserSession.getUserId() != user.kugouId) {
                queryFollowState(user, flash);
            } else {
                followButton.setVisibility(View.GONE);
            }
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cached followed state skips the network request. Otherwise the request's result is stored
     * on the user object.
     */
    private void queryFollowState(final BeatEntity.BeatUser user, final boolean flash) {
        if (user.isFollow) {
            updateFollowVisibility(true, false);
            return;
        }
        FollowInfoProtocol myFollowInfoProtocol = new FollowInfoProtocol(getActivity());
        myFollowInfoProtocol.requestFollowInfo(user.kugouId, new BaseProtocol.ClassObjectHandler<FollowEntity>() {
            @Override
            public void onObject(FollowEntity data) {
                user.setFollowing(data.isFollow == 1);
                // The page may be rebound to another user while the request is in flight, so only
                // a reply for the current uploader touches the button. Network errors and failures
                // leave it unchanged.
                if (beatUser != null && user.kugouId == beatUser.kugouId)
                    updateFollowVisibility(user.isFollow, flash);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
    }

    /**
     * The current user's own beat hides the button. Otherwise it is shown, then hidden again when
     * isFollow is true, whatever animate is.
     */
    private void updateFollowVisibility(boolean isFollow, boolean animate) {
        if (beatUser != null && UserSession.getKugouId() == beatUser.kugouId) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (isFollow) {
                if (animate) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The cover is decoded at half the container size, for example 540x960 for a 1080x1920
     * container.
     */
    public void loadFirstFrame(final String url) {
        if (firstFrameView != null) {
            if (!TextUtils.isEmpty(url)) {
                ImageSize size = new ImageSize(containerDimen[0] / 2, containerDimen[1] / 2);
                // The URL is kept as the view's tag so a late callback from an earlier load can be
                // told apart from the current one.
                firstFrameView.setTag(url);
                AppGlobal.getImageLoader().displayImage(url, firstFrameView, size.getWidth(), size.getHeight(),
                        R.drawable.fx_pub_empty_background, new SimpleImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                firstFrameView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the image whose URI still matches the tag is fitted
                                        // to its own width and height and shown. This stops an
                                        // older page's cover from replacing the newer one.
                                        if (firstFrameView != null && firstFrameView.getTag() != null && firstFrameView.getTag().equals(imageUri)) {
                                            firstFrameView.fitToContainer(4, containerDimen[0], containerDimen[1],
                                                    loadedImage.getWidth(), loadedImage.getHeight());
                                            firstFrameView.setImageBitmap(loadedImage);
                                        }
                                    }
                                });


                            }
                        });
            } else {
                // Clearing the tag makes any pending callback fail the tag check, so the empty URL
                // falls back to the placeholder image.
                firstFrameView.setTag(null);
                ImageLoader.loadUrlImage(firstFrameView, url, R.drawable.fx_pub_empty_background, false);
            }
        }
    }

    public void setFirstFrameVisible(final boolean isShow) {
        // isShown is also false when any ancestor is hidden or the view is detached, so a
        // visibility change may still be posted when the view's own state already matches.
        if (firstFrameView != null && firstFrameView.isShown() != isShow) {
            firstFrameView.post(new Runnable() {
                @Override
                public void run() {
                    if (firstFrameView != null)
                        firstFrameView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    private void setLoadingVisible(final boolean isShow) {
        if (smallLoadingView != null) smallLoadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void setRetryVisible(final boolean isShow) {
        if (retryView != null) retryView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * While retry or loading is on screen the play button is left as it is, so callers hide those
     * overlays before changing it.
     */
    public void setPlayButtonVisible(boolean isShow) {
        if (playButton != null && retryView != null && smallLoadingView != null) {
            if (retryView.isShown() || smallLoadingView.isShown()) {
                return;
            }
            playButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Can be called from any thread, because both updates are posted to the main executor. In the
     * failure branch the loading view is hidden before the play button, which lets the play-button
     * change pass its overlay check. In the waiting branch the play button is hidden before the
     * loading view is shown, for the same reason.
     */
    public void onLoadingStateChanged(final boolean videoReady, final boolean audioReady, final boolean videoFail) {

        ThreadExecutor.MAIN.execute(new Runnable() {
            @Override
            public void run() {
                Logger.log("updateLoadingState  isVideoReady " + videoReady + "  isAudioReady = " + audioReady);
                if (free) {
                    if (videoFail) {
                        setLoadingVisible(false);
                        setPlayButtonVisible(false);
                        setRetryVisible(true);
                    } else if (audioReady && videoReady) {
                        setLoadingVisible(false);
                        setRetryVisible(false);
                        setPlayButtonVisible(false);
                        setFirstFrameVisible(true);
                    } else {
                        setRetryVisible(false);
                        setPlayButtonVisible(false);
                        setLoadingVisible(true);
                    }
                }
            }
        });
        // After any report that is not a failure, a second task is queued behind the state update
        // that may show the one-time guide.
        if (!videoFail)
            ThreadExecutor.MAIN.execute(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
    }


    /**
     * Overlays are cleared whichever way the flag changes, so a page marked busy keeps no stale
     * spinner or retry row.
     */
    public void setFree(boolean isFree) {
        this.free = isFree;
        setLoadingVisible(false);
        setRetryVisible(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use_temp:
                // Quick repeat taps are dropped so the song selector opens only once.
                if (!ClickGuard.isFastDoubleClick()) {
                    controller.openSongSelector();
                }
                break;
            case R.id.ll_retry:
                // A retry sends the same beat and position to the controller again to restart
                // loading.
                controller.setBeat(beatEntity, position);
                break;
            case R.id.sv_player:
            case R.id.sfv:
                if (beatEntity != null) {
                    // A null check on the beat guards the statistics event. The tap handling below
                    // runs even when no beat is bound.
                    StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "6", "",
                            StatisticsParamBuilder.create().put("hash", beatEntity.audio.hash)
                                    .put("type", beatEntity.isTemplateType() ? "2" : "1").build());
                }
                // When the controller is playing, the play button is shown and the controller is
                // paused. Otherwise the button is hidden, the cover is hidden if the page was
                // playing, and playback resumes. The explicit setUserPaused call comes after
                // setPlaying, so its value is the one the controller ends with.
                if (controller.isPlaying()) {
                    setPlayButtonVisible(true);
                    setPlaying(true);
                    controller.setUserPaused(true);
                } else {
                    setPlayButtonVisible(false);
                    if (playing)
                        setFirstFrameVisible(false);
                    setPlaying(false);
                    controller.setUserPaused(false);
                }
                break;
            case R.id.fiv_user_head:
            case R.id.tv_user_name:
                break;
            case R.id.fx_svp_follow_btn:
                // Checks run in order: the operation gate and a bound user, then network, then
                // login. A tap can only follow; an already-followed uploader triggers nothing.
                if (LoginChecker.canOperate() && beatUser != null) {
                    if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
                        ToastHelper.makeTextToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                    } else if (!UserSession.isLoggedIn()) {
                        PageRouter.startLogin(hostActivity);
                    } else {
                        if (!beatUser.isFollow) {
                            StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "7", "",
                                    StatisticsParamBuilder.create().put("hash", beatEntity.audio.hash).build());
                            changeFollow(beatUser.isFollow);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Unfollows when true and follows when false. The only caller passes false.
     */
    private void changeFollow(boolean isAttention) {

        if (isAttention) {
            FollowManager.unfollow(getActivity(), beatUser.kugouId, true);
        } else {
            FollowManager.follow(getActivity(), beatUser.kugouId, true);
        }
    }

    /**
     * A followState of 1 counts as followed. The event does not carry a user id here, so the
     * button of whatever user is bound is updated.
     */
    public void onEventMainThread(FollowEvent event) {

        updateFollowVisibility(event.followState == 1, false);
    }


    public boolean isPlaying() {
        return playing;
    }

    /***
     * 显示引导，只显示一次
     */
    private void showGuide() {
        // The flag is set before the guide is built, so a second ready report cannot show it
        // twice.
        if (!guideShown && rootView != null) {
            View container = rootView.findViewById(R.id.sv_player);
            if (container != null) {
                guideShown = true;
                guide = GuideManager.showKadianGuide(hostActivity, container, new GuideManager.GuideListener() {
                    @Override
                    public void onAction() {
                        // The guide is dismissed only for logged-in users, but the song selector
                        // is requested either way.
                        if (UserSession.isLoggedIn()) {
                            guide.getController().dismiss();
                        }
                        controller.openSongSelector();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a logged-in session reopens the song selector.
        if (requestCode == 1 && UserSession.isLoggedIn()) {
            controller.openSongSelector();
        }
    }

}
