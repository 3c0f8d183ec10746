package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;

/**
 * Events of a running ffmpeg/ffprobe command, sent from native code through
 * FFmpegCmd.onEventCallback. The bundle holds the event values (for example "frame_pts", the
 * time in milliseconds of the frame last written).
 */
public interface IFfmpegCallback {
    void onCallback(Bundle args);
}
