package com.zaltatro.shortvideo.widget.tab;

/**
 * Drives the tab indicator of a tab container switched in code; see
 * {@link FragmentContainerHelper}.
 */
public class TabContainerHelper extends FragmentContainerHelper {
}
