/*
 * Session task that makes the session's first cover image from its converted video. When an
 * earlier run succeeded and the cover file is still valid, run only reports status again.
 * Otherwise it checks the converted video and calls CoverUtils.makeCover at the first edit clip's
 * start time, retrying on failure. It then reports progress 100 or 0 through updateStatus and
 * records error codes on failure.
 */
package com.zaltatro.svpub.svImpl;

import android.os.Bundle;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.svpub.CoverUtils;
import com.zaltatro.svpub.SessionProvider;

import java.util.List;

public class SvMakeVideoCoverTask extends SvSessionTask {
    public final static String NAME = SvMakeVideoCoverTask.class.getName();

    public SvMakeVideoCoverTask(SessionProvider<RecordSession> sessionProvider) {
        super(NAME, sessionProvider);
    }

    @Override
    public boolean run() {

        boolean result = false;
        String inputPath = mSession.getConvertPath();
        //check if cover image is made
        if (isSuccess() && FileIoUtils.isValidFile(mSession.getFirstCover())) {
            // A past success counts only while the first cover file is still valid; then nothing
            // is made again.
            result = isSuccess();
            updateStatus(result ? 100 : 0, null);
        } else {

            //if local video path is not valid, report the failure
            if (!FileIoUtils.isValidFile(inputPath)) {
                // makeCoverException records 880001 first, and setErrorInfo is then called again
                // with 1000000 to mark a missing or invalid converted video.
                makeCoverException(new Exception("封面获取失败"), mSession.getFirstCover());
                result = false;
                setErrorInfo(1000000, 0);
            } else {
                // The loop runs from 0 to MAX_RETRY_COUNT inclusive, so a count of 2 allows three
                // attempts.
                for (int i = 0; i <= MAX_RETRY_COUNT; i++) {
                    List<VideoEditPlayParam> editPlayParams = mSession.getBeatEntity().mEditPlayParamList;
                    // The edit play param list must hold at least one entry, otherwise get(0)
                    // throws.
                    long startTime = editPlayParams.get(0).startTime;
                    result = CoverUtils.makeCover(inputPath, mSession.getFirstCover(), (int) startTime);
                    if (result) {
                        break;
                    }
                }

                // This runs whatever the result: whenever no video cover file exists, the first
                // cover path is used as the video cover.
                if (!FileUtils2.exists(mSession.getVideoCover())) {
                    mSession.setVideoCover(mSession.getFirstCover());
                }

                if (!result) {
                    makeCoverException(new Exception("封面获取失败"), mSession.getFirstCover());
                    result = false;
                    setErrorInfo(2000000, 0);
                }
            }
            updateStatus(result ? 100 : 0, null);
        }
        return result;
    }

    protected void makeCoverException(Exception e, String imgPath) {
        if (Logger.enabled) {
            Logger.debug("makeCover exception");
        }
        // Deletes any partial cover file, then reports progress 0 with errorCode 880001 in the
        // status bundle.
        FileUtils2.delete(imgPath);
        int errorCode = 880001;
        Bundle bundle = getBundle();
        bundle.putInt("errorCode", errorCode);
        setErrorInfo(880001, 0);
        updateStatus(0, bundle);

    }

    @Override
    public int getTaskId() {
        return 4;
    }
}
