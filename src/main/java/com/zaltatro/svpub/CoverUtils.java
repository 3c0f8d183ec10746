/*
 * Static helpers for the publishing flow. makeCover takes a video frame at a given time and writes
 * it to a JPEG cover file. getCameraDir picks a folder for camera output, and resolveTaskId works
 * out an id for a task.
 */
package com.zaltatro.svpub;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.task.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CoverUtils {

    public static boolean makeCover(String videoPath, String imgPath, int startTime) {
        if (Logger.enabled) {
            Logger.info("makeCover...");
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream bao = null;
        // Creates ServiceConfig.webpsDir when it is missing; the snapshot output path is built
        // separately from the video path plus the current milliseconds.
        File dir = new File(ServiceConfig.webpsDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String imageOutputPath = videoPath + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot videoSnapshotApi = new VideoSnapshot(videoPath, imageOutputPath, startTime);
        try {
            // Falls back to ImageUtils.getVideoFrame when VideoSnapshot yields no frame at
            // startTime.
            Bitmap bitmap = videoSnapshotApi.setMediaTime(startTime);
            if (bitmap == null) {
                bitmap = ImageUtils.getVideoFrame(videoPath, 0, startTime);
            }
            if (bitmap != null) {
                fos = new FileOutputStream(imgPath);
                bao = ImageUtils.compressToJpeg(bitmap, 153600, 90);
                bao.writeTo(fos);
                bao.flush();
            }

            if (Logger.enabled) {
                Logger.debug("makeCover complete bitmap = " + bitmap);
            }
            //判断封面图片是否生成
            if (bitmap == null || !FileIoUtils.isValidFile(imgPath)) {
                return false;
            }
            // Returns true only when a bitmap was obtained and imgPath now holds a valid file; an
            // exception instead falls through to the final false after the streams are closed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams whether or not the write succeeded; errors while closing are
            // ignored.
            try {
                if (fos != null)
                    fos.close();
                if (bao != null)
                    bao.close();
                bao = null;
                fos = null;
            } catch (Exception e) {
            }
        }

        return false;
    }

    public static File getCameraDir() {
        // Uses the public DCIM folder and prefers its Camera subfolder when that exists; if DCIM
        // itself is missing, it uses shortvideo/Camera under the external storage root and creates
        // that folder.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!path.exists()) {
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera";
            path = new File(sdPath);
            if (!path.exists()) {
                path.mkdirs();
            }

        } else {
            File cameraPath = new File(path, "Camera");
            if (cameraPath.exists()) {
                path = cameraPath;
            }
        }
        return path;

    }

    public static int resolveTaskId(Task task) {
        int taskId;
        if (task == null) {
            taskId = -1;
        } else {
            taskId = task.getTaskId();
            // A null task gives -1; a task id of 0 or below is replaced by the absolute hash of
            // the task name, so a task with id 0 still gets a name-based id.
            if (taskId <= 0) {
                taskId = Math.abs(task.getName().hashCode());
            }
            if (Logger.enabled) {
                Logger.info("taskId: " + taskId + ",task name = " + task.getName());
            }
        }
        return taskId;
    }
}
