package com.zaltatro.shortvideo.media.utils;

// SKELETON
public class GsonUtil {
}
