package com.tencent.liteav.beautykit;

public final class R {
  private R() {}

  public static final class anim {
    public static int beautykit_load_progress_animation = 2130771981;

    private anim() {}
  }

  public static final class color {
    public static int beautykit_color_white = 2131099690;

    private color() {}
  }

  public static final class drawable {
    public static int beautykit_bailan = 2131231105;

    public static int beautykit_baixi = 2131231106;

    public static int beautykit_biaozhun = 2131231107;

    public static int beautykit_chaotuo = 2131231108;

    public static int beautykit_chunzhen = 2131231109;

    public static int beautykit_fennen = 2131231110;

    public static int beautykit_filter_bailan = 2131231111;

    public static int beautykit_filter_baixi = 2131231112;

    public static int beautykit_filter_biaozhun = 2131231113;

    public static int beautykit_filter_chaotuo = 2131231114;

    public static int beautykit_filter_chunzhen = 2131231115;

    public static int beautykit_filter_fennen = 2131231116;

    public static int beautykit_filter_huaijiu = 2131231117;

    public static int beautykit_filter_landiao = 2131231118;

    public static int beautykit_filter_langman = 2131231119;

    public static int beautykit_filter_qingliang = 2131231120;

    public static int beautykit_filter_qingxin = 2131231121;

    public static int beautykit_filter_rixi = 2131231122;

    public static int beautykit_filter_weimei = 2131231123;

    public static int beautykit_filter_white = 2131231124;

    public static int beautykit_filter_xiangfen = 2131231125;

    public static int beautykit_filter_yinghong = 2131231126;

    public static int beautykit_filter_yuanqi = 2131231127;

    public static int beautykit_filter_yunshang = 2131231128;

    public static int beautykit_filter_ziran = 2131231129;

    public static int beautykit_fwhite = 2131231130;

    public static int beautykit_huaijiu = 2131231131;

    public static int beautykit_ic_common_none = 2131231132;

    public static int beautykit_ic_natural = 2131231133;

    public static int beautykit_ic_pitu = 2131231134;

    public static int beautykit_ic_ruddy = 2131231135;

    public static int beautykit_ic_smooth = 2131231136;

    public static int beautykit_ic_white = 2131231137;

    public static int beautykit_landiao = 2131231138;

    public static int beautykit_langman = 2131231139;

    public static int beautykit_loading_circle_progress = 2131231140;

    public static int beautykit_qingliang = 2131231141;

    public static int beautykit_qingxin = 2131231142;

    public static int beautykit_rebuild_seekbar_progress_drawable = 2131231143;

    public static int beautykit_rebuild_seekbar_progress_thumb = 2131231144;

    public static int beautykit_rixi = 2131231145;

    public static int beautykit_weimei = 2131231146;

    public static int beautykit_xiangfen = 2131231147;

    public static int beautykit_yinghong = 2131231148;

    public static int beautykit_yuanqi = 2131231149;

    public static int beautykit_yunshang = 2131231150;

    public static int beautykit_ziran = 2131231151;

    private drawable() {}
  }

  public static final class id {
    public static int beauty_horizontal_picker_second = 2131362075;

    public static int beauty_horizontal_picker_view_first = 2131362076;

    public static int beauty_iv_icon = 2131362077;

    public static int beauty_iv_progress_img = 2131362078;

    public static int beauty_ll_progress = 2131362079;

    public static int beauty_rl_item = 2131362081;

    public static int beauty_rl_seek_bar = 2131362082;

    public static int beauty_rl_tab = 2131362083;

    public static int beauty_rl_title = 2131362084;

    public static int beauty_seek_bar_third = 2131362085;

    public static int beauty_tv_close = 2131362086;

    public static int beauty_tv_msg = 2131362087;

    public static int beauty_tv_seek_bar_hint = 2131362088;

    public static int beauty_tv_seek_bar_value = 2131362089;

    public static int beauty_tv_title = 2131362090;

    private id() {}
  }

  public static final class layout {
    public static int beautykit_layout_loading_progress = 2131558462;

    public static int beautykit_view_item = 2131558463;

    public static int beautykit_view_layout = 2131558464;

    private layout() {}
  }

  public static final class string {
    public static int beautykit_close = 2132017925;

    public static int beautykit_common_none = 2132017926;

    public static int beautykit_palm_out = 2132017927;

    public static int beautykit_panel_filter_Japanese = 2132017928;

    public static int beautykit_panel_filter_baixi = 2132017929;

    public static int beautykit_panel_filter_beautiful = 2132017930;

    public static int beautykit_panel_filter_blues = 2132017931;

    public static int beautykit_panel_filter_cheery = 2132017932;

    public static int beautykit_panel_filter_cloud = 2132017933;

    public static int beautykit_panel_filter_cool = 2132017934;

    public static int beautykit_panel_filter_fragrance = 2132017935;

    public static int beautykit_panel_filter_fresh = 2132017936;

    public static int beautykit_panel_filter_orchid = 2132017937;

    public static int beautykit_panel_filter_pink = 2132017938;

    public static int beautykit_panel_filter_pure = 2132017939;

    public static int beautykit_panel_filter_reminiscence = 2132017940;

    public static int beautykit_panel_filter_romantic = 2132017941;

    public static int beautykit_panel_filter_standard = 2132017942;

    public static int beautykit_panel_filter_super = 2132017943;

    public static int beautykit_panel_filter_vitality = 2132017944;

    public static int beautykit_panel_filter_white = 2132017945;

    public static int beautykit_panel_filter_ziran = 2132017946;

    public static int beautykit_panel_ruddy = 2132017947;

    public static int beautykit_panel_style_natural = 2132017948;

    public static int beautykit_panel_style_pitu = 2132017949;

    public static int beautykit_panel_style_smooth = 2132017950;

    public static int beautykit_panel_white = 2132017951;

    public static int beautykit_setting_panel_beauty = 2132017952;

    public static int beautykit_setting_panel_filter = 2132017953;

    public static int beautykit_setup = 2132017954;

    public static int beautykit_strength = 2132017955;

    public static int beautykit_video_material_download_progress_download_failed = 2132017956;

    public static int beautykit_video_material_download_progress_material_unzip_failed = 2132017957;

    public static int beautykit_video_material_download_progress_no_enough_storage_space = 2132017958;

    private string() {}
  }

  public static final class style {
    public static int BeautyLoadingDialog = 2132082989;

    private style() {}
  }
}
