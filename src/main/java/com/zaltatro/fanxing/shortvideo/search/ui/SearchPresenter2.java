/*
 * Presenter for the search screen. It runs beat and audio keyword searches, fetches two kinds of
 * suggestion lists, and keeps a search history in SharedPreferences as a JSON array string. Two
 * shared fields tie these together: requesting lets only one search run at a time and also
 * suppresses suggestions, and lastKeyword marks which keyword's response may still update the
 * view. A response for any other keyword still clears loading and saves history, but shows no
 * result. loadHistory must run before the history can be saved or changed.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.utils.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.search.protocol.KadianAutocompleteRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.KadianSearchRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchKeywordRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchTipRequest;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter2 extends BaseCommonPresenter<SearchContract.SearchHostView>
        implements SearchContract.HistoryView, com.zaltatro.shortvideo.common.frame.LifecyclePresenter {
    /**
     * Name of the preferences file and the key under which the history is stored as a JSON array
     * string.
     */
    private static String HISTORY_PREFS = "sv_search_history";
    private static String HISTORY_KEY = "history";
    /**
     * searchAudio compares the filter with the literal 1, which equals FILTER_HIGH_QUALITY; other
     * values apply no filtering.
     */
    public static int FILTER_ALL = 0;
    public static int FILTER_HIGH_QUALITY = 1;
    public static int FILTER_SING = 2;

    /**
     * Paging cursor for audio searches, taken from the attach field of the last response for the
     * current keyword; page 1 always sends -1 instead.
     */
    private int attachCursor = -1;
    /**
     * Keyword of the newest search. It is cleared when there is no network or when hints are
     * shown, so a response that arrives later counts as stale.
     */
    private String lastKeyword;
    /**
     * True from sending a search request until its handler runs; while it is true, new searches
     * and suggestion results are dropped.
     */
    private boolean requesting;
    private int filter;

    private List<String> historyList;

    public SearchPresenter2(SearchContract.SearchHostView commonView) {
        super(commonView);
    }

    /**
     * Only read inside the audio response handler, so a change applies to responses that arrive
     * afterwards, including one already pending.
     */
    @Override
    public void setFilter(int filter) {
        this.filter = filter;
    }

    @Override
    public void searchBeats(final String keyword, final int page, final int source) {
        // Set before the requesting check, so a search dropped because another is running still
        // makes the running one stale. Example: "a" is pending and "b" is searched, so lastKeyword
        // becomes "b" and the method returns. When "a" answers, loading clears and "a" enters the
        // history, but nothing is shown and "b" is never sent.
        lastKeyword = keyword;

        if (!AppGlobal.isNetworkAvailable()) {
            getView().showState(2);
            // Clearing the keyword makes any pending response stale; the view shows state 2, the
            // state used when there is no network.
            lastKeyword = null;
            return;
        }

        if (requesting) {
            return;
        }

        getView().setLoading(true);
        requesting = true;

        KadianSearchRequest request = new KadianSearchRequest(getView().getContext());
        request.searchKadian(keyword, page, new BaseProtocol.ClassObjectHandler<BeatListEntity>() {

            private boolean isCurrentKeyword() {
                return keyword.equals(lastKeyword);
            }

            @Override
            public void onObject(BeatListEntity object) {
                // The flag is cleared before the view check, so a closed view cannot leave further
                // searches blocked.
                requesting = false;

                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                getView().setLoading(false);
                // History is saved even for a stale keyword, because this happens before the
                // isCurrentKeyword check.
                saveHistory(keyword);

                if (!isCurrentKeyword()) {
                    return;
                }

                // An empty or missing list ends in state 3 only on page 1; an empty later page
                // still goes to showResult.
                if (((object == null || object.list == null || object.list.isEmpty()) &&
                        page == 1)) {
                    getView().showState(3);
                    StatisticsReporter.onEvent("dk_beatpoint_music_search", keyword, "2");
                    return;
                }

                SearchResult searchResult = new SearchResult();
                searchResult.beatListEntity = object;

                getView().showResult(keyword, searchResult, source);
                getView().showState(1);
            }

            @Override
            public void onNetworkError() {
                requesting = false;
                // The toast uses the application context, so it shows even when the view is gone;
                // no history is saved on a network error.
                ToastUtils2.makeResToast(AppGlobal.getApplication(), R.string.no_network_tip_toast);

                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                getView().setLoading(false);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                requesting = false;

                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                getView().setLoading(false);
                saveHistory(keyword);

                if (!isCurrentKeyword()) {
                    return;
                }

                getView().showState(3);
            }
        });
    }

    @Override
    public void searchAudio(final String keyword, final int page, final int source) {
        lastKeyword = keyword;
        if (!AppGlobal.isNetworkAvailable()) {
            getView().showState(2);
            lastKeyword = null;
            return;
        }

        if (requesting) {
            return;
        }

        getView().setLoading(true);
        requesting = true;

        // Example: page 1 sends -1, and page 2 sends the attach value returned with page 1.
        int cursor = page == 1 ? -1 : attachCursor;
        SearchKeywordRequest request = new SearchKeywordRequest(getView().getContext());
        request.searchByKeyword(keyword, page, cursor, new BaseProtocol.ClassObjectHandler<AudioListEntity>() {

            private boolean isCurrentKeyword() {
                return keyword.equals(lastKeyword);
            }

            @Override
            public void onNetworkError() {
                requesting = false;
                ToastUtils2.makeResToast(AppGlobal.getApplication(), R.string.no_network_tip_toast);

                if (getView() == null || getView().isFinishing()) {
                    return;
                }
                getView().setLoading(false);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                requesting = false;

                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                getView().setLoading(false);
                saveHistory(keyword);

                if (!isCurrentKeyword()) {
                    return;
                }

                getView().showState(3);
            }

            @Override
            public void onObject(AudioListEntity object) {
                requesting = false;

                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                getView().setLoading(false);
                saveHistory(keyword);

                if (!isCurrentKeyword()) {
                    return;
                }

                if (object != null) {
                    attachCursor = object.attach;
                }
                // With filter 1, entries that are not isSingHigh are removed; null entries are
                // kept. If nothing survives, hasNext is set to false. Example: page 1 returns 5
                // entries and none is isSingHigh, so the list empties, hasNext becomes false and
                // the view shows state 3.
                if (object != null && object.list != null && filter == 1) {
                    Iterator<AudioEntity> iterator = object.list.iterator();
                    while (iterator.hasNext()) {
                        AudioEntity a = iterator.next();
                        if (a != null && !a.isSingHigh()) {
                            iterator.remove();
                        }
                    }

                    if (object.list.isEmpty()) {
                        object.hasNext = false;
                    }
                }

                if ((object == null || object.list == null || object.list.isEmpty()) && page == 1) {
                    getView().showState(3);
                    return;
                }

                SearchResult searchResult = new SearchResult();
                searchResult.audioListEntity = object;

                getView().showResult(keyword, searchResult, source);
                getView().showState(1);
            }
        });
    }

    @Override
    public void loadSuggestions(final String keyword) {
        // No suggestions are requested while a search runs; the response checks again because a
        // search may start while the request is pending.
        if (requesting) {
            return;
        }

        SearchTipRequest request = new SearchTipRequest(getView().getContext());
        // Asks for up to 10 tips.
        request.fetchSearchTips(keyword, 10, new BaseProtocol.JsonObjectHandler() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }

            @Override
            public void onJsonObject(JSONObject jsonObject) {
                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                if (requesting) {
                    return;
                }

                JSONArray array = jsonObject.optJSONArray("data");
                if (array == null || array.length() == 0) {
                    return;
                }

                // Only the RecordDatas array of the first element in data is read.
                array = array.optJSONObject(0).optJSONArray("RecordDatas");
                if (array == null || array.length() == 0) {
                    return;
                }

                List<String> strings = new ArrayList<>();
                // A JSONException ends the loop, but the tips collected before it are still shown.
                try {
                    for (int i = 0; i < array.length(); i++) {
                        strings.add(array.getJSONObject(i).getString("HintInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (strings.size() == 0) {
                    return;
                }

                getView().showState(0);
                getView().showHints(keyword, strings);
                // Showing hints clears lastKeyword, so a search response still pending will not
                // replace the hints with results.
                lastKeyword = null;
            }
        });
    }

    @Override
    public void loadSearchHints(String keyword) {
        if (requesting) {
            return;
        }

        KadianAutocompleteRequest request = new KadianAutocompleteRequest(getView().getContext());
        // The autocomplete response is a plain JSON array; each element is turned into its string
        // form.
        request.fetchAutocomplete(keyword, new BaseProtocol.JsonArrayHandler() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                Logger.logDefault("BeatAudioSearchHintProtocol: onFail errorCode: " + errorCode +
                        ", errorMessage: " + errorMessage);
            }

            @Override
            public void onJsonArray(JSONArray array) {
                Logger.logDefault("BeatAudioSearchHintProtocol: onSuccess: " + array.toString());
                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                if (requesting) {
                    return;
                }

                if (array == null || array.length() == 0) {
                    return;
                }

                List<String> strings = new ArrayList<>();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        strings.add(array.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (strings.size() == 0) {
                    return;
                }

                getView().showState(0);
                getView().showHints(keyword, strings);
                lastKeyword = null;
            }
        });
    }


    @Override
    public List<String> loadHistory() {
        // Builds a new list on every call and returns that same list object, so later history
        // changes are visible to the caller. If the stored string is not a JSON array, the list
        // stays empty; if an element cannot be read, the entries read before it are kept.
        SharedPreferences prefs = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);

        String json = prefs.getString(HISTORY_KEY, null);
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        historyList = list;

        return historyList;
    }

    // Keeps at most 10 keywords, newest first; keywords longer than 20 chars are not stored
    private void saveHistory(String keyword) {
        // Nothing is saved until loadHistory has created the list.
        if (historyList == null) {
            return;
        }

        if (keyword.length() > 20) {
            return;
        }

        // An existing keyword moves to the front; for example, saving "b" into [a, b, c] gives [b,
        // a, c].
        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
        }

        historyList.add(0, keyword);
        // Each call adds one entry, so a full list of 10 reaches 11 and the oldest entry, at index
        // 10, is dropped.
        if (historyList.size() == 11) {
            historyList.remove(10);
        }

        // The whole list is rewritten on every save; apply writes it in the background.
        SharedPreferences.Editor edit = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit();

        JSONArray array = new JSONArray();
        for (String s : historyList) {
            array.put(s);
        }

        edit.putString(HISTORY_KEY, array.toString());
        edit.apply();

        if (getView() != null) {
            getView().showHistories(historyList);
        }
    }

    @Override
    public void clearHistory() {
        // Without a loaded list or a view, clearing does nothing.
        if (historyList == null || getView() == null) {
            return;
        }

        historyList.clear();
        SharedPreferences.Editor edit = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit();
        edit.remove(HISTORY_KEY);
        edit.apply();

        if (getView() != null) {
            getView().showHistories(historyList);
        }
    }

    @Override
    public void removeHistory(String keyword) {
        // Expects loadHistory to have run, since the list is used without a null check; an empty
        // keyword is ignored.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
        }

        SharedPreferences.Editor edit = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit();

        JSONArray array = new JSONArray();
        for (String s : historyList) {
            array.put(s);
        }

        edit.putString(HISTORY_KEY, array.toString());
        edit.apply();

        if (getView() != null) {
            getView().showHistories(historyList);
        }
    }

}
