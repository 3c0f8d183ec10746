package com.zaltatro.shortvideo.media.mediacodec;

// SKELETON
public interface ICodec {
}
