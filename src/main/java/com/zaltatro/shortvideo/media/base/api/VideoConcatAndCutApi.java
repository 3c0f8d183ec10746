/*
 * Wraps a VideoConcatAndCut job that joins video and cuts it to a target length given in seconds.
 * The constructor creates the job, and setCallBack, execute and cancel forward to it.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoConcatAndCut;

/**
 * 视频拼接并裁剪到目标时长
 */

public class VideoConcatAndCutApi {

    VideoConcatAndCut mVideoConcatAndCut = null;
    /**
     *
     * @param inputPath 输入视频路径
     * @param duration 目标时长，单位：秒
     * @param outputPath 输出视频路径
     */
    public VideoConcatAndCutApi(String inputPath, double duration, String outputPath) {
        mVideoConcatAndCut = new VideoConcatAndCut(inputPath, duration, outputPath);
    }

    /**
     * 设置回调
     *
     * @param callBack 转码事件回调
     */
    public void setCallBack(IProcessCallback callBack) {
        if (mVideoConcatAndCut != null) {
            mVideoConcatAndCut.setCallBack(callBack);
        }
    }

    /**
     * 转码
     *
     * @param async 是否异步转码，true，异步；false，同步
     */
    public void execute(boolean async) {
        if (mVideoConcatAndCut != null) {
            mVideoConcatAndCut.execute(async);
        }
    }

    /**
     * 取消转码
     */
    public void cancel() {
        if (mVideoConcatAndCut != null) {
            // Cancel reaches the same job that execute started, so it is meaningful only while an
            // asynchronous run is in progress.
            mVideoConcatAndCut.cancel();
        }
    }
}
