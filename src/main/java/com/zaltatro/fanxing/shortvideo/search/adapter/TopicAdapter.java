/*
 * Binds topic search results. Each holder finds its title, content, icon and participant views
 * once, limits the content to one ellipsized line and makes the participant count visible. Each
 * bind then fills the title, the mark text and the formatted participant count from a TopicEntity.
 * bindTopic sets nothing on the icon view.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;

public class TopicAdapter extends HolderAdapter implements SearchItemProvider {
    private Context context;
    private LayoutInflater inflater;
    private String keyword;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, so every row gets a TopicViewHolder.
        return createTopicViewHolder(viewGroup, i);
    }

    public TopicAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseRecyclerAdapter.BaseViewHolder<TopicEntity> createTopicViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.fx_sv_topic_item, parent, false);
        return new TopicViewHolder(itemView);
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class TopicViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public TextView titleView;
        public TextView contentView;
        public ImageView iconView;
        private TextView participantsView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.fx_sv_topic_item_title);
            contentView = (TextView) itemView.findViewById(R.id.fx_sv_topic_item_content);
            // Set once per holder, so any long mark text is cut to one line ending in an ellipsis
            // on every later bind.
            contentView.setSingleLine();
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            iconView = (ImageView) itemView.findViewById(R.id.fx_sv_topic_icon);
            participantsView = (TextView) itemView.findViewById(R.id.dk_sv_topic_participants);
            // Forced visible here whatever the layout's default is, since binding never changes
            // its visibility.
            participantsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(Object data) {
            // A data object of any other type throws ClassCastException here.
            bindTopic((TopicEntity) data);
        }

        public void bindTopic(final TopicEntity topicEntity) {

            // The looked-up colour is not applied anywhere
            context.getResources().getColor(R.color.skin_common_widget);

            titleView.setText(topicEntity.getTitle());
            contentView.setText(topicEntity.getMark());
            // The participant count is formatted by NumberFormatter and followed by a fixed
            // suffix.
            participantsView.setText(NumberFormatter.formatCount(topicEntity.getParticipants()) + "人参与");
        }
    }

}
