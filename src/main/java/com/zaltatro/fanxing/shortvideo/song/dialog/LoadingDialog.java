package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.content.Context;

/**
 * Progress dialog of importing and clipping videos: a title and the percentage done.
 */
public class LoadingDialog extends ProgressDialogBase {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        setMessage(title == null ? null : title.toString());
    }

    public void setTitle(String title) {
        setMessage(title);
    }
}
