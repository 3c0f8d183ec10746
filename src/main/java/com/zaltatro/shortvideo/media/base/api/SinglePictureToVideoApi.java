/*
 * Wraps a SinglePictureToVideo job that turns one image into a video. The constructor fixes the
 * input and output paths, setParams supplies the layout sizes and offsets, setCallBack supplies
 * the event listener, and execute runs it, all by forwarding.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.SinglePictureToVideo;

/**
 * 根据单张图片生成视频
 */

public class SinglePictureToVideoApi {

    SinglePictureToVideo mSinglePictureToVideo = null;

    /**
     *
     * @param inPutPath 输入图像路径
     * @param outPutPath    输出化视频路径
     */
    public SinglePictureToVideoApi(String inPutPath, String outPutPath) {
        mSinglePictureToVideo = new SinglePictureToVideo(inPutPath, outPutPath);
    }

    /**
     * 设置转码参数，包括视频总宽高，缩放后宽高，x、y方向的偏移
     *
     * @param pictureParams 转码参数
     */
    public void setParams(TranscodeParams pictureParams) {
        if (mSinglePictureToVideo != null) {
            // The params object can come from TransformUtils, which computes the canvas size, the
            // scaled size and the x/y offsets for a given source image.
            mSinglePictureToVideo.setParams(pictureParams);
        }
    }

    /**
     * 设置回调
     *
     * @param callBack 转码事件回调
     */
    public void setCallBack(IProcessCallback callBack) {
        if (mSinglePictureToVideo != null) {
            mSinglePictureToVideo.setCallBack(callBack);
        }
    }

    /**
     * 转码
     *
     * @param async 是否异步转码，true，异步；false，同步
     */
    public void execute(boolean async) {
        if (mSinglePictureToVideo != null) {
            // Any params or callback not set before this call are simply not passed to the job.
            mSinglePictureToVideo.execute(async);
        }
    }
}
