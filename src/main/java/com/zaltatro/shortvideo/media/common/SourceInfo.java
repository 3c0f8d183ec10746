package com.zaltatro.shortvideo.media.common;

// SKELETON
public class SourceInfo {
}
