package com.zaltatro.resource;

import com.zaltatro.shortvideoapp.R;

/** Resource ids that the code reads through this holder; each points at the one R. */
public final class ResourceIds {
    public static final class id {
        public static final int sv_video_edit_filter_listview = R.id.sv_video_edit_filter_listview;
        public static final int sv_video_edit_fun_beauty = R.id.sv_video_edit_fun_beauty;
        public static final int videoedit_beauty = R.id.videoedit_beauty;
        public static final int videoedit_beauty_cancel = R.id.videoedit_beauty_cancel;
        public static final int videoedit_beauty_confirm = R.id.videoedit_beauty_confirm;
        public static final int videoedit_beauty_type = R.id.videoedit_beauty_type;
        public static final int videoedit_filter = R.id.videoedit_filter;
        public static final int videoedit_radio_beauty = R.id.videoedit_radio_beauty;
        public static final int videoedit_radio_filter = R.id.videoedit_radio_filter;
    }
}
