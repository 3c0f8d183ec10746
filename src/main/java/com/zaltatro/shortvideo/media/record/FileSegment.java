package com.zaltatro.shortvideo.media.record;

// SKELETON
public class FileSegment {
}
