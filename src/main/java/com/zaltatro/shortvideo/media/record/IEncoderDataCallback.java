package com.zaltatro.shortvideo.media.record;

// SKELETON
public interface IEncoderDataCallback {
}
