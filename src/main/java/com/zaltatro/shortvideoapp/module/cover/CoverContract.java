package com.zaltatro.shortvideoapp.module.cover;

import android.net.Uri;

/**
 * Loading the cover of the newest local video, and being told when the media store changes.
 */
public interface CoverContract {

    interface Observer {
        void onChange(boolean selfChange, Uri uri);
    }
}
