/*
 * Drives the topic header and its share card from facade events. Event 1005 delivers the topic
 * detail, which is bound to the header view, copied into the share card, and used to load the
 * viewer's follow state and edit permission. Event 6 updates the follow flag, and events 4, 5 and
 * 1013 close the screen, stop the card's video and share. Follow clicks go through a login round
 * trip when needed, and edit results are written back and re-dispatched as 1005.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.global.GlobalUser;
import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.FollowInfoProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicCreateCheckRequest;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

import org.json.JSONObject;

public class TopicHeaderPresenter extends BasePresenter implements TopicContract.HeaderView {
    /**
     * Null until event 1005 arrives; onLinkClick and the edit-result branch use it without a null
     * check.
     */
    private TopicDetailListEntity topicDetail;
    /**
     * Updated only by event 6 and by the follow-state request; onFollowClick reads it but never
     * writes it.
     */
    private boolean following = false;
    private TopicContract.TopicDetailView headerView;
    private TopicCacheService cacheService;
    private PosterCard posterCard;

    public TopicHeaderPresenter(Facade facade) {
        super(facade);
        headerView = new TopicHeaderView(facade.getActivity(), facade, this);
        cacheService = facade.getService(TopicCacheService.class);
        posterCard = new PosterCard(facade.getActivity());
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onEvent(int event, Bundle params) {
        switch (event) {
            case 1005:
                // The bundle must carry a non-null detail, because its user id is read straight
                // away.
                topicDetail = params.getParcelable("extra_key_object");
                headerView.bindDetail(topicDetail);
                fillHeader(topicDetail);
                loadFollowState(topicDetail.getUser_id());
                checkEditPermission(topicDetail.getUser_id());
                break;
            case 6:
                following = params.getBoolean("extra_key_boolean");
                headerView.setFollowed(following);
                break;
            case 4:
                onClose();
                break;
            case 5:
                stopVideo();
                break;
            case 1013:
                // The share button of the title bar.
                posterCard.share();
                break;
        }
    }

    /**
     * Builds the share title from a fixed prefix, then "#title#" when a title exists, then a fixed
     * suffix.
     */
    private void fillHeader(TopicDetailListEntity topterInfo) {
        if (!TextUtils.isEmpty(topterInfo.getId())) {
            posterCard.setTopicId(topterInfo.getId());
        }
        String title = "膜拜！";
        if (!TextUtils.isEmpty(topterInfo.getTitle())) {
            title += "#" + topterInfo.getTitle() + "#";
        }
        title += "这个创意超越了99%的短视频！";
        posterCard.setTitle(title);
        if (!TextUtils.isEmpty(topterInfo.getMark())) {
            String str = topterInfo.getMark();
            // The summary is cut to the first 30 characters; a 45-character mark keeps characters
            // 0 to 29.
            if (str.length() > 30) {
                str = str.substring(0, 30);
            }
            posterCard.setSummary(str);
        }

        // The cover comes from the first video only, and only when it has a list cover.
        if (topterInfo.getVideos() != null && topterInfo.getVideos().getList() != null && topterInfo.getVideos().getList().size() > 0) {
            OpusInfo videoEntity = topterInfo.getVideos().getList().get(0);
            if (videoEntity != null && !TextUtils.isEmpty(videoEntity.getListShowCover())) {
                posterCard.setCover(videoEntity.getListShowCover());
            }
        }
    }

    /**
     * 检查是否关注了作者
     *
     * @param kugouId 作者的用户id
     */
    public void loadFollowState(long kugouId) {
        // An id of 0 or less does nothing. A logged-out viewer is shown as not following. A viewer
        // who is the author gets no request, so the flag stays as it was.
        if (kugouId > 0) {
            if (GlobalUser.isLoggedIn()) { // 当前用户已登录
                // 用户id不一样才需要去判断是否关注
                if (GlobalUser.getUserId() != kugouId) {
                    requestFollowState(kugouId);
                }
            } else {
                headerView.setFollowed(false);
            }
        }
    }

    private void requestFollowState(long kugouId) {
        FollowInfoProtocol prototol = new FollowInfoProtocol(getHostActivity());
        prototol.requestFollowInfo(kugouId, new BaseProtocol.ClassObjectHandler<FollowEntity>() {
            @Override
            public void onObject(FollowEntity followEntity) {
                // Request errors are ignored, leaving the previous follow state in place.
                following = followEntity.isFollow == 1;
                headerView.setFollowed(following);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer integer, String str) {

            }
        });
    }

    private void checkCreatePermission() {
        TopicCreateCheckRequest protocol = new TopicCreateCheckRequest(getHostActivity());
        protocol.checkCreateAllowed(GlobalUser.getKugouId(), new BaseProtocol.JsonObjectHandler() {

            @Override
            public void onJsonObject(JSONObject jsonObject) {
                if (!isHostFinishing()) {
                    // optBoolean yields false when the key is missing, so the header then shows
                    // creation as not allowed.
                    boolean isAllow = jsonObject.optBoolean("allow_create");
                    if (isAllow) {
                        headerView.setCreateAllowed(true);
                    } else {
                        headerView.setCreateAllowed(false);
                    }
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer i, String str) {
                if (isHostFinishing()) return;
            }
        });
    }

    /**
     * Only the logged-in author has the server check run. Everyone else is shown as not allowed,
     * and an id of 0 or less changes nothing.
     */
    private void checkEditPermission(long kugouId) {
        if (kugouId > 0) {
            if (GlobalUser.isLoggedIn() && GlobalUser.getUserId() == kugouId) {
                checkCreatePermission();
            } else {
                headerView.setCreateAllowed(false);
            }
        }
    }

    @Override
    public View getView() {
        // Assumes the TopicHeaderView built in the constructor is a View.
        return (View) headerView;
    }

    @Override
    public void onFollowClick() {
        if (GlobalUser.isLoggedIn()) {
            // The author check compares getKugouId values, while follow and unfollow use
            // getUser_id.
            if (topicDetail != null && GlobalUser.getKugouId() != topicDetail.getKugou_id()) {
                if (following) {
                    FollowManager.unfollow(getHostActivity(), topicDetail.getUser_id(), false);
                } else {
                    FollowManager.follow(getHostActivity(), topicDetail.getUser_id(), true);
                }
            }
        } else {
            PageRouter.startLoginForActivity(facade.getActivity(), 1006);
        }
    }

    @Override
    public void stopVideo() {
        posterCard.stop();
    }

    @Override
    public void onLinkClick() {
        // topicDetail must already be set by event 1005.
        if (!TextUtils.isEmpty(topicDetail.getLink())) {
            PageRouter.openBrowser(facade.getActivity(), topicDetail.getLink());
        }
    }

    @Override
    public void onClose() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void onUserClick() {
        if (facade != null && facade.getActivity() != null && topicDetail != null) {
            PageRouter.openUserHome(facade.getActivity(), topicDetail.getKugou_id());
        }
    }

    @Override
    public void onEditTopic() {
        if (facade != null && facade.getActivity() != null && topicDetail != null) {
            TopicEntity topicEntity = new TopicEntity(topicDetail.getId(), topicDetail.getTitle(), topicDetail.getMark(), null);
            CreateTopicActivity.start(facade.getActivity(), topicEntity, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login returns, the click is replayed only if the user is now logged in.
        if (requestCode == 1006) {
            if (GlobalUser.isLoggedIn()) {
                onFollowClick();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            TopicEntity entity = data.getParcelableExtra("key_topic_entity");
            if(entity != null) {
                topicDetail.setTitle(entity.getTitle());
                topicDetail.setMark(entity.getMark());
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_key_object",topicDetail);
                facade.dispatchEvent(1005,bundle);
            }
        }
    }

    @Override
    public void onDestroy2() {
        // Releases the share card when the presenter is destroyed.
        if (posterCard != null) {
            posterCard.onDestroy();
        }
    }
}
