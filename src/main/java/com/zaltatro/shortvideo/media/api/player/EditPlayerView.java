package com.zaltatro.shortvideo.media.api.player;

// SKELETON
public class EditPlayerView {
}
