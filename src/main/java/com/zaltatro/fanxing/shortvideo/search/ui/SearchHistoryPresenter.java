/*
 * Owns the search history and drives SearchHintView from page events. The history is a JSON array
 * of keywords, newest first, kept under one key of a private SharedPreferences file. historyList
 * mirrors that array, and each change rewrites the whole array and pushes the list to the view.
 * Event 2501 hides the panel and records the keyword in KeywordStore, 2502 and 2503 show the panel
 * in its two modes, and 2504 fetches suggestions for the bundled keyword. Hot words, requested
 * when the view is set up, go to the view and are re-broadcast as event 2506.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.HotSearchRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchTipRequest;
import com.zaltatro.fanxing.shortvideo.search.store.KeywordStore;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryPresenter extends BasePresenter implements SearchPageContract.SearchHistoryView {
    private SearchHintView hintView;
    private KeywordStore searchModel;
    private static String historyPrefsName = "sv_search_history";
    private static String historyKey = "history";
    /**
     * Null until loadHistory or saveHistory runs; loadHistory replaces it with a new list on each
     * call.
     */
    private List<String> historyList;


    public SearchHistoryPresenter(Facade f) {
        super(f);
        // The view's widgets exist only after onViewClick calls initViews.
        this.hintView = new SearchHintView(f.getActivity(), this);
        this.searchModel = facade.getService(KeywordStore.class);
    }

    @Override
    public void onCreate() {

    }

    /**
     * A missing or empty stored value gives an empty list; a malformed value keeps the entries
     * parsed before the error.
     */
    @Override
    public List<String> loadHistory() {
        SharedPreferences preferences = facade.getActivity().getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE);
        String history = preferences.getString(historyKey, null);
        List<String> historyList = new ArrayList<String>();
        if (!TextUtils.isEmpty(history)) {
            JSONArray array;
            try {
                array = new JSONArray(history);
                for (int i = 0; i < array.length(); i++) {
                    historyList.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.historyList = historyList;
        return this.historyList;
    }

    /**
     * Keywords over 20 characters are skipped. A repeat moves to the front instead of being
     * duplicated, so [a, b, c] plus b becomes [b, a, c].
     */
    private void saveHistory(String keyword) {
        if (keyword.length() > 20) {
            return;
        }
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
        }
        historyList.add(0, keyword);
        // One entry is added per call, so dropping index 10 when the size reaches 11 keeps at most
        // ten.
        if (historyList.size() == 11) {
            historyList.remove(10);
        }

        // The whole list is written back as one JSON array; apply() stores it asynchronously.
        SharedPreferences preferences = facade.getActivity().getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        JSONArray array = new JSONArray();
        Iterator<String> iterator = historyList.iterator();
        while (iterator.hasNext()) {
            array.put(iterator.next());
        }
        edit.putString(historyKey, array.toString());
        edit.apply();
        if (hintView != null) {
            hintView.showHistories(historyList);
        }
    }

    @Override
    public void clearHistory() {
        // Does nothing until history is loaded and the view exists; the stored key is removed
        // rather than set to an empty array.
        if (historyList == null || hintView == null) {
            return;
        }
        historyList.clear();
        SharedPreferences preferences = facade.getActivity().getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(historyKey);
        edit.apply();
        if (hintView != null) {
            hintView.showHistories(historyList);
        }
    }

    @Override
    public void removeHistory(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // The list is rewritten and shown even when source was not in it.
        if (historyList.contains(source)) {
            historyList.remove(source);
        }
        SharedPreferences preferences = facade.getActivity().getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        JSONArray array = new JSONArray();
        Iterator<String> iterator = historyList.iterator();
        while (iterator.hasNext()) {
            array.put(iterator.next());
        }
        edit.putString(historyKey, array.toString());
        edit.apply();
        if (hintView != null) {
            hintView.showHistories(historyList);
        }
    }

    /**
     * Network errors and failure replies are ignored, leaving the hot section as it was. Event
     * 2506 carries the entity under KEY_SEARCH_HOT_INFO for SearchPresenter, which hands it to
     * every result tab.
     */
    @Override
    public void loadHotWords() {
        HotSearchRequest request = new HotSearchRequest(facade.getActivity());
        request.fetchHot(new BaseProtocol.ClassObjectHandler<SearchHotEntity>() {
            @Override
            public void onObject(SearchHotEntity entity) {
                hintView.showHotInfo(entity);
                Bundle b = new Bundle();
                b.putSerializable("KEY_SEARCH_HOT_INFO", entity);
                facade.dispatchEvent(2506, b);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errno, String msg) {

            }
        });
    }

    /**
     * Suggestions are read from data[0].RecordDatas[i].HintInfo; network errors and failure
     * replies are ignored.
     */
    private void loadHints(final String keyword) {
        SearchTipRequest request = new SearchTipRequest(facade.getActivity());
        request.fetchSearchTips(keyword, 10, new BaseProtocol.JsonObjectHandler() {

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errno, String msg) {
            }

            @Override
            public void onJsonObject(JSONObject jsonObject) {
                // A reply that arrives after the page began finishing is dropped.
                if (isHostFinishing()) {
                    return;
                }
                final JSONArray array = jsonObject.optJSONArray("data");
                if (array == null || array.length() == 0) {
                    return;
                }
                JSONObject data = array.optJSONObject(0);
                JSONArray recordDatas = data.optJSONArray("RecordDatas");
                if (recordDatas == null || recordDatas.length() == 0) {
                    return;
                }
                // 解析结果
                List<String> matchResults = new ArrayList<String>();
                // A record without HintInfo ends parsing, but the hints read before it are still
                // shown.
                try {
                    for (int i = 0; i < recordDatas.length(); i++) {
                        JSONObject object = recordDatas.getJSONObject(i);
                        String result = object.getString("HintInfo");
                        matchResults.add(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty result leaves the earlier suggestions on screen.
                if (matchResults.size() != 0) {
                    hintView.showHints(keyword, matchResults);
                }
            }
        });
    }

    /**
     * 2505 carries the text to the search box before 2501 runs the search. The keyword must
     * already be in KeywordStore, because the 2501 handlers read it from there.
     */
    @Override
    public void onKeywordClick(String keyword) {
        searchModel.setKeyword(keyword);
        Bundle b = new Bundle();
        b.putString("extra_key_string", keyword);
        facade.dispatchEvent(2505, b);
        facade.dispatchEvent(2501, null);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The hint view cannot render anything until this call builds its widgets.
        hintView.initViews(v);
    }

    @Override
    public void onEvent(int event, Bundle bundle) {
        switch (event) {
            case 2501://隐藏提示
                hintView.hideHints();
                // Saves the keyword that was put in KeywordStore just before 2501 was dispatched.
                saveHistory(searchModel.getKeyword());
                break;
            case 2502://显示提示
                hintView.showHints();
                // Sent by SearchPanelPresenter on reset or cancel; the adapter returns to the mode
                // set in initViews.
                hintView.refreshHot();
                break;
            case 2503://显示提示
                hintView.showHints();
                // Sent on search-box focus and before each suggestion request; the adapter enters
                // search mode.
                hintView.refreshHistory();
                break;
            case 2504://提示
                // A 2504 event without a bundle is ignored.
                if (bundle != null) {
                    String keyword = bundle.getString("extra_key_string");
                    loadHints(keyword);
                }
                break;
        }
    }

}
