package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.content.Context;

/**
 * Progress dialog of preparing a song clip.
 */
public class LoadingProgressDialog extends LoadingDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
    }
}
