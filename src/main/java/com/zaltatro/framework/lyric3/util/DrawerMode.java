package com.zaltatro.framework.lyric3.util;

/** How a lyric cell draws a row: in place, scrolling sideways when it is wider than the view, or by a custom CellDrawer. */
public enum DrawerMode {
    NORMAL, MARQUEE, CUSTOM
}
