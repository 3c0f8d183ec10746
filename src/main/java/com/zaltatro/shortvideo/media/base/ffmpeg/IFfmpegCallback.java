package com.zaltatro.shortvideo.media.base.ffmpeg;

// SKELETON
public interface IFfmpegCallback {
}
