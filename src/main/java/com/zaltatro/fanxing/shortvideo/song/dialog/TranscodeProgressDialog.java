package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.content.Context;

/**
 * Progress dialog of converting a local song or video before clipping its audio.
 */
public class TranscodeProgressDialog extends ProgressDialogBase {

    public TranscodeProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
