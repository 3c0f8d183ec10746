package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.helper.LbsHelper;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.adapter.OpusAdapter;
import com.zaltatro.shortvideoapp.module.homepage.protocol.LbsVideoRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城: the videos near the user, three to a row, page by page (30 a page) from LbsVideoRequest,
 * with the city code and the last known location of LbsHelper (0 when unknown). A video opens the
 * player on this list (source 102, which keeps paging through the LBS list).
 */
public class CityFragment extends Fragment {

    private static final int PAGE_SIZE = 30;
    private static final int FROM_LBS = 102;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private OpusAdapter adapter;
    private int page = 0;
    private boolean hasNext = true;
    private boolean loading;
    private double lat;
    private double lon;
    private String cityCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.WHITE);
        recyclerView = new RecyclerView(getActivity());
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new OpusAdapter(getActivity());
        adapter.setOnItemClickListener(new OpusAdapter.OnOpusClickListener() {
            @Override
            public void onOpusClick(OpusInfo entity, int position) {
                openPlayer(position);
            }

            @Override
            public void onOpusAvatarClick(OpusInfo entity) {
                if (entity != null && getActivity() != null) {
                    PageRouter.openUserHome(getActivity(), entity.getKugou_id());
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                openPlayer(position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) {
                    loadPage(page + 1);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    private void readLocation() {
        if (getActivity() == null) {
            return;
        }
        LbsHelper lbs = LbsHelper.getInstance(getActivity());
        cityCode = lbs.getCityCode();
        lat = lbs.getLatitude();
        lon = lbs.getLongitude();
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            lat = 0;
            lon = 0;
        }
    }

    private void reload() {
        page = 0;
        hasNext = true;
        readLocation();
        loadPage(1);
    }

    private void loadPage(final int pageToLoad) {
        if (loading || !hasNext || getActivity() == null) {
            return;
        }
        loading = true;
        LbsVideoRequest request = new LbsVideoRequest(getActivity());
        request.setCityCode(cityCode);
        request.setLat(lat);
        request.setLon(lon);
        request.requestPage(pageToLoad > 1, pageToLoad, PAGE_SIZE,
                new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
                    @Override
                    public void onHasNextList(boolean next, List<OpusInfo> list) {
                        loading = false;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        hasNext = next;
                        page = pageToLoad;
                        List<OpusInfo> rows = list != null ? list : new ArrayList<OpusInfo>();
                        if (pageToLoad == 1) {
                            adapter.setData(rows);
                        } else {
                            adapter.addData(rows);
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setText("附近暂无视频");
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        loading = false;
                        showError(TextUtils.isEmpty(errorMessage) ? "加载失败，点击重试" : errorMessage);
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                        showError("网络不可用，点击重试");
                    }
                });
    }

    private void showError(String text) {
        if (getActivity() == null || adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            emptyView.setText(text);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void openPlayer(int position) {
        if (getActivity() == null || adapter == null) {
            return;
        }
        ArrayList<OpusInfo> list = adapter.getItems();
        if (position < 0 || position >= list.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", FROM_LBS);
        bundle.putInt("key.position", position);
        bundle.putInt("key.page.index", page);
        bundle.putString("key.city.code", cityCode);
        bundle.putDouble("key.lat", lat);
        bundle.putDouble("key.lon", lon);
        PageRouter.openPlayer(getActivity(), bundle, list);
    }
}
