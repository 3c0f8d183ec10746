package com.zaltatro.shortvideo.media.gles;

// SKELETON
public class OpenGlUtils {
}
