/*
 * Adapts a vertical topic feed of mixed rows, picking each row's holder from its wrapper's
 * view-holder type. Type 2 is the banner, type 3 is the create/mine entry, and any other type gets
 * a topic-row holder, although onBindViewHolder fills only type 1. The constructor computes static
 * sizes from the screen width, and holders read them when created, including each row's own
 * TopicImageAdapter. insertBanner keeps the banner at index 0 and insertCreateItem keeps the
 * create entry at index 1. getTopicStartPosition counts the rows before the first topic row.
 * Clicks go to OnTopicActionListener.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.category.BannerHelper;
import com.zaltatro.fanxing.category.CategoryParentAdapter;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListWrapper;

import java.util.Iterator;
import java.util.List;

public class TopicListAdapter extends BaseRecyclerAdapter<TopicListWrapper, RecyclerView.ViewHolder> {
    /**
     * These statics are shared by every instance and hold the values from the most recent
     * calculateSizes; they are -1 until it first runs.
     */
    public static int spacing;
    public static int coverWidth = -1;
    public static int coverHeight = -1;
    public static int itemHeight = -1;

    private BannerHelper bannerHelper;
    private Activity activity;
    /**
     * Set by insertBanner and cleared on the next banner bind, so the helper gets the banner list
     * once per insert rather than on every rebind.
     */
    private boolean bannerPending = false;
    private LayoutInflater inflater;
    private StringBuffer textBuffer = new StringBuffer("");
    private OnTopicActionListener listener;

    public TopicListAdapter(Activity activity, OnTopicActionListener listener) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.listener = listener;
        calculateSizes();
    }

    /**
     * It must be set before the banner holder is created, because bindContainer only runs in
     * onCreateViewHolder.
     */
    public void setBannerHelper(BannerHelper bannerHelper) {
        this.bannerHelper = bannerHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 2:
                BannerViewHolder bannerViewHolder = new BannerViewHolder(inflater.inflate((R.layout.fx_topic_list_banner_item), parent, false));
                viewHolder = bannerViewHolder;
                if (bannerHelper != null) {
                    bannerHelper.bindContainer(bannerViewHolder.bannerContainer);
                }
                break;
            case 3:
                viewHolder = new CreateTopicViewHolder(inflater.inflate((R.layout.fx_video_topic_list_create_item), parent, false));
                break;
            default:
                viewHolder = new TopicItemViewHolder(inflater.inflate((R.layout.fx_video_topic_list_item), parent, false), listener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is read again from the wrapper at this position, so it always matches the
        // holder made for the same type.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 1:
                bindTopicItem((TopicItemViewHolder) viewHolder, position, viewType);
                break;
            case 2:
                bindBanner((BannerViewHolder) viewHolder, position, viewType);
                break;
            case 3:
                bindCreateItem((CreateTopicViewHolder) viewHolder, position, viewType);
                break;
            default:
                break;
        }
    }

    private void bindTopicItem(TopicItemViewHolder viewHolder, final int position, int viewType) {
        final TopicListWrapper topicBean = items.get(position);
        if (topicBean != null) {
            final TopicListEntity topicList = (TopicListEntity) topicBean.getEntity();
            if (topicList != null) {
                // title
                viewHolder.titleView.setText(topicList.getTitle());

                // mark
                viewHolder.markView.setText(topicList.getMark());

                // participants count
                viewHolder.countView.setText(StringUtils.formatCount(topicList.getParticipants()));

                viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTopicHeadClick(topicList, position);
                        }
                    }
                });

                // Holders are reused across topics, so the strip is scrolled back to its start
                // before new covers are bound.
                viewHolder.topicList.scrollToPosition(0);
                viewHolder.bindTopics(topicList.getId(), topicList.getVideos());
            }
        }
    }

    private void bindBanner(BannerViewHolder viewHolder, int position, int viewType) {
        if (bannerPending) {
            bannerPending = false;
            TopicListWrapper wrapper = items.get(position);
            // The banner wrapper's entity is cast to a list of TopicBannerEntity without a check.
            List<TopicBannerEntity> bannerEntities = (List<TopicBannerEntity>) wrapper.getEntity();

            if (bannerHelper != null && bannerEntities != null) {
                bannerHelper.setBanners(bannerEntities);
                bannerHelper.refresh();
            }
        }
    }

    private void bindCreateItem(CreateTopicViewHolder viewHolder, int position, int viewType) {
        viewHolder.createTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateClick();
                }
            }
        });

        viewHolder.mineTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMineClick();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        TopicListWrapper wrapper = items.get(position);
        // A null wrapper falls back to the base adapter's type.
        return wrapper != null ? wrapper.getViewHoldType() : super.getItemViewType(position);
    }

    /**
     * Three covers take 3/10 of the width left after four spacings, and +0.5 rounds to the nearest
     * pixel. For a 1080 px screen where 5 dp is 15 px, itemsWidth is 1020, coverWidth is 306,
     * coverHeight is 408, and itemHeight is 408 plus 55 dp (165 px), which gives 573.
     */
    public void calculateSizes() {
        spacing = ScreenUtils.dip2px(AppGlobal.getApplication(), 5f);
        int windowWidth = ScreenUtils.getDisplayWidth(activity);
        int itemsWidth = windowWidth - spacing * 4;

        coverWidth = (int) ((float) itemsWidth * 3 / 10f + 0.5f);
        // 4:3
        coverHeight = (int) ((float) coverWidth * 4 / 3f + 0.5f);
        itemHeight = coverHeight + ScreenUtils.dip2px(activity, 55f);
    }

    /**
     * An existing banner at index 0 is replaced; otherwise the new one is put at the front. In
     * both cases the pending flag is set first, so the rebind triggered by notifyDataSetChanged
     * pushes it to the helper.
     */
    public void insertBanner(TopicListWrapper wrapper) {
        bannerPending = true;
        if (items.size() > 0) {
            if (items.get(0).getViewHoldType() == 2) {
                items.set(0, wrapper);
            } else {
                items.add(0, wrapper);
            }
        } else {
            items.add(0, wrapper);
        }
        notifyDataSetChanged();
    }

    /**
     * The create entry goes at index 1, after the row at index 0. For example, [banner, topic]
     * becomes [banner, create, topic]. A create entry already at index 1, or at index 0 in a
     * one-item list, is replaced. A one-item list of any other type gets it appended after that
     * item, and an empty list gets it as the only row.
     */
    public void insertCreateItem(TopicListWrapper wrapper) {
        if (items.size() > 1) {
            if (items.get(1).getViewHoldType() == 3) {
                items.set(1, wrapper);
            } else {
                items.add(1, wrapper);
            }
        } else {
            if (items.size() > 0) {
                if (items.get(0).getViewHoldType() == 3) {
                    items.set(0, wrapper);
                } else {
                    items.add(1, wrapper);
                }
            } else {
                items.add(0, wrapper);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first create entry is removed, and the adapter is notified only if one was found.
     */
    public void removeCreateItem() {
        Iterator<TopicListWrapper> iterator = items.iterator();
        while (iterator.hasNext()) {
            TopicListWrapper wrapper = iterator.next();
            if (wrapper.getViewHoldType() == 3) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Counts rows until the first type-1 wrapper. For example, [banner, create, topic] gives 2,
     * and a list with no topic row gives its size.
     */
    public int getTopicStartPosition() {
        int position = 0;

        List<TopicListWrapper> datas = getItems();
        for (int i = 0; i < datas.size(); i++) {
            TopicListWrapper wrapper = datas.get(i);
            if (wrapper.getViewHoldType() == 1) {
                break;
            }
            position ++;
        }

        return position;
    }

    public static class TopicItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView markView;
        TextView countView;
        View rootView;
        public RecyclerView topicList;
        LinearLayout headLayout;
        private TopicImageAdapter imageAdapter;

        public TopicItemViewHolder(View view, OnTopicActionListener listener) {
            super(view);
            rootView = view;
            // The item's height comes from the static itemHeight, so calculateSizes must have run
            // before holders are created.
            ViewGroup.LayoutParams itemLp = view.getLayoutParams();
            itemLp.height = itemHeight;
            view.setLayoutParams(itemLp);
            headLayout = (LinearLayout) view.findViewById(R.id.video_topic_list_item_head_layout);
            titleView = (TextView) view.findViewById(R.id.video_topic_list_title_tv);
            markView = (TextView) view.findViewById(R.id.video_topic_list_mark_tv);
            countView = (TextView) view.findViewById(R.id.video_topic_list_count_tv);

            topicList = (RecyclerView) view.findViewById(R.id.fx_video_topic_list_item_scrollview);
            // The strip's height equals the cover height, and the rest of itemHeight is left for
            // the head views.
            LinearLayout.LayoutParams scrolllp = (LinearLayout.LayoutParams) topicList.getLayoutParams();
            scrolllp.height = coverHeight;
            topicList.setLayoutParams(scrolllp);

            topicList.setHasFixedSize(true);
            // A change duration of 0 lets strip updates from notifyDataSetChanged appear at once,
            // with no change animation.
            topicList.getItemAnimator().setChangeDuration(0L);

            // horizontal orientation
            HorizontalLayoutManager linearLayoutManager = new HorizontalLayoutManager(view.getContext(), 0, false);
            topicList.setLayoutManager(linearLayoutManager);

            // Each row gets its own strip adapter, sized with the static values in force when the
            // row is created.
            imageAdapter = new TopicImageAdapter(listener, coverWidth, coverHeight, spacing);
            topicList.setAdapter(imageAdapter);
        }

        public void bindTopics(String topicId, List<TopicEntity> topics) {
            if (imageAdapter != null) {
                imageAdapter.setTopics(topicId, topics);
            }
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout bannerContainer;

        public BannerViewHolder(View view) {
            super(view);
            bannerContainer = (FrameLayout) view.findViewById(R.id.layout_pager_container);
            int mTopicPagerW = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
            // The banner height is the screen width minus 10 dp, scaled by 180/730. For 1080 px at
            // 3x density, that is 1050 × 180 / 730, which rounds down to 258.
            int mTopicPagerH = (int) ((mTopicPagerW - ScreenUtils.dip2px(AppGlobal.getApplication(), 10f)) * 180f / 730f);
            ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
            layoutParams.height = mTopicPagerH;
        }
    }

    public class CreateTopicViewHolder extends RecyclerView.ViewHolder {
        View createTopicView;
        View mineTopicView;

        public CreateTopicViewHolder(View view) {
            super(view);
            createTopicView = view.findViewById(R.id.fx_topic_list_create_topic);
            mineTopicView = view.findViewById(R.id.fx_topic_list_mine_topic);
        }
    }

    /**
     * Rows report clicks to this listener: create and mine entries, topic heads, and single
     * covers, with the cover's topic id.
     */
    public interface OnTopicActionListener extends CategoryParentAdapter.CategoryItemClickListener {
        void onCreateClick();

        void onMineClick();

        void onTopicClick(TopicEntity topicEntity, int position, String topicId);

        void onTopicHeadClick(TopicListEntity topicList, int position);
    }
}
