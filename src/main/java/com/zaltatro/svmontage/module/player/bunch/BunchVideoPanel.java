/*
 * Drives the overlay controls of the bunch-video player: the avatar, follow button, author name,
 * share entry and the make-the-same-video button. onViewCreated binds the views and sets bottom
 * margins from the standalone and locked flags. updateView, segment changes, seeks, play-index
 * changes and reconnects then point the avatar and follow button at one segment's OpusInfo.
 * updateFollowState either uses the follow state cached on that opus or fetches it through
 * FollowInfoProtocol. Clicks that need a login open the login screen with request code 1003 or
 * 1004, and onActivityResult resumes the follow or make-video action once the user is logged in.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.FollowInfoProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.fanxing.shortvideo.player.widget.SVFollowAnimView;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

/**
 * The view fields are assigned in onViewCreated, so every method that touches them relies on that
 * call having run first; only updateView and showMakeTip check for it.
 */
public class BunchVideoPanel extends BaseBunchController implements View.OnClickListener {
    private View rootView;
    private SVFollowAnimView followButton;
    private ImageView followBaseView;
    /**
     * Second stage of the follow animation, played on followBaseView after SVFollowAnimView
     * reports that its own animation has ended.
     */
    private AnimationSet followAnimSet;
    private SVFrescoImageView avatarView;
    private TextView authorView;
    private int themeColor;
    private int avatarBorderWidth;
    /**
     * Set only from a cached or fetched follow state of 1; onActivityResult reads it to decide
     * whether a follow is still needed after login.
     */
    private boolean isFollowed;
    private View shareLayout;
    private View sideMenuLayout;
    private View lyricLayout;
    private View makeVideoTip;
    private View bottomMask;
    /**
     * Created lazily by openMakeVideo and reused for every later launch.
     */
    private BeatEntity beatEntity;
    private Facade facade;
    private BunchVideoStore bunchVideoManager;

    public BunchVideoPanel(Activity activity, Facade facade) {
        super(activity);
        this.facade = facade;
        // The store supplies the current index, the bunch videos, segments and the locked and
        // statistic values read throughout this panel.
        this.bunchVideoManager = facade.getService(BunchVideoStore.class);
        themeColor = activity.getResources().getColor(R.color.dk_white);
        // Border colour and width passed to every avatar load: the dk_white colour and 1dp
        // converted to pixels for this screen.
        avatarBorderWidth = ScreenUtils.dip2px(activity, 1f);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        this.rootView = rootView;
        View contentView = rootView.findViewById(R.id.bunchvideo_content_layout);
        View lvBtn = rootView.findViewById(R.id.sv_make_bunchvideo_layout);
        lvBtn.setOnClickListener(this);
        followBaseView = (ImageView) rootView.findViewById(R.id.sv_bunchvideo_follow_base);
        followButton = (SVFollowAnimView) rootView.findViewById(R.id.sv_bunchvideo_follow_btn);
        followButton.setOnClickListener(this);
        // Chains the two animation stages: when the button's own animation ends, the base image is
        // shown and followAnimSet starts; when that set ends, the base image is hidden again and
        // the button is told to finish.
        followButton.setFollowAnimationEndListener(new SVFollowAnimView.OnFollowAnimationEndListener() {
            @Override
            public void onFollowAnimationEnd() {
                followBaseView.setVisibility(View.VISIBLE);
                followBaseView.startAnimation(followAnimSet);
            }
        });

        followAnimSet = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.fx_svp_follow_btn_anim);
        followAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                followBaseView.setVisibility(View.INVISIBLE);
                followButton.finishFollowAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        avatarView = (SVFrescoImageView) rootView.findViewById(R.id.sv_bunchvideo_topbar_avatar_iv);
        avatarView.setOnClickListener(this);

        shareLayout = rootView.findViewById(R.id.sv_bunchvideo_share_layout);
        shareLayout.setOnClickListener(this);
        // Share visibility is decided once here from the video at the store's current index;
        // refreshContent decides it again on each update.
        BunchVideo bunchVideo = bunchVideoManager.getBunchVideo(bunchVideoManager.getCurrentIndex());
        boolean isShareShow = isShareVisible(bunchVideo);
        if (isShareShow) {
            shareLayout.setOnClickListener(this);
        } else {
            shareLayout.setVisibility(View.GONE);
            // With share hidden, the comment layout is anchored above the make-video button
            // instead of above the share layout.
            View commentLayout = rootView.findViewById(R.id.sv_bunchvideo_comment_layout);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();
            rl.addRule(RelativeLayout.ABOVE, R.id.sv_make_bunchvideo_layout);
            commentLayout.setLayoutParams(rl);
        }

        authorView = (TextView) rootView.findViewById(R.id.banchvideo_play_author);
        authorView.setOnClickListener(this);

        sideMenuLayout = rootView.findViewById(R.id.bunchvideo_content_sidemenu_layout);
        lyricLayout = rootView.findViewById(R.id.bunchvideo_content_lyric_layout);
        makeVideoTip = rootView.findViewById(R.id.bunchvideo_make_video_tip);
        bottomMask = rootView.findViewById(R.id.bunchvideo_bottom_mask);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomMask.getLayoutParams();
        // The mask height is 58% of the screen height, truncated; for a 1920px screen that is
        // 1113px.
        params.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.58);

        // Side menu and lyric layouts sit above the music controller; in standalone mode a locked
        // store adds the fullscreen comment height to that margin.
        int menuMarginBottom = (int) getActivity().getResources().getDimension(R.dimen.sv_bunchvideo_music_controller_height);
        if (com.zaltatro.fanxing.common.config.AppConfig.isStandalone) {
            if (bunchVideoManager.isLocked()) {
                menuMarginBottom += (int) getActivity().getResources().getDimension(R.dimen.dk_bunch_fullscreen_comment_height);
            }
            ViewUtils.setMargins(sideMenuLayout, 0, 0, 0, menuMarginBottom);
            ViewUtils.setMargins(lyricLayout, 0, 0, 0, menuMarginBottom);
        } else {
            int contentMarginBottom;
            // Outside standalone mode the whole content area is lifted by the tab bar height,
            // except when the store is locked, where the margin is 0.
            if (bunchVideoManager.isLocked()) {
                contentMarginBottom = 0;
            } else {
                contentMarginBottom = (int) getActivity().getResources().getDimension(R.dimen.fx_homepage_tabbar_height);
            }
            ViewUtils.setMargins(contentView, 0, 0, 0, contentMarginBottom);
            ViewUtils.setMargins(sideMenuLayout, 0, 0, 0, menuMarginBottom);
            ViewUtils.setMargins(lyricLayout, 0, 0, 0, menuMarginBottom);
        }
    }

    @Override
    public void updateView(BunchVideo bunchVideo, boolean lastPlayed) {
        super.updateView(bunchVideo, lastPlayed);
        // Updates that arrive before onViewCreated are ignored here, because refreshContent writes
        // to views that are still unset.
        if (viewCreated) {
            OpusInfo opusInfo = getCurrentOpusInfo();
            refreshContent(bunchVideo, opusInfo);
        }
    }

    public void onSegmentChanged(BunchVideo bunchVideo, int segmentIndex) {
        // Only the segment this panel currently shows is refreshed; changes to any other segment
        // index are dropped.
        if (segmentIndex == this.segmentIndex) {
            OpusInfo segmentOpus = getOpusInfo(segmentIndex);
            refreshContent(bunchVideo, segmentOpus);
        }
    }

    /**
     * With no opus, the avatar and follow button keep their previous content and only the author
     * name is hidden. The author name comes from the bunch video's longVideoAuthor, not from the
     * opus.
     */
    private void refreshContent(BunchVideo bunchVideo, OpusInfo opusInfo) {
        if (opusInfo != null) {
            AvatarLoader.loadAvatarWithBorder(avatarView, opusInfo.getImg(), themeColor, avatarBorderWidth);
            updateFollowState(opusInfo, false, false);

            if (bunchVideo.longVideoAuthor == null || TextUtils.isEmpty(bunchVideo.longVideoAuthor.nickName)) {
                authorView.setVisibility(View.INVISIBLE);
            } else {
                authorView.setVisibility(View.VISIBLE);
                authorView.setText(bunchVideo.longVideoAuthor.nickName);
            }
        } else {
            authorView.setVisibility(View.INVISIBLE);
        }

        boolean isShareShow = isShareVisible(bunchVideo);
        if (isShareShow) {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(this);
            // The comment layout's ABOVE rule is rewritten on every refresh, because a
            // RelativeLayout holds one anchor per rule, so switching share on or off must move the
            // anchor between the share layout and the make-video button.
            View commentLayout = rootView.findViewById(R.id.sv_bunchvideo_comment_layout);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();
            rl.addRule(RelativeLayout.ABOVE, R.id.sv_bunchvideo_share_layout);
            commentLayout.setLayoutParams(rl);

        } else {
            shareLayout.setVisibility(View.GONE);
            View commentLayout = rootView.findViewById(R.id.sv_bunchvideo_comment_layout);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();
            rl.addRule(RelativeLayout.ABOVE, R.id.sv_make_bunchvideo_layout);
            commentLayout.setLayoutParams(rl);
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        super.onConnectionChanged(isConnected);
        // On reconnect the avatar and follow state are loaded again for the current opus, without
        // animation.
        if (isConnected) {
            OpusInfo opusInfo = getCurrentOpusInfo();
            if (opusInfo != null) {
                AvatarLoader.loadAvatarWithBorder(avatarView, opusInfo.getImg(), themeColor, avatarBorderWidth);
                updateFollowState(opusInfo, false, false);
            }
        }
    }

    @Override
    public void onPlayError(int segmentIndex) {
        super.onPlayError(segmentIndex);
        // Fetches the follow state for the failed segment's opus; the callback only updates the
        // button if that opus is still current.
        OpusInfo nextOpus = bunchVideoManager.getSegment(segmentIndex);
        if (nextOpus != null) {
            requestFollowState(nextOpus, false, false);
        }
    }

    @Override
    public void onPlayIndexChanged(int segmentIndex) {
        super.onPlayIndexChanged(segmentIndex);
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null) {
            AvatarLoader.loadAvatarWithBorder(avatarView, opusInfo.getImg(), themeColor, avatarBorderWidth);
            // Uses only the follow state already cached on the opus, with no network request; an
            // unknown state is not 1, so the button is shown.
            applyFollowView(opusInfo, false);
        }
    }

    @Override
    public void onSegmentSeek(int lastSegment, int totalSeekPostion, int segmentSeekPositon) {
        super.onSegmentSeek(lastSegment, totalSeekPostion, segmentSeekPositon);
        OpusInfo opusInfo = bunchVideoManager.getSegment(lastSegment);
        if (opusInfo != null) {
            AvatarLoader.loadAvatarWithBorder(avatarView, opusInfo.getImg(), themeColor, avatarBorderWidth);
            // isUpdateImmediate is true here, so the fetched state is applied even if the current
            // opus no longer matches the sought segment.
            updateFollowState(opusInfo, false, true);
        }
    }

    /**
     * Logged out: the button is shown so a tap can lead to login. Logged in on the user's own
     * opus: it is hidden. Otherwise a state of 0 or above is used from the cache, and a state
     * below 0 triggers a request.
     */
    public void updateFollowState(final OpusInfo opusInfo, boolean isShowAnim, boolean isUpdateImmediate) {
        if (!UserSession.isLoggedIn()) {
            followButton.setVisibility(View.VISIBLE);

        } else {
            if (UserSession.getKugouId() != opusInfo.getKugou_id()) {
                if (opusInfo.getFollowState() > -1) {
                    isFollowed = opusInfo.getFollowState() == 1;
                    applyFollowView(opusInfo, isShowAnim);
                } else {
                    requestFollowState(opusInfo, isShowAnim, isUpdateImmediate);

                }
            } else {
                followButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The result is cached on the opus in every case, but the button only changes when the opus is
     * still current or the caller asked for an immediate update. Failures and network errors leave
     * both the cache and the button unchanged.
     */
    private void requestFollowState(final OpusInfo opusInfo, final boolean isShowAnim, final boolean isUpdateImmediate) {
        FollowInfoProtocol followStateProtocol = new FollowInfoProtocol(getActivity());
        followStateProtocol.requestFollowInfo(opusInfo.kugou_id, new BaseProtocol.ClassObjectHandler<FollowEntity>() {
            @Override
            public void onObject(FollowEntity result) {
                OpusInfo curSegment = getCurrentOpusInfo();
                if ((curSegment != null && curSegment.id.equals(opusInfo.id)) || isUpdateImmediate) {
                    isFollowed = result.isFollow == 1;
                    opusInfo.setFollowState(result.isFollow);
                    applyFollowView(opusInfo, isShowAnim);
                }
                opusInfo.setFollowState(result.isFollow);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * A followed author's button is either played through the follow animation or hidden at once;
     * an unfollowed author's button stays visible after reset.
     */
    private void applyFollowView(OpusInfo opusInfo, boolean isShowAnim) {
        if (UserSession.getKugouId() == opusInfo.getKugou_id()) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.reset();
            followButton.setVisibility(View.VISIBLE);
            if (opusInfo.getFollowState() == 1) {

                if (isShowAnim) {
                    followButton.startFollowAnim();
                } else {
                    followButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void shareVideo() {
        // Nothing happens unless LoginChecker.check() passes; the share itself is handed to the
        // facade as event 5005, and the statistic source is sent as a string.
        if (LoginChecker.check()) {
            facade.dispatchEvent(5005, null);
            StatisticsReporter.onEvent("dk_bunch_video_play_share_click", bunchVideoManager.getStatisticFrom() + "", StatisticsParams.getCommonParams());
        }
    }

    @Override
    public void onClick(View view) {

        // bunchVideo is inherited; taps before a video is bound are ignored for every button.
        if (bunchVideo == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.sv_bunchvideo_share_layout) {
            shareVideo();

        } else if (viewId == R.id.sv_bunchvideo_topbar_avatar_iv) {
            //打开用户主页
            if (LoginChecker.check()) {
                // The profile opens only when isBunchUnavailable() returns true and the opus has a
                // non-zero id, and the click statistic is sent even when no opus is found.
                if (isBunchUnavailable()) {
                    OpusInfo opusInfo = getCurrentOpusInfo();
                    if (opusInfo != null && opusInfo.getKugou_id() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("KEY_KG_ID", opusInfo.getKugou_id());
                        bundle.putInt("KEY_SHOW_PAGE_IN_TYPE", 4);
                        ActivityRouter.getInstance().openFragment(getActivity(), "SVMineHomeNestScrollFragment", bundle);
                    }
                    StatisticsReporter.onEvent("dk_bunchvideo_avatar_click", bunchVideo.longVideoId, StatisticsParams.getCommonParams());
                }
            }

        } else if (viewId == R.id.sv_bunchvideo_follow_btn) {
            if (!isBunchUnavailable()) {
                OpusInfo opusInfo = getCurrentOpusInfo();
                // A logged-out tap opens login with request code 1003; onActivityResult then
                // completes the follow.
                if (!UserSession.isLoggedIn()) {
                    ActivityRouter.getInstance().openForResult(getActivity(), "SVMainLoginActivity", 1003);
                    StatisticsReporter.onEvent("dk_login_expose", "7");
                } else if (opusInfo != null) {
                    FollowManager.follow(getActivity(), opusInfo.getKugou_id(), true);
                    //关注
                    StatisticsReporter.onEvent("dk_bunchvideo_follow_click", bunchVideo.longVideoId, StatisticsParams.getCommonParams());
                }
            }

        } else if (viewId == R.id.banchvideo_play_author) {
            //作者主页
            if (LoginChecker.check()) {
                // The author page uses the long video's author id, not the current segment's opus,
                // under the same isBunchUnavailable() condition as the avatar.
                if (isBunchUnavailable()) {
                    if (bunchVideo.longVideoAuthor != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("KEY_KG_ID", bunchVideo.longVideoAuthor.kugouId);
                        bundle.putInt("KEY_SHOW_PAGE_IN_TYPE", 4);
                        ActivityRouter.getInstance().openFragment(getActivity(), "SVMineHomeNestScrollFragment", bundle);

                        StatisticsReporter.onEvent("dk_bunchvideo_author_click", bunchVideo.longVideoId, StatisticsParams.getCommonParams());
                    }
                }
            }

        } else if (viewId == R.id.sv_make_bunchvideo_layout) {
            // The click is reported before the login check, so logged-out taps are counted too;
            // after login, request code 1004 makes onActivityResult call openMakeVideo.
            StatisticsReporter.onEvent("dk_make_bunch_video_click", bunchVideo.longVideoId, bunchVideoManager.getStatisticFrom() + "", StatisticsParams.getCommonParams());
            //制作同款
            if (!UserSession.isLoggedIn()) {
                ActivityRouter.getInstance().openForResult(getActivity(), "SVMainLoginActivity", 1004);
                StatisticsReporter.onEvent("dk_login_expose", "3");
            } else {
                openMakeVideo();
            }
        }
    }

    private void openMakeVideo() {
        // beatEntity is kept across calls, and its audio is refilled from the video at the current
        // index on every launch.
        if (beatEntity == null) {
            beatEntity = new BeatEntity();
        }

        // Reads the video from the store's current index rather than the inherited bunchVideo
        // field.
        BunchVideo bunchVideo = bunchVideoManager.getBunchVideo(bunchVideoManager.getCurrentIndex());
        beatEntity.audio = AudioEntity.from(bunchVideo.audio);
        beatEntity.mFrom = 200;
        SvHelperProvider.getHelpers().makeVideoHelper.start(getActivity(), beatEntity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both resumed actions need the panel to be visible and the login to have succeeded;
        // otherwise the result is ignored.
        if (visibleToUser && requestCode == 1003 && UserSession.isLoggedIn()) {
            // The follow is skipped when the last cached or fetched state said the author is
            // already followed.
            if (!isFollowed) {
                OpusInfo opusInfo = getCurrentOpusInfo();
                if (opusInfo != null) {
                    FollowManager.follow(getActivity(), opusInfo.getKugou_id(), true);
                }
            }
        } else if (visibleToUser && requestCode == 1004 && UserSession.isLoggedIn()) {
            openMakeVideo();
        }
    }

    /**
     * Ignored unless kugouId matches the current opus; on a match the new state is cached and
     * applied with animation, so a state of 1 plays the follow animation.
     */
    public void onFollowChanged(int state, long kugouId) {
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null && opusInfo.getKugou_id() == kugouId) {
            opusInfo.setFollowState(state);
            applyFollowView(opusInfo, true);
        }
    }

    public void showMakeTip() {
        // Does nothing before onViewCreated. Otherwise the tip fades in over 800ms, stays for
        // 3000ms after the fade-in ends, then fades out over 800ms, about 4.6 seconds in all.
        if (makeVideoTip != null) {
            makeVideoTip.setVisibility(View.VISIBLE);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(makeVideoTip, "alpha", 0f, 1f).setDuration(800);
            alpha.start();
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    makeVideoTip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fade-out is skipped when the inherited attached flag is false by
                            // the time the delay runs.
                            if (attached) {
                                ObjectAnimator alpha = ObjectAnimator.ofFloat(makeVideoTip, "alpha", 1f, 0f).setDuration(800);
                                alpha.start();
                            }
                        }
                    }, 3000);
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

    /**
     * Statuses 2, 4 and 14 count as not playable; every other value counts as playable.
     */
    private boolean isStatusPlayable(int status) {
        switch (status) {
            case 2:
            case 4:
            case 14:
                return false;
            default:
                return true;
        }
    }

    /**
     * A null video gives false, as does the config value sv_strand_video_share_show at its default
     * of 0. With a non-zero config, a video with no longVideoId shows share; otherwise its status
     * decides. For example, config 1, a non-empty id and status 4 give false.
     */
    private boolean isShareVisible(BunchVideo bunchVideo) {
        if (bunchVideo != null) {
            int show = DKConfigHelper.getInt("sv_strand_video_share_show", 0);
            if (show == 0) {
                return false;
            } else {
                if (!TextUtils.isEmpty(bunchVideo.longVideoId)) {
                    return isStatusPlayable(bunchVideo.status);
                } else {
                    return true;
                }
            }
        }
        return false;
    }
}
