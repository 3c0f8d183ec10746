package com.zaltatro.shortvideo.media.player;

// SKELETON
public class MediaInfo {
}
