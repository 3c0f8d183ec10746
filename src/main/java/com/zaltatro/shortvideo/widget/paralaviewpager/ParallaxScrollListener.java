/*
 * Receives header size changes and per-page scroll offsets, tagged with the page position, for
 * parallax effects.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.widget.ScrollView;

public interface ParallaxScrollListener {

    void onHeaderChanged(int containerHeight, int headerHeight);

    void onScrollChanged(ScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY, int pagePosition);

}
