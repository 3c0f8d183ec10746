package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;

/**
 * The topic page: a title bar (back, share) over the header and the video grid of the topic.
 * Extras: "key.topic.id" the topic to show.
 */
public class TopicCollectionActivity extends BaseActivity implements FacadeHost {

    public static final String KEY_TOPIC_ID = "key.topic.id";

    private TopicCollectionFacade facade;

    public static void start(Context context, String topicId) {
        Intent intent = new Intent(context, TopicCollectionActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        facade = new TopicCollectionFacade(this);
        TopicCacheService cacheService = facade.getService(TopicCacheService.class);
        if (cacheService != null) {
            cacheService.setTopicId(getIntent().getStringExtra(KEY_TOPIC_ID));
        }
        super.onCreate(savedInstanceState);
        View root = buildContent();
        setContentView(root);
        facade.onCreate();
        // Every presenter looks up its views in the page.
        facade.dispatchViewClick(root);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setId(com.zaltatro.shortvideoapp.R.id.fx_topic_collection_back);
        back.setText("返回");
        back.setPadding(dp(16), 0, dp(16), 0);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facade.dispatchEvent(4, null);
            }
        });
        titleBar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        View space = new View(this);
        titleBar.addView(space, new LinearLayout.LayoutParams(0, dp(48), 1f));
        TextView share = new TextView(this);
        share.setId(com.zaltatro.shortvideoapp.R.id.fx_topic_collection_share);
        share.setText("分享");
        share.setPadding(dp(16), 0, dp(16), 0);
        share.setGravity(Gravity.CENTER_VERTICAL);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facade.dispatchEvent(1013, null);
            }
        });
        titleBar.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The grid, laid out as the page loader of TopicContentView looks it up.
        FrameLayout content = new FrameLayout(this);
        PtrClassicFrameLayout refresh = new PtrClassicFrameLayout(this);
        refresh.setId(R.id.fx_common_pulltorefresh_layout);
        RecyclerView grid = new RecyclerView(this);
        refresh.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(refresh, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View refreshLayout = new View(this);
        refreshLayout.setId(R.id.fx_common_refresh_layout);
        refreshLayout.setVisibility(View.GONE);
        content.addView(refreshLayout);
        View loadingLayout = new View(this);
        loadingLayout.setId(R.id.fx_common_loading_layout);
        loadingLayout.setVisibility(View.GONE);
        content.addView(loadingLayout);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    protected void onStart() {
        super.onStart();
        facade.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facade.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TopicContract.LifecycleListener listener = facade.getPresenter(TopicContract.LifecycleListener.class);
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facade.onDestroy2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facade.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    @Override
    public void dispatchEvent(int eventType, Bundle args) {
        facade.dispatchEvent(eventType, args);
    }
}
