package com.zaltatro.shortvideoapp.module.cutmuisc;

public interface CutMusicListener {
}
