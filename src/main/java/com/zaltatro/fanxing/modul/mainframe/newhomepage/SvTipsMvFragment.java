/*
 * Shows a two-column grid of tip videos loaded page by page. onViewCreated builds a page loader
 * and an adapter, then refreshes. The loader's requestPage sends an offset and size request
 * through MvTipsProtocol, and its callbacks report back to onPageLoaded or onPageError, which
 * update the adapter and tell the loader whether more pages remain. The loader holds the fragment
 * only weakly and ignores results once it is gone. A tapped item opens the player with the whole
 * loaded list, but only for a logged-in user.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.cache.CacheRequest;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.ShadowHelper;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SvTipsMvFragment extends DelegateFragment {
    private MvTipsAdapter adapter;
    private FanxingGridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Opens this fragment inside the shared container activity, with an empty title and no
     * arguments.
     */
    public static void start(Context context) {
        Intent intent = SVFragContainerActivity.buildIntent(context, SvTipsMvFragment.class, "", null);
        context.startActivity(intent);
    }

    /**
     * Created in initView, so it is null until the view exists; loadData checks for that.
     */
    private MvTipsPageLoader listHelper;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_tips_mv_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Starts with a refresh that does not show the fixed header.
        loadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The exposure event is sent on every resume, not only on the first show.
        StatisticsReporter.onEvent("dk_home_ketang_exposure");
    }

    private void initView(View view) {
        TopBarDelegate primaryDelegate = getPrimaryDelegate();
        if (primaryDelegate != null) {
            primaryDelegate.setTitle("示例小课堂");
            primaryDelegate.setTitleColor(R.color.fx_c_1F1F1F);
            primaryDelegate.getTopBar().getTopLeftImage().setImageResource(R.drawable.sv_new_back_iv);
        }

        listHelper = new MvTipsPageLoader(this);
        listHelper.setRootView(view);
        // Both the normal view and the pull-to-refresh view point to the same layout id.
        listHelper.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        listHelper.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        listHelper.getLoadingView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        listHelper.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        listHelper.getLoadingView().setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });

        // The refreshable child is used as the list, so it must be a RecyclerView.
        recyclerView = (RecyclerView) listHelper.getRefreshChild();
        recyclerView.setHasFixedSize(true);
        // Two spans, matching the even/odd left and right padding in
        // MvTipsViewHolder.updatePadding.
        layoutManager = new FanxingGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MvTipsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Taps from users who are not logged in are ignored here.
                if (LoginChecker.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from", 130);
                    bundle.putInt("key.position", position);
                    int page = listHelper.getCurrentPage();
                    bundle.putInt("key.page.index", page);
                    // The player receives the source code, the tapped position, the loader's
                    // current page and every loaded item.
                    PageRouter.openPlayer(activity, bundle, adapter.getItems());
                    SvMvTipsEntity item = (SvMvTipsEntity) adapter.getItem(position);
                    // The item id is reported, or an empty string when there is no item at that
                    // position.
                    StatisticsReporter.onEventWithValue("dk_home_ketang_click_success", item != null ? String.valueOf(item.id) : "");
                }
            }
        });
    }

    public boolean isAdapterEmpty() {
        // A missing adapter counts as empty, which MvTipsPageLoader.isContentEmpty relies on.
        return adapter != null ? adapter.isEmpty() : true;
    }

    private void loadData(boolean showFixedRefresh) {
        if (listHelper != null) {
            listHelper.setShowHeader(showFixedRefresh);
            // Always a refresh, so the first page is requested again and the list is replaced.
            listHelper.refresh(true);
        }
    }
    /**
     * hasMore comes from the loader as "the page was full". The loader is told the page number
     * when more remain and 0 otherwise: a full page 3 reports 3, a short one reports 0.
     */
    public void onPageLoaded(boolean hasMore, List<SvMvTipsEntity> list, boolean disasterRecovery, long serverTime, AbsPageDelegate.PageRequest request) {
        if (!this.isActivityFinishing()) {
            if (this.adapter != null) {
                // A refresh replaces the list, even with null; a later page is appended only when
                // it is non-null.
                if (request.isRefresh()) {
                    this.adapter.setData(list);
                } else if (list != null) {
                    // A new list holding the current items followed by the new page is handed to
                    // setData.
                    List merged = new ArrayList(this.adapter.getItems());
                    merged.addAll(list);
                    this.adapter.setData(merged);
                }
            }

            this.listHelper.onPageLoaded(hasMore ? request.getPage() : 0, disasterRecovery, serverTime);
        }
    }

    private void onPageError(int errorCode, String errorMessage, boolean disasterRecovery, AbsPageDelegate.PageRequest request) {
        if (!this.isActivityFinishing()) {
            // A refresh that fails, and whose result did not come from cache or recovery data,
            // clears the list; other failures keep what is already shown.
            if (request.isRefresh() && !disasterRecovery) {
                this.adapter.setData((List) null);
            }

            // The error text is set before the loader is told about the failure, so its error view
            // can show it.
            this.listHelper.getLoadingView().setErrorText(this.getActivity().getString(R.string.fx_common_loading_fail));
            this.listHelper.onLoadFailed(disasterRecovery, Integer.valueOf(errorCode), errorMessage);
        }
    }

    static class MvTipsAdapter extends HolderAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return createItemHolder(group, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindHolder((BaseRecyclerAdapter.BaseViewHolder) holder, position);
        }

        public BaseRecyclerAdapter.BaseViewHolder<SvMvTipsEntity>  createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_tips_mv_item, parent, false);
            return new MvTipsViewHolder(view);
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ((MvTipsViewHolder) holder).updatePadding(position);
            // Padding is chosen by position before the base adapter binding runs, because recycled
            // holders can move between columns.
            super.onBindHolder(holder, position);
        }

        static class MvTipsViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
            SVFrescoImageView coverImage;
            SVFrescoImageView headerImage;
            TextView labelText;
            int itemWidth;
            int itemHeight;
            int spacing;//间距
            int edgePadding;//边距
            SvRoundRectRatioRelativeLayout roundLayout;

            @Override
            public void bind(Object o) {
                bindData((SvMvTipsEntity) o);
            }

            public MvTipsViewHolder(View itemView) {
                super(itemView);
                coverImage = (SVFrescoImageView) itemView.findViewById(R.id.sv_tip_mv_iv);
                headerImage = (SVFrescoImageView) itemView.findViewById(R.id.sv_tips_mv_header_iv);
                labelText = (TextView) itemView.findViewById(R.id.sv_tips_mv_label_tv);
                roundLayout = (SvRoundRectRatioRelativeLayout) itemView.findViewById(R.id.sv_tips_mv_rrl);

                // With a 1080 px screen at 3 px per dp: spacing 39 and edge 45, width
                // (1080-45)/2-39 = 517-39 = 478, and height round(478/0.75) = 637, a 3:4 cover.
                spacing = ScreenUtils.dp2px(context, 13);//间隙
                edgePadding = ScreenUtils.dp2px(context, 15);//边距
                itemWidth = (ScreenUtils.getScreenWidth(context) - edgePadding) / 2 - spacing;
                itemHeight = Math.round(itemWidth / 0.75f);

                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;

                int bottomHeight = ScreenUtils.dp2px(context, 42);
                // The rounded frame covers the image plus a 42 dp strip below it for the avatar
                // and name.
                roundLayout.setSize(itemWidth, itemHeight + bottomHeight);

                ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
                // In the same example the cell is 478+19-2+45 = 540 wide, half the screen, and
                // 637+126+39 = 802 tall.
                itemLayoutParams.width = itemWidth + spacing / 2 - 2 + edgePadding;
                itemLayoutParams.height = itemHeight + bottomHeight + spacing;

                ScreenUtils.dp2px(context, 4);
                // A shadow with no offset, a blur radius of half the spacing and a corner of 13.
                ShadowHelper.apply(itemView, new ShadowHelper.Builder(0x4CD8D8D8).
                        setOffsetX(0).setOffsetY(0)
                        .setRadius(spacing / 2f)
                        .setCorner(13));
            }

            public void updatePadding(int position) {
                // In the two-span grid, even positions sit in the left column. Position 0 gets 45
                // left and 19 right, and position 1 gets 19 left and 45 right, so the columns are
                // about one spacing apart.
                boolean isLeft = position % 2 == 0;
                if (isLeft) {
                    itemView.setPadding(edgePadding, 0, spacing / 2, 0);
                } else {
                    itemView.setPadding(spacing / 2, 0, edgePadding, 0);
                }
            }

            public void bindData(SvMvTipsEntity svMvTipsEntity) {
                if (svMvTipsEntity != null) {
                    // The cover is loaded at the computed cell size; the avatar URL goes through
                    // ImageUrlResolver first.
                    DraweeHelper.forView(coverImage)
                            .placeholder(R.drawable.fx_sv_img_emtry)
                            .url(svMvTipsEntity.getListShowCover())
                            .size(itemWidth, itemHeight)
                            .load();
                    String formatAvatarPath = ImageUrlResolver.resolveUrl(svMvTipsEntity.img);
                    DraweeHelper.forView(headerImage)
                            .placeholder(R.drawable.fx_sv_img_emtry)
                            .url(formatAvatarPath)
                            .load();
                    labelText.setText(svMvTipsEntity.nick_name);
                }
            }
        }

    }

    /**
     * Requests one page of tip videos as JSON offset and size parameters, with a full URL instead
     * of the base URL and a cached response.
     */
    static class MvTipsProtocol extends BaseProtocol implements PagedProtocol {

        public MvTipsProtocol(Context context) {
            super(context);
        }

        @Override
        public void loadPage(boolean refresh, int pageNum, int pageSize, BaseProtocol.ProtocolCallback callback) {
            JSONObject json = new JSONObject();
            // Pages count from 1: page 1 of size 30 gives offset 0 and page 3 gives 60, while page
            // 0 would give -30 and is clamped to 0.
            int offset = (pageNum - 1) * pageSize;
            if (offset < 0) {
                offset = 0;
            }

            try {
                json.put("offset", offset);
                json.put("size", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.setNeedBaseUrl(false);
            // The callback is wrapped in a CacheRequest with its own cache key.
            super.requestGet(false, "http://api.example/mfx-shortvideo/ketang/videos", json, new CacheRequest(callback, "_ketang_mv", true));
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return ConfigKeys.KETANG_VIDEO_LIST;
        }

    }

    static class MvTipsPageLoader extends AbsPageDelegate {

        WeakReference<SvTipsMvFragment> fragmentRef;

        public MvTipsPageLoader(SvTipsMvFragment fragment) {
            // The page size is 30; hasMore compares each page's size against it.
            super(fragment.getActivity(), 30);
            // A weak reference, so an outstanding request does not keep the fragment alive; every
            // callback checks for null.
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void requestPage(AbsPageDelegate.PageRequest request) {
            PagedProtocol protocol = new MvTipsProtocol(this.getActivity());
            protocol.loadPage(request.isRefresh(), request.getPage(), request.getPageSize(), new BaseProtocol.ListHandler<SvMvTipsEntity>() {
                @Override
                public void onList(List<SvMvTipsEntity> list) {
                    SvTipsMvFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        // A page counts as having more only when it holds exactly a full page of
                        // 30. Results taken from cache are passed as recovery data.
                        fragment.onPageLoaded(list != null && list.size() == MvTipsPageLoader.this.getPageSize(), list, this.isFromCache(), this.getLastUpdateTime(), request);
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error is turned into onFail with a fixed code and message.
                    onFail(600001, "网络异常");
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    SvTipsMvFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        // A missing error code is replaced by a default before it is passed on.
                        errorCode = errorCode == null ? 200000 : errorCode;
                        // The failure counts as recovery when the handler reports cache or
                        // recovery data, which onPageError uses to decide whether to keep the
                        // list.
                        fragment.onPageError(errorCode, errorMessage, this.isFromCache() || this.isFromDisasterRecovery(), request);
                    }

                }
            });
        }

        @Override
        protected boolean isContentEmpty() {
            SvTipsMvFragment fragment = fragmentRef.get();
            // Once the fragment is gone, the content is treated as empty.
            return fragment != null ? fragment.isAdapterEmpty() : true;
        }
    }
}
