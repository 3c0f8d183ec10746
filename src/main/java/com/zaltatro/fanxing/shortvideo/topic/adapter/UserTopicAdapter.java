/*
 * Fills a single-type list of UserTopicEntity rows. Each row shows a title, a participant count
 * formatted through a string resource, and a mark. Tapping a row passes the entity's id to
 * OnUserTopicClickListener.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.topic.entity.UserTopicEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;

public class UserTopicAdapter extends BaseRecyclerAdapter<UserTopicEntity, RecyclerView.ViewHolder> {
    private Context context;
    private OnUserTopicClickListener listener;

    public UserTopicAdapter(Context context, OnUserTopicClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_user_topic_item, parent, false);
        return new UserTopicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null entry is skipped, with no text set and no click listener attached.
        final UserTopicEntity entity = items.get(position);
        if (entity != null) {
            UserTopicViewHolder userTopicViewHolder = (UserTopicViewHolder) viewHolder;
            // An empty title or mark clears the view, so a recycled row shows no earlier text.
            if (!TextUtils.isEmpty(entity.getTitle())) {
                userTopicViewHolder.titleView.setText(entity.getTitle());
            } else {
                userTopicViewHolder.titleView.setText("");
            }

            // The participant value is passed as the format argument of sv_user_topic_using_count.
            userTopicViewHolder.participantsView.setText(context.getResources().getString(R.string.sv_user_topic_using_count, entity.getParticipants()));

            if (!TextUtils.isEmpty(entity.getMark())) {
                userTopicViewHolder.markView.setText(entity.getMark());
            } else {
                userTopicViewHolder.markView.setText("");
            }

            // The entity is captured at bind time, so a click reports the id of the topic shown in
            // that row.
            userTopicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopicClick(entity.getId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding is never asked for a position.
        return items == null ? 0 : items.size();
    }

    public static class UserTopicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView participantsView;
        TextView markView;

        public UserTopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.fx_user_topic_title);
            participantsView = (TextView) itemView.findViewById(R.id.fx_user_topic_participants);
            markView = (TextView) itemView.findViewById(R.id.fx_user_topic_mark);
        }
    }

    public interface OnUserTopicClickListener {
        void onTopicClick(String id);
    }
}
