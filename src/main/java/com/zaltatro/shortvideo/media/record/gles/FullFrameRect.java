package com.zaltatro.shortvideo.media.record.gles;

// SKELETON
public class FullFrameRect {
}
