package com.zaltatro.shortvideo.media.effect.pictureTemplate;

// SKELETON
public class ResizeFilter {
}
