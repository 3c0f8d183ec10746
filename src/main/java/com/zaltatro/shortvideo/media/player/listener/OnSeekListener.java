package com.zaltatro.shortvideo.media.player.listener;

// SKELETON
public interface OnSeekListener {
}
