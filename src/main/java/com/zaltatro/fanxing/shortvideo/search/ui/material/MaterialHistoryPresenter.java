/*
 * Keeps the material-search keyword history in SharedPreferences as a JSON array string, and
 * drives a SearchHintView with that history, hot words and autocomplete hints. Facade events steer
 * it. 2501 hides the hints and records the keyword held in the shared KeywordStore. 2502 and 2503
 * show the hints and refresh hot words or history. 2504 requests autocomplete for the keyword in
 * the bundle. Clicking a keyword stores it in the KeywordStore, then dispatches 2505 with the
 * keyword and 2501. removeHistory expects loadHistory or addHistory to have set the list first.
 */
package com.zaltatro.fanxing.shortvideo.search.ui.material;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.MaterialAutocompleteRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.MaterialHotRequest;
import com.zaltatro.fanxing.shortvideo.search.store.KeywordStore;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchMaterialHitEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchMaterialHot;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchHintView;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MaterialHistoryPresenter extends BasePresenter implements SearchContract2.SearchHistoryView {
    /**
     * Built in the constructor with this presenter as its callback; its views are bound only
     * later, in onViewClick.
     */
    private SearchHintView historyView;
    private KeywordStore historyStore;
    /**
     * Private preferences file, and the key under which the whole history is stored as one JSON
     * array string.
     */
    private static String PREFS_NAME = "sv_search_material_history", KEY_HISTORY = "history";
    /**
     * In-memory history, newest first; the same list object is passed to showHistories after every
     * change.
     */
    private List<String> history;

    public MaterialHistoryPresenter(Facade facade) {
        super(facade);
        historyView = new SearchHintView(facade.getActivity(), this);
        historyStore = this.facade.getService(KeywordStore.class);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public List<String> loadHistory() {
        SharedPreferences sharedPreferences = facade.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when nothing was ever saved or the key was removed by clearHistory.
        String data = sharedPreferences.getString(KEY_HISTORY, null);
        List<String> result = new ArrayList<>();
        // A missing or empty string yields an empty list; a parse failure is printed and whatever
        // was added before it is kept, so the result is never null.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }
        // Replaces the cached list so that later add and remove calls work on what was just
        // loaded.
        this.history = result;
        return history;
    }

    // Moves the keyword to the front and keeps at most ten entries.
    private void addHistory(String keyword) {
        // Keywords longer than 20 characters are neither stored nor shown.
        if (keyword.length() > 20) {
            return;
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        // Removing an existing copy before inserting moves it to the front, e.g. [a, b, c] plus b
        // gives [b, a, c], so duplicates never build up.
        if (history.contains(keyword)) {
            history.remove(keyword);
        }
        history.add(0, keyword);
        // This checks for exactly eleven, so the trim relies on the list holding at most ten
        // entries before the insert.
        if (history.size() == 11) {
            history.remove(10);
        }
        SharedPreferences prefs = facade.getContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The full list is rewritten on each change, and apply() writes it asynchronously.
        JSONArray jsonArray = new JSONArray();
        for (String data : history) {
            jsonArray.put(data);
        }
        editor.putString(KEY_HISTORY, jsonArray.toString());
        editor.apply();
        if (historyView != null) {
            historyView.showHistories(history);
        }
    }

    @Override
    public void clearHistory() {
        // If history was never loaded, or there is no view, the stored entry is left untouched.
        if (history == null || historyView == null) {
            return;
        }
        history.clear();
        SharedPreferences prefs = facade.getContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key makes the next loadHistory return an empty list.
        editor.remove(KEY_HISTORY);
        editor.apply();
        if (historyView != null) {
            historyView.showHistories(history);
        }
    }

    @Override
    public void removeHistory(String keyword) {
        // Empty keywords are ignored. An absent keyword still causes the unchanged list to be
        // rewritten and shown again.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (history.contains(keyword)) {
            history.remove(keyword);
        }
        SharedPreferences prefs = facade.getContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = new JSONArray();
        for (String data : history) {
            jsonArray.put(data);
        }
        editor.putString(KEY_HISTORY, jsonArray.toString());
        editor.apply();
        if (historyView != null) {
            historyView.showHistories(history);
        }
    }

    @Override
    public void loadHotWords() {
        // Network errors and failures are ignored, so the view keeps whatever hot words it already
        // shows.
        new MaterialHotRequest(facade.getContext()).fetchMaterialHot(new BaseProtocol.ClassObjectHandler<SearchMaterialHot>() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer requestType, String errorMessage) {

            }

            @Override
            public void onObject(SearchMaterialHot baseData) {
                // The hot keywords are wrapped as tags because showHotInfo takes a
                // SearchHotEntity.
                SearchHotEntity hotInfo = new SearchHotEntity();
                hotInfo.setTags(baseData.getKeywords());
                historyView.showHotInfo(hotInfo);
            }
        });
    }

    /**
     * The keyword is captured so that the hints are labelled with the query that produced them.
     */
    private void searchHits(final String keyword) {
        new MaterialAutocompleteRequest(facade.getContext())
                .fetchMaterialAutocomplete(keyword, new BaseProtocol.ClassObjectHandler<SearchMaterialHitEntity>() {
                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer requestType, String errorMessage) {

                    }

                    @Override
                    public void onObject(SearchMaterialHitEntity baseData) {
                        // Null or empty results leave any earlier hints on screen.
                        if (baseData != null && !ListUtils.isEmpty(baseData.searchWords)) {
                            historyView.showHints(keyword, baseData.searchWords);
                        }
                    }
                });
    }

    @Override
    public void onKeywordClick(String keyword) {
        // The keyword goes into the shared store first, because the 2501 handlers read it from
        // there rather than from the bundle.
        historyStore.setKeyword(keyword);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_string", keyword);
        // 2505 carries the keyword under "extra_key_string"; 2501 then starts the search in every
        // listening presenter.
        facade.dispatchEvent(2505, bundle);
        facade.dispatchEvent(2501, null);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Binds the hint view under the root view that the fragment dispatches.
        historyView.initViews(view);
    }

    @Override
    public void onEvent(int event, Bundle arg) {
        switch (event) {
            case 2501:
                historyView.hideHints();
                // Records the searched keyword, which also persists it and refreshes the history
                // shown.
                addHistory(historyStore.getKeyword());
                break;
            case 2502:
                historyView.showHints();
                historyView.refreshHot();
                break;
            case 2503:
                historyView.showHints();
                historyView.refreshHistory();
                break;
            case 2504:
                if (arg != null) {
                    // The keyword may be null if the bundle lacks the key.
                    String keyword = arg.getString("extra_key_string");
                    searchHits(keyword);
                }
                break;
        }
    }
}
