package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * Share item type 11 of the share templates. With a local video file in the data
 * ("key_local_path"), it hands that file to the system share sheet; otherwise it behaves as the
 * screenshot share (ExtraShareItem: the player page captures the video with its link).
 */
public class LocalVideoShareItem extends ExtraShareItem {

    public static final String KEY_LOCAL_PATH = "key_local_path";

    public LocalVideoShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public void share(Bundle data) {
        String path = data == null ? null : data.getString(KEY_LOCAL_PATH);
        if (!TextUtils.isEmpty(path) && new File(path).exists() && getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                getActivity().startActivity(Intent.createChooser(intent, getTitle()));
            } catch (RuntimeException e) {
                // no app can take the video (or the file uri is refused): nothing is shared
            }
            return;
        }
        super.share(data);
    }
}
