package com.zaltatro.shortvideoapp.module.videotemplate.preview.contract;

public interface VideoTemplateContract {

    public interface PlayPager {
    }

    public interface PlayPresenter {
    }
}
