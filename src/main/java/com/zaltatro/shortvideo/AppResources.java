package com.zaltatro.shortvideo;

import com.zaltatro.shortvideoapp.R;

/** Resource ids that the code reads through this holder; each points at the one R. */
public final class AppResources {
    public static final class Anim {
        public static final int fx_hide_to_top = R.anim.fx_hide_to_top;
        public static final int fx_show_from_top = R.anim.fx_show_from_top;
        public static final int fx_slide_right_in = R.anim.fx_slide_right_in;
        public static final int fx_slide_right_out = R.anim.fx_slide_right_out;
    }
    public static final class Attr {
        public static final int fx_topBar = R.attr.fx_topBar;
        public static final int fx_topBarOverlay = R.attr.fx_topBarOverlay;
    }
    public static final class AttrRes {
        public static final int fx_statusBarBackground = R.attr.fx_statusBarBackground;
        public static final int fx_topBarBackground = R.attr.fx_topBarBackground;
    }
    public static final class ColorRes {
        public static final int dk_c_886666 = R.color.dk_c_886666;
        public static final int dk_c_AA9999 = R.color.dk_c_AA9999;
        public static final int dk_c_FFAA00 = R.color.dk_c_FFAA00;
        public static final int dk_transparent = R.color.dk_transparent;
        public static final int fx_sv_edit_content_bg = R.color.fx_sv_edit_content_bg;
        public static final int skin_headline_text = R.color.skin_headline_text;
    }
    public static final class DimenRes {
        public static final int fx_homepage_tabbar_height = R.dimen.fx_homepage_tabbar_height;
    }
    public static final class Drawable {
        public static final int dk_edit_icon_play = R.drawable.dk_edit_icon_play;
        public static final int dk_edit_icon_stop = R.drawable.dk_edit_icon_stop;
        public static final int dk_pub_label_icon_head2_160x160 = R.drawable.dk_pub_label_icon_head2_160x160;
        public static final int dk_pub_label_icon_head3_160x160 = R.drawable.dk_pub_label_icon_head3_160x160;
        public static final int dk_recording_guide_bg = R.drawable.dk_recording_guide_bg;
        public static final int fx_pub_empty_background = R.drawable.fx_pub_empty_background;
    }
    public static final class DrawableRes {
        public static final int dk_home_icon_recording = R.drawable.dk_home_icon_recording;
        public static final int dk_loading_clip_001 = R.drawable.dk_loading_clip_001;
        public static final int dk_loading_common = R.drawable.dk_loading_common;
        public static final int dk_loading_pulltorefresh = R.drawable.dk_loading_pulltorefresh;
        public static final int dk_pub_label_icon_head2_160x160 = R.drawable.dk_pub_label_icon_head2_160x160;
        public static final int dk_pub_label_icon_head3_160x160 = R.drawable.dk_pub_label_icon_head3_160x160;
        public static final int dk_pub_reviwe_icon_chat_40x40 = R.drawable.dk_pub_reviwe_icon_chat_40x40;
        public static final int dk_pub_reviwe_icon_chat_red_40x40 = R.drawable.dk_pub_reviwe_icon_chat_red_40x40;
        public static final int sv_top_lr_round_title_bar_bg = R.drawable.sv_top_lr_round_title_bar_bg;
    }
    public static final class IdRes {
        public static final int comm_progress_description = R.id.comm_progress_description;
        public static final int comm_progress_loading = R.id.comm_progress_loading;
        public static final int dk_comm_tv_loading_tips = R.id.dk_comm_tv_loading_tips;
        public static final int dk_img_loading = R.id.dk_img_loading;
        public static final int fx_common_action_menu = R.id.fx_common_action_menu;
        public static final int fx_common_action_more = R.id.fx_common_action_more;
        public static final int fx_ll_bg = R.id.fx_ll_bg;
        public static final int fx_status_bar = R.id.fx_status_bar;
        public static final int fx_sv_comment_pop_rightmenu_delete = R.id.fx_sv_comment_pop_rightmenu_delete;
        public static final int fx_sv_comment_pop_rightmenu_report = R.id.fx_sv_comment_pop_rightmenu_report;
        public static final int fx_sv_fix_item = R.id.fx_sv_fix_item;
        public static final int fx_sv_load_status_tv = R.id.fx_sv_load_status_tv;
        public static final int fx_sv_player_anim_container = R.id.fx_sv_player_anim_container;
        public static final int fx_sv_player_viewpager = R.id.fx_sv_player_viewpager;
        public static final int fx_sv_producer_flag = R.id.fx_sv_producer_flag;
        public static final int fx_sv_restrict_item = R.id.fx_sv_restrict_item;
        public static final int fx_sv_singer_flag = R.id.fx_sv_singer_flag;
        public static final int fx_svp_cdp_comment_content = R.id.fx_svp_cdp_comment_content;
        public static final int fx_svp_cpd_avatar = R.id.fx_svp_cpd_avatar;
        public static final int fx_svp_cpd_like_count_tv = R.id.fx_svp_cpd_like_count_tv;
        public static final int fx_svp_cpd_like_iv = R.id.fx_svp_cpd_like_iv;
        public static final int fx_svp_cpd_like_layout = R.id.fx_svp_cpd_like_layout;
        public static final int fx_svp_cpd_nick_name_container = R.id.fx_svp_cpd_nick_name_container;
        public static final int fx_svp_cpd_reply_content = R.id.fx_svp_cpd_reply_content;
        public static final int fx_svp_cpd_reply_layout = R.id.fx_svp_cpd_reply_layout;
        public static final int fx_svp_cpd_reply_nick_name_container = R.id.fx_svp_cpd_reply_nick_name_container;
        public static final int fx_svp_cpd_time = R.id.fx_svp_cpd_time;
        public static final int iv_first_frame = R.id.iv_first_frame;
        public static final int iv_play_button = R.id.iv_play_button;
        public static final int ll_retry = R.id.ll_retry;
        public static final int seek_bar = R.id.seek_bar;
        public static final int sfv = R.id.sfv;
        public static final int sv_header = R.id.sv_header;
        public static final int sv_small_loading = R.id.sv_small_loading;
        public static final int sv_tab = R.id.sv_tab;
        public static final int sv_title_bar = R.id.sv_title_bar;
        public static final int sv_view_pager = R.id.sv_view_pager;
        public static final int text_tv = R.id.text_tv;
        public static final int title_text = R.id.title_text;
        public static final int top_bar_layout = R.id.top_bar_layout;
        public static final int top_center_layout = R.id.top_center_layout;
        public static final int top_home_as_up_layout = R.id.top_home_as_up_layout;
        public static final int top_left_image = R.id.top_left_image;
        public static final int top_right_layout = R.id.top_right_layout;
        public static final int tv_cur_duration = R.id.tv_cur_duration;
        public static final int tv_duration = R.id.tv_duration;
        public static final int ui_container = R.id.ui_container;
        public static final int ui_drag_root_layout = R.id.ui_drag_root_layout;
    }
    public static final class Layout {
        public static final int dk_wait_loading_layout = R.layout.dk_wait_loading_layout;
    }
    public static final class Layout2 {
        public static final int Fanxing_LiveRoom_Dialog = R.style.Fanxing_LiveRoom_Dialog;
        public static final int dk_bgm_player_layout = R.layout.dk_bgm_player_layout;
        public static final int dk_record_same_style_popup_layout = R.layout.dk_record_same_style_popup_layout;
        public static final int fa_keyboard_popview = R.layout.fa_keyboard_popview;
        public static final int fx3_common_icon_toast_layout = R.layout.fx3_common_icon_toast_layout;
        public static final int fx_base_ui_drag_layout = R.layout.fx_base_ui_drag_layout;
        public static final int fx_base_ui_layout = R.layout.fx_base_ui_layout;
        public static final int fx_common_actionbar_title = R.layout.fx_common_actionbar_title;
        public static final int fx_svp_cpd_comment_item_layout = R.layout.fx_svp_cpd_comment_item_layout;
    }
    public static final class StringRes {
        public static final int fx_common_ok = R.string.fx_common_ok;
        public static final int fx_main_tab_follow = R.string.fx_main_tab_follow;
        public static final int fx_main_tab_home_page_v2 = R.string.fx_main_tab_home_page_v2;
        public static final int fx_main_tab_me = R.string.fx_main_tab_me;
        public static final int fx_main_tab_multi_player = R.string.fx_main_tab_multi_player;
        public static final int fx_main_tab_rec_v2 = R.string.fx_main_tab_rec_v2;
        public static final int fx_main_tab_recommond = R.string.fx_main_tab_recommond;
        public static final int fx_main_tab_topic = R.string.fx_main_tab_topic;
        public static final int fx_network_error_off = R.string.fx_network_error_off;
        public static final int fx_share_cancel = R.string.fx_share_cancel;
        public static final int fx_share_fail = R.string.fx_share_fail;
        public static final int fx_share_success = R.string.fx_share_success;
        public static final int no_network_tip_toast = R.string.no_network_tip_toast;
    }
    public static final class Style {
        public static final int fx_dialog_show_fade = R.style.fx_dialog_show_fade;
    }
    public static final class Styleable {
        public static final int[] CornerMaskView = R.styleable.CornerMaskView;
        public static final int CornerMaskView_draw_inner_color = R.styleable.CornerMaskView_draw_inner_color;
        public static final int CornerMaskView_inner_height = R.styleable.CornerMaskView_inner_height;
        public static final int CornerMaskView_inner_width = R.styleable.CornerMaskView_inner_width;
        public static final int CornerMaskView_outer_color = R.styleable.CornerMaskView_outer_color;
        public static final int CornerMaskView_sv_radius = R.styleable.CornerMaskView_sv_radius;
        public static final int[] DkPullToRefreshLayout = R.styleable.DkPullToRefreshLayout;
        public static final int DkPullToRefreshLayout_loadstatus_id = R.styleable.DkPullToRefreshLayout_loadstatus_id;
        public static final int DkPullToRefreshLayout_viewpage_id = R.styleable.DkPullToRefreshLayout_viewpage_id;
    }
    public static final class drawable {
        public static final int dk_edit_icon_play = R.drawable.dk_edit_icon_play;
        public static final int dk_edit_icon_stop = R.drawable.dk_edit_icon_stop;
        public static final int dk_edit_icon_zidingyi_50x66 = R.drawable.dk_edit_icon_zidingyi_50x66;
    }
    public static final class id {
        public static final int iv_play_button = R.id.iv_play_button;
        public static final int seek_bar = R.id.seek_bar;
        public static final int sfv = R.id.sfv;
        public static final int tv_cur_duration = R.id.tv_cur_duration;
        public static final int tv_duration = R.id.tv_duration;
    }
    public static final class layout {
        public static final int dk_simple_player_layout = R.layout.dk_simple_player_layout;
    }
}
