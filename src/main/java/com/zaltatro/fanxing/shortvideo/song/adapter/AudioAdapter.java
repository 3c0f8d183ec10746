package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;

/**
 * The song list of the music page (AudioChoiceActivity): the tab decides the row layout, the
 * empty row has its own height and click.
 */
public class AudioAdapter extends SongListAdapter {

    /**
     * Hears taps on the empty row (e.g. to scan again).
     */
    public interface AudioClickListener extends EmptyItemClickListener {
    }

    public AudioAdapter(Activity activity, int mode, RecordMaterialManager recordDownloadManager) {
        super(activity, mode, recordDownloadManager);
    }

    public void bindListView(SwipeListView listView) {
        setSwipeListView(listView);
    }

    public void setTabMode(int tabMode) {
        setFrom(tabMode);
        notifyDataSetChanged();
    }

    public void setListHeight(int height) {
        setEmptyHeight(height);
    }

    public void setClickListener(AudioClickListener listener) {
        setEmptyItemClickListener(listener);
    }
}
