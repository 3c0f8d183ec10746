package com.zaltatro.shortvideoapp.module.player.ui;
public class MusicStylePlayerFragment {
}
