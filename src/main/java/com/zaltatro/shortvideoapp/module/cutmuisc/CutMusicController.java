package com.zaltatro.shortvideoapp.module.cutmuisc;

public class CutMusicController {
}
