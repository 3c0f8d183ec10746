package com.zaltatro.shortvideo.media.mediacodec;

// SKELETON
public class MediaCodecWrapper {
}
