/*
 * Measures whether playback starts within a configured time limit and reports the outcome, along
 * with buffering, buffer-count, bitrate and aggregate player metrics, to ApmDataEnum entries.
 * startTimeout arms a one-shot timer on the main thread. The first playing, error or pause event
 * that arrives while that timer is still outstanding cancels it and reports success or a failure
 * code. If no such event arrives, the timer itself reports a timeout. resetState reopens the gate
 * so the next startTimeout can arm a fresh timer. Every other report method is self-contained: it
 * calls startRate on one entry, adds optional params, then calls end.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.player.report.ApmParamsBuilder;
import com.zaltatro.svplayer.IVideoPlayer;

public class PlayerApmReporter {
    public static final String TAG = PlayerApmReporter.class.getSimpleName();

    /**
     * State codes accepted by onPlayerStateChanged; TIME_OUT is also raised internally by
     * TimeoutTask when the delay expires.
     */
    public static final int PLAYER_STATE_PLAYING = 1;//开始播放
    public static final int  PLAYER_STATE_ERROR = 2;
    public static final int  PLAYER_STATE_TIME_OUT =3;
    public static final int  PLAYER_STATE_PAUSED= 4;

    /**
     * Delay in milliseconds passed to postDelayed; if playback has not been reported as started by
     * then, the attempt is recorded as a timeout.
     */
    private long playDurationThreshold; //播放时间的阈值，大于此阀值，则 超时
    private Handler mainHandler;
    public boolean statsEnabled = true;
    /**
     * Only startTimeout clears this flag and only resetState sets it again, so at most one timer
     * is armed per reset cycle.
     */
    public boolean timerPending = true;//定时器 标记，true可开启 计时器，false已开启


    public PlayerApmReporter() {
        // The value is read once, at construction, from the config key, with 2000 ms passed as the
        // default.
        playDurationThreshold =   DKConfigHelper.getLong("apm_statistical_play_durtaion",2000L);
    }

    /**
     * 重置状态
     */
    public void resetState() {
        statsEnabled = true;
        timerPending = true;
    }


    /**
     * Gated by timerPending, so repeated calls in one cycle do not restart the countdown. Example:
     * calls at t=0 and t=500 ms with no reset between them still fire at t=2000 ms.
     */
    public synchronized void startTimeout() {
        if (timerPending) {
            timerPending = false;
            // Removes any earlier queued task before the handler and task are replaced; otherwise
            // a timer left over from the previous cycle could still fire and report a second
            // timeout.
            if (mainHandler != null && timeoutTask != null) {
                mainHandler.removeCallbacks(timeoutTask);
            }
            // Binding to the main looper runs TimeoutTask on the UI thread, whichever thread
            // called startTimeout.
            mainHandler = new Handler(Looper.getMainLooper());
            timeoutTask = new TimeoutTask();
            mainHandler.postDelayed(timeoutTask, playDurationThreshold);
        }
    }
    /*================================================================================================================*/
    /**=======================================  播放器，相关状态统计 =================================================**/
    /*================================================================================================================*/
    private Runnable timeoutTask;

    /**
     * Runs once after playDurationThreshold and feeds the timeout through the same dispatch as
     * external events.
     */
    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            onPlayerStateChanged(PLAYER_STATE_TIME_OUT);
        }
    }


    /**
     * PLAYING, ERROR and PAUSED report only while a timer is outstanding, then null the task. This
     * way a later event for the same attempt is ignored, and an event that arrives before
     * startTimeout reports nothing.
     */
    public void onPlayerStateChanged(int state) {
        // State values outside the four constants match no case and report nothing.
        switch (state) {
            case PLAYER_STATE_PLAYING:
                if (mainHandler != null && timeoutTask != null) {
                    mainHandler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                    Logger.debug(TAG, "apmPlaying ==>  OK");
                    // A successful start is reported with rate true and no extra params.
                    ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(true);
                    ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                }

                break;
            case PLAYER_STATE_ERROR:
                if (mainHandler != null && timeoutTask != null) {
                    mainHandler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                    Logger.debug(TAG, "apmPlaying ==>  ERROR");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(false);
                    // Error uses te E4 with fs 1. Timeout uses E4 with fs 2, and pause uses E6
                    // with fs 1. These combinations are what tell the three failure kinds apart in
                    // the report.
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("te", "E4");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("position", "01");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("fs", "1");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                }
                break;
            case PLAYER_STATE_TIME_OUT:
                // There is no outstanding-timer check here, because this case is normally reached
                // from the task itself. Clearing the field makes any later PLAYING, ERROR or
                // PAUSED call skip its report.
                timeoutTask = null;
                Logger.debug(TAG, "apmPlaying ==>  TIME_OUT");
                ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(false);
                ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("te", "E4");
                ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("position", "01");
                ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("fs", "2");
                ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                break;
            // A pause that comes before playback starts counts as a failed start and is reported
            // with code E6.
            case PLAYER_STATE_PAUSED:
                if (mainHandler != null && timeoutTask != null) {
                    mainHandler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                    Logger.debug(TAG, "apmPlaying ==>  STOP");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(false);
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("te", "E6");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("position", "01");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("fs", "1");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                }
                break;
        }
    }

    /*================================================================================================================*/
    /**=======================================  播放器，相关统计 =================================================**/
    /*================================================================================================================*/

    /**
     * 上报音视频缓冲就绪状态
     **/
    public synchronized void reportBufferReady(int mediaType, boolean isBufferingReady) {

        // mediaType 0 selects audio and 1 selects video. Any other value reports nothing, but the
        // log line below still runs.
        if (mediaType == 0) {
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.startRate(isBufferingReady);
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.end();
        } else if (mediaType == 1) {
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.startRate(isBufferingReady);
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.end();
        }
        Logger.debug(TAG, "ampNoBufReady  ==>  mediaType=" + mediaType + " isBufferingReady =" + isBufferingReady);

    }

    /**
     * 上报，播放器缓冲时间
     **/
    public void reportBufferTime(int mediaType, ApmParamsBuilder apmBufTime) {
        // Uses the same 0/1 mapping as reportBufferReady, with the branches in reverse order.
        // buf_time is copied from the builder, and the rate is always true.
        if (mediaType == 1) {
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.startRate(true);
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.addParams("buf_time", apmBufTime.getParam("buf_time"));
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.end();
        } else if (mediaType == 0) {
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.startRate(true);
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.addParams("buf_time", apmBufTime.getParam("buf_time"));
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.end();
        }
        Logger.debug(TAG, "mediaType =" + mediaType + "apmBufTime ==>" + apmBufTime);
    }

    /**上报，音频缓冲次数**/
    public void reportAudioBufferCount(int mAudioBufferCount) {
        // Negative counts are clamped, so -3 is reported as "0". Concatenating with "" turns the
        // int into the string param.
        if (mAudioBufferCount < 0) {
            mAudioBufferCount = 0;
        }
        ApmDataEnum.APM_PLAYER_AUDIO_TOTAL_COLLECT.startRate(true);
        ApmDataEnum.APM_PLAYER_AUDIO_TOTAL_COLLECT.addParams("buf_cnt", mAudioBufferCount + "");
        ApmDataEnum.APM_PLAYER_AUDIO_TOTAL_COLLECT.end();
        Logger.debug(TAG, "apmAudioBufCount ==>" + mAudioBufferCount);
    }


/**
     * 上报视频综合数据
     **/
    public void reportVideoTotal(ApmParamsBuilder apmPlayer) {
        // A null builder returns before anything is reported or logged.
        if (apmPlayer == null) {
            return;
        }
        reportPlayerParams(apmPlayer,ApmDataEnum.APM_PLAYER_VIDEO_TOTAL_COLLECT);
        Logger.debug(TAG, "  apmPlayer ==>" + apmPlayer);
    }

    /**上报 apm 播放器相关信息**/
    private void reportPlayerParams(ApmParamsBuilder apmPlayer, ApmDataEnum apmDataEnum ) {
        // Copies six fixed keys from the builder into the given entry under the same names, so the
        // caller only chooses which entry receives them.
        apmDataEnum.startRate(true);
        apmDataEnum.addParams("datetime", apmPlayer.getParam("datetime"));
        apmDataEnum.addParams("loadtime", apmPlayer.getParam("loadtime"));
        apmDataEnum.addParams("buf_cnt", apmPlayer.getParam("buf_cnt"));
        apmDataEnum.addParams("file_rate", apmPlayer.getParam("file_rate"));
        apmDataEnum.addParams("userdefined", apmPlayer.getParam("userdefined"));
        apmDataEnum.addParams("para1", apmPlayer.getParam("para1"));
        apmDataEnum.end();
    }


    /**上报，码率**/
    public void reportBitRate(IVideoPlayer mPlayer) {
        if (mPlayer == null) {
            return;
        }
        // The bitrate is sent under the key "frame" and the detected video type under para1, each
        // converted to a string.
        long mBitRate = mPlayer.getBitRate();
        int mVideoType = detectVideoType(mPlayer);

        //上报码率
        ApmDataEnum.APM_PLAYER_BIT_RATE.startRate(true);
        ApmDataEnum.APM_PLAYER_BIT_RATE.addParams("frame",  mBitRate + "");
        ApmDataEnum.APM_PLAYER_BIT_RATE.addParams("para1", mVideoType + "");
        ApmDataEnum.APM_PLAYER_BIT_RATE.end();
        Logger.debug(TAG, "apmBitRate ==>" + mBitRate);
    }

    /**
     * 获取视频播放的类型是哪个
     */
    public static int detectVideoType(IVideoPlayer player) {
        String comment = player.getComment();
        if (comment == null) {
            return 5;
        }
        int videoType;
        // Lower-casing makes matching case-insensitive, so "Enc [I] iPhone" becomes "enc [i]
        // iphone" and yields 1.
        comment = comment.toLowerCase();
        // "[r]" is checked first, so a comment containing both tags is classified as 3 or 4.
        if (comment.contains("[r]")) {
            if (comment.contains("iphone")) {
                videoType = 3;
            } else {
                videoType = 4;
            }
        } else if (comment.contains("[i]")) {
            if (comment.contains("iphone")) {
                videoType = 1;
            } else {
                videoType = 2;
            }
        } else {
            videoType = 5;
        }
        return videoType;
    }

}
