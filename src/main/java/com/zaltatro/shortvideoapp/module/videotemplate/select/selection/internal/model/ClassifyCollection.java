/*
 * Loads every image and video over 10 bytes through AlbumMediaLoader and groups the rows into
 * MaterialKind categories with CollectionRepository. It then reports counts on the IO executor and
 * passes the result to ClassifyCallbacks from that thread. attach must come before startLoading.
 * detach destroys the loader, clears the repository and drops the callbacks.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.CollectionRepository;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumMediaLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 素材按类型分类
 */
public class ClassifyCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 3;
    /**
     * SpUtils key that stores when the daily collection count was last reported, in milliseconds.
     */
    private final String CLASSIFY_DATE_KEY = "last_classify_date";
    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private ClassifyCallbacks callbacks;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        classify(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // Uses the shared image-and-video query, which never includes a capture row.
        return AlbumMediaLoader.createImageVideoLoader(context);
    }

    /**
     * Classification runs on the calling thread while the cursor is still valid; reporting runs
     * on the IO executor, so onClassified is called on that
     * thread, not the main thread; callers must switch threads before touching views.
     */
    public void classify(Loader<Cursor> loader, final Cursor cursor) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Grouping happens before the hand-off, while the cursor is still open; only the resulting
        // list is captured by the background task.
        final List<MaterialKind> result = CollectionRepository.getInstance().classify(cursor);
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                // A missing key reads as 0, so the first run is always more than a day later and
                // reports.
                long lastDateTime = (long) SpUtils.get(AppGlobal.getApplication(), CLASSIFY_DATE_KEY, 0L);
                long nowDateTime = System.currentTimeMillis();
                long duringTime = nowDateTime - lastDateTime;
                // 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int.
                int MILSECONDS_PER_DAY = 24 * 60 * 60 * 1000;
                // The gap must strictly exceed one day: a report at 10:00 followed by a load at
                // exactly 10:00 the next day does not report again.
                if (duringTime > MILSECONDS_PER_DAY) {
                    SpUtils.put(AppGlobal.getApplication(), CLASSIFY_DATE_KEY, nowDateTime);
                    int size = (result != null ? result.size() : 0);
                    // The daily count is reported only when there is at least one category.
                    if (size > 0) {
                        StatisticsReporter.report("dk_beatpoint_collection", "" + size);
                    }
                }
                // Per-category reports are not throttled and run on every classification.
                for (int i = 0; i < result.size(); i++) {
                    MaterialKind materialKind = result.get(i);
                    int itemSize = materialKind.mMaterialItems.size();
                    int videoSize = materialKind.videoCount;
                    // Everything that is not a video counts as a photo, so 10 items with 4 videos
                    // report video 4 and photo 6.
                    int imageSize = itemSize - videoSize;
                    StatisticsReporter.report("dk_beatpoint_collection_show", "" + materialKind.mCategory, "" + itemSize,
                            StatsReporter.buildEscapedJsonPair("video", "" + videoSize, "photo", imageSize + ""));
                }
                // Reading the field once into a local means a detach that nulls it between the
                // check and the call cannot cause a null dereference.
                ClassifyCallbacks currentCallbacks = callbacks;
                if (currentCallbacks != null) {
                    currentCallbacks.onClassified(result);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void attach(FragmentActivity activity, ClassifyCallbacks classifyCallbacks) {
        this.contextRef = new WeakReference<Context>(activity);
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = classifyCallbacks;
    }

    public void detach() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        // Clears the repository's cached grouping so a later attach starts fresh.
        CollectionRepository.getInstance().clear();
        callbacks = null;
    }

    public void startLoading() {
        Bundle args = new Bundle();
        args.putBoolean("args_enable_capture", false);
        // Reuses the loader with id 3 if one exists, so onCreateLoader runs only for the first
        // start.
        loaderManager.initLoader(LOADER_ID, args, this);
    }

    public interface ClassifyCallbacks {
        void onClassified(List<MaterialKind> result);
    }
}
