package com.zaltatro.fanxing.shortvideo.search.store;

import com.zaltatro.shortvideoapp.common.presenter.Service;

/**
 * Holds the keyword being searched, shared by the presenters of the search page.
 */
public interface KeywordStore extends Service {

    void setKeyword(String keyword);

    String getKeyword();
}
