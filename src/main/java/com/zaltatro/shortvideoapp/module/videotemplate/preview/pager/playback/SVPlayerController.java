package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

public class SVPlayerController {
}
