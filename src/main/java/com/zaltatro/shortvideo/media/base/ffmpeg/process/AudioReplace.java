/*
 * Replaces a video's audio track with another audio file that starts at a chosen offset, using
 * ffprobe checks and one or two ffmpeg commands. execute calls audioReplaceInternal, which first
 * runs checkParam to probe both files, record their durations and decide whether the audio must be
 * re-encoded. If the video is longer than the audio and looping is on, audioConcatInternal joins
 * repeated copies of the audio into a temporary file, which becomes the audio input. The final
 * command copies the video and maps in the new audio. executeInternal then deletes the temporary
 * files whatever the outcome.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioReplace {
    private static final String TAG = AudioReplace.class.getSimpleName();

    /**
     * Audio whose probed codec name differs from this string is re-encoded; audio with an equal
     * name is copied as is.
     */
    private static final String AUDIO_CODEC_AAC = "aac";

    private String mOutputPath = null;
    private String mInputPath = null;
    private String mAudioPath = null;
    private int mAudioStartMs = 0;

    /**
     * Both durations are in seconds as reported by the probe, while mAudioStartMs is in
     * milliseconds.
     */
    private double mVideoDurationS = 0;
    private double mAudioDurationS = 0;
    /**
     * Starts equal to the probed audio duration, but audioConcatInternal overwrites it with the
     * total length of the looped copies, which then becomes the -t value.
     */
    private double mFinalAudio_durationS = 0; //the audio_duration come from ffprobe

    private IProcessCallback mProcessCallback = null;

    private boolean mIsTranscode = false;
    private boolean mIsAudioLoop = false;

    /**
     * Temporary outputs of the concat step. They stay null unless audioConcatInternal derives them
     * from the output directory, and executeInternal deletes the files when the paths are set.
     */
    private String mTempAudioConcatPath = null;
    private String mTempAudioFileListPath = null;
    private boolean mIsAudioConcat = false;
    /**
     * Set only when checkParam reaches its last branch; while it is false, audioReplaceInternal
     * stops without any further callback.
     */
    private boolean mIsParamValid = false;

    public AudioReplace(String inputPath, String audioPath, int audioStart, String outputPath, boolean isAudioLoop) {
        mInputPath = inputPath;
        mAudioPath = audioPath;
        mOutputPath = outputPath;
        mAudioStartMs = audioStart;
        mIsAudioLoop = isAudioLoop;

        SVLog.i(TAG, "mInputPath:" + mInputPath
                + " mAudioPath:" + mAudioPath + " mAudioStart:" + mAudioStartMs
                + " mOutputPath:" + mOutputPath + " mIsAudioLoop: " + mIsAudioLoop);
    }


    /**
     * Checks run in this order: the required paths and a non-negative start, then the video probe
     * and its codec name, then the audio probe and its codec name. Each failure calls
     * onProcessFail once and leaves mIsParamValid false, so no later step runs. mVideoDurationS is
     * set as soon as the video probe succeeds, even if a later check fails.
     */
    private void checkParam() {
        if ((mInputPath == null || mAudioPath == null || mOutputPath == null || mAudioStartMs < 0)) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return;
        }

        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            SVLog.e(TAG, "get input video info: onFail");
        } else {
            final String video_codec_name = mediaInfo.v_codec_name;
            mVideoDurationS = mediaInfo.video_duration;
            SVLog.i(TAG, "video_codec_name: " + video_codec_name);
            if (video_codec_name == null) {
                if (mProcessCallback != null) {
                    mProcessCallback.onProcessFail();
                }

                SVLog.e(TAG, "video_codec_name: onFail");
            } else {


                MediaInfo audiomediaInfo = Ffprobe.getMediaInfo(mAudioPath);
                if (audiomediaInfo == null) {
                    if (mProcessCallback != null) {
                        mProcessCallback.onProcessFail();
                    }
                    SVLog.e(TAG, "get audio mediainfo: onFail");
                } else {
                    final String audio_codec_name = audiomediaInfo.audio_codec_name;
                    mAudioDurationS = audiomediaInfo.audio_duration;
                    SVLog.i(TAG, "audio_duration: " + mAudioDurationS);
                    SVLog.i(TAG, "audio_codec_name: " + audio_codec_name);
                    if (audio_codec_name == null) {
                        if (mProcessCallback != null) {
                            mProcessCallback.onProcessFail();
                        }

                        SVLog.e(TAG, "audio audio_codec_name: onFail");
                    } else {
                        mFinalAudio_durationS = mAudioDurationS;
                        mIsParamValid = true;
                        // Any other codec, for example mp3, sets the transcode flag, which later
                        // selects libfdk_aac and the .mp3 temporary name.
                        if (!AUDIO_CODEC_AAC.equals(audiomediaInfo.audio_codec_name)) {
                            mIsTranscode = true;
                        }
                    }
                }
            }

        }
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    private boolean audioConcatInternal() {

        SVLog.i(TAG, "audioConcatInternal start");
        // Temporary files go next to the output file; their paths are set only when a separator is
        // found after the first character.
        int index = mOutputPath.lastIndexOf(File.separator);

        if (index > 0 && index < mOutputPath.length()) {
            if (mIsTranscode) {
                mTempAudioConcatPath = mOutputPath.substring(0, index) + File.separator + "tempconcatAudio.mp3";
            } else {
                mTempAudioConcatPath = mOutputPath.substring(0, index) + File.separator + "tempconcatAudio.m4a";
            }
            mTempAudioFileListPath = mOutputPath.substring(0, index) + File.separator + "audiofilelist.txt";
        }

        // One concat-demuxer line naming the original audio; repeating it N times makes ffmpeg
        // play the file N times back to back.
        final String filelistSubContent = "file \'" + mAudioPath + "\'\r\n";

        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " mVideo_durationS: "
                + mVideoDurationS);

        // A zero or negative length would keep sum from growing, so the loop below would never
        // end.
        if (mFinalAudio_durationS <= 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        }

        // Adds whole copies until the total reaches the video length. For a 25 s video and 10 s
        // audio, sum goes 10, 20, 30, which gives filecount 3 and a 30 s looped track.
        double sum = 0;
        int filecount = 0;
        while (sum < mVideoDurationS) {
            sum += mFinalAudio_durationS;
            filecount++;
        }
        mFinalAudio_durationS = sum;

        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " filecount: "
                + filecount);
        File fileListName = new File(mTempAudioFileListPath);
        if (null == fileListName) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        } else {
            try {
                if (fileListName.exists()) {
                    fileListName.delete();
                }

                fileListName.createNewFile();
                BufferedWriter out = new BufferedWriter(new FileWriter(fileListName));
                try {
                    for (int i = 0; i < filecount; ++i) {
                        out.write(filelistSubContent);
                    }

                    out.flush(); // 把缓存区内容压入文件
                } finally {
                    out.close(); // 最后记得关闭文件
                }
            } catch (IOException e) {

                e.printStackTrace();
                if (mProcessCallback != null) {
                    mProcessCallback.onProcessFail();
                }
                return false;
            }

            String inputpath = "-i \"" + mTempAudioFileListPath + "\" ";
            String outputpath = "\"" + mTempAudioConcatPath + "\"";
            // -safe 0 lets the concat demuxer accept the absolute path in the list, and -c copy
            // joins the copies without re-encoding.
            String cmd = "ffmpeg -f concat -safe 0 " + inputpath + "-c copy -y " + outputpath;
            SVLog.i(TAG, "cmd: " + cmd);
            boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
            if (isSuccessed) {
                SVLog.i(TAG, "audioConcatInternal isSuccessed:" + isSuccessed);
            } else {
                SVLog.i(TAG, "audioConcatInternal isFailed:" + isSuccessed);
            }
            // A failed concat is reported here, so the caller returns false without a second
            // callback.
            if (!isSuccessed) {
                if (mProcessCallback != null) {
                    mProcessCallback.onProcessFail();
                }
                return false;
            } else {
                mIsAudioConcat = true;
                SVLog.i(TAG, "audioConcatInternal end");
                return true;
            }
        }
    }

    private boolean audioReplaceInternal() {

        SVLog.i(TAG, "audioReplaceInternal start");
        checkParam();
        if (!mIsParamValid) {
            return false;
        }
        final double duration;
        // When the audio already covers the video, the output length is the video's. Otherwise it
        // is the looped total, or the unlooped audio length when looping is off.
        if (mVideoDurationS <= mAudioDurationS) {
            duration = mVideoDurationS;
        } else {
            if (mIsAudioLoop) {
                if (!audioConcatInternal()) {
                    return false;
                }
            }
            // With looping off, a 25 s video and 10 s audio give -t 10, so the output lasts 10 s.
            duration = mFinalAudio_durationS;
        }

        // Formatted in UTC as in AudioExtractPcm: the formatter prints elapsed time, e.g. 83000 ms
        // as "00:01:23.000".
        int audiostart = mAudioStartMs;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(audiostart);
        SVLog.i(TAG, "audiostart: " + audiostart);
        SVLog.i(TAG, "hms is " + hms);

        final StringBuilder sbCmd = new StringBuilder();
        sbCmd.append("ffmpeg ");

        String inputpath = "-i \"" + mInputPath + "\" ";
        sbCmd.append(inputpath);

        // Placed after the first -i and before the second, -ss seeks only in the audio input, so
        // the video starts at zero and the audio starts at the offset.
        sbCmd.append("-ss ");
        String starttime = "\"" + hms + "\" ";
        sbCmd.append(starttime);

        final String inputAudioPath;
        if (mIsAudioConcat) {
            inputAudioPath = mTempAudioConcatPath;
        } else {
            inputAudioPath = mAudioPath;
        }
        inputpath = "-i \"" + inputAudioPath + "\" ";
        sbCmd.append(inputpath);

        // Written after both inputs, -t limits the output length, and -shortest also ends the
        // output at the shorter of the mapped streams.
        sbCmd.append("-t ");
        sbCmd.append(duration + " ");
        // The video streams of input 0 are copied in both branches; only the audio from input 1 is
        // either re-encoded with libfdk_aac or copied, depending on mIsTranscode.
        if (mIsTranscode) {
            sbCmd.append("-map 0:v -c:v copy -map 1:a -c:a libfdk_aac -shortest -y ");
        } else {
            sbCmd.append("-map 0:v -c:v copy -map 1:a -c:a copy -shortest -y ");
        }

        String outputpath = "\"" + mOutputPath + "\"";
        sbCmd.append(outputpath);

        final String cmd = sbCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "audioReplaceInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "audioReplaceInternal isFailed:" + isSuccessed);
        }
        // Success is reported only when the command succeeds. Any failure here, including a busy
        // lock, calls onProcessFail.
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onProcessSuccess();
        } else {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
        }
        return isSuccessed;
    }

    /**
     * Cleanup runs after the replace step whatever its result, removing the list file and the
     * joined audio if their paths were set.
     */
    private void executeInternal() {
        SVLog.i(TAG, "executeInternal in");
        audioReplaceInternal();
        if (mTempAudioFileListPath != null) {
            File fileListName = new File(mTempAudioFileListPath);
            if (fileListName.exists()) {
                fileListName.delete();
            }
        }

        if (mTempAudioConcatPath != null) {
            File fileTempMergeAudioName = new File(mTempAudioConcatPath);
            if (fileTempMergeAudioName.exists()) {
                fileTempMergeAudioName.delete();
            }
        }

        SVLog.i(TAG, "executeInternal out");
    }

    /**
     * When isAsync is false, the caller is blocked until the run and the cleanup finish. When it
     * is true, both are queued on this class's background executor.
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
