package com.zaltatro.shortvideoapp.module.player.delegate;
public class AutoPlayDelegate {
}
