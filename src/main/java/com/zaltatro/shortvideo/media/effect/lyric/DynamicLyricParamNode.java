package com.zaltatro.shortvideo.media.effect.lyric;

// SKELETON
public class DynamicLyricParamNode {
}
