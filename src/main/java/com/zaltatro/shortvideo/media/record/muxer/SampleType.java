package com.zaltatro.shortvideo.media.record.muxer;

/**
 * Kind of track a sample belongs to.
 */
public enum SampleType {
    AUDIO,
    VIDEO
}
