package com.zaltatro.shortvideoapp.module.videotemplate.preview.presenter.player;

public class PreviewPlayerController {
}
