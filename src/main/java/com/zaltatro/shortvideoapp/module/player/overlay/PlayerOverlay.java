package com.zaltatro.shortvideoapp.module.player.overlay;
public class PlayerOverlay {
}
