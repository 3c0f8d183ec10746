package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view;

public class VideoTemplateFragment {
}
