package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.app.Activity;

import com.zaltatro.shortvideoapp.module.player.delegate.OpusShareDialog;

/**
 * The share dialog opened from the share-to-earn guide of a video (event 119).
 */
public class ShareAbDialog extends OpusShareDialog {

    public ShareAbDialog(Activity activity) {
        super(activity);
    }

    public void show() {
        showShareDialog();
    }
}
