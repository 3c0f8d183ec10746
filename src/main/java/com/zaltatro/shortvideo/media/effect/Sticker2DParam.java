package com.zaltatro.shortvideo.media.effect;

// SKELETON
public class Sticker2DParam {
}
