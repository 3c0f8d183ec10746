package com.zaltatro.shortvideo.media.effect.base;

// SKELETON
public class RenderParam {
}
