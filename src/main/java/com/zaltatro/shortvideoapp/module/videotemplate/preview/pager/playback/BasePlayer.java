package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

public abstract class BasePlayer<T, V extends android.view.View> {
}
