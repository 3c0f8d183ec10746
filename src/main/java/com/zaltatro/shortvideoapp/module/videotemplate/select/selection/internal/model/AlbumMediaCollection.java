package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumMediaLoader;

import java.lang.ref.WeakReference;

/**
 * Loads the pictures and videos of one album through the activity's LoaderManager and hands the
 * cursor to its callbacks.
 */
public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 2;
    private static final String ARGS_ALBUM = "args_album";
    private static final String ARGS_ENABLE_CAPTURE = "args_enable_capture";

    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private AlbumLoadCallbacks callbacks;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null || args == null) {
            return null;
        }
        Album album = args.getParcelable(ARGS_ALBUM);
        if (album == null) {
            return null;
        }
        return AlbumMediaLoader.createAlbumLoader(context, album, args.getBoolean(ARGS_ENABLE_CAPTURE, false));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null || callbacks == null) {
            return;
        }
        callbacks.onCursorLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null || callbacks == null) {
            return;
        }
        callbacks.onLoaderReset();
    }

    public void attach(FragmentActivity context, AlbumLoadCallbacks callbacks) {
        this.contextRef = new WeakReference<Context>(context);
        this.loaderManager = context.getSupportLoaderManager();
        this.callbacks = callbacks;
    }

    public void onCreate(FragmentActivity context, AlbumLoadCallbacks callbacks) {
        attach(context, callbacks);
    }

    public void destroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        callbacks = null;
    }

    public void onDestroy() {
        destroy();
    }

    public void load(Album target) {
        load(target, false);
    }

    public void load(Album target, boolean enableCapture) {
        if (loaderManager == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, target);
        args.putBoolean(ARGS_ENABLE_CAPTURE, enableCapture);
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    /**
     * Told when the album's media are loaded or dropped. Screens override either pair of names.
     */
    public interface AlbumLoadCallbacks {

        default void onCursorLoaded(Cursor cursor) {
            onAlbumLoaded(cursor);
        }

        default void onLoaderReset() {
            onAlbumReset();
        }

        default void onAlbumLoaded(Cursor cursor) {
        }

        default void onAlbumReset() {
        }
    }
}
