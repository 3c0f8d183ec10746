/*
 * Fetches one catalog's audio list page by page and reports the outcome to the beat list view.
 * loadPage checks the network, then a loading flag that lets only one request run at a time. Each
 * callback clears that flag and then skips all view work once the view is gone or finishing.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract.BeatListContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request.CatalogAudioRequest;

/**
 * Loads the audios of one catalog, 20 per page, starting from page 0 (the fragment's first).
 */
public class BeatListCatalogPresenter extends BaseCommonPresenter<BeatListContract.BeatListView> implements BeatListContract.BeatListPresenter {
    private int catalogId;
    /**
     * True while a request is outstanding; loadPage calls made in that time are dropped, not
     * queued, so the view must ask again after the answer.
     */
    private boolean loading = false;

    public BeatListCatalogPresenter(BeatListContract.BeatListView view, int id) {
        super(view);
        catalogId = id;
    }

    @Override
    public void loadPage(final int page) {
        // The network check comes before the loading check, so a call made while a request runs
        // still shows state 1 when offline.
        if (!AppGlobal.isNetworkAvailable()) {
            getView().showState(1);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        getView().setLoading(true);
        new CatalogAudioRequest(getView().getHostActivity()).loadAudios(catalogId, page, 20, new BaseProtocol.ClassObjectHandler<BeatListEntity>() {

            @Override
            public void onNetworkError() {
                // The flag is cleared before the view check so a later loadPage can run even after
                // this view has gone.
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
                // Only the first page (0) shows the error state.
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
                // An empty page ends paging. On page 0 it shows the empty state instead of the
                // list.
                if (beatListEntity.list == null || beatListEntity.list.isEmpty()) {
                    // Setting hasNext to false lets the view stop asking for more pages; on later
                    // pages the empty list still reaches showBeatList.
                    beatListEntity.hasNext = false;
                }
                if ((beatListEntity.list == null || beatListEntity.list.isEmpty()) && page == 0) {
                    getView().showState(2);
                } else {
                    getView().showBeatList(beatListEntity);
                    getView().showState(0);
                }
            }
        });
    }
}
