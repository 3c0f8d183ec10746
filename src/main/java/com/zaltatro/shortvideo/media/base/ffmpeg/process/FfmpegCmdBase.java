/*
 * Base for ffmpeg command classes: the constructor probes the path once for media info and frame
 * count, and executeFfmpegCmd runs a command with mFfmpegCallback, which stays null unless
 * assigned.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;

/*
处理Ffmpeg命令行的基类，子类扩展使用，
统一操作Ffmpeg命令行
 */
public class FfmpegCmdBase {
    //进度回调
    IFfmpegCallback mFfmpegCallback = null;
    //媒体信息
    protected MediaInfo mMediaInfo = null;
    //总帧数
    int mTotalFrame;

    protected FfmpegCmdBase(String path) {
        mMediaInfo = Ffprobe.getMediaInfo(path);
        // When probing returns null, mMediaInfo stays null and mTotalFrame stays 0.
        if (mMediaInfo != null) {
            mTotalFrame = mMediaInfo.total_frame;
        }
    }

    /*
    * 运行ffmpeg命令行的统一接口
    * */
    boolean executeFfmpegCmd(String cmd) {
        return FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
    }
}
