package com.zaltatro.shortvideoapp.module.effect.sound.ui;

public class VolumeController {
}
