package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

// SKELETON
public class ExecutorUtils {
}
