/*
 * Fills a horizontal strip of topic cover images for one topic row. setTopics stores the topic id
 * and list and refreshes the strip. Each holder's size is fixed once in onCreateViewHolder from
 * the width, height and padding given at construction. The last position gets view type 1, which
 * adds right padding. Binding loads a cover URL resized to a fixed size string through
 * DraweeHelper, and a click reports the entity, its position and the topic id to the listener.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifController;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.List;

public class TopicImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TopicEntity> topics;
    private String topicId;
    private TopicListAdapter.OnTopicActionListener listener;

    private int itemWidth;
    private int itemHeight;
    private int padding;

    /**
     * itemWidth and itemHeight are the image's size in pixels, and padding is the gap put before
     * each item.
     */
    public TopicImageAdapter(TopicListAdapter.OnTopicActionListener listener, int itemWidth, int itemHeight, int padding) {
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.padding = padding;
    }

    /**
     * The topic id is stored beside the list because every click reports it together with the
     * tapped entity.
     */
    public void setTopics(String topicId, List<TopicEntity> topics) {
        this.topicId = topicId;
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_video_topic_list_item_image, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(itemView);
        applyItemLayout(imageViewHolder, viewType);
        return imageViewHolder;
    }

    /**
     * Sizing happens only at creation, because RecyclerView reuses a holder only for the same view
     * type. With itemWidth 300 and padding 10, a normal item is 310 wide with left padding 10. The
     * last item is 320 wide with 10 on both sides, and the image stays 300 by itemHeight in both
     * cases.
     */
    private void applyItemLayout(ImageViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder.itemView != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            // the last item also gets padding on its right side
            if (viewType != 1) {
                layoutParams.width = itemWidth + padding;
                viewHolder.itemView.setPadding(padding, 0, 0, 0);
            } else {
                layoutParams.width = itemWidth + 2 * padding;
                viewHolder.itemView.setPadding(padding, 0, padding, 0);
            }

            layoutParams.height = itemHeight;
            viewHolder.itemView.setLayoutParams(layoutParams);
        }
        if (viewHolder.image != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                viewHolder.image.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Runs only for positions below getItemCount, which is zero while topics is null.
        final TopicEntity entity = topics.get(position);

        if (entity != null) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            imageViewHolder.position = position;
            // The listener is read when the click happens, and the entity and position are the
            // ones from this bind.
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopicClick(entity, position, topicId);
                    }
                }
            });

            // The cover is requested at the fixed size returned by getImageSize, whatever
            // itemWidth is.
            String coverUrl = ImageUrlUtils.getSizedUrl(entity.getListShowCover(), getImageSize());
            DraweeHelper.forView(imageViewHolder.image)
                    .load(coverUrl)
                    .show();
        }
    }

    private String getImageSize() {
        return "373x497";
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a single topic, that topic is both the first and the last item, so it gets type 1
        // and padding on both sides.
        if (position != getItemCount() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public SVFrescoImageView image;
        public ListPlayGifController gifPlayer;
        public int position;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (SVFrescoImageView) itemView.findViewById(R.id.fx_video_topic_list_item_img);
            // Each holder builds a ListPlayGifController around its own image view.
            gifPlayer = new ListPlayGifController(image);
        }
    }
}
