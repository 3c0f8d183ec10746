package com.zaltatro.shortvideoapp.module.ugc.mvp.scan;

import android.content.ContentResolver;
import android.content.Context;

import java.util.List;

/**
 * The page a local media scan fills.
 */
public interface MediaScanView {

    /** The presenter (a MediaChoiceView) that loads for this page. */
    void attachPresenter(Object presenter);

    ContentResolver getContentResolver();

    /** False when the scan may not run (no storage permission). */
    boolean canLoad();

    void onDataLoaded(boolean firstPage, List list);

    void setLoadingVisible(boolean visible);

    boolean isLoadingMore();

    void setHasNextPage(boolean hasNextPage);

    Context getContext();

    boolean isActivityInvalid();

    void onLoadError(boolean isShowErrorView, int errorCode, String errorMsg);
}
