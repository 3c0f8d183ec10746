package com.zaltatro.svmontage;

import com.zaltatro.shortvideoapp.R;

/** Resource ids that the code reads through this holder; each points at the one R. */
public final class AppResources {
    public static final class AnimRes {
        public static final int fx_slide_bottom_in = R.anim.fx_slide_bottom_in;
        public static final int fx_slide_bottom_out = R.anim.fx_slide_bottom_out;
        public static final int fx_svp_follow_btn_anim = R.anim.fx_svp_follow_btn_anim;
    }
    public static final class DimenRes {
        public static final int dk_bunch_fullscreen_comment_height = R.dimen.dk_bunch_fullscreen_comment_height;
        public static final int fx_homepage_tabbar_height = R.dimen.fx_homepage_tabbar_height;
        public static final int sv_bunchvideo_music_controller_height = R.dimen.sv_bunchvideo_music_controller_height;
    }
    public static final class IdRes {
        public static final int banchvideo_main_layout = R.id.banchvideo_main_layout;
        public static final int banchvideo_play_author = R.id.banchvideo_play_author;
        public static final int bunchvideo_bottom_mask = R.id.bunchvideo_bottom_mask;
        public static final int bunchvideo_content_layout = R.id.bunchvideo_content_layout;
        public static final int bunchvideo_content_lyric_layout = R.id.bunchvideo_content_lyric_layout;
        public static final int bunchvideo_content_sidemenu_layout = R.id.bunchvideo_content_sidemenu_layout;
        public static final int bunchvideo_full_screen_comment = R.id.bunchvideo_full_screen_comment;
        public static final int bunchvideo_make_video_tip = R.id.bunchvideo_make_video_tip;
        public static final int bunchvideo_play_close = R.id.bunchvideo_play_close;
        public static final int bunchvideo_play_operate = R.id.bunchvideo_play_operate;
        public static final int bunchvideo_search = R.id.bunchvideo_search;
        public static final int bunchvideo_song_arrow = R.id.bunchvideo_song_arrow;
        public static final int bunchvideo_song_author = R.id.bunchvideo_song_author;
        public static final int bunchvideo_song_vip_flag = R.id.bunchvideo_song_vip_flag;
        public static final int bunchvideo_songname = R.id.bunchvideo_songname;
        public static final int bunchvideo_topbar_layout = R.id.bunchvideo_topbar_layout;
        public static final int check_view = R.id.check_view;
        public static final int controller_rl = R.id.controller_rl;
        public static final int dk_bunch_comment_send_iv = R.id.dk_bunch_comment_send_iv;
        public static final int dk_bunch_explain_confrim = R.id.dk_bunch_explain_confrim;
        public static final int dk_bunch_fullscreen_comment_tv = R.id.dk_bunch_fullscreen_comment_tv;
        public static final int dk_id_search_result_layout = R.id.dk_id_search_result_layout;
        public static final int fl_container = R.id.fl_container;
        public static final int fl_player_container = R.id.fl_player_container;
        public static final int fl_search_container = R.id.fl_search_container;
        public static final int fx_common_layout = R.id.fx_common_layout;
        public static final int fx_common_pulltorefresh_layout = R.id.fx_common_pulltorefresh_layout;
        public static final int fx_mask_view = R.id.fx_mask_view;
        public static final int fx_sv_cid_comment_input_et = R.id.fx_sv_cid_comment_input_et;
        public static final int fx_sv_cid_comment_send_btn = R.id.fx_sv_cid_comment_send_btn;
        public static final int fx_sv_close_btn = R.id.fx_sv_close_btn;
        public static final int fx_sv_comment_at_iv = R.id.fx_sv_comment_at_iv;
        public static final int fx_sv_comment_input_reply_avatar = R.id.fx_sv_comment_input_reply_avatar;
        public static final int fx_sv_comment_input_reply_content = R.id.fx_sv_comment_input_reply_content;
        public static final int fx_sv_comment_input_reply_name = R.id.fx_sv_comment_input_reply_name;
        public static final int fx_sv_comment_input_reply_source = R.id.fx_sv_comment_input_reply_source;
        public static final int fx_sv_comment_send_iv = R.id.fx_sv_comment_send_iv;
        public static final int fx_sv_cpd_comment_count = R.id.fx_sv_cpd_comment_count;
        public static final int fx_sv_cpd_comment_input_tv = R.id.fx_sv_cpd_comment_input_tv;
        public static final int fx_sv_edit_frame_igv = R.id.fx_sv_edit_frame_igv;
        public static final int gay_mask_view = R.id.gay_mask_view;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_play_btn = R.id.iv_play_btn;
        public static final int iv_search = R.id.iv_search;
        public static final int iv_selected_play_btn = R.id.iv_selected_play_btn;
        public static final int ll_create_mv = R.id.ll_create_mv;
        public static final int ll_material_layout = R.id.ll_material_layout;
        public static final int ll_material_rootlayout = R.id.ll_material_rootlayout;
        public static final int ll_title = R.id.ll_title;
        public static final int magic_indicator = R.id.magic_indicator;
        public static final int mask_bg = R.id.mask_bg;
        public static final int mask_view = R.id.mask_view;
        public static final int material_title_layout = R.id.material_title_layout;
        public static final int recyclerview = R.id.recyclerview;
        public static final int rl = R.id.rl;
        public static final int rl_audio_bar = R.id.rl_audio_bar;
        public static final int rv = R.id.rv;
        public static final int rv_num = R.id.rv_num;
        public static final int seek_bar = R.id.seek_bar;
        public static final int selected_bar_bg = R.id.selected_bar_bg;
        public static final int sfv = R.id.sfv;
        public static final int sm_bg_mask = R.id.sm_bg_mask;
        public static final int sm_cover_iv = R.id.sm_cover_iv;
        public static final int sm_frame_iv = R.id.sm_frame_iv;
        public static final int sm_item_num = R.id.sm_item_num;
        public static final int sm_play_view = R.id.sm_play_view;
        public static final int sm_progress = R.id.sm_progress;
        public static final int sm_progress_rl = R.id.sm_progress_rl;
        public static final int sm_progress_tv = R.id.sm_progress_tv;
        public static final int sm_status_tv = R.id.sm_status_tv;
        public static final int sv_bunchvideo_comment_count = R.id.sv_bunchvideo_comment_count;
        public static final int sv_bunchvideo_comment_iv = R.id.sv_bunchvideo_comment_iv;
        public static final int sv_bunchvideo_comment_layout = R.id.sv_bunchvideo_comment_layout;
        public static final int sv_bunchvideo_follow_base = R.id.sv_bunchvideo_follow_base;
        public static final int sv_bunchvideo_follow_btn = R.id.sv_bunchvideo_follow_btn;
        public static final int sv_bunchvideo_like_anim_layout = R.id.sv_bunchvideo_like_anim_layout;
        public static final int sv_bunchvideo_like_count = R.id.sv_bunchvideo_like_count;
        public static final int sv_bunchvideo_like_iv = R.id.sv_bunchvideo_like_iv;
        public static final int sv_bunchvideo_like_layout = R.id.sv_bunchvideo_like_layout;
        public static final int sv_bunchvideo_share_layout = R.id.sv_bunchvideo_share_layout;
        public static final int sv_bunchvideo_topbar_avatar_iv = R.id.sv_bunchvideo_topbar_avatar_iv;
        public static final int sv_cc_pgc_iv = R.id.sv_cc_pgc_iv;
        public static final int sv_cc_pgc_iv_line = R.id.sv_cc_pgc_iv_line;
        public static final int sv_filter_select_time = R.id.sv_filter_select_time;
        public static final int sv_make_bunchvideo_layout = R.id.sv_make_bunchvideo_layout;
        public static final int sv_material_cover = R.id.sv_material_cover;
        public static final int sv_material_del = R.id.sv_material_del;
        public static final int sv_material_guide_content = R.id.sv_material_guide_content;
        public static final int sv_material_guide_cornermask = R.id.sv_material_guide_cornermask;
        public static final int sv_material_guide_finger = R.id.sv_material_guide_finger;
        public static final int sv_material_guide_tip_tv = R.id.sv_material_guide_tip_tv;
        public static final int sv_merge_material_tip = R.id.sv_merge_material_tip;
        public static final int sv_retry = R.id.sv_retry;
        public static final int sv_small_loading = R.id.sv_small_loading;
        public static final int sv_video_edit_clipping_cancel = R.id.sv_video_edit_clipping_cancel;
        public static final int sv_video_edit_clipping_confirm = R.id.sv_video_edit_clipping_confirm;
        public static final int sv_video_edit_func_clipping_frame = R.id.sv_video_edit_func_clipping_frame;
        public static final int sv_video_edit_func_clipping_slide_view = R.id.sv_video_edit_func_clipping_slide_view;
        public static final int sv_video_edit_looper_player = R.id.sv_video_edit_looper_player;
        public static final int sv_video_edit_stubs_view = R.id.sv_video_edit_stubs_view;
        public static final int sv_video_material_select_layout = R.id.sv_video_material_select_layout;
        public static final int sv_video_play_btn = R.id.sv_video_play_btn;
        public static final int sv_video_public_tip = R.id.sv_video_public_tip;
        public static final int tv_create = R.id.tv_create;
        public static final int tv_material_cover = R.id.tv_material_cover;
        public static final int tv_material_duration = R.id.tv_material_duration;
        public static final int tv_material_index = R.id.tv_material_index;
        public static final int tv_material_more = R.id.tv_material_more;
        public static final int tv_material_title = R.id.tv_material_title;
        public static final int tv_merge = R.id.tv_merge;
        public static final int tv_mv = R.id.tv_mv;
        public static final int tv_song_name = R.id.tv_song_name;
        public static final int tv_song_play_time = R.id.tv_song_play_time;
        public static final int tv_swap_tips = R.id.tv_swap_tips;
        public static final int tv_tips = R.id.tv_tips;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_touch_time = R.id.tv_touch_time;
        public static final int v_seek_touch = R.id.v_seek_touch;
        public static final int view_tag_holder = R.id.view_tag_holder;
        public static final int view_tag_item = R.id.view_tag_item;
        public static final int vp = R.id.vp;
    }
    public static final class Layout {
        public static final int sm_preview_activity = R.layout.sm_preview_activity;
    }
    public static final class LayoutRes {
        public static final int activity_cc_mv_preview = R.layout.activity_cc_mv_preview;
        public static final int activity_video_material = R.layout.activity_video_material;
        public static final int dk_guide_crate_mv_tips = R.layout.dk_guide_crate_mv_tips;
        public static final int dk_material_player_layout = R.layout.dk_material_player_layout;
        public static final int fragment_video_cut = R.layout.fragment_video_cut;
        public static final int fregment_video_material = R.layout.fregment_video_material;
        public static final int fx_sv_player_video_delete_layout = R.layout.fx_sv_player_video_delete_layout;
        public static final int fx_svp_comment_panel_dialog = R.layout.fx_svp_comment_panel_dialog;
        public static final int sm_preview_video_item_layout = R.layout.sm_preview_video_item_layout;
        public static final int sm_preview_video_num_item_layout = R.layout.sm_preview_video_num_item_layout;
        public static final int sm_publish_upload_status_view = R.layout.sm_publish_upload_status_view;
        public static final int sv_bunchvideo_explain_dialog_layout = R.layout.sv_bunchvideo_explain_dialog_layout;
        public static final int sv_bunchvideo_fragment = R.layout.sv_bunchvideo_fragment;
        public static final int sv_comment_reply_dialog = R.layout.sv_comment_reply_dialog;
        public static final int sv_material_item = R.layout.sv_material_item;
        public static final int sv_material_local_item = R.layout.sv_material_local_item;
        public static final int sv_material_no_more_item = R.layout.sv_material_no_more_item;
        public static final int sv_material_search_item = R.layout.sv_material_search_item;
        public static final int sv_material_title_item = R.layout.sv_material_title_item;
        public static final int sv_selected_material_item = R.layout.sv_selected_material_item;
        public static final int sv_video_edit_frame_item = R.layout.sv_video_edit_frame_item;
        public static final int sv_video_material_guide_layout = R.layout.sv_video_material_guide_layout;
    }
    public static final class ResColors {
        public static final int dk_c_898c90 = R.color.dk_c_898c90;
        public static final int dk_c_FFAA00 = R.color.dk_c_FFAA00;
        public static final int dk_c_ffaa00 = R.color.dk_c_ffaa00;
        public static final int dk_normal_text_color = R.color.dk_normal_text_color;
        public static final int dk_transparent = R.color.dk_transparent;
        public static final int dk_white = R.color.dk_white;
        public static final int fx_black = R.color.fx_black;
        public static final int fx_sv_img_emtry = R.color.fx_sv_img_emtry;
        public static final int fx_white = R.color.fx_white;
        public static final int textColor_highlight = R.color.textColor_highlight;
    }
    public static final class ResDrawables {
        public static final int dk_ccsc_icon_play = R.drawable.dk_ccsc_icon_play;
        public static final int dk_ccsc_icon_stop = R.drawable.dk_ccsc_icon_stop;
        public static final int dk_edit_icon_close = R.drawable.dk_edit_icon_close;
        public static final int dk_edit_icon_play = R.drawable.dk_edit_icon_play;
        public static final int dk_edit_icon_stop = R.drawable.dk_edit_icon_stop;
        public static final int dk_pub_empty_img_comment_240x240 = R.drawable.dk_pub_empty_img_comment_240x240;
        public static final int dk_pub_empty_img_empty_240x240 = R.drawable.dk_pub_empty_img_empty_240x240;
        public static final int dk_pub_label_icon_defaultd_100x100 = R.drawable.dk_pub_label_icon_defaultd_100x100;
        public static final int dk_pub_play_icon_zan01_68x68 = R.drawable.dk_pub_play_icon_zan01_68x68;
        public static final int dk_pub_play_icon_zan02_136x136 = R.drawable.dk_pub_play_icon_zan02_136x136;
        public static final int dk_pub_play_icon_zan02_68x68 = R.drawable.dk_pub_play_icon_zan02_68x68;
        public static final int dk_pub_topbat_icon_return_white_40x40 = R.drawable.dk_pub_topbat_icon_return_white_40x40;
        public static final int dk_transparent = R.drawable.dk_transparent;
        public static final int fx_pub_empty_background = R.drawable.fx_pub_empty_background;
        public static final int fx_pub_label_img_cover = R.drawable.fx_pub_label_img_cover;
        public static final int fx_sv_round_default = R.drawable.fx_sv_round_default;
        public static final int sv_prview_item_mask_bg = R.drawable.sv_prview_item_mask_bg;
        public static final int sv_prview_item_mask_left_bg = R.drawable.sv_prview_item_mask_left_bg;
        public static final int sv_prview_item_mask_right_bg = R.drawable.sv_prview_item_mask_right_bg;
    }
    public static final class StringRes {
        public static final int dk_search_result_empty_tip = R.string.dk_search_result_empty_tip;
        public static final int fx_common_cancel = R.string.fx_common_cancel;
        public static final int fx_common_loading_fail = R.string.fx_common_loading_fail;
        public static final int fx_network_error_off = R.string.fx_network_error_off;
        public static final int fx_sv_comment_empty_tip = R.string.fx_sv_comment_empty_tip;
        public static final int no_network_tip_toast = R.string.no_network_tip_toast;
        public static final int no_network_tips = R.string.no_network_tips;
        public static final int sv_video_delete = R.string.sv_video_delete;
        public static final int sv_video_delete_confirm_tip = R.string.sv_video_delete_confirm_tip;
    }
    public static final class StyleRes {
        public static final int Fanxing_Dialog = R.style.Fanxing_Dialog;
        public static final int MenuWindowAnim = R.style.MenuWindowAnim;
        public static final int fx_dialog_show_fade = R.style.fx_dialog_show_fade;
    }
    public static final class string {
        public static final int fx_sv_cancel = R.string.fx_sv_cancel;
        public static final int fx_sv_go_on_edit = R.string.fx_sv_go_on_edit;
        public static final int fx_sv_unfinished_title = R.string.fx_sv_unfinished_title;
        public static final int sv_bunch_video_share_click_checking = R.string.sv_bunch_video_share_click_checking;
        public static final int sv_bunch_video_share_click_uploading = R.string.sv_bunch_video_share_click_uploading;
        public static final int sv_bunch_video_share_desc = R.string.sv_bunch_video_share_desc;
        public static final int sv_bunch_video_share_title_with_author_name_song_name = R.string.sv_bunch_video_share_title_with_author_name_song_name;
        public static final int sv_bunch_video_share_title_with_song_name = R.string.sv_bunch_video_share_title_with_song_name;
    }
}
