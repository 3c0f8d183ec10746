package com.zaltatro.shortvideo.media.base.ffmpeg.process;

// SKELETON
public class VideoUnion {
}
