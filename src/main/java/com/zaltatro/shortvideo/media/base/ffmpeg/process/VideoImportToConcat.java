/*
 * Joins a list of video clips into one silent video with ffmpeg, then lays an accompaniment track
 * over it, written to the output path. execute first builds the joined video in a temp file: in
 * one run, or in batches of ten when there are more than ten clips. audioReplaceInternal then
 * probes that file, cuts the audio to the requested window, loops it if it is shorter than the
 * video, and muxes the two. Progress comes from one ffmpeg callback that maps each run's frame
 * timestamps onto the whole job through mSegTotalTimeS and mCountPts. Failures and success are
 * reported only through the callback, so setCallBack should be called before execute.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class VideoImportToConcat {
    public static final String TAG = VideoImportToConcat.class.getSimpleName();
    private List<VideoConcatInfo> mVideoConcatInfoList = null;
    private String mAccompanyPath = null;
    private String mOutputVideoPath = null;
    private String mTempVideoConcatPath = null;
    /**
     * Accompaniment window in ms; the audio is cut only when the start is positive, and the end is
     * applied only then and only when it is positive too.
     */
    private int mAudioStartMs = -1;
    private int mAudioEndMs = -1;
    IProcessCallback mProcessCallback = null;
    double mAudio_durationS = -1;
    double mVideo_durationS = -1;
    /**
     * Length in seconds of the audio that will be muxed: the full track, then the cut window, then
     * the looped total once audioConcatInternal has run.
     */
    double mFinalAudio_durationS = -1;
    /**
     * Set once the looped audio file exists, so the final mux reads that file instead of the cut
     * or original track.
     */
    boolean mIsAudioConcat = false;

    private String mTempCutAudioPath = null;
    private String mTempAudioConcatPath = null;
    private String mTempAudioFileListPath = null;
    IFfmpegCallback mFfmpegCallback = null;
    private int mCount = 0;
    private int mProcessCount = 0;
    /**
     * Denominator for progress in seconds, set by segProcessInternal; the progress callback
     * ignores every event while it is 0 or less.
     */
    float mTotalTimeS = 0;
    private int mVideoConcatInfoListSize = 0;
    private String mSubStringPath = null;
    private boolean mIsCancel = false;
    /**
     * Last frame timestamp seen in the current ffmpeg run; added to mSegTotalTimeS when the run
     * ends.
     */
    private double mCountPts = 0;
    /**
     * Seconds already covered by earlier ffmpeg runs, used to offset the timestamps of the current
     * run.
     */
    private double mSegTotalTimeS = 0;
    /**
     * Describes one input clip; this class reads only mVideoPath and mDurationMS.
     */
    public static class VideoConcatInfo{
        public int mDurationMS;
        public String mVideoPath;
        public int mWidth;
        public int mHeight;
        public int targetPicWidth;
        public int targetPicHeight;
    }
    public VideoImportToConcat(List<VideoConcatInfo> videoConcatInfoList,
                        String accompanyPath, int audioStartMs, int audioEndMs, String outputVideoPath){
        mVideoConcatInfoList = videoConcatInfoList;
        mAccompanyPath = accompanyPath;
        mOutputVideoPath = outputVideoPath;
        mAudioStartMs = audioStartMs;
        mAudioEndMs = audioEndMs;

        // The list and output path are dereferenced here, so both must be non-null before
        // checkParam can run.
        mVideoConcatInfoListSize = mVideoConcatInfoList.size();
        int lastIndex = mOutputVideoPath.lastIndexOf(File.separator);
        // Temp files go beside the output, so they stay null when the output path has no directory
        // part; checkParam then fails on the null temp video path.
        if (lastIndex>0 && lastIndex < mOutputVideoPath.length()){
            mSubStringPath = mOutputVideoPath.substring(0, lastIndex)+File.separator;
            mTempVideoConcatPath = mSubStringPath + "imtempvideo_an.mp4";
            mTempCutAudioPath = mSubStringPath + "tempcutAudio.m4a";
            mTempAudioConcatPath = mSubStringPath + "tempconcatAudio.m4a";
            mTempAudioFileListPath = mSubStringPath + "audiofilelist.txt";
        }

        // Turns ffmpeg frame timestamps into a percentage of the whole job. For example, with
        // mTotalTimeS at 60, earlier runs covering 15 s and a frame_pts of 3, the value is (3 +
        // 15) / 60 = 30%. Only values from 0 to 99 are kept. The reported figure never goes down,
        // and it is sent on every tenth accepted event to limit calls. Completion is signalled by
        // onProcessSuccess, not by 100.
        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle bundle) {
                if (bundle == null || mTotalTimeS <= 0){
                    return;
                }
                double frame_pts = bundle.getDouble("frame_pts");
                // A negative timestamp is left without the offset, so it yields a negative value
                // and is dropped below.
                if (frame_pts >= 0){
                    mCountPts = frame_pts;
                    frame_pts = frame_pts + mSegTotalTimeS;
                }
                int value = (int) ((frame_pts / mTotalTimeS) * 100);
                if (mProcessCallback == null || value < 0 || value >= 100){
                    return;
                }
                mCount++;
                if (value > mProcessCount){
                    mProcessCount = value;
                }
                if (mCount%10 == 0){
                    mProcessCallback.onProgress(mProcessCount);
                }
            }
        };
    }

    public void setCallBack(IProcessCallback callBack) {
        mProcessCallback = callBack;
        checkParam();
    }

    /**
     * Called from setCallBack. Calls onProcessFail() on the callback when the list, a required path or the
     * temp video path is null.
     */
    private boolean checkParam(){
        if (mVideoConcatInfoList == null || mAccompanyPath == null || mOutputVideoPath == null
                || mTempVideoConcatPath == null){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            return false;
        } else{
            return true;
        }
    }

    /**
     * Joins infoList[startIndex, endIndex) into one video-only file. Each input gets a square
     * pixel aspect before the concat filter, so clips whose aspect flags differ can be joined. For
     * indices 10 to 12 the filter reads "[0:v]setsar=1/1 [v0],[1:v]setsar=1/1
     * [v1],[v0][v1]concat=n=2:v=1 [ov]", with labels counted from startIndex. Only [ov] is mapped,
     * so the audio of the clips is dropped.
     */
    private boolean videoConcatInternal(int startIndex, int endIndex,
                                        List<VideoConcatInfo> infoList, String outTempVideoPath){
        SVLog.i(TAG, "videoConcatInternal start");
        StringBuilder cmdInput = new StringBuilder();
        StringBuilder cmdFilterComplex = new StringBuilder();
        StringBuilder cmdParam = new StringBuilder();
        cmdInput.append("ffmpeg");
        cmdFilterComplex.append(" -filter_complex \"");
        VideoConcatInfo videoConcatInfo;
        for (int i = startIndex; i < endIndex; i++){
            videoConcatInfo = infoList.get(i);
            cmdInput.append(" -i \"" + videoConcatInfo.mVideoPath + "\"");
            cmdFilterComplex.append("[" + (i-startIndex) + ":v]setsar=1/1 [v" + (i-startIndex) + "],");
        }
        for (int i = startIndex; i < endIndex; i++){
            cmdFilterComplex.append("[v" + (i-startIndex) + "]");
        }
        int segSize = endIndex-startIndex;
        cmdFilterComplex.append("concat=n=" + segSize + ":v=1 [ov]\"");
        // Re-encodes to a fixed 25 fps with x264, which the later stream-copy steps depend on.
        cmdParam.append(" -r 25 -c:v libx264 -preset ultrafast -crf 5 -g 0 -map \"[ov]\" -y \"" + outTempVideoPath + "\"");

        String cmd = cmdInput.toString() + cmdFilterComplex.toString() + cmdParam.toString();
        SVLog.i(TAG, "cmd: "+cmd);
        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);

        if (ret){
            SVLog.i(TAG, "videoConcatInternal isSuccessed:"+ret);
        } else{
            SVLog.i(TAG, "videoConcatInternal isFailed:"+ret);
        }
        if (!ret && mProcessCallback != null){
            mProcessCallback.onProcessFail();
        }
        // Runs even when ffmpeg failed; the next run's progress then starts after the last
        // timestamp this run reported.
        mSegTotalTimeS = mSegTotalTimeS + mCountPts;
        SVLog.i(TAG, "videoConcatInternal end mSegTotalTimeS: " + mSegTotalTimeS);

        return ret;
    }

    /**
     * Builds mTempVideoConcatPath from all clips and sets mTotalTimeS from the sum of their
     * declared durations. With more than ten clips, each full batch of ten and any remainder is
     * joined into its own temp file, and those files are then joined. For example, 23 clips give
     * batches [0,10), [10,20) and [20,23) in imtempvideo_an0.mp4, imtempvideo_an1.mp4 and
     * imtempvideo_anrest.mp4, followed by one final join. Exactly ten clips take the single-run
     * path.
     */
    private boolean segProcessInternal(){
        SVLog.i(TAG, "segProcessInternal start mVideoConcatInfoListSize: "+mVideoConcatInfoListSize);
        VideoConcatInfo videoConcatInfo;
        int totalDurationMs = 0;
        for (int i = 0; i < mVideoConcatInfoListSize; i++){
            videoConcatInfo = mVideoConcatInfoList.get(i);
            totalDurationMs += videoConcatInfo.mDurationMS;
        }
        mTotalTimeS = totalDurationMs/1000.0F;
        SVLog.i(TAG, "mTotalTimeS is "+mTotalTimeS);

        int SEG_NUMS = 10;
        boolean ret;
        if (mVideoConcatInfoListSize > SEG_NUMS){
            int num = mVideoConcatInfoListSize/SEG_NUMS;
            int rest = mVideoConcatInfoListSize%SEG_NUMS;
            // Content is encoded twice (per segment, then in the final concat), so progress covers double the time
            if (num > 0){
                mTotalTimeS += mTotalTimeS;
            }
            List<VideoConcatInfo> videoTempConcatInfoList = new ArrayList();
            VideoConcatInfo videoTempConcatInfo;
            for (int i = 0; i < num; i++){
                String tmpOutput = mSubStringPath + "imtempvideo_an" + i + ".mp4";
                if (!videoConcatInternal(i*SEG_NUMS, (i+1)*SEG_NUMS,
                        mVideoConcatInfoList, tmpOutput) || mIsCancel){
                    // On a failed or cancelled batch, only that batch's output is deleted before
                    // returning.
                    File fileListName = new File(tmpOutput);
                    if (fileListName.exists()) {
                        fileListName.delete();
                    }
                    return false;
                }
                videoTempConcatInfo = new VideoConcatInfo();
                videoTempConcatInfo.mVideoPath = tmpOutput;
                MediaInfo mediaInfo = FfprobeApi.getMediaInfo(tmpOutput);
                if (mediaInfo != null){
                    // The probed duration is cut to whole seconds before the change to ms, so 12.8
                    // s becomes 12000.
                    videoTempConcatInfo.mDurationMS = ((int)(mediaInfo.duration))*1000;
                }
                videoTempConcatInfoList.add(videoTempConcatInfo);
            }
            if (rest != 0){
                SVLog.i(TAG, "segProcessInternal the rest proces start");
                String restOutputTempPath = mSubStringPath + "imtempvideo_anrest" + ".mp4";
                if (!videoConcatInternal(num*SEG_NUMS, mVideoConcatInfoListSize
                        , mVideoConcatInfoList, restOutputTempPath) || mIsCancel){
                    File fileListName = new File(restOutputTempPath);
                    if (fileListName.exists()) {
                        fileListName.delete();
                    }
                    return false;
                }
                videoTempConcatInfo = new VideoConcatInfo();
                videoTempConcatInfo.mVideoPath = restOutputTempPath;
                MediaInfo mediaInfo = FfprobeApi.getMediaInfo(restOutputTempPath);
                if (mediaInfo != null){
                    videoTempConcatInfo.mDurationMS = ((int)(mediaInfo.duration))*1000;
                }
                videoTempConcatInfoList.add(videoTempConcatInfo);
                SVLog.i(TAG, "segProcessInternal the rest proces end");
            }
            SVLog.i(TAG, "segProcessInternal all process start");
            ret = videoConcatInternal(0, videoTempConcatInfoList.size(),
                    videoTempConcatInfoList, mTempVideoConcatPath);
            SVLog.i(TAG, "segProcessInternal all process end");
            // The batch files are deleted whether or not the final join succeeded.
            for (int i = 0; i < videoTempConcatInfoList.size(); i++){
                File fileListName = new File(videoTempConcatInfoList.get(i).mVideoPath);
                if (fileListName.exists()) {
                    fileListName.delete();
                }
            }
        } else{
            ret = videoConcatInternal(0, mVideoConcatInfoListSize
                    , mVideoConcatInfoList, mTempVideoConcatPath);
        }
        SVLog.i(TAG, "segProcessInternal end");
        return  ret;
    }

    /**
     * Probes the accompaniment and checks the window against its length. An end before the start
     * is rejected, and so is an end past the track. With end at -1 the second test compares -0.001
     * s and passes. Only a positive start triggers a stream-copy cut into mTempCutAudioPath. For
     * example, start 5000 and end 20000 give "-ss 00:00:05.000 -t 15.0". Without a positive start,
     * mFinalAudio_durationS stays the full track length and any end is not applied.
     */
    private boolean audioCutInternal(){
        SVLog.i(TAG, "audioCutInternal start");
        MediaInfo audiomediaInfo = Ffprobe.getMediaInfo(mAccompanyPath);
        if (audiomediaInfo == null){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            SVLog.e(TAG, "audioCutInternal get audio mediainfo: onFail");
            return false;
        }
        String audio_codec_name = audiomediaInfo.audio_codec_name;
        mAudio_durationS = audiomediaInfo.audio_duration;
        SVLog.i(TAG, "mAudio_durationS: "+mAudio_durationS);
        SVLog.i(TAG, "audio_codec_name: "+audio_codec_name);
        if (audio_codec_name == null){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            SVLog.e(TAG, "audioCutInternal audio audio_codec_name: onFail");
            return false;
        }
        if (((mAudioEndMs > 0) && (mAudioEndMs < mAudioStartMs))
                || (((double)mAudioEndMs/1000.0) > mAudio_durationS)){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            SVLog.e(TAG, "audioCutInternal audio end pts is error");
            return false;
        }
        mFinalAudio_durationS = mAudio_durationS;
        SVLog.i(TAG, "audioCutInternal "+"mAudioStartMs: " + mAudioStartMs +
                " mAudioEndMs: " + mAudioEndMs);
        if (mAudioStartMs > 0){
            // Formatted in UTC so the formatter prints the start position as an elapsed time
            int audiostart = mAudioStartMs;
            SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the int start
            // is boxed and printed as a time of day.
            String hms = formatter.format(audiostart);
            SVLog.i(TAG, "audiostart: "+audiostart);
            SVLog.i(TAG, "hms is "+hms);

            // With no positive end, the cut runs from the start to the end of the track.
            mFinalAudio_durationS = mAudio_durationS-((double)mAudioStartMs)/1000.0;
            if (mAudioEndMs > 0){
                mFinalAudio_durationS = ((double)(mAudioEndMs-
                        mAudioStartMs))/1000.0;
            }

            String inputPart = " -i " + "\"" + mAccompanyPath + "\"" + " ";
            String startPart = "\"" + hms + "\"" + " ";
            String durationPart = mFinalAudio_durationS + " -c copy -y ";
            String outputPart = "\"" + mTempCutAudioPath + "\"";
            String cmd = "ffmpeg " + inputPart + "-ss " + startPart + "-t " + durationPart + outputPart;
            SVLog.i(TAG, "cmd: "+cmd);
            boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);
            if (ret){
                SVLog.i(TAG, "audioCutInternal isSuccessed:"+ret);
            } else{
                SVLog.i(TAG, "audioCutInternal isFailed:"+ret);
            }
            if (!ret){
                if (mProcessCallback != null){
                    mProcessCallback.onProcessFail();
                }
                return false;
            }
        }
        SVLog.i(TAG, "audioCutInternal end "+"mFinalAudio_durationS is "+mFinalAudio_durationS);
        return true;
    }

    /**
     * Loops the chosen audio by writing an ffmpeg concat-demuxer list that repeats the same file
     * until the total reaches the video length. For example, 12 s of audio under a 30 s video
     * takes three entries, giving 36 s, and mFinalAudio_durationS becomes 36.
     */
    private boolean audioConcatInternal(){
        SVLog.i(TAG, "audioConcatInternal start");
        File audioFileListName;
        audioFileListName = new File(mTempAudioFileListPath);
        if (audioFileListName == null){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            return false;
        }
        String filelistSubContent;
        if (mAudioStartMs > 0){
            filelistSubContent = "file \'"+mTempCutAudioPath+"\'"+"\r\n";
        } else{
            filelistSubContent = "file \'"+mAccompanyPath+"\'"+"\r\n";
        }
        SVLog.i(TAG, "audioConcatInternal "+"mFinalAudio_durationS: "
                + mFinalAudio_durationS + " mVideo_durationS: " + mVideo_durationS);
        // Repeat the audio until it covers the whole video
        double sum = 0;
        int filecount = 0;
        // A zero or negative length would never let the loop below reach the video length, so it
        // fails here instead.
        if (mFinalAudio_durationS <= 0){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            return false;
        }
        while (sum < mVideo_durationS){
            sum = sum + mFinalAudio_durationS;
            filecount++;
        }
        mFinalAudio_durationS = sum;
        SVLog.i(TAG, "audioConcatInternal "+"mFinalAudio_durationS: "
                + mFinalAudio_durationS + " filecount: " + filecount);

        BufferedWriter out = null;
        try {
            if (audioFileListName.exists()){
                audioFileListName.delete();
            }
            audioFileListName.createNewFile();
            out=new BufferedWriter(new FileWriter(audioFileListName));
            for (int i = 0; i < filecount; i++){
                out.write(filelistSubContent);
            }
            out.flush();
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null){
                try {
                    out.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            return false;
        }

        String inputPart = "-i " + "\"" + mTempAudioFileListPath + "\"" + " ";
        String outputPart = "\"" + mTempAudioConcatPath + "\"";
        // "-safe 0" lets the concat demuxer accept the absolute paths written in the list; "-c
        // copy" joins without re-encoding.
        String cmd = "ffmpeg -f concat -safe 0 " + inputPart + "-c copy -y " + outputPart;
        SVLog.i(TAG, "cmd: "+cmd);
        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (ret){
            SVLog.i(TAG, "audioConcatInternal isSuccessed:"+ret);
        } else{
            SVLog.i(TAG, "audioConcatInternal isFailed:"+ret);
        }
        if (!ret){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            return false;
        }
        mIsAudioConcat = true;
        SVLog.i(TAG, "audioConcatInternal end");
        return true;
    }

    /**
     * Muxes the joined video with the prepared audio and reports the final result;
     * onProcessSuccess is called only here. The video is probed first because audioConcatInternal
     * needs mVideo_durationS. The audio is looped only when the video outlasts the cut or full
     * track.
     */
    private boolean audioReplaceInternal(){
        SVLog.i(TAG, "audioReplaceInternal start");
        MediaInfo videomediaInfo = Ffprobe.getMediaInfo(mTempVideoConcatPath);
        if (videomediaInfo == null){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            SVLog.e(TAG, "get temp video info: onFail");
            return false;
        }
        String v_codec_name = videomediaInfo.v_codec_name;
        mVideo_durationS = videomediaInfo.video_duration;
        SVLog.i(TAG, "temp video video_duration: "+mVideo_durationS);
        SVLog.i(TAG, "temp video v_codec_name: "+v_codec_name);
        if (v_codec_name == null){
            if (mProcessCallback != null){
                mProcessCallback.onProcessFail();
            }
            SVLog.e(TAG, "temp video v_codec_name: onFail");
            return false;
        }
        boolean ret = audioCutInternal();
        if (!ret || mIsCancel){
            File fileTempCutAudioName = new File(mTempCutAudioPath);
            if (fileTempCutAudioName.exists()) {
                fileTempCutAudioName.delete();
            }
            return false;
        }
        if (mVideo_durationS > mFinalAudio_durationS){
            ret = audioConcatInternal();
            if (!ret || mIsCancel){
                File fileListName = new File(mTempAudioFileListPath);
                if (fileListName.exists()) {
                    fileListName.delete();
                }

                File fileTempConcatAudioName = new File(mTempAudioConcatPath);
                if (fileTempConcatAudioName.exists()) {
                    fileTempConcatAudioName.delete();
                }
                return false;
            }
        }
        double duration;
        duration = mVideo_durationS;

        String inputAudioPath = null;
        StringBuilder sbCmd = new StringBuilder();
        sbCmd.append("ffmpeg ");
        sbCmd.append(" -i " +"\""+mTempVideoConcatPath+"\""+" ");
        sbCmd.append("-ss ");
        // Placed before the second -i, so it applies as an input option to the audio.
        sbCmd.append("\"00:00:00\"" + " ");
        // Audio source by priority: the looped file, then the cut file, then the original track.
        if (mIsAudioConcat){
            inputAudioPath = mTempAudioConcatPath;
        } else if (mAudioStartMs > 0){
            inputAudioPath = mTempCutAudioPath;
        } else{
            inputAudioPath = mAccompanyPath;
        }
        sbCmd.append(" -i " +"\""+inputAudioPath+"\""+" ");
        sbCmd.append("-t ");
        sbCmd.append(duration + " ");
        // Takes the video stream from input 0 and the audio from input 1 without re-encoding. "-t"
        // and "-shortest" stop the output at the video length even when the looped audio runs
        // longer.
        sbCmd.append("-map 0:v -map 1:a -c copy -shortest -y ");
        sbCmd.append("\"" + mOutputVideoPath + "\"");
        String cmd = sbCmd.toString();
        SVLog.i(TAG, "cmd: "+cmd);
        ret = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (ret){
            SVLog.i(TAG, "audioReplaceInternal isSuccessed:"+ret);
        } else{
            SVLog.i(TAG, "audioReplaceInternal isFailed:"+ret);
        }
        if (ret && mProcessCallback != null){
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null){
            mProcessCallback.onProcessFail();
        }

        return ret;
    }

    /**
     * Runs the whole job on the calling thread. If the video step fails or is cancelled, only the
     * temp video is removed. Otherwise the mux runs, and all four temp files are removed whatever
     * its result.
     */
    public void execute(){
        mCountPts = 0;
        boolean ret = segProcessInternal();
        if (!ret || mIsCancel){
            File fileTempVideoName = new File(mTempVideoConcatPath);
            if (fileTempVideoName.exists()) {
                fileTempVideoName.delete();
            }
            return;
        }
        audioReplaceInternal();

        File fileListName = new File(mTempAudioFileListPath);
        if (fileListName.exists()) {
            fileListName.delete();
        }
        File fileTempCutAudioName = new File(mTempCutAudioPath);
        if (fileTempCutAudioName.exists()) {
            fileTempCutAudioName.delete();
        }
        File fileTempConcatAudioName = new File(mTempAudioConcatPath);
        if (fileTempConcatAudioName.exists()) {
            fileTempConcatAudioName.delete();
        }
        File fileTempVideoName = new File(mTempVideoConcatPath);
        if (fileTempVideoName.exists()) {
            fileTempVideoName.delete();
        }
    }

    /**
     * Stops the running ffmpeg command and sets the flag that each step checks after it returns,
     * so no later step starts.
     */
    public void cancel(){
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }
}
