/*
 * Receives scan results without showing them and passes them on to a listener. canLoad allows
 * loading only when storage permission is granted and records that result, and onDataLoaded passes
 * it along with the list. The presenter given through attachPresenter is destroyed and dropped in
 * onDestroy, after the listener is cleared.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.OnUgcMediaScanListener;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaChoiceView;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaScanView;

import java.util.List;

public class MediaScanDelegate extends BaseLifecycle implements MediaScanView {
    private MediaChoiceView presenter;
    private boolean isWifi;
    private OnUgcMediaScanListener<AudioEntity> listener;

    @Override
    public void attachPresenter(Object obj) {
        // Any argument that is not a MediaChoiceView makes the cast throw ClassCastException.
        setPresenter((MediaChoiceView) obj);
    }

    public void setScanListener(OnUgcMediaScanListener<AudioEntity> listener){
        this.listener=listener;
    }

    public MediaScanDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }

    @Override
    public boolean canLoad() {
        // The permission result is stored in isWifi and sent along by onDataLoaded, so that flag
        // is only as current as the last canLoad call.
        isWifi = PermissionUtils.hasStoragePermissions(AppGlobal.getApplication());
        return isWifi;
    }

    @Override
    public void onDataLoaded(boolean firstPage, List list) {
        // Results are dropped when there is no listener, which is the case after onDestroy clears
        // it.
        if (null != listener) {
            listener.onScanFinished(list, isWifi);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {

    }

    @Override
    public boolean isLoadingMore() {
        return false;
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public boolean isActivityInvalid() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onLoadError(boolean isShowErrorView, int errorCode, String errorMsg) {

    }

    public void setPresenter(MediaChoiceView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared first, so a result that arrives after destruction is not
        // delivered.
        setScanListener(null);
        if (null != presenter) {
            presenter.destroy();
            // Nulling the field means a repeated onDestroy does not destroy the presenter twice.
            presenter = null;
        }
    }
}
