/*
 * Turns one still image into an H.264 video of a set length, scaled to a target size and padded
 * onto a larger coloured canvas, with a silent audio track when a positive duration is given. The
 * paths come from the constructor, and the layout and duration come from a TranscodeParams that
 * setParams must supply before execute, because executeInternal reads its fields directly. The
 * outcome goes to the IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class SinglePictureToVideo {
    public static final String TAG = SinglePictureToVideo.class.getSimpleName();

    String mPicturePath = null; // 需要转换的图片文件
    String mVideoPath = null; // 转换之后的视频文件

    TranscodeParams mPictureParams = null;

    IProcessCallback mProcessCallback = null;

    /**
     * 图片转视频功能
     * @param picturePath 原图片路径
     * @param videoPath 目标视频路径
     */
    public SinglePictureToVideo(String picturePath, String videoPath) {
        mPicturePath = picturePath;
        mVideoPath = videoPath;
    }

    /**
     * 设置图片的变换参数
     * @param pictureParams 参照传入TranscodeParams参数
     */
    public void setParams(TranscodeParams pictureParams) {
        mPictureParams = pictureParams;
    }

    /**
     * 回调接口设置
     * @param callBack 传入回调接口IProcessCallback
     */
    public void setCallBack(IProcessCallback callBack) {
        mProcessCallback = callBack;
    }

    public void executeInternal() {
        //填充纯色背景图片，按比例缩放
        StringBuilder sb = new StringBuilder();
        sb.append("ffmpeg ");
        // -loop 1 repeats the image without end, so the -t options are what bound the output
        // length.
        sb.append("-loop 1 ");
        sb.append("-i \"" + mPicturePath + "\"");

        sb.append(" -filter_complex \"");
        // setdar then scale bring the image to targetWidth x targetHeight, and pad places it at
        // targetX, targetY on a totalWidth x totalHeight canvas filled with backgroundColor; for
        // example, a 720x720 target at 0,280 on a 720x1280 canvas sits centred vertically.
        sb.append("[0:v] setdar="
                + mPictureParams.targetWidth + "/" + mPictureParams.targetHeight + " [v0]; [v0]scale="
                + mPictureParams.targetWidth + ":" + mPictureParams.targetHeight + " [v1];");
        sb.append("[v1] pad=" + mPictureParams.totalWidth + ":" + mPictureParams.totalHeight + ":"
                + mPictureParams.targetX + ":" + mPictureParams.targetY + ":"
                + mPictureParams.backgroundColor + "\"");

        SVLog.i(TAG, "mPictureParams.durationS: " + mPictureParams.durationS);
        if (mPictureParams.durationS > 0) {
            sb.append(" -t " + mPictureParams.durationS);
            // aevalsrc=0|0 generates two silent channels, and the -t placed before it limits that
            // generated input to the same duration.
            sb.append(" -f lavfi -i \"aevalsrc=0|0\"");
        }
        // Fixes the output at 25 frames per second, and yuv420p keeps the pixel format widely
        // playable.
        sb.append(" -r 25");
        sb.append(" -t " + mPictureParams.durationS);
        sb.append(" -pix_fmt yuv420p -c:v libx264 -preset ultrafast -crf 5 -g 0 -y ");
        sb.append("\"" + mVideoPath + "\"");

        String cmd = sb.toString();
        SVLog.i(TAG, "cmd: " + cmd);
        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (ret && mProcessCallback != null) {
            SVLog.i(TAG, "SinglePictureToVideo isSuccessed:" + ret);
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null) {
            SVLog.i(TAG, "SinglePictureToVideo isFailed:" + ret);
            mProcessCallback.onProcessFail();
        }
    }

    /**
     * 执行接口
     * @param isAsync 是否异步执行
     */
    public void execute(boolean isAsync) {
        if (!isAsync) {
            executeInternal();
        } else {
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
                @Override
                public void run() {
                    executeInternal();
                }
            });
        }
    }

}
