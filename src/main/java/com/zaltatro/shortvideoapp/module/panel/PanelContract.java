package com.zaltatro.shortvideoapp.module.panel;

public interface PanelContract {

    public interface PanelPresenter {
    }
}
