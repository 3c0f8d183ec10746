/*
 * Session task that takes a thumbnail frame from the session's video and publishes it, with the
 * video cover path, in a status bundle. run returns true and reports progress 0 even when no frame
 * could be taken; in that case the bitmap entry is null.
 */
package com.zaltatro.svpub.svImpl;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.svpub.SessionProvider;

public class SvMakeVideoThumbTask extends SvSessionTask {
    public final static String NAME = SvMakeVideoThumbTask.class.getName();

    public SvMakeVideoThumbTask(SessionProvider<RecordSession> sessionProvider
    ) {
        super(NAME, sessionProvider);
    }

    @Override
    public boolean run() {
        Bitmap thumb = makeThumb();
        boolean result = true;
        Bundle bundle = getBundle();
        bundle.putString("gifLocalPath", mSession.getVideoCover());
        bundle.putParcelable("thum_bitmap", thumb);
        updateStatus(0, bundle);
        return result;
    }

    private Bitmap makeThumb() {
        // Reads the session through the provider, not through the cached mSession.
        RecordSession session = mProvider.provide();
        Bitmap thumb;
        String localVideoPath = null;
        long startTime = 0;
        if (Logger.enabled) {
            Logger.info("makeThums... isMultiShow = " + session.isMultiShowMode() + " mSession.getMergePath" + session.getMergePath());
        }
        // Beat and upload sessions take the path and start time from the first edit clip. Other
        // sessions use the merged file only when it is valid, starting at 0.
        if (session.isBeatMode() || session.isUploadMode()) {
            VideoEditPlayParam videoEditPlayParam = session.getBeatEntity().mEditPlayParamList.get(0);
            localVideoPath = videoEditPlayParam.path;
            startTime = videoEditPlayParam.startTime;
        } else {
            if (FileIoUtils.isValidFile(session.getMergePath())) {
                localVideoPath = session.getMergePath();
            }
        }
        if (FileIoUtils.isValidFile(localVideoPath)) {
            thumb = ImageUtils.getVideoFrame(localVideoPath, 3, startTime);
        } else {
            if (Logger.enabled) {
                Logger.info(" thumb source path:" + localVideoPath);
            }
            // An invalid or null source leaves the thumbnail null instead of failing the task.
            thumb = null;
        }
        return thumb;
    }

    @Override
    public int getTaskId() {
        return 1;
    }

}
