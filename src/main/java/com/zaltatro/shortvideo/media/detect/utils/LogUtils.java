package com.zaltatro.shortvideo.media.detect.utils;

// SKELETON
public class LogUtils {
}
