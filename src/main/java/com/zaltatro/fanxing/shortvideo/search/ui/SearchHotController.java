/*
 * Shows hot search tags in a horizontal RecyclerView inside the hint layout. bindView must run
 * before the other methods, because it finds the hint layout and creates the adapter they use.
 * Tags reach the adapter either from setHotEntity or from a fetch started by loadHotTags. A
 * fetched entity goes to the adapter only and is not kept in hotEntity, so each time the hint
 * layout is shown while hotEntity is null, another fetch starts.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHotAdapter;
import com.zaltatro.fanxing.shortvideo.search.protocol.HotSearchRequest;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public class SearchHotController {
    private SearchHotAdapter adapter;
    private SearchHotAdapter.OnTagClickListener listener;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Set only through setHotEntity; while it is null, showing the hint layout triggers a fetch.
     */
    private SearchHotEntity hotEntity;
    private View hintLayout;

    public SearchHotController(Activity activity, SearchHotAdapter.OnTagClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void bindView(View view) {
        hintLayout = view.findViewById(R.id.dk_id_search_hint_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.search_hint_recyclerview);
        // Any change of scroll state, including the start of a drag, closes the soft keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ScreenUtils.hideSoftInput(activity);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setHasFixedSize(true);
        HorizontalLayoutManager mLinearLayoutManager = new HorizontalLayoutManager(activity);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new SearchHotAdapter(activity, listener);
        recyclerView.setAdapter(adapter);
    }

    public void loadHotTags() {
        HotSearchRequest request = new HotSearchRequest(activity.getApplicationContext());
        // A fetched entity is handed to the adapter without being stored in hotEntity; network
        // errors and failures leave the adapter as it was.
        request.fetchHot(new BaseProtocol.ClassObjectHandler<SearchHotEntity>() {
            @Override
            public void onObject(SearchHotEntity object) {
                adapter.setHotEntity(object);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });
    }

    public void setHotEntity(SearchHotEntity entity) {
        hotEntity = entity;
        adapter.setHotEntity(hotEntity);
    }

    public void setHintVisibility(int visibility) {
        hintLayout.setVisibility(visibility);
        // Fetches only when the layout becomes VISIBLE and no entity was supplied through
        // setHotEntity.
        if (visibility == View.VISIBLE && hotEntity == null) {
            loadHotTags();
        }
    }
}
