package com.zaltatro.shortvideo.media.record.muxer;

// SKELETON
public class SampleType {
}
