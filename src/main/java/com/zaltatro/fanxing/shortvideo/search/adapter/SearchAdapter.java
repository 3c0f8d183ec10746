/*
 * Drives the search page list in two modes: by default it shows a search-history block above a
 * hot-search block, and in suggestion mode it shows one row per suggestion. getItemCount and
 * getItemViewType are both derived from mode and histories, so every setter that changes them
 * calls notifyDataSetChanged. Hot tags, topics, history tags and suggestions are built from the
 * stored data at bind time, and taps on them are forwarded to SearchActionListener.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.widget.FlowLayout;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * 0 is the default history and hot mode; 1 is suggestion mode. resetMode and enterSearchMode
     * switch between them.
     */
    private int mode;

    private Context context;
    private LayoutInflater inflater;
    private SearchActionListener listener;
    private SearchHotEntity hotEntity;
    /**
     * Both lists are owned by the adapter and filled with clear and addAll, so callers' lists are
     * not kept.
     */
    private List<String> suggestions = new ArrayList<>();
    private List<String> histories = new ArrayList<>();
    /**
     * Passed to the highlight call when suggestions are bound.
     */
    private String keyword;

    public SearchAdapter(Context context, SearchActionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.mode = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 0 to 3 map to suggestion, hot block, history header and history item; any
        // other type returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new SuggestionViewHolder(inflater.inflate(R.layout.dk_sv_search_hint_item_layout, parent, false));
                break;
            case 1:
                holder = new HotSearchViewHolder(inflater.inflate(R.layout.dk_sv_search_hot_layout, parent, false));
                break;
            case 2:
                holder = new HistoryHeaderViewHolder(inflater.inflate(R.layout.dk_sv_search_history_head_layout, parent, false));
                break;
            case 3:
                holder = new HistoryItemViewHolder(inflater.inflate(R.layout.dk_sv_search_hint_item_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Suggestion mode holds nothing but suggestions, so the position indexes the suggestions
        // list directly.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
                suggestionViewHolder.bindSuggestion(suggestions.get(position));
                break;
            case 1:
                HotSearchViewHolder hotSearchViewHolder = (HotSearchViewHolder) holder;
                hotSearchViewHolder.bindHot();
                break;
            case 2:
                HistoryHeaderViewHolder historyHeaderViewHolder = (HistoryHeaderViewHolder) holder;
                historyHeaderViewHolder.bindHistory();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (this.mode == 1) {
            return 0;
        } else {
            if (position == 0) {
                return getItemCount() != 1 ? 2 : 1;
            } else if (position == 1) {
                return 1;
            } else {
                return 3;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (this.mode == 1) {
            return suggestions.size();
        } else {
            // One row for the hot block, plus one for the history header only when histories is
            // non-empty.
            return 1 + (ListUtils.isEmpty(histories) ? 0 : 1);
        }
    }

    /**
     * Clears suggestions so that a later enterSearchMode does not show stale results before
     * setSearchResults arrives.
     */
    public void resetMode() {
        this.mode = 0;
        suggestions.clear();
        notifyDataSetChanged();
    }

    public void enterSearchMode() {
        this.mode = 1;
        notifyDataSetChanged();
    }

    public void setHotEntity(SearchHotEntity hotEntity) {
        this.hotEntity = hotEntity;
        notifyDataSetChanged();
    }

    /**
     * The keyword is stored before notifying, so rebound rows use the new keyword. results must
     * not be null, because addAll throws on null.
     */
    public void setSearchResults(String keyword, List<String> results) {
        this.keyword = keyword;
        suggestions.clear();
        suggestions.addAll(results);
        notifyDataSetChanged();
    }

    public void setHistories(List<String> histories) {
        this.histories.clear();
        this.histories.addAll(histories);
        notifyDataSetChanged();
    }

    /**
     * 搜索页点击事件的回调
     */
    public interface SearchActionListener {

        /**
         * 话题点击
         */
        void onTopicClick(TopicEntity topic);

        /**
         * 热门标签或搜索历史点击
         */
        void onHotTagClick(String tag);

        /**
         * 搜索历史长按
         */
        void onHotTagLongClick(String tag);

        /**
         * 搜索历史清除
         */
        void onClearHistory();

        /**
         * 搜索建议点击
         */
        void onHintClick(String hint);
    }

    // HOLDERS

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private TextView suggestionText;

        /**
         * The hint layout is shared with history items; here the delete button is hidden and a
         * search icon is shown at the left of the text.
         */
        public SuggestionViewHolder(View itemView) {
            super(itemView);
            suggestionText = (TextView) itemView.findViewById(R.id.sv_search_hint_item);
            Drawable searchLeftDrawable = itemView.getResources().getDrawable(R.drawable.dk_hint_search_icon_40x40);
            suggestionText.setCompoundDrawablesWithIntrinsicBounds(searchLeftDrawable, null, null, null);
            suggestionText.setCompoundDrawablePadding((int) SearchAdapter.this.context.getResources().getDimension(R.dimen.fx_common_5dp));
            itemView.findViewById(R.id.sv_search_delete).setVisibility(View.GONE);
        }

        public void bindSuggestion(final String data) {
            suggestionText.setText(StringUtils.highlightMatchBold(data, SearchAdapter.this.keyword, SearchAdapter.this.context.getResources().getColor(R.color.dk_c_1F1F1F), true));
            // The listener is replaced on each bind and captures data, so a recycled row reports
            // its current suggestion.
            suggestionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHintClick(data);
                    }
                }
            });
        }
    }

    class HotSearchViewHolder extends RecyclerView.ViewHolder {

        private View hotTagTitle;
        private View topicTitle;
        private FlowLayout hotTagFlow;
        private GridLayout topicGrid;

        public HotSearchViewHolder(View itemView) {
            super(itemView);
            hotTagTitle = itemView.findViewById(R.id.search_hot_tag);
            topicTitle = itemView.findViewById(R.id.search_hot_topic);
            hotTagFlow = (FlowLayout) itemView.findViewById(R.id.dk_search_hot_flowlayout);
            topicGrid = (GridLayout) itemView.findViewById(R.id.dk_search_hot_gridlayout);
        }

        /**
         * With no hot data, the row is hidden and its size set to zero so it takes no space.
         * Otherwise up to 8 tags and 4 topics are shown. Old child views are removed first so that
         * rebinding does not add duplicates, and a title is hidden when its list is empty.
         */
        public void bindHot() {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (hotEntity == null) {
                itemView.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            } else {
                itemView.setVisibility(View.VISIBLE);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                List<String> tags = hotEntity.getTags();
                List<TopicEntity> topics = hotEntity.getTopics();

                if (tags == null || tags.isEmpty()) {
                    hotTagTitle.setVisibility(View.GONE);
                    hotTagFlow.removeAllViews();
                } else {
                    hotTagTitle.setVisibility(View.VISIBLE);
                    hotTagFlow.removeAllViews();
                    tags = tags.size() > 8 ? tags.subList(0, 8) : tags;
                    addHotTags(tags);
                }

                if (topics == null || topics.isEmpty()) {
                    topicTitle.setVisibility(View.GONE);
                    topicGrid.removeAllViews();
                } else {
                    topicTitle.setVisibility(View.VISIBLE);
                    topicGrid.removeAllViews();
                    topics = topics.size() > 4 ? topics.subList(0, 4) : topics;
                    addTopicViews(topics);
                }
            }
        }

        private void addTopicViews(List<TopicEntity> topics) {
            int colNum = 2;
            // Two columns, with rows = size/2 + size%2; for example, 3 topics gives 1 + 1 = 2 rows
            // and 4 gives 2.
            int rowNum = topics.size() / colNum + topics.size() % colNum;
            topicGrid.setColumnCount(colNum);
            topicGrid.setRowCount(rowNum);
            for (int r = 0; r < rowNum; r++) {
                for (int c = 0; c < colNum; c++) {
                    int idx = colNum * r + c;
                    // Stops at the end of the list, so with an odd count the last row has only its
                    // first cell.
                    if (idx >= topics.size()) {
                        break;
                    }
                    final TopicEntity topic = topics.get(idx);
                    TextView view = new TextView(context);
                    view.setTextColor(context.getResources().getColor(R.color.dk_normal_text_color));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    view.setPadding(0, 0, ScreenUtils.dp2px(context, 3), 0);
                    view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_pub_label_icon_ht_36x36, 0, 0, 0);
                    view.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.fx_common_5dp));
                    view.setText(topic.getTitle());
                    view.setSingleLine();
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    // The click handler reads the topic back from this tag, not from the loop
                    // variable.
                    view.setTag(topic);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicEntity topic = (TopicEntity) v.getTag();
                            if (topic != null && listener != null) {
                                listener.onTopicClick(topic);
                            }
                        }
                    });
                    GridLayout.Spec rowSpec = GridLayout.spec(r, 1f);
                    GridLayout.Spec columnSpec = GridLayout.spec(c, 1f);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    params.setGravity(Gravity.CENTER);
                    params.height = ScreenUtils.dp2px(context, 33);
                    // Each cell takes half of the screen width minus 40dp.
                    params.width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 40)) / 2;
                    topicGrid.addView(view, params);
                }
            }
        }

        /**
         * Each tag is inflated into the flow layout and carries its text as the tag that the click
         * handler forwards.
         */
        private void addHotTags(List<String> tags) {
            for (String tag : tags) {
                TextView tv = (TextView) inflater.inflate(R.layout.dk_sv_search_hot_tag, hotTagFlow, false);
                tv.setText(tag);
                tv.setTag(tag);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if (listener != null) {
                            listener.onHotTagClick(tag);
                        }
                    }
                });
                hotTagFlow.addView(tv);
            }
        }
    }

    class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {

        private View clearButton;
        private FlowLayout historyFlow;

        public HistoryHeaderViewHolder(View itemView) {
            super(itemView);
            clearButton = itemView.findViewById(R.id.dk_search_clear_btn);
            historyFlow = (FlowLayout) itemView.findViewById(R.id.dk_search_histroy_flowlayout);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClearHistory();
                    }
                }
            });
        }

        /**
         * Collapses to zero size when histories is empty; otherwise it rebuilds the flow with at
         * most the first 5 entries.
         */
        public void bindHistory() {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (histories == null || histories.isEmpty()) {
                itemView.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            } else {
                itemView.setVisibility(View.VISIBLE);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (ListUtils.isEmpty(histories)) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                historyFlow.removeAllViews();
                List<String> items = histories.size() > 5 ? histories.subList(0, 5) : histories;
                addHistoryTags(items);
            }
        }

        private void addHistoryTags(List<String> tags) {
            for (String tag : tags) {
                TextView textView = (TextView) inflater.inflate(R.layout.dk_sv_search_hot_tag, historyFlow, false);
                textView.setTag(tag);
                textView.setText(tag);
                textView.setTextColor(textView.getResources().getColor(R.color.dk_c_666666));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if (listener != null) {
                            // The report is sent only when a listener exists, just before the
                            // click is forwarded.
                            StatsReporter.reportBeatPointSonglibClick(5, "", ""); // 历史搜索数据埋点
                            listener.onHotTagClick(tag);
                        }
                    }
                });
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String tag = (String) v.getTag();
                        if (listener != null) {
                            listener.onHotTagLongClick(tag);
                        }
                        // Returning true consumes the long press, so the normal click does not
                        // also fire.
                        return true;
                    }
                });
                historyFlow.addView(textView);
            }
        }
    }

    /**
     * Looks up the hint text and delete button of the shared hint layout; onBindViewHolder has no
     * case for type 3, so these views keep their layout defaults.
     */
    class HistoryItemViewHolder extends RecyclerView.ViewHolder {
        private TextView hintText;
        private ImageView deleteButton;

        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(R.id.sv_search_hint_item);
            deleteButton = (ImageView) itemView.findViewById(R.id.sv_search_delete);
        }
    }
}
