package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.impl.TopicSearchController;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideoapp.R;

/**
 * The topic picker of the publish page. The list, the search box and the states are run by
 * TopicSearchController; this screen builds the views it looks up. The chosen topic goes back
 * as the "topic" extra (a TopicEntity; null with RESULT_OK means "no topic"); RESULT_CANCELED
 * when the user leaves without choosing.
 * <p>
 * Extra {@link #KEY_AUDIO_INFO}: the video's music (TopicEntity.AudioInfo), so that topics bound
 * to songs can be offered only with one of their songs.
 */
public class TopicSelectActivity extends BaseUIActivity {

    public static final String KEY_AUDIO_INFO = "key_audio_info";

    public static void startForResult(Activity activity, TopicEntity.AudioInfo audioInfo, int requestCode) {
        Intent intent = new Intent(activity, TopicSelectActivity.class);
        if (audioInfo != null) {
            intent.putExtra(KEY_AUDIO_INFO, (android.os.Parcelable) audioInfo);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private TopicController controller;
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        View content = buildContent();
        setContentView(content);
        setTitle("选择话题");
        TopicEntity.AudioInfo audioInfo = getIntent().getParcelableExtra(KEY_AUDIO_INFO);
        controller = new TopicSearchController(this, audioInfo);
        controller.initView(content);
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            controller.onRestart();
        }
        controller.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        controller.onStop();
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.onDestroyView();
            controller.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
        controller.cancelAndFinish();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Search row (a search button, swapped for the edit box and its cancel button), the "no
     * topic" row, and the list with its loading, refresh and error states over it.
     */
    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // search row
        FrameLayout searchRow = new FrameLayout(this);
        searchRow.setPadding(dp(12), dp(8), dp(12), dp(8));

        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setId(R.id.search_ll);
        searchLayout.setGravity(Gravity.CENTER);
        LinearLayout searchButton = new LinearLayout(this);
        searchButton.setId(R.id.search_btn_ll);
        searchButton.setGravity(Gravity.CENTER);
        searchButton.setBackgroundColor(0xFFF2F2F2);
        TextView searchHint = new TextView(this);
        searchHint.setText("搜索话题");
        searchHint.setTextColor(0xFF999999);
        searchHint.setPadding(dp(8), dp(8), dp(8), dp(8));
        searchButton.addView(searchHint, new LinearLayout.LayoutParams(WRAP, WRAP));
        searchLayout.addView(searchButton, new LinearLayout.LayoutParams(MATCH, WRAP));
        searchRow.addView(searchLayout, new FrameLayout.LayoutParams(MATCH, WRAP));

        LinearLayout searchEditLayout = new LinearLayout(this);
        searchEditLayout.setId(R.id.search_edit_layout);
        searchEditLayout.setGravity(Gravity.CENTER_VERTICAL);
        FXInputEditText searchEdit = new FXInputEditText(this);
        searchEdit.setId(R.id.search_edit);
        searchEditLayout.addView(searchEdit, new LinearLayout.LayoutParams(0, WRAP, 1f));
        TextView cancel = new TextView(this);
        cancel.setId(R.id.cancel_btn);
        cancel.setText("取消");
        cancel.setPadding(dp(12), dp(8), 0, dp(8));
        searchEditLayout.addView(cancel, new LinearLayout.LayoutParams(WRAP, WRAP));
        searchRow.addView(searchEditLayout, new FrameLayout.LayoutParams(MATCH, WRAP));
        root.addView(searchRow, new LinearLayout.LayoutParams(MATCH, WRAP));

        // "no topic" row
        LinearLayout noTopic = new LinearLayout(this);
        noTopic.setId(R.id.sv_no_topic_ll);
        noTopic.setPadding(dp(16), dp(12), dp(16), dp(12));
        TextView noTopicText = new TextView(this);
        noTopicText.setText("不参与话题");
        noTopicText.setTextColor(0xFF333333);
        noTopic.addView(noTopicText, new LinearLayout.LayoutParams(WRAP, WRAP));
        root.addView(noTopic, new LinearLayout.LayoutParams(MATCH, WRAP));

        // list and states
        FrameLayout body = new FrameLayout(this);
        ListView list = new ListView(this);
        list.setId(R.id.fx_sv_topic_lv);
        body.addView(list, new FrameLayout.LayoutParams(MATCH, MATCH));

        FrameLayout loading = new FrameLayout(this);
        loading.setId(R.id.fx_common_loading_layout);
        loading.setVisibility(View.GONE);
        loading.addView(new ProgressBar(this), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
        body.addView(loading, new FrameLayout.LayoutParams(MATCH, MATCH));

        LinearLayout refresh = new LinearLayout(this);
        refresh.setId(R.id.fx_common_refresh_layout);
        refresh.setVisibility(View.GONE);
        body.addView(refresh, new FrameLayout.LayoutParams(MATCH, MATCH));

        RelativeLayout error = new RelativeLayout(this);
        error.setId(R.id.fx_sv_topic_error_layout);
        error.setVisibility(View.GONE);
        LinearLayout errorBox = new LinearLayout(this);
        errorBox.setOrientation(LinearLayout.VERTICAL);
        errorBox.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView errorImage = new ImageView(this);
        errorImage.setId(R.id.fx_sv_topic_error_img);
        errorBox.addView(errorImage, new LinearLayout.LayoutParams(WRAP, WRAP));
        TextView errorText = new TextView(this);
        errorText.setId(R.id.fx_sv_topic_error_tv);
        errorText.setGravity(Gravity.CENTER);
        errorText.setPadding(0, dp(10), 0, 0);
        errorBox.addView(errorText, new LinearLayout.LayoutParams(WRAP, WRAP));
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(WRAP, WRAP);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        error.addView(errorBox, boxParams);
        body.addView(error, new FrameLayout.LayoutParams(MATCH, MATCH));

        root.addView(body, new LinearLayout.LayoutParams(MATCH, 0, 1f));
        return root;
    }
}
