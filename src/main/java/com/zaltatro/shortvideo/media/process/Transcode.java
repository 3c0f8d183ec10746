package com.zaltatro.shortvideo.media.process;

// SKELETON
public class Transcode {
}
