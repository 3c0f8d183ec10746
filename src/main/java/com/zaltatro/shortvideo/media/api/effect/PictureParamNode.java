package com.zaltatro.shortvideo.media.api.effect;

// SKELETON
public class PictureParamNode {
}
