/*
 * Shows scanned media in a three-column grid through MediaChoiceAdapter. attachView finds the
 * RecyclerView and sets a grid layout manager before setting the adapter. Each loaded list goes
 * straight to the adapter. The loading, paging and error callbacks of the scan view do nothing
 * here.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.MediaChoiceAdapter;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaChoiceView;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaScanView;

import java.util.List;

public class MediaChoiceDelegate extends BaseLifecycle implements MediaScanView {
    private MediaChoiceAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void attachPresenter(Object obj) {
        // Any argument that is not a MediaChoiceView makes the cast throw ClassCastException;
        // setPresenter stores nothing.
        setPresenter((MediaChoiceView) obj);
    }

    public MediaChoiceDelegate(Activity activity) {
        super(activity);
        adapter = new MediaChoiceAdapter();
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        recyclerView = view.findViewById(R.id.recyclerview);
        // The layout manager is set before the adapter, so when the adapter is attached it can
        // read the span count of 3, provided the manager is a GridLayoutManager.
        recyclerView.setLayoutManager(new FanxingGridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }

    @Override
    public boolean canLoad() {
        // Loading is always allowed here, with no permission check.
        return true;
    }

    public void setPresenter(MediaChoiceView presenter) {

    }

    @Override
    public void onDataLoaded(boolean firstPage, List list) {
        // firstPage is not used; every loaded list is passed to the adapter's setData.
        adapter.setData(list);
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
        // The view counts as invalid when there is no activity or the activity is finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onLoadError(boolean isShowErrorView, int errorCode, String errorMsg) {

    }
}
