/*
 * Binds one short-video opus to the overlay views of a single player page and handles taps on
 * them. The overlay covers the author avatar with its follow button, a rotating album disc, the
 * song marquee, topic, description, nickname, badge, label and an optional pendant. setOpusInfo
 * fills the views from an OpusInfo and relies on initViews having run first, because neither it
 * nor the click and follow paths null-check the view fields. Follow state lives in the `followed`
 * field. That field is written by the follow-info response, by FollowEvent bus events and by
 * onStatusChanged, and each of these then calls refreshFollowButton. The disc, marquee and note
 * animations are started and stopped to match visibleToUser through setVisibleToUser, onPause,
 * onResume and onReset. Taps route to other pages through PageRouter and report statistics keyed
 * by the current video id from PlayerCacheService.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.FollowInfoProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.fanxing.shortvideo.player.widget.AlbumMusicalNoteView;
import com.zaltatro.fanxing.shortvideo.player.widget.SVFollowAnimView;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.MarqueeView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.event.CostarUpdateEvent;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.report.RotateAnimator;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.videoapi.PendantProtocol;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * 代表一个视频内容
 */
public class PlayerItemPage extends OpusPresenter implements View.OnClickListener {

    //头像关注相关
    private View followLayout;
    /**
     * Starts false for a new page and is set from the follow-info response, a matching FollowEvent
     * or status 260; the follow tap and the post-login result only issue a follow while it is
     * false.
     */
    private boolean followed;//是否已经关注，
    private SVFrescoImageView topbarAvatarView;
    private ImageView followBaseView;
    private SVFollowAnimView followButton;
    /**
     * Second stage of the follow animation: it is loaded once in initViews and played on
     * followBaseView after followButton's own animation ends.
     */
    private AnimationSet followAnimation;

    //封面
    private SVFrescoImageView albumView;
    //专辑旋转动画
    private RotateAnimator rotateAnimator;
    //专辑布局
    private View albumMainLayout;
    //专辑歌名
    private MarqueeView songNameView;
    //主题
    private TextView topicView;
    //专辑伪遮罩
    private View albumMaskView;

    /**
     * Started only while the page is visible; stopped on pause or hide, and onReset also releases
     * it.
     */
    private AlbumMusicalNoteView musicalNoteView;
    //分享按钮
    private View shareView;
    /**
     * 昵称
     */
    private TextView nicknameView;

    private View starMarkView;

    /**
     * 描述
     */
    private TextView topicDescView;
    private ImageView labelTypeView;
    //视频标签 容器
    private View labelTypeContainer;
    //话题信息
    private View topicContainer;
    //当前view的页码
    private int pageIndex;
    /**
     * 数据管理
     */
    private PlayerCacheService dataManager;
    /**
     * These three containers are only forced visible in setOpusInfo; this class attaches no
     * listeners to them.
     */
    private View commentLayout;
    private View likeLayout;
    private View playCombineLayout;
    /**
     * Supplies PlayerCacheService and carries the pendant event 121, whose Bundle holds the
     * SVPendantResult under "extra_key_object".
     */
    private Facade facade;
    /**
     * Stays hidden until requestPendant gets a non-null result; its tap reads the pendant cached
     * under pageIndex.
     */
    private SVFrescoImageView pendantView;

    /**
     * pageIndex is the key a pendant tap uses to look up its cached SVPendantResult, so it must
     * equal the playerIndex that requestPendant stored the result under.
     */
    public PlayerItemPage(Activity activity, Facade facade, int pageIndex) {
        super(activity);
        this.facade = facade;
        this.dataManager = facade.getService(PlayerCacheService.class);
        this.pageIndex = pageIndex;
    }

    /**
     * rotateAnimator is built only on the first call, so any later call keeps it bound to the
     * first album image layout found.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        followLayout = view.findViewById(R.id.fx_svp_follow_layout);
        playCombineLayout = view.findViewById(R.id.fx_play_combine_layout);
        shareView = view.findViewById(R.id.fx_svp_share_iv);
        commentLayout = view.findViewById(R.id.fx_svp_comment_main_layout);
        likeLayout = view.findViewById(R.id.fx_svp_like_main_layout);
        nicknameView = (TextView) view.findViewById(R.id.fx_sv_nickname);
        nicknameView.setOnClickListener(this);
        starMarkView = view.findViewById(R.id.fx_sv_star_mark);
        pendantView = (SVFrescoImageView) view.findViewById(R.id.fx_svp_pendant);
        pendantView.setOnClickListener(this);
        //专辑布局
        albumMainLayout = view.findViewById(R.id.fx_svp_album_main_layout);
        albumMainLayout.setOnClickListener(this);
        topicContainer = view.findViewById(R.id.fx_sv_topic_container);
        topicContainer.setOnClickListener(this);
        //头像关注
        topbarAvatarView = (SVFrescoImageView) view.findViewById(R.id.fx_svp_topbar_avatar_iv);
        followBaseView = (ImageView) view.findViewById(R.id.fx_svp_follow_base);
        topbarAvatarView.setOnClickListener(this);
        followButton = (SVFollowAnimView) view.findViewById(R.id.fx_svp_follow_btn);
        followButton.setOnClickListener(this);
        // The two-stage follow effect: followButton plays its own animation, then this listener
        // shows followBaseView and plays followAnimation on it; the listener at 161 finishes the
        // sequence.
        followButton.setFollowAnimationEndListener(new SVFollowAnimView.FollowAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // 第一种效果的动画结束后，以动画的形式走第二种效果
                followBaseView.setVisibility(View.VISIBLE);
                followBaseView.startAnimation(followAnimation);
            }
        });
        // The cast assumes the animation resource has a set as its root; any other root type
        // throws ClassCastException here.
        followAnimation = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.fx_svp_follow_btn_anim);
        followAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base view is hidden again and the button switches to its static followed
                // look, so it does not flip back to the unfollowed state.
                followBaseView.setVisibility(View.GONE);
                //第二动画播放结束后，以状态的形式走第二种效果
                followButton.showFollowedState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topicView = (TextView) view.findViewById(R.id.fx_sv_topic);
        topicDescView = (TextView) view.findViewById(R.id.fx_sv_topic_desc);
        labelTypeView = (ImageView) view.findViewById(R.id.fx_svp_video_label_type);
        labelTypeContainer = view.findViewById(R.id.fx_svp_video_label_type_container);
        View albumImgLayout = view.findViewById(R.id.fx_svp_album_img_layout);
        albumView = (SVFrescoImageView) view.findViewById(R.id.fx_svp_album);

        albumMaskView = view.findViewById(R.id.fx_svp_album_mask);
        musicalNoteView = (AlbumMusicalNoteView) view.findViewById(R.id.fx_svp_album_musical_note);
        songNameView = (MarqueeView) view.findViewById(R.id.fx_sv_songname);
        if (rotateAnimator == null) {
            rotateAnimator = new RotateAnimator(albumImgLayout);
        }
    }


    /**
     * super.setOpusInfo is called first because the code below reads currentOpus, which it sets;
     * the containers are then forced visible so that a hide from an earlier binding, such as
     * shareView for status other than 1, does not carry over.
     */
    @Override
    public void setOpusInfo(OpusInfo opusInfo, boolean isFastScrolling, boolean isFromCreate) {
        super.setOpusInfo(opusInfo, isFastScrolling, isFromCreate);
        followLayout.setVisibility(View.VISIBLE);
        albumMainLayout.setVisibility(View.VISIBLE);
        playCombineLayout.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);
        likeLayout.setVisibility(View.VISIBLE);
        //头像
        AvatarLoader.loadAvatar(topbarAvatarView, currentOpus.getImg());

        //歌曲相关设置
        musicalNoteView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Animations start here only when the page is visible; otherwise setVisibleToUser(true) or
        // onResume starts them later.
        if (visibleToUser) {
            musicalNoteView.start();
        }
        // With no song, the marquee is hidden and also stopped so that it does not keep scrolling
        // text left from a previously bound opus.
        if (TextUtils.isEmpty(opusInfo.getSong())) {
            songNameView.setVisibility(View.GONE);
            songNameView.stop();
        } else {
            songNameView.setVisibility(View.VISIBLE);
            songNameView.setText(opusInfo.getSong());
            if (visibleToUser) {
                songNameView.start();
            }
        }

        albumView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        /**
         * 开始专辑图片转圈
         */
        if (rotateAnimator != null && visibleToUser) {
            rotateAnimator.start();
        }


        // Picks the disc image in three cases. A cover URL containing either listed path fragment
        // gets the default labelled CD icon. Any other cover is loaded from a 200x200-resized URL,
        // and both cover cases show the mask. With no cover but a song name, the labelled CD icon
        // is shown with the mask. With neither, the plain play CD icon is shown and the mask is
        // hidden; for example, an empty cover and an empty song land in this last branch.
        if (!TextUtils.isEmpty(opusInfo.getSong_cover())) {
            //如果存在封面就加载封面
            if (TextUtils.isEmpty(opusInfo.getSong_cover()) ||
                    opusInfo.getSong_cover().contains("/fxusercmdavata/system.gif") ||
                    opusInfo.getSong_cover().contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                albumView.setImageResource(R.drawable.dk_pub_label_icon_cd_68x68);
            } else {
                // The URL asks for a 200x200 variant, but loadAlbumImage still decodes it down to
                // 34dp square.
                String songCover = ImageUrlUtils.getResizedUrl(opusInfo.getSong_cover(), "200x200");
                loadAlbumImage(albumView, songCover, R.drawable.dk_pub_label_icon_cd_68x68);
            }
            albumMaskView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(opusInfo.getSong())) {
            //没有封面，但有歌名 图标cd带遮罩
            albumView.setImageResource(R.drawable.dk_pub_label_icon_cd_68x68);
            albumMaskView.setVisibility(View.VISIBLE);
        } else {
            //暂无拍摄音乐
            albumView.setImageResource(R.drawable.dk_pub_play_icon_cd_68x68);
            albumMaskView.setVisibility(View.GONE);
        }
        onDataRefresh();
        //状态不为1时隐藏分享
        if (opusInfo.getStatus() != 1) {
            // Runs after the unconditional VISIBLE at 194, so share is shown only when status
            // equals 1.
            shareView.setVisibility(View.GONE);
        }

        //主题
        if (TextUtils.isEmpty(opusInfo.getTopic_title())) {
            topicContainer.setVisibility(View.GONE);
        } else {
            topicContainer.setVisibility(View.VISIBLE);
            topicView.setText(opusInfo.getTopic_title());
        }

        //描述
        if (TextUtils.isEmpty(opusInfo.getTitle())) {
            topicDescView.setVisibility(View.GONE);
        } else {
            topicDescView.setVisibility(View.VISIBLE);
            topicDescView.setText(opusInfo.getTitle());
        }

        //昵称
        if (!TextUtils.isEmpty(opusInfo.nick_name)) {
            // An empty nick_name leaves whatever text the view already had.
            nicknameView.setText("@" + opusInfo.nick_name);
        }
        // The three status getters are checked in order, and the first one equal to 1 picks the
        // badge image; if none is 1 the badge is hidden. The casts assume starMarkView is an
        // ImageViewCompat in the layout.
        if (opusInfo.getTme_status() == 1) {
            starMarkView.setVisibility(View.VISIBLE);
            ((ImageViewCompat) starMarkView).setImageResource(R.drawable.dk_tme_signal);
        } else if (opusInfo.getKugou_status() == 1) {
            starMarkView.setVisibility(View.VISIBLE);
            ((ImageViewCompat) starMarkView).setImageResource(R.drawable.dk_kugou_signal);
        } else if (opusInfo.getSuper_status() == 1) {
            starMarkView.setVisibility(View.VISIBLE);
            ((ImageViewCompat) starMarkView).setImageResource(R.drawable.dk_super_signal);
        } else {
            starMarkView.setVisibility(View.GONE);
        }

        // From-type 101 hides the follow button for this binding.
        if (dataManager.getFromType() == 101) { // 该来源不显示关注按钮
            followButton.setVisibility(View.GONE);
        }

        // Runs last so that the label can compare the viewer with the already-set currentOpus.
        updateLabelType(opusInfo.getLable_type());
    }

    /**
     * Label type 4 and label type 5 each map to a label image, and any other value hides the
     * label. The label is also hidden when the logged-in user's kugou id equals the opus's. For
     * example, type 5 on someone else's opus shows the second image, but the same opus viewed by
     * its author shows nothing. The image resource is applied only when visible, so the 0 default
     * is never passed to setImageResource.
     */
    private void updateLabelType(int lableType) {
        int imgResource = 0;
        int visible = View.GONE;
        if (lableType == 4) {
            imgResource = R.drawable.dk_pub_label_img_yc_42x96;
            visible = View.VISIBLE;
        } else if (lableType == 5) {
            imgResource = R.drawable.dk_pub_label_img_cgc_42x120;
            visible = View.VISIBLE;
        }

        //自己的作品不显示标签
        if (currentOpus != null && UserSession.getKugouId() == currentOpus.kugou_id) {
            visible = View.GONE;
        }

        if (visible == View.VISIBLE) {
            labelTypeView.setImageResource(imgResource);
        }
        labelTypeView.setVisibility(visible);
        //根据横竖屏设置标签位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelTypeContainer.getLayoutParams();

        // The container's existing LayoutParams object is edited in place: its top margin is 38dp
        // in landscape and 70dp otherwise.
        if (dataManager.isLandscape()) {
            layoutParams.topMargin = ScreenUtils.dpToPx(activity, 38.0F);
        } else {
            layoutParams.topMargin = ScreenUtils.dpToPx(activity, 70.0F);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch applies its own click gate and null
        // check on currentOpus.
        int i = v.getId();
        if (i == R.id.fx_svp_follow_btn) {
            //关注
            if (!LoginChecker.isClickAllowed() || currentOpus == null) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils2.makeTextToast(activity, activity.getResources().getString(R.string.fx_network_error_off));
                return;
            }
            if (!UserSession.isLoggedIn()) {
                // Request code 1003 is matched in onActivityResult, which performs the follow once
                // login returns.
                PageRouter.startLoginForActivity(activity, 1003);
                StatisticsReporter.report("dk_login_expose", "7");
            } else if (!followed) {
                toggleFollow(followed);
                if (!followed) {
                    String point = dataManager.getVideoId();
                    StatisticsReporter.report("dk_video_play_focus_click", point, "",
                            StatsReporter.buildOpusParams(dataManager.getCurrentInfo()));
                }
            }
        } else if (i == R.id.fx_svp_topbar_avatar_iv) {
            /* 跳转个人主页 */
            int fromType = dataManager.getFromType();
            // From-types 115 and 116 block opening the user home, and a kugou id of 0 is treated
            // as having no user to open.
            if (fromType != 116 && fromType != 115 && LoginChecker.isClickAllowed() && currentOpus != null && currentOpus.getKugou_id() != 0) {

                PageRouter.openUserHome(getActivity(), currentOpus.getKugou_id());
                String point = dataManager.getVideoId();
                StatisticsReporter.report("dk_video_play_avator_click", point, "",
                        StatsReporter.buildOpusParams(dataManager.getCurrentInfo()));
            }
        } else if (i == R.id.fx_sv_topic_container) {
            /* 跳转话题页 */
            if (LoginChecker.isClickAllowed() && currentOpus != null) {
                // The statistic is reported before navigating to the topic page.
                String point = dataManager.getVideoId();
                StatisticsReporter.report("dk_video_play_topic_click", point, "",
                        StatsReporter.buildOpusParams(currentOpus));

                PageRouter.openTopicDetail(getActivity(), currentOpus.getTopic_id());
            }

        } else if (i == R.id.fx_svp_album_main_layout) {
            /* 跳转音频列表 */
            if (LoginChecker.isActionAllowed() && currentOpus != null) {
                // fromType is 2 when the opus has an audio id and 3 otherwise, and is passed to
                // openAudioCollection. This branch uses isActionAllowed rather than
                // isClickAllowed.
                int fromType;
                String point = dataManager.getVideoId();
                if (!TextUtils.isEmpty(currentOpus.getAudio_id())) {
                    StatisticsReporter.report("dk_video_play_song_cd_click", point, "",
                            StatsReporter.buildOpusParams(currentOpus));
                    fromType = 2;
                } else {
                    StatisticsReporter.report("dk_video_play_nosong_cd_click", point, "",
                            StatsReporter.buildOpusParams(currentOpus));
                    fromType = 3;
                }
                AudioEntity audioEntity = new AudioEntity();
                //没有audio_id时不设置
                if (!TextUtils.isEmpty(currentOpus.getAudio_id())) {
                    // Integer.parseInt throws NumberFormatException if audio_id is not a plain
                    // integer; when audio_id is empty, the entity keeps its default audio_id.
                    audioEntity.audio_id = Integer.parseInt(currentOpus.getAudio_id());
                }
                audioEntity.user_audio_id = currentOpus.user_audio_id;
                PageRouter.openAudioCollection(getActivity(), audioEntity, fromType);
            }
        } else if (i == R.id.fx_sv_nickname) {
            /* 跳转个人主页 */
            if (LoginChecker.isClickAllowed() && currentOpus != null && currentOpus.getKugou_id() != 0) {

                PageRouter.openUserHome(getActivity(), currentOpus.getKugou_id());
                String point = dataManager.getVideoId();
                StatisticsReporter.report("dk_video_play_click_ nickname_to_userinfo", point, "",
                        StatsReporter.buildOpusParams(currentOpus));
            }

        } else if (i == R.id.fx_svp_pendant) {
            // Pendant type 1 dispatches event 121 with the pendant attached, and type 2 opens its
            // link only when the link is non-empty. Any other type does nothing, but the click is
            // still reported with the parameter formed as pendantId, a dash, then the user id.
            SVPendantResult pendant = dataManager.getPendant(pageIndex);
            if (pendant != null) {
                if (pendant.type == 1) {
                    Bundle data = new Bundle();
                    data.putParcelable("extra_key_object",
                            pendant);
                    facade.dispatchEvent(121, data);
                } else if (pendant.type == 2) {
                    if (!TextUtils.isEmpty(pendant.link)) {
                        PageRouter.openBrowser(activity, pendant.link);
                    }
                }
                String param = pendant.pendantId + "-" + UserSession.getUserId();
                StatisticsReporter.report("dk_player_pandent_click", dataManager.getVideoId(), param);
            }

        } else if (i == R.id.fx_svp_video_label_type) {
            if (LoginChecker.isClickAllowed() && currentOpus == null) {
                //标签

            }
        }
    }

    /**
     * true unfollows and false follows the opus's user id; the caller must ensure currentOpus is
     * not null.
     */
    private void toggleFollow(boolean isFollowed) {
        if (isFollowed) {
            FollowManager.unfollow(getActivity(), currentOpus.getUser_id(), true);
        } else {
            FollowManager.follow(getActivity(), currentOpus.getUser_id(), true);
        }
    }

    /**
     * 刷新关注按钮状态
     *
     * @param needAnimation 是否需要播放动画
     */
    public void updateFollowState(OpusInfo opusInfo, final boolean needAnimation) {
        if (opusInfo == null) {
            return;
        }
        if (UserSession.isLoggedIn()) {
            if (UserSession.getUserId() != opusInfo.getUser_id()) {
                //已经登陆了，需要获取关注状态
                requestFollowState(needAnimation);
            } else {
                followButton.setVisibility(View.GONE);
            }
        } else {
            //未登陆
            followButton.setVisibility(View.VISIBLE);
        }
    }

    private void requestFollowState(final boolean needAnimation) {
        // The lookup is asynchronous and keyed by currentOpus.kugou_id. On success, isFollow equal
        // to 1 means followed, and the result is written to both the field and the opus before the
        // button is redrawn. Network errors and failures are ignored, so the button keeps its
        // previous state.
        FollowInfoProtocol followInfoProtocol = new FollowInfoProtocol(getActivity());
        followInfoProtocol.requestFollowInfo(currentOpus.kugou_id, new BaseProtocol.ClassObjectHandler<FollowEntity>() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }


            @Override
            public void onObject(FollowEntity result) {
                followed = result.isFollow == 1;
                currentOpus.setFollowState(result.isFollow);
                refreshFollowButton(needAnimation);
            }
        });
    }


    /**
     * Own opus, matched here by kugou id, hides the button. Otherwise the button is reset and
     * shown; if already followed, it plays the two-stage animation when needAnimation is true and
     * is hidden when it is false. When not followed, the reset button stays visible.
     */
    private void refreshFollowButton(boolean needAnimation) {
        if (currentOpus != null && UserSession.getKugouId() == currentOpus.getKugou_id()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.reset();
            followButton.setVisibility(View.VISIBLE);

            if (followed) {
                //已经关注，如果需要动画，就播放动画，如果不要动画，就隐藏
                if (needAnimation) {
                    followButton.playFollowAnimation();
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 收到关注结果
     */
    public void onEventMainThread(FollowEvent event) {

        // A null event is ignored.
        if (event == null) {
            return;
        }

        // Acts only while this page is visible, the event's user matches the opus author and the
        // opus status is 1, so pages off screen ignore follow results. A followState of 1 marks
        // the page followed, records it in dataManager and reports success unless paused. A
        // followState of 0 clears it; any other value keeps followed unchanged. In all three cases
        // the opus state is rewritten and the button is refreshed with animation.
        if (visibleToUser && currentOpus != null && event.userId == currentOpus.getUser_id() && currentOpus.status == 1) {
            if (event.followState == 1) {
                followed = true;
                String point = dataManager.getVideoId();
                dataManager.markFollowed();
                if (!paused) {
                    StatisticsReporter.report("dk_video_play_focus_click_success", point, "",
                            StatisticsParamBuilder.create().put("videoFrom", currentOpus.videoFrom).
                                    put("recommendId", currentOpus.recommendId).put("userflag",
                                    BaseCommonApplication.getUserFlag()).build());
                }

            } else if (event.followState == 0) {
                followed = false;
            }
            currentOpus.setFollowState(followed ? 1 : 0);
            refreshFollowButton(true);

        }

    }

    /**
     * 刷新关注状态
     */
    public void refreshFollowState() {
        // Re-fetches follow state without animation, so a followed author's button is simply
        // hidden.
        if (currentOpus != null) {
            updateFollowState(currentOpus, false);
        }
    }

    /**
     * 请求挂件数据
     */
    public void requestPendant(int playerIndex) {
        // The pendant entry is enabled only when config "enablePendantEntry" equals 1; the default
        // 0 disables it.
        boolean enable = DKConfigHelper.getInt("enablePendantEntry", 0) == 1 ? true : false;
        if (currentOpus == null || !enable) {
            return;
        }
        PendantProtocol pendantProtocol = new PendantProtocol(getActivity());
        // The request is keyed by opus id, and the result is cached under playerIndex, which a
        // later pendant tap reads back through pageIndex. Failures are ignored, leaving the
        // pendant hidden.
        pendantProtocol.request(currentOpus.id, new BaseProtocol.ClassObjectHandler<SVPendantResult>() {


            @Override
            public void onObject(SVPendantResult result) {
                if (result != null) {
                    dataManager.setPendant(playerIndex, result);
                    pendantView.setVisibility(View.VISIBLE);
                    /*如果没有url，加载兜底的*/
                    if (TextUtils.isEmpty(result.icon)) {
                        pendantView.setImageResource(R.drawable.dk_home_pendant_img_default_120x120);
                    } else {
                        ImageLoader.loadUrlImage(pendantView, result.icon, -1, false);
                    }

                    // A type-1 pendant with showQuestion equal to 1 dispatches event 121 right
                    // away, the same event a tap on a type-1 pendant sends.
                    if (result.type == 1 && result.showQuestion == 1) {
                        Bundle data = new Bundle();
                        data.putParcelable("extra_key_object",
                                result);
                        facade.dispatchEvent(121, data);
                    }
                    String param = result.pendantId + "-" + UserSession.getUserId();
                    OpusInfo opusInfo = dataManager.getOpusInfo(playerIndex);
                    // The statistic uses the id of the opus cached at playerIndex, or an empty
                    // string when none is cached there.
                    String point = opusInfo != null ? opusInfo.getId() : "";
                    StatisticsReporter.report(" dk_player_pandent_enter", point, param);
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Reflects only the last known state: false until a lookup, event or status change sets it.
     */
    public boolean isFollowed() {
        return followed;
    }

    /**
     * Unlike onPause, this calls cancelRotation on the disc and releases the note view after
     * stopping it; null checks cover a call before initViews.
     */
    @Override
    public void onReset() {
        /* 取消动画 */
        if (rotateAnimator != null) {
            rotateAnimator.cancelRotation();
        }
        if (songNameView != null) {
            songNameView.stop();
        }
        if (musicalNoteView != null) {
            musicalNoteView.stop();
            musicalNoteView.release();
        }
    }

    /**
     * Stops all three animations regardless of visibility; onResume restarts them only if the page
     * is still visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (musicalNoteView != null) {
            musicalNoteView.stop();
        }
        if (songNameView != null) {
            songNameView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            if (rotateAnimator != null) {
                rotateAnimator.start();
            }
            if (musicalNoteView != null) {
                musicalNoteView.start();
            }
            if (visibleToUser && songNameView != null) {
                songNameView.start();
            }
        }
    }


    /**
     * Starts all three animations when the page becomes visible and stops them when hidden. The
     * null checks allow a call before initViews has bound the views.
     */
    @Override
    public void setVisibleToUser(boolean visibleToUser, boolean fromUser) {
        super.setVisibleToUser(visibleToUser, fromUser);
        if (visibleToUser) {
            if (rotateAnimator != null) {
                rotateAnimator.start();
            }
            if (songNameView != null) {
                songNameView.start();
            }

            if (musicalNoteView != null) {
                musicalNoteView.start();
            }
        } else {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
            if (songNameView != null) {
                songNameView.stop();
            }
            if (musicalNoteView != null) {
                musicalNoteView.stop();
            }
        }
    }


    @Override
    public void onStatusChanged(int opusStatus) {
        super.onStatusChanged(opusStatus);
        // Status 257 re-fetches follow state without animation. Status 260 clears followed, writes
        // 0 to the opus and redraws the button without animation, leaving it visible unless the
        // opus is the viewer's own.
        if (opusStatus == 257) {
            if (currentOpus != null) {
                updateFollowState(currentOpus, false);
            }
        } else if (opusStatus == 260) {
            followed = false;
            if (currentOpus != null) {
                currentOpus.setFollowState(followed ? 1 : 0);
            }
            refreshFollowButton(false);

        }

    }

    /**
     * Any non-null co-star update calls onDataRefresh, which currently does nothing.
     */
    public void onEventMainThread(CostarUpdateEvent event) {
        if (event != null) {
            onDataRefresh();
        }
    }

    /**
     * 数据刷新时的处理，当前为空实现
     */

    private void onDataRefresh() {

    }

    /**
     * The image is decoded at 34dp square whatever the source size; on a density of 3.0, for
     * example, that is about 102 by 102 pixels. The old controller is passed so that Fresco can
     * reuse it for the same view, and the placeholder is set before the new controller is
     * attached.
     */
    private void loadAlbumImage(SimpleDraweeView mainImage, String url, int placeHolderId) {
        int mainImageSize = ScreenUtils.dpToPx(mainImage.getContext(), 34.0F);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(mainImageSize, mainImageSize)).build();
        com.facebook.drawee.interfaces.DraweeController mainImageController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mainImage.getController())
                .build();
        mainImage.getHierarchy().setPlaceholderImage(placeHolderId);
        mainImage.setController(mainImageController);
    }

    /**
     * Completes the follow started by a logged-out tap: it acts only for request code 1003, while
     * the page is visible and once the user is logged in, and it does not inspect resultCode. If
     * the author is already followed, nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (visibleToUser && requestCode == 1003 && UserSession.isLoggedIn()) {
            if (!followed) {
                toggleFollow(followed);
                if (!followed) {
                    String point = dataManager.getVideoId();
                    StatisticsReporter.report("dk_video_play_focus_click", point, "",
                            StatsReporter.buildOpusParams(dataManager.getCurrentInfo()));
                }
            }
        }
    }
}
