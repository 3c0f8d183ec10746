package com.zaltatro.shortvideoapp.module.media;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the newest videos of the device (columns _id and _data, newest first) and tells a
 * listener when the video store changes, so a "latest video" thumbnail stays current.
 */
public class LocalVideoLoader {

    public interface Listener {
        void onContentChanged(boolean selfChange, Uri uri);
    }

    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};

    private Listener listener;
    private boolean registered;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            dispatchChange(selfChange, uri);
        }

        @Override
        public void onChange(boolean selfChange) {
            dispatchChange(selfChange, null);
        }
    };

    protected void dispatchChange(boolean selfChange, Uri uri) {
        if (listener != null) {
            listener.onContentChanged(selfChange, uri);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            resolver().registerContentObserver(VIDEO_URI, true, observer);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            resolver().unregisterContentObserver(observer);
            registered = false;
        }
    }

    private static ContentResolver resolver() {
        return AppGlobal.getApplication().getContentResolver();
    }

    /**
     * The newest limit videos; the cursor is emitted once (it may be null) and the caller closes
     * it.
     */
    public Observable<Cursor> query(final int limit) {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                Cursor cursor = null;
                try {
                    cursor = resolver().query(VIDEO_URI, PROJECTION, null, null,
                            MediaStore.Video.Media.DATE_ADDED + " DESC LIMIT " + Math.max(1, limit));
                } catch (Exception e) {
                    cursor = null;
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(cursor);
                    subscriber.onCompleted();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }
}
