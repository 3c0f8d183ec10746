/*
 * Implements VideoUploader as a singleton that forwards each of its three calls to the
 * VideoUploadManager singleton. It keeps no state of its own.
 */
package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.common.shortvideo.helper.VideoUploader;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;

/**
 * 视频上传操作实现
 */
public class VideoUploaderImpl implements VideoUploader {

    /**
     * The holder class builds INSTANCE on the first getInstance() call, under JVM
     * class-initialization locking.
     */
    private static class VideoUploaderHolder {
        private static final VideoUploaderImpl INSTANCE = new VideoUploaderImpl();
    }

    private VideoUploaderImpl() {

    }

    public static VideoUploaderImpl getInstance() {
        return VideoUploaderHolder.INSTANCE;
    }

    @Override
    public void start() {
        VideoUploadManager.getInstance().cancelUpload();
    }

    @Override
    public void pause() {
        VideoUploadManager.getInstance().detachView();
    }

    @Override
    public void cancel(long activeDuration) {
        // The duration is passed to statsA as given, with no range check here.
        VideoUploadManager.getInstance().statsA.accumulate(activeDuration);
    }
}
