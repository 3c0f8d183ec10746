package com.zaltatro.shortvideo.media.base.api;

// SKELETON
public class TranscodeParams {
}
