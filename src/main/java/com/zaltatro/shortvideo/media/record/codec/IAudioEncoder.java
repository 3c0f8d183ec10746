package com.zaltatro.shortvideo.media.record.codec;

// SKELETON
public interface IAudioEncoder {
}
