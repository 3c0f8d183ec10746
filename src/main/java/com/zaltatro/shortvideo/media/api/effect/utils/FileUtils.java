package com.zaltatro.shortvideo.media.api.effect.utils;

// SKELETON
public class FileUtils {
}
