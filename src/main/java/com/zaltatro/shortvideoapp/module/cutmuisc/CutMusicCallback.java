package com.zaltatro.shortvideoapp.module.cutmuisc;

/**
 * Told by the recorder's music cut panel what the user did.
 */
public interface CutMusicCallback {

    /** The part begin..end (ms in the song) was chosen. */
    void onClipSelected(long begin, long end);

    void onCancel();

    /** The panel must be built again (for example the song changed). */
    void onRecreate();
}
