/*
 * Feeds a RecyclerView on the search page in two modes. In history mode it shows at most one row:
 * a header holding up to eight saved keywords as tappable chips, plus a clear button. In any other
 * mode it shows one text row per suggestion, with the typed keyword highlighted. User actions are
 * not handled here but posted on the default EventBus, either as a SearchKeywordSource to start a
 * search or as a KeywordHolder from the clear button or a long-pressed chip. Callers switch modes
 * with setHistories, showSearchResults and reset.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.widget.FlowLayout;
import com.zaltatro.fanxing.shortvideo.search.model.KeywordHolder;
import com.zaltatro.fanxing.shortvideo.search.model.SearchKeywordSource;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchPresenter2;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These constants serve as view types, as mode values and as the type slot in the click tags
     * read by keywordClickListener.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_BODY = 2;
    // 0: 显示搜索历史, 1: 显示搜索联想结果
    private int mode = TYPE_HEAD;
    /**
     * Both lists belong to the adapter and callers' items are copied in, so later changes to a
     * caller's list have no effect until the next setter call.
     */
    private List<String> histories = new ArrayList<>();
    private List<String> results = new ArrayList<>();

    /**
     * The last keyword passed to showSearchResults; it is used only to highlight matches in
     * suggestion rows.
     */
    private String keyword;

    private boolean expanded;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView;
        RecyclerView.ViewHolder vh = null;
        switch (position) {
            case TYPE_HEAD:
                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.dk_sv_search_history_head_layout, parent,
                        false);
                vh = new HistoryViewHolder(itemView);
                break;
            case TYPE_BODY:
                Context context = parent.getContext();
                Resources res = context.getResources();
                TextView suggestionView = new TextView(context);
                suggestionView.setBackgroundColor(ContextCompat.getColor(context, R.color.fx_white));
                // Suggestion rows span the full list width and are as tall as their text plus
                // padding.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                int padding = (int) res.getDimension(R.dimen.fx_common_12dp);
                int paddingSide = (int) res.getDimension(
                        R.dimen.fx_common_22dp);
                suggestionView.setLayoutParams(layoutParams);
                LinearLayout pendText = new LinearLayout(context);
                pendText.setOrientation(LinearLayout.HORIZONTAL);
                pendText.setGravity(Gravity.CENTER);
                int dimenInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams vGroupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimenInPixel);
                pendText.setLayoutParams(vGroupParams);
                pendText.setBackgroundColor(ContextCompat.getColor(context, R.color.fx_white));
                suggestionView.setPadding(paddingSide, padding, paddingSide, padding);
                suggestionView.setTextColor(ContextCompat.getColor(context, R.color.skin_headline_text));
                Drawable drawable = suggestionView.getResources().getDrawable(R.drawable.dk_all_icon_seach);
                // Alpha is on the 0 to 255 scale, so 76 draws the search icon at about 30%
                // opacity.
                drawable.setAlpha(76);
                suggestionView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                suggestionView.setCompoundDrawablePadding((int) res.getDimension(
                        R.dimen.fx_common_3dp));
                vh = new SuggestionViewHolder(suggestionView);
                break;
        }
        return vh;
    }

    /**
     * Expects the view tag to be an Object[] of {keyword, type}; a missing or differently shaped
     * tag is ignored. TYPE_HEAD searches with FILTER_ALL and TYPE_BODY with FILTER_HIGH_QUALITY.
     * Only suggestion rows set this tag, always with TYPE_BODY, so tapping suggestion "abc" posts
     * SearchKeywordSource("abc", FILTER_HIGH_QUALITY).
     */
    private OnClickListener keywordClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyword;
            int type;
            if (v.getTag() != null && v.getTag() instanceof Object[]) {
                Object[] obj = (Object[]) v.getTag();
                if (obj[0] instanceof String && obj[1] instanceof Integer) {
                    keyword = (String) obj[0];
                    type = (Integer) obj[1];

                    if (type == SearchHistoryAdapter.TYPE_HEAD) {
                        EventBus.getDefault().post(new SearchKeywordSource(keyword, SearchPresenter2.FILTER_ALL));
                    } else if (type == SearchHistoryAdapter.TYPE_BODY) {
                        EventBus.getDefault().post(new SearchKeywordSource(keyword, SearchPresenter2.FILTER_HIGH_QUALITY));
                    }
                }
            }
        }
    };

    /**
     * Posts a KeywordHolder with keyword left unset, unlike the chip long-press, which fills it
     * in.
     */
    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new KeywordHolder());
        }
    };

    private OnClickListener expandClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            expanded = true;
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders rebuild their chips from histories. Suggestion holders read results at
        // the same position, so a suggestion row must only be bound while position is within
        // results.
        if (holder instanceof HistoryViewHolder) {
            ((SearchHistoryAdapter.HistoryViewHolder) holder).bind();
        } else if (holder instanceof SearchHistoryAdapter.SuggestionViewHolder) {
            View v = holder.itemView;
            if (v instanceof TextView) {
                TextView suggestionView = (TextView) v;
                String target = results.get(position);
                // Matches of keyword inside the suggestion are emphasised in the given dark colour
                // by StringUtils.highlightMatchBold.
                CharSequence builder = StringUtils.highlightMatchBold(target, keyword, v.getResources().getColor(R.color.dk_c_1F1F1F), true);
                suggestionView.setText(builder);
                // The tag carries TYPE_BODY, so keywordClickListener searches this text with
                // FILTER_HIGH_QUALITY.
                suggestionView.setTag(new Object[]{target, TYPE_BODY});
                suggestionView.setOnClickListener(keywordClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        // In history mode, all histories share one header row: 12 histories give 1 row and none
        // give 0. In any other mode there is one row per suggestion, so 3 suggestions give 3 rows.
        return mode == TYPE_HEAD ? (histories.size() == 0 ? 0 : 1) : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is returned only in history mode with at least one history; otherwise
        // every position is TYPE_BODY.
        return mode == TYPE_HEAD && !this.histories.isEmpty() ? TYPE_HEAD : TYPE_BODY;
    }

    /**
     * Switches back to history mode. results and keyword are kept but not shown again until the
     * next showSearchResults call.
     */
    public void reset() {
        mode = TYPE_HEAD;
        expanded = false;
        notifyDataSetChanged();
    }

    /**
     * Any mode value other than TYPE_HEAD shows suggestions. suggests must not be null, because
     * addAll on null throws.
     */
    public void showSearchResults(String keyword, List<String> suggests) {
        mode = 1;
        this.keyword = keyword;
        results.clear();
        results.addAll(suggests);
        notifyDataSetChanged();
    }

    /**
     * The clear button listener is attached once when the holder is created, while the chips are
     * rebuilt on every bind.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private View clearButton;
        private FlowLayout historyFlowLayout;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            clearButton = itemView.findViewById(R.id.dk_search_clear_btn);
            historyFlowLayout = (FlowLayout) itemView.findViewById(R.id.dk_search_histroy_flowlayout);
            clearButton.setOnClickListener(clearClickListener);
        }

        public void bind() {
            // With no history, the header is set to GONE and sized 0x0 so it takes no space;
            // otherwise it is full width with wrapped height. The cast relies on the item having
            // RecyclerView layout params, which come from inflating it against the RecyclerView
            // parent.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if (histories != null && !histories.isEmpty()) {
                this.itemView.setVisibility(View.VISIBLE);
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            } else {
                this.itemView.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            }

            if (ListUtils.isEmpty(histories)) {
                this.itemView.setVisibility(View.GONE);
                return;
            } else {
                this.itemView.setVisibility(View.VISIBLE);
            }

            // Holders are reused, so old chips must be removed first or each rebind would append
            // duplicates.
            historyFlowLayout.removeAllViews();

            // Shows at most eight chips: with 12 histories, the first eight in list order appear.
            // subList is a view of histories, not a copy.
            addHotTags(histories.size() > 8 ? histories.subList(0, 8) : histories);
        }

        /**
         * Each chip stores its keyword as its tag, so both handlers read the keyword from the
         * clicked view.
         */
        private void addHotTags(List<String> list) {
            TextView tvItem;
            for (final String tag : list) {
                tvItem = (TextView) LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.dk_sv_search_hot_tag, historyFlowLayout, false);
                tvItem.setText(tag);
                tvItem.setTag(tag);
                tvItem.setTextColor(tvItem.getResources().getColor(R.color.dk_c_666666));
                TextPaint tp = tvItem.getPaint();
                tp.setFakeBoldText(false);
                tvItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag = (String) view.getTag();
                        // A stats event with fixed arguments is reported before the search is
                        // posted; chip taps always search with FILTER_ALL.
                        StatsReporter.reportBeatPointSonglibClick(5, "", "");
                        SearchKeywordSource sks = new SearchKeywordSource(tag, SearchPresenter2.FILTER_ALL);
                        EventBus.getDefault().post(sks);
                    }
                });
                tvItem.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String tag = (String) v.getTag();
                        KeywordHolder holder = new KeywordHolder();
                        holder.keyword = tag;
                        EventBus.getDefault().post(holder);
                        // Returning true consumes the long press, so a normal click is not
                        // delivered for the same touch.
                        return true;
                    }
                });
                historyFlowLayout.addView(tvItem);
            }
        }
    }

    /**
     * Null or empty input leaves histories empty, so history mode then shows no rows.
     */
    public void setHistories(List<String> searchHistory) {
        histories.clear();
        if (searchHistory != null && searchHistory.size() > 0) {
            histories.addAll(searchHistory);
        }
        notifyDataSetChanged();
    }

    /**
     * A plain holder: the TextView built in onCreateViewHolder is its itemView, and all binding
     * happens in onBindViewHolder.
     */
    static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

    }
}
