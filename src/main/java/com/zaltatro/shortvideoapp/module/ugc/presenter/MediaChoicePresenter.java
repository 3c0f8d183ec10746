package com.zaltatro.shortvideoapp.module.ugc.presenter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaScanView;
import com.zaltatro.shortvideoapp.module.ugc.presenter.contract.MediaChoiceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the videos (type 1) and songs (type 2) on the device, newest first, to extract a sound
 * from. The scan runs on a worker thread and the list is handed to the page on the main thread.
 */
public class MediaChoicePresenter implements MediaChoiceView {

    /** Shorter media cannot give a usable sound. */
    private static final int MIN_DURATION_MS = 1000;

    private final MediaScanView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;
    private volatile boolean loading;

    public MediaChoicePresenter(MediaScanView view, Bundle args) {
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void loadData(boolean showLoading) {
        if (loading || destroyed) {
            return;
        }
        if (!view.canLoad()) {
            view.onLoadError(true, -1, "");
            return;
        }
        loading = true;
        if (showLoading) {
            view.setLoadingVisible(true);
        }
        final ContentResolver resolver = view.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SvUgcMediaEntity> list = new ArrayList<SvUgcMediaEntity>();
                list.addAll(MediaScan.query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, MIN_DURATION_MS));
                list.addAll(MediaScan.query(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2, MIN_DURATION_MS));
                Collections.sort(list, new Comparator<SvUgcMediaEntity>() {
                    @Override
                    public int compare(SvUgcMediaEntity a, SvUgcMediaEntity b) {
                        return Long.compare(b.mDate, a.mDate);
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (destroyed || view.isActivityInvalid()) {
                            return;
                        }
                        view.setLoadingVisible(false);
                        view.setHasNextPage(false);
                        view.onDataLoaded(true, list);
                    }
                });
            }
        }, "ugc-media-scan").start();
    }

    @Override
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * MediaStore queries shared by the local media presenters.
     */
    static final class MediaScan {

        private MediaScan() {
        }

        static List<SvUgcMediaEntity> query(ContentResolver resolver, android.net.Uri uri, int type, int minDuration) {
            List<SvUgcMediaEntity> list = new ArrayList<SvUgcMediaEntity>();
            if (resolver == null) {
                return list;
            }
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED, "duration", "artist"};
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, type == 2 ? projection
                        : new String[]{projection[0], projection[1], projection[2], projection[3], projection[4], "duration"},
                        null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                if (cursor == null) {
                    return list;
                }
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    if (TextUtils.isEmpty(path) || duration < minDuration || !new File(path).exists()) {
                        continue;
                    }
                    SvUgcMediaEntity entity = new SvUgcMediaEntity();
                    entity.type = type;
                    entity.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    entity.mPath = path;
                    entity.mName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    entity.mSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                    entity.mDate = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    entity.mDuration = duration;
                    entity.mClipStart = 0;
                    entity.mClipEnd = duration;
                    int artistIndex = cursor.getColumnIndex("artist");
                    if (artistIndex >= 0) {
                        entity.mAuthor = cursor.getString(artistIndex);
                    }
                    list.add(entity);
                }
            } catch (Exception e) {
                // A provider that refuses the query gives an empty list.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }
}
