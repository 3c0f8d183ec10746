package com.zaltatro.shortvideo.media.sensetime;

// SKELETON
public class SenseArManager {
}
