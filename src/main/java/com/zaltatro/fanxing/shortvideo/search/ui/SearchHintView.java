/*
 * Shows the search hint panel: a RecyclerView whose SearchAdapter holds hot words, the stored
 * history and suggestions for typed text. initViews must run before any other method, because the
 * layout and adapter it creates are used by all of them. It seeds the adapter with the presenter's
 * history and asks the presenter for hot words, which come back through showHotInfo. Hint and
 * hot-tag taps go to the presenter's onKeywordClick, topic taps open the topic page, and removing
 * or clearing history waits for a confirm dialog. The no-argument showHints and hideHints toggle
 * the panel, while refreshHot and refreshHistory switch the adapter's mode.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class SearchHintView implements SearchAdapter.SearchActionListener, SearchPageContract.SearchBaseView {
    private RecyclerView hintRecycler;
    private SearchAdapter hintAdapter;
    private SearchPageContract.SearchHistoryView presenter;
    private View hintLayout;
    private Activity activity;

    public SearchHintView(Activity activity, SearchPageContract.SearchHistoryView presenter) {
        this.presenter = presenter;
        this.activity = activity;
    }

    /**
     * Called by SearchHistoryPresenter.onViewClick with the page root view.
     */
    @Override
    public void initViews(View v) {
        hintLayout = v.findViewById(R.id.dk_id_search_hint_layout);
        hintRecycler = (RecyclerView) v.findViewById(R.id.search_hint_recyclerview);
        hintRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, including the start of a drag, hides the soft keyboard.
                ScreenUtils.hideKeyboard(activity);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        hintRecycler.setHasFixedSize(true);
        HorizontalLayoutManager mLinearLayoutManager =
                new HorizontalLayoutManager(activity);
        hintRecycler.setLayoutManager(mLinearLayoutManager);
        hintAdapter = new SearchAdapter(activity, this);
        // History is set before the adapter is attached, and resetMode then picks the same mode
        // that refreshHot uses.
        hintAdapter.setHistories(presenter.loadHistory());
        hintRecycler.setAdapter(hintAdapter);
        hintAdapter.resetMode();
        // Asynchronous: a successful reply reaches showHotInfo through SearchHistoryPresenter's
        // callback.
        presenter.loadHotWords();
    }

    public void showHints(String key, List<String> results) {
        hintAdapter.setSearchResults(key, results);
    }

    public void showHotInfo(SearchHotEntity entity) {
        hintAdapter.setHotEntity(entity);
    }

    public void showHistories(List<String> histories) {
        hintAdapter.setHistories(histories);
    }

    public void hideHints() {
        hintLayout.setVisibility(View.GONE);
    }

    public void showHints() {
        hintLayout.setVisibility(View.VISIBLE);
        // Re-enables the host's sliding, which SearchTabsView turns off while a tab other than the
        // first is selected.
        if (activity instanceof AbsSlideFragmentActivity) {
            ((AbsSlideFragmentActivity) activity).setSlidingEnabled(true);
        }
    }

    public void refreshHot() {
        hintAdapter.resetMode();
    }

    public void refreshHistory() {
        hintAdapter.enterSearchMode();
    }

    @Override
    public void onHintClick(String source) {
        // Hint and history taps start a search without a statistics event, unlike hot-tag taps.
        presenter.onKeywordClick(source);
    }

    @Override
    public void onTopicClick(TopicEntity entity) {
        // A null topic is ignored.
        if (entity != null) {
            StatisticsReporter.onEvent("dk_search_hot_topic_click");
            PageRouter.openTopicDetail(activity, entity.getId());
        }
    }

    @Override
    public void onHotTagClick(String source) {
        StatisticsReporter.onEvent("dk_search_hot_click");
        presenter.onKeywordClick(source);
    }

    @Override
    public void onHotTagLongClick(final String history) {
        // The history entry is removed only on confirm; both buttons dismiss the dialog.
        DialogUtils.showConfirmDialog(activity, null, "确定删除该条历史记录吗？", "确定", "取消", new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                presenter.removeHistory(history);
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClearHistory() {
        // Clearing all history also waits for confirmation.
        DialogUtils.showConfirmDialog(activity, null, "确定要清空所有搜索历史吗", "确定", "取消", new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                presenter.clearHistory();
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }
}
