package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicFollowAdapter;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.UserRecommendEntity;
import com.zaltatro.shortvideoapp.module.homepage.list.UserRecommendAdapter;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FocusVideoV2Request;
import com.zaltatro.shortvideoapp.module.homepage.protocol.RecommendUserRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.LikeVideoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The "follow" tab of the home page: the newest videos of the users the viewer follows, page by
 * page (FocusVideoV2Request). A video opens in the full-screen player with the feed as its list
 * (source 101). Someone who follows nobody yet gets users to follow instead.
 */
public class FollowPageFragment extends BasePagerFragment {

    private static final int PAGE_SIZE = 20;
    private static final int FROM_FOLLOW = 101;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TopicFollowAdapter followAdapter;
    private UserRecommendAdapter recommendAdapter;
    private int page = 0;
    private boolean hasNext = true;
    private boolean loading;
    private boolean showingRecommend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.WHITE);
        recyclerView = new RecyclerView(getActivity());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        followAdapter = new TopicFollowAdapter(getActivity());
        followAdapter.setOnActionListener(new FollowActions());
        recyclerView.setAdapter(followAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (showingRecommend) {
                    return;
                }
                int last = layoutManager.findLastVisibleItemPosition();
                if (last >= followAdapter.getDataCount() - 3) {
                    loadPage(page + 1);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    @Override
    public void onPageSelected2() {
        // A feed left empty (logged out, or offline) is tried again when the tab shows.
        if (followAdapter != null && followAdapter.getDataCount() == 0 && !loading) {
            reload();
        }
    }

    @Override
    public void onPageDeselected() {
    }

    private void reload() {
        page = 0;
        hasNext = true;
        loadPage(1);
    }

    private void loadPage(final int pageToLoad) {
        if (loading || !hasNext || getActivity() == null) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            showEmpty("登录后查看关注的人的视频");
            return;
        }
        loading = true;
        new FocusVideoV2Request(getActivity()).requestPage(pageToLoad > 1, pageToLoad, PAGE_SIZE,
                new BaseProtocol.HasNextListHandler<SvFollowEntity>("hasNext", "list") {
                    @Override
                    public void onHasNextList(boolean next, List<SvFollowEntity> list) {
                        loading = false;
                        if (isActivityFinishing()) {
                            return;
                        }
                        hasNext = next;
                        page = pageToLoad;
                        List<SvFollowEntity> items = new ArrayList<SvFollowEntity>();
                        if (list != null) {
                            for (SvFollowEntity item : list) {
                                if (item != null && item.getVideo() != null) {
                                    items.add(item);
                                }
                            }
                        }
                        if (pageToLoad == 1) {
                            if (items.isEmpty()) {
                                showRecommendUsers();
                                return;
                            }
                            showingRecommend = false;
                            recyclerView.setAdapter(followAdapter);
                            followAdapter.setItems(items);
                        } else {
                            followAdapter.appendItems(items);
                        }
                        followAdapter.setShowFooter(!hasNext);
                        emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        loading = false;
                        if (pageToLoad == 1 && followAdapter.getDataCount() == 0) {
                            showEmpty(TextUtils.isEmpty(errorMessage) ? "加载失败，点击重试" : errorMessage);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                        if (pageToLoad == 1 && followAdapter.getDataCount() == 0) {
                            showEmpty("网络不给力，点击重试");
                        }
                    }
                });
    }

    private void showEmpty(String text) {
        if (emptyView != null) {
            emptyView.setText(text);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** Nobody followed yet: users to follow. */
    private void showRecommendUsers() {
        showingRecommend = true;
        if (recommendAdapter == null) {
            recommendAdapter = new UserRecommendAdapter(getActivity());
            recommendAdapter.setItemClickListener(new UserRecommendAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(UserRecommendEntity data, int position) {
                    boolean follow = !data.isFollow();
                    if (follow) {
                        FollowManager.follow(getActivity(), data.getUser_id(), false);
                    } else {
                        FollowManager.unfollow(getActivity(), data.getUser_id(), false);
                    }
                    recommendAdapter.setFollowState(data.getUser_id(), follow);
                }
            });
        }
        recyclerView.setAdapter(recommendAdapter);
        new RecommendUserRequest(getActivity()).requestPage(false, 1, PAGE_SIZE,
                new BaseProtocol.HasNextListHandler<UserRecommendEntity>("hasNext", "list") {
                    @Override
                    public void onHasNextList(boolean next, List<UserRecommendEntity> list) {
                        if (isActivityFinishing()) {
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            showEmpty("还没有关注的人");
                            return;
                        }
                        emptyView.setVisibility(View.GONE);
                        recommendAdapter.setData(list);
                        recommendAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        showEmpty("还没有关注的人");
                    }

                    @Override
                    public void onNetworkError() {
                        showEmpty("网络不给力，点击重试");
                    }
                });
    }

    /** Opens the full-screen player on the feed, at the given row. */
    private void openPlayer(int position, boolean showComment) {
        ArrayList<OpusInfo> videos = new ArrayList<OpusInfo>();
        int videoPosition = 0;
        List<SvFollowEntity> items = followAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            OpusInfo video = items.get(i).getVideo();
            if (video == null) {
                continue;
            }
            if (i == position) {
                videoPosition = videos.size();
                video.isShowComment = showComment;
            }
            videos.add(video);
        }
        if (videos.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", FROM_FOLLOW);
        bundle.putInt("key.position", videoPosition);
        bundle.putInt("key.page.index", page);
        PageRouter.openPlayer(getActivity(), bundle, videos);
    }

    private class FollowActions implements TopicFollowAdapter.OnFollowActionListener {

        @Override
        public void onItemClick(SvFollowEntity data) {
            openPlayer(followAdapter.getItems().indexOf(data), false);
        }

        @Override
        public void onFollowClick(SvFollowEntity data) {
            OpusInfo video = data.getVideo();
            if (video != null) {
                FollowManager.follow(getActivity(), video.getKugou_id(), false);
            }
        }

        @Override
        public void onAvatarClick(SvFollowEntity data) {
            OpusInfo video = data.getVideo();
            if (video != null && video.getKugou_id() > 0) {
                PageRouter.openUserHome(getActivity(), video.getKugou_id());
            }
        }

        @Override
        public void onLikeClick(final SvFollowEntity data) {
            final OpusInfo video = data.getVideo();
            if (video == null) {
                return;
            }
            final boolean like = !video.videoHaslike;
            new LikeVideoRequest(getActivity()).likeVideo(video.getId(), like, new BaseProtocol.ProtocolCallback() {
                @Override
                public void onSuccess(String result) {
                    video.videoHaslike = like;
                    video.likes = Math.max(video.likes + (like ? 1 : -1), 0);
                    followAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!TextUtils.isEmpty(errorMessage) && getActivity() != null) {
                        ToastUtils2.makeTextToast(getActivity(), errorMessage);
                    }
                }

                @Override
                public void onNetworkError() {
                }
            });
        }

        @Override
        public void onShareClick(SvFollowEntity data) {
            // Sharing is done from the player, where the share dialog lives.
            openPlayer(followAdapter.getItems().indexOf(data), false);
        }

        @Override
        public void onCommentClick(SvFollowEntity.FocusComment comment) {
            if (comment == null) {
                return;
            }
            List<SvFollowEntity> items = followAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                OpusInfo video = items.get(i).getVideo();
                if (video != null && TextUtils.equals(video.getId(), comment.video_id)) {
                    video.topCommentId = comment.id;
                    openPlayer(i, true);
                    return;
                }
            }
        }

        @Override
        public void onMoreClick(SvFollowEntity data) {
            openPlayer(followAdapter.getItems().indexOf(data), false);
        }

        @Override
        public void onItemPlay(SvFollowEntity data, int position) {
            openPlayer(position, false);
        }
    }
}
