package com.zaltatro.shortvideo.media.player.codec;

// SKELETON
public interface IDecoder {
}
