/*
 * Splits an input media file into two audio files with one ffmpeg run: stream 0 is copied to the
 * accompaniment path and stream 1 to the original-vocal path, without re-encoding. The constructor
 * fixes the three paths, and setCallback may be called before execute. execute runs the work
 * either on the calling thread or on a background executor, and the result reaches the caller only
 * through IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class AudioTrackExtract {
    private static final String TAG = AudioTrackExtract.class.getSimpleName();
    private String mInputPath = null;
    private String mOutputPathAcc = null;//保存的伴唱音频文件路径
    private String mOutputPathOrigin = null;//保存的原唱音频文件路径
    private IProcessCallback mProcessCallback = null;

    /**
     * 音频分轨处理，将输入文件的第0路流输出为伴唱文件，第1路流输出为原唱文件
     * @param inputPath 原音视频路径
     * @param outputPathAcc 输出伴唱路径
     * @param outputPathOrigin 输出原唱路径
     */
    public AudioTrackExtract(String inputPath,  String outputPathAcc, String outputPathOrigin) {
        mInputPath = inputPath;
        mOutputPathAcc = outputPathAcc;
        mOutputPathOrigin = outputPathOrigin;
        SVLog.i(TAG, "AudioTrackExtract mInputPath:" + mInputPath + " mOutputPathAcc:" + mOutputPathAcc + " mOutputPathOrigin:" + mOutputPathOrigin);
    }

    /**
     * 结果回调
     * @param callback 回调接口IProcessCallback
     */
    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * Only reports failure and does not stop the run, so executeInternal repeats the same null
     * test to return early.
     */
    private void checkParam() {
        if(mInputPath == null || mOutputPathAcc == null || mOutputPathOrigin == null){
            if(mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
        }
    }

    private void executeInternal(){
        SVLog.i(TAG, "AudioTrackExtract executeInternal start");
        checkParam();
        if (mInputPath == null || mOutputPathAcc == null || mOutputPathOrigin == null) {
            return;
        }

        // Each path is wrapped in double quotes so that a path with spaces stays one argument in
        // the command string.
        String inputArg = "-i \"" + mInputPath + "\" ";
        String output_acc_arg = "\"" + mOutputPathAcc + "\" ";

        // Both outputs share one input: each -map picks its stream by index, -c copy keeps the
        // stream data as is, and -y overwrites existing files.
        String cmd = "ffmpeg " + inputArg
                + "-map 0:0 -c copy -y " + output_acc_arg
                + "-map 0:1 -c copy -y \"" + mOutputPathOrigin + "\"";
        SVLog.i(TAG, "cmd: " + cmd);

        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (ret) {
            SVLog.i(TAG, "AudioTrackExtract executeFfmpegCmd isSuccessed:" + ret);
        } else {
            SVLog.i(TAG, "AudioTrackExtract executeFfmpegCmd isFailed:" + ret);
        }

        // With no callback set, success or failure is only logged.
        if (ret && mProcessCallback != null) {
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null) {
            mProcessCallback.onProcessFail();
        }
    }

    /**
     * 执行接口
     * @param isAsync 是否异步执行
     */
    public void execute(boolean isAsync){
        if(!isAsync){
            executeInternal();
        }else{
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
                @Override
                public void run() {
                    executeInternal();
                }
            });
        }
    }

}
