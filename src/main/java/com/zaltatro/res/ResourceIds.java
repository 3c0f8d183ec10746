package com.zaltatro.res;

import com.zaltatro.shortvideoapp.R;

/** Resource ids that the code reads through this holder; each points at the one R. */
public final class ResourceIds {
    public static final class Anim {
        public static final int fx_hide_to_bottom = R.anim.fx_hide_to_bottom;
        public static final int fx_show_from_bottom = R.anim.fx_show_from_bottom;
    }
    public static final class Dimen {
        public static final int dk_videoedit_pannel_height_normal = R.dimen.dk_videoedit_pannel_height_normal;
        public static final int dk_videoedit_pannel_height_template = R.dimen.dk_videoedit_pannel_height_template;
    }
    public static final class Drawable {
        public static final int dk_edit_icon_play = R.drawable.dk_edit_icon_play;
        public static final int dk_edit_icon_stop = R.drawable.dk_edit_icon_stop;
    }
    public static final class Id {
        public static final int ll_save = R.id.ll_save;
        public static final int rv_num_swap = R.id.rv_num_swap;
        public static final int rv_swap = R.id.rv_swap;
        public static final int sv_long_press_swip_tip = R.id.sv_long_press_swip_tip;
        public static final int sv_show_video_revoke = R.id.sv_show_video_revoke;
        public static final int sv_swap_ok = R.id.sv_swap_ok;
        public static final int sv_video_edit_back = R.id.sv_video_edit_back;
        public static final int sv_video_edit_func_split = R.id.sv_video_edit_func_split;
        public static final int sv_video_edit_merge = R.id.sv_video_edit_merge;
        public static final int sv_video_edit_root_layout = R.id.sv_video_edit_root_layout;
        public static final int sv_video_edit_save = R.id.sv_video_edit_save;
        public static final int sv_video_edit_split_cancel = R.id.sv_video_edit_split_cancel;
        public static final int sv_video_edit_split_ok = R.id.sv_video_edit_split_ok;
        public static final int sv_video_edit_stubs_view = R.id.sv_video_edit_stubs_view;
        public static final int sv_video_edit_swap_cancel = R.id.sv_video_edit_swap_cancel;
        public static final int sv_video_edit_swap_filter = R.id.sv_video_edit_swap_filter;
        public static final int sv_video_split_btn = R.id.sv_video_split_btn;
        public static final int sv_video_split_duration = R.id.sv_video_split_duration;
        public static final int sv_video_split_play_or_pause = R.id.sv_video_split_play_or_pause;
        public static final int sv_video_split_view = R.id.sv_video_split_view;
        public static final int v = R.id.v;
    }
    public static final class color {
        public static final int fx_c_45535E = R.color.fx_c_45535E;
        public static final int fx_c_484D97 = R.color.fx_c_484D97;
        public static final int fx_c_9EE684 = R.color.fx_c_9EE684;
        public static final int fx_c_C2A1FF = R.color.fx_c_C2A1FF;
        public static final int fx_c_FFA9A9 = R.color.fx_c_FFA9A9;
        public static final int fx_c_FFE090 = R.color.fx_c_FFE090;
        public static final int fx_sv_img_emtry = R.color.fx_sv_img_emtry;
    }
    public static final class dimen {
        public static final int dk_videoedit_pannel_height_normal = R.dimen.dk_videoedit_pannel_height_normal;
        public static final int dk_videoedit_pannel_height_template = R.dimen.dk_videoedit_pannel_height_template;
        public static final int dk_videoedit_pannel_height_upload = R.dimen.dk_videoedit_pannel_height_upload;
    }
    public static final class drawable {
        public static final int bg_shape_4c000000_radius5 = R.drawable.bg_shape_4c000000_radius5;
        public static final int bg_shape_4cff7c00_radius5 = R.drawable.bg_shape_4cff7c00_radius5;
        public static final int bg_shape_ddebee_radius2 = R.drawable.bg_shape_ddebee_radius2;
        public static final int dk_edit_icon_background = R.drawable.dk_edit_icon_background;
        public static final int dk_edit_icon_cc_60x60 = R.drawable.dk_edit_icon_cc_60x60;
        public static final int dk_edit_icon_cc_l_60x60 = R.drawable.dk_edit_icon_cc_l_60x60;
        public static final int dk_edit_icon_dqby = R.drawable.dk_edit_icon_dqby;
        public static final int dk_edit_icon_dqby_l = R.drawable.dk_edit_icon_dqby_l;
        public static final int dk_edit_icon_duang_60x60 = R.drawable.dk_edit_icon_duang_60x60;
        public static final int dk_edit_icon_duang_l_60x60 = R.drawable.dk_edit_icon_duang_l_60x60;
        public static final int dk_edit_icon_efp = R.drawable.dk_edit_icon_efp;
        public static final int dk_edit_icon_efp_l = R.drawable.dk_edit_icon_efp_l;
        public static final int dk_edit_icon_music = R.drawable.dk_edit_icon_music;
        public static final int dk_edit_icon_none_60x60 = R.drawable.dk_edit_icon_none_60x60;
        public static final int dk_edit_icon_none_l_60x60 = R.drawable.dk_edit_icon_none_l_60x60;
        public static final int dk_edit_icon_sf_60x60 = R.drawable.dk_edit_icon_sf_60x60;
        public static final int dk_edit_icon_sf_l_60x60 = R.drawable.dk_edit_icon_sf_l_60x60;
        public static final int dk_edit_icon_sfp = R.drawable.dk_edit_icon_sfp;
        public static final int dk_edit_icon_sfp_l = R.drawable.dk_edit_icon_sfp_l;
        public static final int dk_edit_icon_single_edit = R.drawable.dk_edit_icon_single_edit;
        public static final int dk_edit_icon_xz_60x60 = R.drawable.dk_edit_icon_xz_60x60;
        public static final int dk_edit_icon_xz_l_60x60 = R.drawable.dk_edit_icon_xz_l_60x60;
        public static final int dk_edit_icon_yuanchicun = R.drawable.dk_edit_icon_yuanchicun;
        public static final int dk_edit_icon_yuanchicun_l = R.drawable.dk_edit_icon_yuanchicun_l;
        public static final int dk_edit_icon_zidingyi_50x66 = R.drawable.dk_edit_icon_zidingyi_50x66;
        public static final int dk_edit_sub_icon_canvas_split = R.drawable.dk_edit_sub_icon_canvas_split;
        public static final int dk_edit_sub_icon_delete = R.drawable.dk_edit_sub_icon_delete;
        public static final int dk_edit_sub_icon_jiequ = R.drawable.dk_edit_sub_icon_jiequ;
        public static final int dk_edit_sub_icon_lens = R.drawable.dk_edit_sub_icon_lens;
        public static final int dk_edit_sub_icon_qiege_60x60 = R.drawable.dk_edit_sub_icon_qiege_60x60;
        public static final int dk_edit_sub_icon_replace = R.drawable.dk_edit_sub_icon_replace;
        public static final int dk_edit_sub_icon_swap = R.drawable.dk_edit_sub_icon_swap;
        public static final int dk_edit_sub_icon_transmission = R.drawable.dk_edit_sub_icon_transmission;
        public static final int dk_icon_nomusic_off_40x40 = R.drawable.dk_icon_nomusic_off_40x40;
        public static final int dk_icon_nomusic_on_40x40 = R.drawable.dk_icon_nomusic_on_40x40;
        public static final int dk_zc_icon_have = R.drawable.dk_zc_icon_have;
        public static final int dk_zc_icon_have_l = R.drawable.dk_zc_icon_have_l;
        public static final int dk_zc_icon_none = R.drawable.dk_zc_icon_none;
        public static final int dk_zc_icon_none_l = R.drawable.dk_zc_icon_none_l;
    }
    public static final class id {
        public static final int content = R.id.content;
        public static final int gay_mask_view = R.id.gay_mask_view;
        public static final int iv = R.id.iv;
        public static final int iv_select_music = R.id.iv_select_music;
        public static final int iv_wrapper = R.id.iv_wrapper;
        public static final int ll_select_music = R.id.ll_select_music;
        public static final int ll_sound = R.id.ll_sound;
        public static final int loading_mask_view = R.id.loading_mask_view;
        public static final int mask_view = R.id.mask_view;
        public static final int mix_seek_bar = R.id.mix_seek_bar;
        public static final int number = R.id.number;
        public static final int ori_seek_bar = R.id.ori_seek_bar;
        public static final int speed = R.id.speed;
        public static final int splitScreenCover = R.id.splitScreenCover;
        public static final int sv_video_edit_fun_change_music = R.id.sv_video_edit_fun_change_music;
        public static final int sv_video_edit_func_split_screen = R.id.sv_video_edit_func_split_screen;
        public static final int sv_video_split_screen_recyclerview = R.id.sv_video_split_screen_recyclerview;
        public static final int sv_videoedit_change_music_cancel = R.id.sv_videoedit_change_music_cancel;
        public static final int sv_videoedit_change_music_confirm = R.id.sv_videoedit_change_music_confirm;
        public static final int sv_videoedit_split_screen_cancel = R.id.sv_videoedit_split_screen_cancel;
        public static final int sv_videoedit_split_screen_confirm = R.id.sv_videoedit_split_screen_confirm;
        public static final int transform_iv = R.id.transform_iv;
        public static final int tv = R.id.tv;
        public static final int tv_title = R.id.tv_title;
        public static final int video_flag = R.id.video_flag;
        public static final int videoedit_change_audio_recyclerview = R.id.videoedit_change_audio_recyclerview;
        public static final int videoedit_change_music_divide = R.id.videoedit_change_music_divide;
        public static final int videoedit_splitscreen_apply_all = R.id.videoedit_splitscreen_apply_all;
    }
    public static final class layout {
        public static final int dk_edit_player_material_item = R.layout.dk_edit_player_material_item;
        public static final int dk_edit_player_number_item = R.layout.dk_edit_player_number_item;
    }
    public static final class styleable {
        public static final int[] RoundRelativeLayout = R.styleable.RoundRelativeLayout;
        public static final int RoundRelativeLayout_corner_radius = R.styleable.RoundRelativeLayout_corner_radius;
    }
}
