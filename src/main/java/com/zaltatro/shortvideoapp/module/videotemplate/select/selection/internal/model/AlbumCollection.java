/*
 * Loads the album list through the activity's LoaderManager and hands the cursor to
 * AlbumCallbacks. attach must run first: startLoading needs the LoaderManager, and every loader
 * callback reads the weakly held context and skips its work once the activity is gone. A flag lets
 * each created loader deliver its cursor at most once. The current album index is only stored here
 * and carried through save and restore bundles.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumLoader;

import java.lang.ref.WeakReference;

/**
 * 相册列表数据加载
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    /**
     * Held weakly so this object does not keep the activity alive; every callback checks it before
     * doing any work.
     */
    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private AlbumCallbacks callbacks;
    private int currentSelection;
    /**
     * Reset whenever a new loader is created, and set by the first delivery, so later
     * onLoadFinished calls for that loader are dropped.
     */
    private boolean dataDelivered;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        deliverCursor(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // If the activity has been collected, no loader is created.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // reset and load from the beginning
        this.dataDelivered = false;
        return AlbumLoader.createImageVideoLoader(context);
    }

    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        Context context = contextRef.get();
        // Skips delivery when the activity is gone or this loader has already delivered a cursor.
        if (context == null || dataDelivered) {
            return;
        }
        dataDelivered = true;
        callbacks.onAlbumLoaded(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Forwards the reset without clearing dataDelivered; only onCreateLoader clears it.
        callbacks.onAlbumReset();
    }

    public void attach(FragmentActivity activity, AlbumCallbacks albumCallbacks) {
        this.contextRef = new WeakReference<Context>(activity);
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = albumCallbacks;
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            this.currentSelection = bundle.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void saveState(Bundle bundle) {
        // Needs a non-null bundle, unlike restoreState, which accepts null.
        bundle.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    public void detach() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        callbacks = null;
    }

    public void startLoading() {
        // initLoader reuses an existing loader with this id, so onCreateLoader does not run again
        // and dataDelivered keeps its value.
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    /**
     * Told when the album list is loaded or dropped. Screens override either pair of names.
     */
    public interface AlbumCallbacks {
        /**
         * onAlbumLoaded forwards to onCursorLoaded by default, so a screen may implement either
         * name. Overriding onAlbumLoaded alone bypasses onCursorLoaded.
         */
        default void onAlbumLoaded(Cursor cursor) {
            onCursorLoaded(cursor);
        }

        /**
         * Forwards to onLoaderReset in the same way as the load pair.
         */
        default void onAlbumReset() {
            onLoaderReset();
        }

        default void onCursorLoaded(Cursor cursor) {
        }

        default void onLoaderReset() {
        }
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }
}
