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

    /**
     * Always returns true. The bundle's thumbnail is null when no valid source video was found.
     */
    @Override
    public boolean run() {
        Bitmap mBitmap = makeThumb();
        boolean result = true;
        Bundle bundle = getBundle();
        bundle.putString("gifLocalPath", mSession.getVideoCover());
        bundle.putParcelable("thum_bitmap", mBitmap);
        updateStatus(0, bundle);
        return result;
    }

    private Bitmap makeThumb() {
        // Reads the session through the provider rather than the inherited field.
        RecordSession mSession = mProvider.provide();
        Bitmap mUploadThumbBmp;
        String localVideoPath = null;
        long startTime = 0;
        if (Logger.enabled) {
            Logger.info("makeThums... isMultiShow = " + mSession.isMultiShowMode() + " mSession.getMergePath" + mSession.getMergePath());
        }
        // Beat and upload sessions take the first edit clip and its start time. Other sessions use
        // the merged file only if it is valid, otherwise no thumbnail.
        if (mSession.isBeatMode() || mSession.isUploadMode()) {
            VideoEditPlayParam videoEditPlayParam = mSession.getBeatEntity().mEditPlayParamList.get(0);
            localVideoPath = videoEditPlayParam.path;
            startTime = videoEditPlayParam.startTime;
        } else {
            if (FileIoUtils.isValidFile(mSession.getMergePath())) {
                localVideoPath = mSession.getMergePath();
            }
        }
        if (FileIoUtils.isValidFile(localVideoPath)) {
            mUploadThumbBmp = ImageUtils.getVideoFrame(localVideoPath, 3, startTime);
        } else {
            if (Logger.enabled) {
                Logger.info(" thumb source path:" + localVideoPath);
            }
            mUploadThumbBmp = null;
        }
        return mUploadThumbBmp;
    }

    @Override
    public int getTaskId() {
        return 1;
    }

}
