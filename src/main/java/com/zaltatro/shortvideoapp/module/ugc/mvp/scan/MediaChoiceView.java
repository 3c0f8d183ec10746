package com.zaltatro.shortvideoapp.module.ugc.mvp.scan;

/**
 * Loads the local media of a page.
 */
public interface MediaChoiceView {

    void loadData(boolean showLoading);

    void destroy();
}
