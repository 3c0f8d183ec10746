package com.zaltatro.shortvideo.media.codec;

// SKELETON
public interface IDecoder {
}
