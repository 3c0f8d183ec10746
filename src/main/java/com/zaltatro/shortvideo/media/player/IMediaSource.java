package com.zaltatro.shortvideo.media.player;

// SKELETON
public interface IMediaSource {
}
