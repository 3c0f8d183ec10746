/*
 * Loads the recommended audio list for one mode page by page and, with the first page, the catalog
 * list shown beside it. loadPage uses the same network check and single-request loading flag as
 * the catalog presenter. Page 0 also starts loadCatalogs, whose answer arrives on its own and is
 * not covered by the flag. Catalogs may first come from a cache and are then requested again from
 * the network, so showCatalogs can be called twice.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract.BeatListContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request.ModuleCatalogRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request.RecommendRequest;

import java.util.List;

public class BeatListModePresenter extends BaseCommonPresenter<BeatListContract.BeatListView> implements BeatListContract.BeatListPresenter {
    /**
     * Passed to RecommendRequest to pick which recommended list is fetched.
     */
    private final int mode;
    private boolean loading = false;
    private String adUrl = "https://tpc.googlesyndication.com/simgad/2267810362956640009?sqp=4sqPyQQ7QjkqNxABHQAAtEIgASgBMAk4A0DwkwlYAWBfcAKAAQGIAQGdAQAAgD-oAQGwAYCt4gS4AV_FAS2ynT4&rs=AOga4qn7mAcd2fT5GMJ4CtJAM2cMRU4bpg.jpg";

    public BeatListModePresenter(BeatListContract.BeatListView view, int mMode) {
        super(view);
        mode = mMode;

    }

    @Override
    public void loadPage(final int page) {
        if (!AppGlobal.isNetworkAvailable()) {
            getView().showState(1);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        getView().setLoading(true);

        if (page == 0) {
            // Catalogs are fetched only with the first page, so paging further never reloads them.
            loadCatalogs(false);
        }
        new RecommendRequest(getView().getHostActivity(), mode).loadRecommend(page, 20, new BaseProtocol.ClassObjectHandler<BeatListEntity>() {

            @Override
            public void onNetworkError() {
                loading = false;
                ToastUtils2.makeResToast(AppGlobal.getApplication(), R.string.no_network_tip_toast);
                if (getView() == null || getView().isFinishing()) {
                    return;
                }
                getView().setLoading(false);
            }

            @Override
            public void onFail(Integer integer, String s) {
                loading = false;
                if (getView() == null || getView().isFinishing()) {
                    return;
                }
                getView().setLoading(false);
                if (page == 0) {
                    getView().showState(2);
                }
            }

            @Override
            public void onObject(BeatListEntity beatListEntity) {
                loading = false;
                if (getView() == null || getView().isFinishing()) {
                    return;
                }
                getView().setLoading(false);
                // A missing entity or list shows state 2 on page 0; on later pages nothing is
                // shown and hasNext stays as it came.
                if (beatListEntity == null || beatListEntity.list == null) {
                    if (page == 0) {
                        getView().showState(2);
                    }
                    return;
                }
                if (beatListEntity.list.isEmpty()) {
                    beatListEntity.hasNext = false;
                }
                // An empty first page shows state 2 instead of a list; an empty later page still
                // reaches showBeatList with hasNext set false, which ends paging.
                if (beatListEntity.list.isEmpty() && page == 0) {
                    getView().showState(2);
                } else {
                    getView().showBeatList(beatListEntity);
                    getView().showState(0);
                }
            }
        });
    }


    /**
     * isSecond is false for the first request and true for the network request that follows a
     * cached answer; it is passed on to ModuleCatalogRequest.
     */
    private void loadCatalogs(final boolean isSecond) {
        new ModuleCatalogRequest(getView().getHostActivity()).loadCatalogs(isSecond, "kadian_store", new BaseProtocol.ListHandler<CatalogEntity>() {
            @Override
            public void onList(List<CatalogEntity> catalogEntities) {
                if (getView() == null || getView().isFinishing()) {
                    return;
                }
                //缓存数据返回后再请求一次网络数据
                if (this.isFromCache()) {
                    // The cached catalogs are still shown at once below, and the network answer
                    // replaces them through a second showCatalogs call.
                    loadCatalogs(true);
                }
                getView().showCatalogs(catalogEntities);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                // A failed cached answer likewise falls through to a network request; nothing is
                // shown to the user.
                if (this.isFromCache()) {
                    loadCatalogs(true);
                }
            }
        });
    }
}
