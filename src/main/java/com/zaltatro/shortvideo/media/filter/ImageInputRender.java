package com.zaltatro.shortvideo.media.filter;

// SKELETON
public class ImageInputRender {
}
