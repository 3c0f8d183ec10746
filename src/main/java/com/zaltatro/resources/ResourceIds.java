package com.zaltatro.resources;

import com.zaltatro.shortvideoapp.R;

/** Resource ids that the code reads through this holder; each points at the one R. */
public final class ResourceIds {
    public static final class dimen {
        public static final int dk_videoedit_pannel_height_normal = R.dimen.dk_videoedit_pannel_height_normal;
        public static final int dk_videoedit_pannel_height_template = R.dimen.dk_videoedit_pannel_height_template;
    }
    public static final class id {
        public static final int sv_clip_item_navigate_layout = R.id.sv_clip_item_navigate_layout;
        public static final int sv_clip_next = R.id.sv_clip_next;
        public static final int sv_clip_position_tv = R.id.sv_clip_position_tv;
        public static final int sv_clip_previous = R.id.sv_clip_previous;
        public static final int sv_clip_seekbar_layout = R.id.sv_clip_seekbar_layout;
        public static final int sv_clip_selected_time = R.id.sv_clip_selected_time;
        public static final int sv_clipping_seekbar = R.id.sv_clipping_seekbar;
        public static final int sv_filter_end_time = R.id.sv_filter_end_time;
        public static final int sv_filter_ok = R.id.sv_filter_ok;
        public static final int sv_filter_select_time = R.id.sv_filter_select_time;
        public static final int sv_filter_start_time = R.id.sv_filter_start_time;
        public static final int sv_total_duration_end = R.id.sv_total_duration_end;
        public static final int sv_total_duration_start = R.id.sv_total_duration_start;
        public static final int sv_vertical_space = R.id.sv_vertical_space;
        public static final int sv_video_edit_clipping_cancel = R.id.sv_video_edit_clipping_cancel;
        public static final int sv_video_edit_clipping_confirm = R.id.sv_video_edit_clipping_confirm;
        public static final int sv_video_edit_filter_cancel = R.id.sv_video_edit_filter_cancel;
        public static final int sv_video_edit_filter_listview = R.id.sv_video_edit_filter_listview;
        public static final int sv_video_edit_fun_filter = R.id.sv_video_edit_fun_filter;
        public static final int sv_video_edit_func_clipping = R.id.sv_video_edit_func_clipping;
        public static final int sv_video_edit_func_clipping_frame = R.id.sv_video_edit_func_clipping_frame;
        public static final int sv_video_edit_func_clipping_slide_view = R.id.sv_video_edit_func_clipping_slide_view;
    }
}
