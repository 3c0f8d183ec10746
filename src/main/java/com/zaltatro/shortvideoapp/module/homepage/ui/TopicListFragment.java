package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Intent;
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
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicListAdapter;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicListRequest;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListWrapper;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "topic" tab of the home page: the topics, page by page, each with its first videos. A topic
 * head opens the topic page; a video opens the player on the topic's videos (source 106). The create
 * entry (create a topic, my topics) is kept after the first row.
 */
public class TopicListFragment extends BasePagerFragment implements TopicListAdapter.OnTopicActionListener {

    private static final int PAGE_SIZE = 10;
    private static final int FROM_TOPIC = 106;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TopicListAdapter adapter;
    private int page = 0;
    private boolean hasNext = true;
    private boolean loading;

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
        adapter = new TopicListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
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
        if (adapter != null && adapter.getItemCount() == 0 && !loading) {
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
        loading = true;
        new TopicListRequest(getActivity()).getTopicList(pageToLoad, PAGE_SIZE,
                new BaseProtocol.HasNextListHandler<TopicListEntity>("hasNext", "list") {
                    @Override
                    public void onHasNextList(boolean next, List<TopicListEntity> list) {
                        loading = false;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        hasNext = next;
                        page = pageToLoad;
                        List<TopicListWrapper> rows = new ArrayList<TopicListWrapper>();
                        if (list != null) {
                            for (TopicListEntity topic : list) {
                                if (topic != null) {
                                    rows.add(new TopicListWrapper(TopicListWrapper.TYPE_TOPIC, topic));
                                }
                            }
                        }
                        if (pageToLoad == 1) {
                            adapter.setData(rows);
                            adapter.insertCreateItem(new TopicListWrapper(TopicListWrapper.TYPE_CREATE, null));
                        } else {
                            adapter.addData(rows);
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        emptyView.setText("暂无话题");
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        loading = false;
                        showError(TextUtils.isEmpty(errorMessage) ? "加载失败，点击重试" : errorMessage);
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                        showError("网络不给力，点击重试");
                    }
                });
    }

    private void showError(String text) {
        if (adapter != null && adapter.getItemCount() == 0 && emptyView != null) {
            emptyView.setText(text);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateClick() {
        if (UserSession.isLoggedIn()) {
            startActivityForResult(new Intent(getActivity(), CreateTopicActivity.class), 1);
        } else {
            PageRouter.startLogin(getActivity());
        }
    }

    /** A topic made through the create entry comes back with RESULT_OK: the list is loaded again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            reload();
        }
    }

    /** The viewer's own topics are listed on their home page. */
    @Override
    public void onMineClick() {
        if (UserSession.isLoggedIn()) {
            PageRouter.openUserHome(getActivity(), UserSession.getKugouId());
        } else {
            PageRouter.startLogin(getActivity());
        }
    }

    @Override
    public void onTopicClick(TopicEntity topicEntity, int position, String topicId) {
        TopicListEntity topic = findTopic(topicId);
        ArrayList<OpusInfo> videos = new ArrayList<OpusInfo>();
        if (topic != null) {
            videos.addAll(topic.getVideos());
        } else if (topicEntity != null) {
            videos.add(topicEntity);
        }
        if (videos.isEmpty()) {
            return;
        }
        int index = Math.max(0, Math.min(position, videos.size() - 1));
        if (topicEntity != null && videos.indexOf(topicEntity) >= 0) {
            index = videos.indexOf(topicEntity);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", FROM_TOPIC);
        bundle.putInt("key.position", index);
        bundle.putInt("key.page.index", 1);
        bundle.putString("key.topic.code", topicId);
        PageRouter.openPlayer(getActivity(), bundle, videos);
    }

    @Override
    public void onTopicHeadClick(TopicListEntity topicList, int position) {
        if (topicList != null && !TextUtils.isEmpty(topicList.getId())) {
            TopicCollectionActivity.start(getActivity(), topicList.getId());
        }
    }

    @Override
    public void onItemClick(View view, AreaInfo areaInfo, int position, int adapterItemType) {
        if (areaInfo instanceof TopicListEntity) {
            onTopicHeadClick((TopicListEntity) areaInfo, position);
        }
    }

    private TopicListEntity findTopic(String topicId) {
        for (TopicListWrapper wrapper : adapter.getItems()) {
            if (wrapper != null && wrapper.getEntity() instanceof TopicListEntity) {
                TopicListEntity topic = (TopicListEntity) wrapper.getEntity();
                if (TextUtils.equals(topic.getId(), topicId)) {
                    return topic;
                }
            }
        }
        return null;
    }
}
