package com.zaltatro.shortvideoapp;

import com.zaltatro.shortvideoapp.R;

/** Resource ids that the code reads through this holder; each points at the one R. */
public final class ShortVideoAppResources {
    public static final class Id {
        public static final int frag_container = R.id.frag_container;
        public static final int fx_common_pulltorefresh_layout = R.id.fx_common_pulltorefresh_layout;
        public static final int recyclerview = R.id.recyclerview;
    }
    public static final class Layout2 {
        public static final int sv_base_list_fragment_layout = R.layout.sv_base_list_fragment_layout;
        public static final int sv_frag_container_activity = R.layout.sv_frag_container_activity;
    }
}
