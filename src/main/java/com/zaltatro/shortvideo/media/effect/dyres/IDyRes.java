package com.zaltatro.shortvideo.media.effect.dyres;

// SKELETON
public interface IDyRes {
}
