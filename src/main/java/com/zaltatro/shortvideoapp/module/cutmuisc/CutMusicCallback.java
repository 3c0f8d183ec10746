package com.zaltatro.shortvideoapp.module.cutmuisc;

public interface CutMusicCallback {
}
