/*
 * Copies the converted video into the camera directory under a fresh UUID name and makes it
 * visible to the system media store. The copy first goes to a fixed temporary name and is then
 * renamed; if the rename fails, the temporary path is kept as the result. The resulting path is
 * reported as watermarkLocalPath. Sessions marked to remove cache skip the copy entirely, and
 * every path returns true.
 */
package com.zaltatro.svpub.svImpl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ErrorAction;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.VideoUtils;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.svpub.CoverUtils;
import com.zaltatro.svpub.SessionProvider;

import java.io.File;
import java.util.UUID;

/**
 * description 合成水印
 * <p>
 **/
public class SvMergeWaterMarkTask extends SvSessionTask {
    public static final String NAME = SvMergeWaterMarkTask.class.getName();
    /**
     * Base name of the temporary copy: the MD5 of a constant, so every run reuses the same
     * temporary file name.
     */
    private String WATER_TMP_PATH;
    MediaProcessApi mProcessApi;
    /**
     * Path from the last copy; run reports it again when the base class already reports success.
     */
    String localPath = "";

    public SvMergeWaterMarkTask(SessionProvider<RecordSession> sessionProvider) {
        super(NAME, sessionProvider);
        WATER_TMP_PATH = Md5Utils.md5("WATER_TMP_PATH");
    }

    @Override
    public int getTaskId() {
        return 3;
    }

    @Override
    public boolean run() {
        if (isSuccess()) {
            Bundle bundle = getBundle();
            bundle.putString("watermarkLocalPath", localPath);
            updateStatus(100, bundle);
            return true;
        }
        return mergeWaterMark();

    }

    @Override
    public void stop() {
        super.stop();
        if (null != mProcessApi) {
            mProcessApi.setCallback(null);
            mProcessApi.cancel();
        }
    }

    private boolean mergeWaterMark() {
        if (Logger.DEBUG) {
            Logger.info(
                    "mergeWaterMark... isRemoveCache = " + mSession.isRemoveCache());
        }
        // With remove-cache set, nothing is copied and no status is posted, yet the method still
        // returns true.
        if (!mSession.isRemoveCache()) {
            // If MD5 hashing gave an empty name, the constant itself is used as the file name.
            if (TextUtils.isEmpty(WATER_TMP_PATH)) {
                WATER_TMP_PATH = "WATER_TMP_PATH";
            }
            String videoPath = mSession.getConvertPath();
            File outputFile = CoverUtils.getCameraDir();
            String basePath = outputFile.getAbsolutePath() + File.separator;
            String watermarkTmpPath = basePath + WATER_TMP_PATH + ".tmp";
            // A leftover temporary file from an earlier run is deleted first, so the copy starts
            // from nothing.
            deleteFile(watermarkTmpPath);
            localPath = basePath + UUID.randomUUID().toString() + ".mp4";
            //直接拷贝
            if (FileIoUtils.copyFile(videoPath, watermarkTmpPath)) {
                // flag chooses the path for every step below: the UUID file if the rename worked,
                // otherwise the temporary file.
                boolean flag = FileIoUtils.renameFile(watermarkTmpPath, localPath);
                if (!flag) {
                    localPath = watermarkTmpPath;
                }
                Logger.debug("scannerCameraFolder mergeWaterMark " + flag + localPath);
                Context context = AppGlobal.getApplication();
                long amount = VideoUtils.getDuration(flag ? localPath : watermarkTmpPath);
                // The file is inserted into the media store with the current time and its measured
                // duration, then a media-scanner broadcast is sent for its URI.
                ErrorAction.insertVideo(context, flag ? localPath : watermarkTmpPath, System
                        .currentTimeMillis(), amount);
                File file = new File(flag ? localPath : watermarkTmpPath);
                Uri uri = PermissionRequest.getUriForFile(context, file);
                Intent scanIntent =
                        new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                context.sendBroadcast(scanIntent);

                Bundle bundle = getBundle();
                bundle.putString("watermarkLocalPath", flag ? localPath : watermarkTmpPath);
                updateStatus(100, bundle);
            } else {
                // A failed copy clears localPath and sets error info, but posts no status and
                // still returns true.
                localPath = "";
                setErrorInfo(1000000,
                        0);
            }
        }
        return true;
    }

    /**
     * Deletes the file only if it exists; any exception is printed and swallowed so cleanup never
     * stops the merge.
     */
    private void deleteFile(String watermarkTmpPath) {
        if (FileIoUtils.exists(watermarkTmpPath)) {
            try {

                FileIoUtils.deleteFile(new File(watermarkTmpPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
