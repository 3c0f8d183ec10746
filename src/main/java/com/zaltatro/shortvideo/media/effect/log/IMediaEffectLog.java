package com.zaltatro.shortvideo.media.effect.log;

// SKELETON
public interface IMediaEffectLog {
}
