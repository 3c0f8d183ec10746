package com.zaltatro.shortvideo.media.extractor;

// SKELETON
public interface IExtractor {
}
