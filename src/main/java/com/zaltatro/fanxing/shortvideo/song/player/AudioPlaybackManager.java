package com.zaltatro.fanxing.shortvideo.song.player;

public class AudioPlaybackManager {
}
