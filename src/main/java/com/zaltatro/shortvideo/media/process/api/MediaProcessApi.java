package com.zaltatro.shortvideo.media.process.api;

// SKELETON
public class MediaProcessApi {
}
