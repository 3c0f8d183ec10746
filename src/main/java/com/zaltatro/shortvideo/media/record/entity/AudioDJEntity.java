package com.zaltatro.shortvideo.media.record.entity;

// SKELETON
public class AudioDJEntity {
}
