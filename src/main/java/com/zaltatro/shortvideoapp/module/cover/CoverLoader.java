package com.zaltatro.shortvideoapp.module.cover;

import android.net.Uri;

import com.zaltatro.shortvideoapp.module.media.LocalVideoLoader;

/**
 * The newest local videos for a cover picture, and an observer told when they change.
 */
public class CoverLoader extends LocalVideoLoader {

    private CoverContract.Observer observer;

    public void setObserver(CoverContract.Observer observer) {
        this.observer = observer;
    }

    @Override
    protected void dispatchChange(boolean selfChange, Uri uri) {
        super.dispatchChange(selfChange, uri);
        if (observer != null) {
            observer.onChange(selfChange, uri);
        }
    }

    public void release() {
        unregister();
        observer = null;
        setListener(null);
    }
}
