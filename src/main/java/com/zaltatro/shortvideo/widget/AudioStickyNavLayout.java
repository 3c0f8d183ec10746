package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The song page's sticky header layout: a StickyNavLayout that reports scrolling as position
 * changes, header scroll steps and the end of scrolling.
 */
public class AudioStickyNavLayout extends StickyNavLayout {

    public interface ScrollListener {
        /** The scroll position changed to (l, t). */
        void onScroll(int l, int t);

        /** The header was scrolled by y. */
        void onScrollBy(int y);

        /** Scrolling stopped. */
        void onScrollEnd();
    }

    public AudioStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(final ScrollListener listener) {
        if (listener == null) {
            super.setScrollListener((StickyNavLayout.ScrollListener) null);
            return;
        }
        super.setScrollListener(new StickyNavLayout.ScrollListener() {
            @Override
            public void onTopScroll(int dy) {
                listener.onScrollBy(dy);
            }

            @Override
            public void onScrollStop() {
                listener.onScrollEnd();
            }

            @Override
            public void onScrollChanged(int x, int y) {
                listener.onScroll(x, y);
            }
        });
    }
}
