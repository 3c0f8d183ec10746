/*
 * Wraps a VideoImport job that transcodes one input file to one output file. The constructor fixes
 * the paths, setParams optionally limits the range and sets a rotation, setCallback adds the
 * listener, and execute and cancel start and stop the job, each by forwarding.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImport;

/**
 * 转码视频
 */

public class VideoImportApi {

    VideoImport mVideoImport = null;

    /**
     *
     * @param inPutPath  输入视频路径
     * @param outPutPath 输出视频路径
     */
    public VideoImportApi(String inPutPath, String outPutPath) {
        mVideoImport = new VideoImport(inPutPath, outPutPath);
    }

    /**
     * 可根据配置的参数，对媒体文件进行转码
     *
     * @param startTime          开始转码的时间，单位：毫秒
     * @param duration           持续的时长，单位：秒
     * @param rotate             旋转角度
     */
    public void setParams(int startTime, float duration, int rotate) {
        if (mVideoImport != null) {
            // The units differ: the start time is in milliseconds and the duration is in seconds,
            // so 1.5 s from 2 s in is setParams(2000, 1.5f, rotate).
            mVideoImport.setParams(startTime, duration, rotate);
        }
    }

    /**
     * 设置回调
     *
     * @param callback 转码事件回调
     */
    public void setCallback(IProcessCallback callback) {
        if (mVideoImport != null) {
            mVideoImport.setCallback(callback);
        }
    }

    /**
     * 转码
     *
     * @param async 是否异步转码，true，异步；false，同步
     */
    public void execute(boolean async) {
        if (mVideoImport != null) {
            // Parameters take effect only if setParams was called before this call.
            mVideoImport.execute(async);
        }
    }

    /**
     * 取消转码
     *
     */
    public void cancel() {
        if (mVideoImport != null) {
            mVideoImport.cancel();
        }
    }
}
