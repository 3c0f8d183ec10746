package com.zaltatro.fanxing.shortvideo.song.playback;

public class AudioPlaybackManager {
}
