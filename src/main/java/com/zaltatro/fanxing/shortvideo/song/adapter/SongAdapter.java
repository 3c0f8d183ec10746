package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;

/**
 * The song list of a topic's song dialog.
 */
public class SongAdapter extends SongListAdapter {

    public SongAdapter(Activity activity, RecordMaterialManager recordDownloadManager) {
        super(activity, recordDownloadManager);
    }

    public void setSourceType(int sourceType) {
        setFrom(sourceType);
    }
}
