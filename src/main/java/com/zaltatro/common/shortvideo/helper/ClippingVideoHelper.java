package com.zaltatro.common.shortvideo.helper;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.route.RouteService;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;

import java.util.List;

/**
 * Routed service, resolved under "ClippingVideoUtil", not under its type name.
 */
public interface ClippingVideoHelper extends RouteService {
    void clip(Context context, String videoPath, List<ImportMaterial> materials, int cl, String key,
            ClipCallback callback, boolean empty);

    /**
     * Hands over the loading dialog once the materials are converted, and reports the end of clipping back to the caller.
     */
    interface ClipCallback {
        void onSongSelected(LoadingDialog loadingDialog);

        void onFinish();
    }
}
