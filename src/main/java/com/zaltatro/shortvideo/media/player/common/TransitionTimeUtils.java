package com.zaltatro.shortvideo.media.player.common;

// SKELETON
public class TransitionTimeUtils {
}
