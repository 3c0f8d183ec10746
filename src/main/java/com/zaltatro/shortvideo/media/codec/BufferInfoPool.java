package com.zaltatro.shortvideo.media.codec;

// SKELETON
public class BufferInfoPool {
}
