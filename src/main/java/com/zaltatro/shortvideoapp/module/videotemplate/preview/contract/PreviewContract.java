package com.zaltatro.shortvideoapp.module.videotemplate.preview.contract;

public interface PreviewContract {

    public interface PagerController {
    }
}
