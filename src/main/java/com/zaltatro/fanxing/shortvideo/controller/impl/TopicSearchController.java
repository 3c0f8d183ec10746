/*
 * Drives a topic picker screen that hands the chosen topic back to the calling activity as its
 * result. initView wires the list, error and loading views, the search box and the buttons.
 * onResume then loads the topics for the current background audio, and typing or the keyboard
 * search action switches to keyword search. Each load first shows the loading view, then the list,
 * an empty view or an error view, and clicking the error view retries. A tapped topic is returned
 * with RESULT_OK only if it has no song list or includes the current audio; a separate entry
 * returns RESULT_OK with no topic.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.TopicProvider;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.lang.reflect.Field;
import java.util.List;

public class TopicSearchController implements View.OnClickListener,TopicController {

    private Activity activity;

    /**
     * This is the topic data source despite its name; both loads go through it and pass 0 as the
     * audio id when no audio was given.
     */
    private TopicProvider recordManager;

    private ListView topicListView;

    private TopicAdapter topicAdapter;

    /**
     * searchLayout holds the search entry button and searchEditLayout the text box; the button
     * handlers below show one and hide the other.
     */
    private View loadingLayout, searchLayout, searchButtonLayout, searchEditLayout;

    private View refreshLayout;

    private EditText searchEditText;

    private ImageView errorImage;

    private TextView errorText;

    /**
     * Background audio given by the caller, possibly null; it is sent with each load and decides
     * whether a song-bound topic may be chosen.
     */
    private TopicEntity.AudioInfo audioInfo;

    private RelativeLayout errorLayout;

    /**
     * Latest text from the search box, updated on each text change and read by loadSearchTopics.
     */
    private String searchKeyword;

    public TopicSearchController(Activity mActivity, TopicEntity.AudioInfo audioInfo) {
        this.activity = mActivity;
        this.audioInfo = audioInfo;
        recordManager = new TopicProviderImpl();
    }

    /**
     * These lifecycle callbacks take no action here.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDetach() {
    }

    /**
     * Returns RESULT_CANCELED with no data and closes the screen.
     */
    @Override
    public void cancelAndFinish() {
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }

    /**
     * Must run before onResume, since the load methods use the views found here. The edit box
     * starts hidden, and initSearchBox runs early so searchEditText is set before the button
     * handlers use it.
     */
    @Override
    public void initView(View v) {
        searchEditLayout = v.findViewById(R.id.search_edit_layout);
        searchEditLayout.setVisibility(View.GONE);
        initSearchBox(v);
        topicListView = (ListView) v.findViewById(R.id.fx_sv_topic_lv);
        errorLayout = (RelativeLayout) v.findViewById(R.id.fx_sv_topic_error_layout);
        errorImage = (ImageView) v.findViewById(R.id.fx_sv_topic_error_img);
        errorText = (TextView) v.findViewById(R.id.fx_sv_topic_error_tv);
        loadingLayout = v.findViewById(R.id.fx_common_loading_layout);
        refreshLayout = v.findViewById(R.id.fx_common_refresh_layout);
        errorLayout.setOnClickListener(this);
        topicAdapter = new TopicAdapter();
        topicAdapter.setAudioInfo(audioInfo);
        topicListView.setAdapter(topicAdapter);
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicEntity topicEntity = (TopicEntity) topicListView.getAdapter().getItem(position);
                boolean isTopicAvailable = true;
                List<TopicEntity.AudioInfo> list = topicEntity.getAudios();
                // A topic bound to songs can only be chosen with one of those songs as background music
                if (list != null && !list.isEmpty()) {
                    // With a current audio, the topic is allowed only if one of its songs has the
                    // same audio_id; without one, a song-bound topic is refused. Topics with a
                    // null or empty song list stay allowed.
                    if (audioInfo != null) {
                        isTopicAvailable = false;
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).audio_id == audioInfo.audio_id) {
                                isTopicAvailable = true;
                                break;
                            }
                        }
                    } else {
                        isTopicAvailable = false;
                    }
                }
                if (isTopicAvailable) {
                    Intent intent = new Intent();
                    // The topic is put as a Parcelable under the key "topic" for the caller to
                    // read from the result.
                    intent.putExtra("topic", (android.os.Parcelable) topicEntity);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    // Otherwise a centered toast is shown and the picker stays open.
                    ToastUtils2.makeTextToastWithGravity(activity, "\u8be5\u7279\u6b8a\u8bdd\u9898\u9700\u8981\u4f7f\u7528\u6307\u5b9a\u6b4c\u66f2\u4f5c\u4e3a\u80cc\u666f\u97f3\u4e50\u624d\u80fd\u53c2\u4e0e\u54e6", Gravity.CENTER);
                }
            }
        });
        searchButtonLayout = v.findViewById(R.id.search_btn_ll);
        searchLayout = v.findViewById(R.id.search_ll);
        // Swaps the search entry button for the edit box, focuses it and opens the keyboard.
        searchButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEditText.requestFocus();
                ScreenUtils.showSoftInput(activity, searchEditText);
            }
        });
        // Cancel empties the box, restores the search entry button, hides the keyboard and reloads
        // the unfiltered audio topic list.
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.clearFocus();
                ScreenUtils.hideSoftInput(activity, searchEditText);
                topicAdapter.clearData();
                loadAudioTopics();
            }
        });
        // Lets the user continue without a topic by returning RESULT_OK with a null "topic" extra.
        v.findViewById(R.id.sv_no_topic_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("topic", (android.os.Parcelable) null);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    /**
     * Loads on every resume, so returning to the screen refreshes the list.
     */
    @Override
    public void onResume() {
        loadAudioTopics();
    }

    /**
     * The error layout is the view registered with this listener here; tapping it retries the
     * audio topic load.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fx_sv_topic_error_layout) {
            loadAudioTopics();
        }
    }

    /**
     * A non-empty list replaces the adapter data in non-search mode; a null or empty list shows
     * the empty view; a failure shows the error view and ignores its message.
     */
    private void loadAudioTopics() {
        showLoading();
        recordManager.loadTopics(audioInfo == null ? 0 : audioInfo.audio_id, new TopicProvider.TopicCallback() {
            @Override
            public void onFail(String message) {
                showErrorView();
            }

            @Override
            public void onSuccess(List<TopicEntity> list) {
                if (list != null && !list.isEmpty()) {
                    topicAdapter.setData(list);
                    topicAdapter.setSearchMode(false);
                    topicAdapter.notifyDataSetChanged();
                    showTopicList();
                } else {
                    showEmptyView();
                }
            }
        });
    }

    /**
     * Same flow as loadAudioTopics, but it uses searchKeyword and search mode and also hands the
     * keyword to the adapter. From the keyboard action it runs with whatever searchKeyword holds,
     * which is null if no text change has happened yet.
     */
    private void loadSearchTopics() {
        showLoading();
        recordManager.searchTopics(searchKeyword, audioInfo == null ? 0 : audioInfo.audio_id, new TopicProviderImpl.TopicLoadCallback() {
            @Override
            public void onFail(String message) {
                showErrorView();
            }

            @Override
            public void onSuccess(List<TopicEntity> list) {
                if (list != null && !list.isEmpty()) {
                    topicAdapter.setData(list);
                    topicAdapter.setSearchMode(true);
                    topicAdapter.setKeyword(searchKeyword);
                    topicAdapter.notifyDataSetChanged();
                    showTopicList();
                } else {
                    showEmptyView();
                }
            }
        });
    }

    /**
     * 初始化搜索框
     */
    private void initSearchBox(View view) {
        FXInputEditText fxInputEditText = (FXInputEditText) view.findViewById(R.id.search_edit);
        fxInputEditText.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                topicAdapter.clearData();
                loadAudioTopics();
            }
        });
        // Every text change starts a new load: empty text returns to the audio topics and any
        // other text runs a keyword search, so each keystroke issues a request.
        fxInputEditText.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                searchKeyword = text;
                if (TextUtils.isEmpty(text)) {
                    topicAdapter.clearData();
                    loadAudioTopics();
                } else {
                    topicAdapter.clearData();
                    loadSearchTopics();
                }
            }
        });
        searchEditText = fxInputEditText.getEditText();
        searchEditText.setHint("搜索话题");
        searchEditText.setCursorVisible(true);
        // Sets the cursor drawable through TextView's private field mCursorDrawableRes by
        // reflection; if this fails, the exception is printed and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEditText, R.drawable.fx_edittext_white_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keyboard search action, or an Enter key-down, runs a keyword search and consumes the
        // event; other actions return false and are left to default handling.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    topicAdapter.clearData();
                    loadSearchTopics();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * After each of these four helpers, exactly one state view is visible: loading, the list, the
     * empty refresh view or the error view.
     */
    private void showLoading() {
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        topicListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showTopicList() {
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        topicListView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorView() {
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
}
