package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

/**
 * The song list (AudioListAdapter) as the search and the song grids use it: the source decides
 * the row layout (6 is the local media grid), results come with the keyword they match.
 */
public class SongListAdapter extends AudioListAdapter {

    public SongListAdapter(Activity activity, RecordMaterialManager recordDownloadManager) {
        super(activity, recordDownloadManager);
    }

    public SongListAdapter(Activity activity, int mode, RecordMaterialManager recordDownloadManager) {
        super(activity, mode, recordDownloadManager);
    }

    /**
     * The row layout in use, the same as the source (from).
     */
    public int getListType() {
        return getFrom();
    }

    public void setSource(int source) {
        setFrom(source);
    }

    public void setListView(SwipeListView listView) {
        setSwipeListView(listView);
    }

    public void setData(String keyword, List<AudioEntity> audioEntities) {
        setSearchResult(keyword, audioEntities);
    }

    public void appendData(String keyword, List<AudioEntity> audioEntities) {
        addSearchResult(keyword, audioEntities);
    }

    public void setFromType(int fromType) {
        setFrom(fromType);
    }

    /**
     * The flag of the song category the list shows.
     */
    public void setCatalogFlag(int catalogFlag) {
        setFlag(catalogFlag);
    }

    /**
     * Empties the list and redraws it.
     */
    public void reset() {
        clear();
        notifyDataSetChanged();
    }
}
