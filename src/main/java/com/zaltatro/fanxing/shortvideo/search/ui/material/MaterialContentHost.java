/*
 * Callback through which a host receives the search content view that it later hands to its
 * presenters.
 */
package com.zaltatro.fanxing.shortvideo.search.ui.material;

import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;

public interface MaterialContentHost {
    void setContentView(SearchContract2.SearchFragmentView contentView);
}
