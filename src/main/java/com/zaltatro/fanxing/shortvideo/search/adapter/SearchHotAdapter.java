/*
 * Shows a single hot-search panel in a RecyclerView. The item count is fixed at one, and
 * setHotEntity swaps the data and rebinds the whole list. On bind, the holder collapses the row to
 * zero size while no entity is set. Otherwise it fills a flow layout with tag chips, whose clicks
 * pass the tag text to the OnTagClickListener given at construction. The topic title is hidden in
 * every case.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.widget.FlowLayout;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class SearchHotAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private SearchHotEntity hotEntity;

    public SearchHotAdapter(Context context, OnTagClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The listener may be null; tag clicks are then ignored by the check in the click handler.
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new HotViewHolder(inflater.inflate(R.layout.dk_sv_search_hot_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HotViewHolder) holder).refresh();
    }

    @Override
    public int getItemCount() {
        // The single row exists even when hotEntity is null; refresh collapses it instead of the
        // adapter reporting zero items.
        return 1;
    }

    public void setHotEntity(SearchHotEntity entity) {
        this.hotEntity = entity;
        // A full data-set change makes the RecyclerView rebind the single row, which reruns
        // refresh with the new entity.
        notifyDataSetChanged();
    }

    class HotViewHolder extends RecyclerView.ViewHolder {

        private View tagTitleView;
        private View topicTitleView;
        private FlowLayout tagsLayout;
        private GridLayout topicsLayout;


        public HotViewHolder(View itemView) {
            super(itemView);

            tagTitleView = itemView.findViewById(R.id.search_hot_tag);
            topicTitleView = itemView.findViewById(R.id.search_hot_topic);
            tagsLayout = (FlowLayout) itemView.findViewById(R.id.dk_search_hot_flowlayout);
            topicsLayout = (GridLayout) itemView.findViewById(R.id.dk_search_hot_gridlayout);
        }

        public void refresh() {

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            // Hiding alone would still reserve the row's space, so width and height are also
            // zeroed. The else branch restores MATCH_PARENT and WRAP_CONTENT, which a row
            // collapsed on an earlier bind needs.
            if (hotEntity == null) {
                this.itemView.setVisibility(View.GONE);
                layoutParams.width = 0;
                layoutParams.height = 0;
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                List<String> hotTags = hotEntity.getTags();
                hotEntity.getTopics();
                if (hotTags != null && !hotTags.isEmpty()) {
                    tagTitleView.setVisibility(View.VISIBLE);
                    // Old chips are removed first so that rebinding does not append a second copy
                    // of every tag.
                    tagsLayout.removeAllViews();
                    // At most eight tags are shown
                    if (hotTags.size() > 8) {
                        // subList returns a view of the first eight entries; for example, twelve
                        // tags show only the first eight.
                        addTags(hotTags.subList(0, 8));
                    } else {
                        addTags(hotTags);
                    }

                } else {
                    tagTitleView.setVisibility(View.GONE);
                    tagsLayout.removeAllViews();
                }
                topicTitleView.setVisibility(View.GONE);
            }
        }

        private void addTags(List<String> hotItems) {
            for (String item : hotItems) {
                // Each chip is inflated against tagsLayout without attaching, then added
                // explicitly below.
                TextView tv = (TextView) inflater.inflate(R.layout.dk_sv_search_hot_tag, tagsLayout, false);
                tv.setText(item);
                // The text is stored as the view's tag so the shared click logic reads it back
                // from whichever chip was clicked.
                tv.setTag(item);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if (listener != null) {
                            listener.onTagClick(tag);
                        }
                    }
                });
                tagsLayout.addView(tv);
            }
        }
    }

    /**
     * Set once by the constructor and read at click time by every chip.
     */
    private OnTagClickListener listener;

    public static interface OnTagClickListener {

        void onTagClick(String tag);
    }
}
