package com.zaltatro.shortvideo.media.gles.core;

// SKELETON
public class EglHelperFactory {
}
