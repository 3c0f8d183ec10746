/*
 * Loads the singer ranking catalog once on create and shows it in a vertical RecyclerView through
 * SingerCatalogAdapter. A shared refresh layout replaces the list for empty or error states. The
 * first request passes false to RankListProtocol.loadRanking. Whenever the callback reports its
 * data came from cache, it issues another request with true, and the cached list is still
 * displayed meanwhile. Tapping the refresh layout retries only when a network connection exists. A
 * 1001 OK result from a child screen is forwarded to the caller.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.api.RankListProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

/**
 * 歌手排行分类激活
 */
public class SingerCatalogsActivity extends BaseUIActivity {

    private String title = "";

    private View refreshLayout;
    private ImageView refreshImage;
    private TextView refreshText;
    private RecyclerView recyclerView;

    SingerCatalogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.fx_sv_singer_catalogs_activity);

        title = getIntent().getStringExtra("title");
        initViews();
        loadCatalogs();
    }

    private void initViews() {
        setTitle(title);

        refreshLayout = findView(R.id.fx_common_refresh_layout);
        refreshImage = (ImageView) findView(R.id.fx_common_refresh_img);
        refreshText = (TextView) findView(R.id.fx_common_refresh_text);
        // Hidden until a load returns nothing or fails; clicking it retries.
        refreshLayout.setVisibility(View.GONE);

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps just toast and send no request.
                if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    ToastUtils2.makeTextToast(
                            SingerCatalogsActivity.this,
                            getResources().getString(R.string.fx_network_error_off));
                } else {
                    loadCatalogs();
                }
            }
        });

        recyclerView = (RecyclerView) findView(R.id.fx_sv_singer_catalogs_recyclerview);

        // -1 when the launcher gave no duration; passed to the adapter.
        int curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);

        adapter = new SingerCatalogAdapter(this);
        adapter.setRecordDuration(curRecordDuration);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadCatalogs() {

        new RankListProtocol(getApplicationContext()).loadRanking(false, listCallback);
    }

    BaseProtocol.ListHandler<SingerCatalogEntity> listCallback = new BaseProtocol.ListHandler<SingerCatalogEntity>() {


        @Override
        public void onList(List<SingerCatalogEntity> list) {
            // Cached data triggers a second request with true, but the cached list below is still
            // shown right away.
            if (isFromCache()) {
                // 数据来自缓存时再请求一次
                new RankListProtocol(getApplicationContext()).loadRanking(true, listCallback);
            }

            // A null or empty list shows the empty state instead of clearing the adapter.
            if (list == null || list.size() <= 0) {
                showEmpty();
            } else {
                showList();
                adapter.setCatalogs(list);
            }
        }

        @Override
        public void onNetworkError() {
            // Network errors both toast and switch to the animated error view.
            Toast.makeText(getApplicationContext(), getString(R.string.fx_common_loading_net_error), Toast.LENGTH_SHORT)
                    .show();
            showNetError();
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            // A failure reported while reading cache retries with true; only other failures show
            // the error view.
            if (isFromCache()) {
                // 数据来自缓存时再请求一次
                new RankListProtocol(getApplicationContext()).loadRanking(true, listCallback);
            } else {
                showNetError();
            }
        }
    };

    private void showEmpty() {

        // Stops any animation that showNetError started before the static empty image replaces it.
        if (refreshImage.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable loadingDrawable = (AnimationDrawable) refreshImage.getDrawable();
            loadingDrawable.stop();
        }
        recyclerView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshImage.setImageResource(R.drawable.dk_pub_empty_img_works_240x240);
        refreshText.setText(getResources().getString(R.string.sv_list_data_empty_and_refresh));
    }

    private void showNetError() {
        recyclerView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // The animation-list drawable is started here; showEmpty and showList stop it again.
        refreshImage.setImageResource(R.drawable.sv_list_empty_anim);
        if (refreshImage.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable loadingDrawable = (AnimationDrawable) refreshImage.getDrawable();
            loadingDrawable.start();
        }
        refreshText.setText(getResources().getString(R.string.fx_common_loading_net_error));
    }


    private void showList() {
        if (refreshImage.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable loadingDrawable = (AnimationDrawable) refreshImage.getDrawable();
            loadingDrawable.stop();
        }
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1001 OK result is passed back to this screen's caller, and the screen closes without a
        // transition.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            overridePendingTransition(0,0);
            finish();
        }
    }
}
