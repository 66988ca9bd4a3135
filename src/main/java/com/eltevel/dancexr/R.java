package com.eltevel.dancexr;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int items = 2130903620;

    public static int label = 2130903625;

    private attr() {
    }
  }

  public static final class color {
    public static int app_icon_background = 2131034141;

    public static int app_icon_libmgr_background = 2131034142;

    public static int app_icon_portable_background = 2131034143;

    public static int ic_launcher_background = 2131034219;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_action = 2131165339;

    public static int ic_actor = 2131165340;

    public static int ic_file = 2131165344;

    public static int ic_folder = 2131165345;

    public static int ic_motion = 2131165350;

    public static int ic_play = 2131165355;

    public static int ic_settings = 2131165357;

    public static int ic_stage = 2131165358;

    public static int ic_up = 2131165359;

    private drawable() {
    }
  }

  public static final class id {
    public static int accept_button = 2131230738;

    public static int button_play = 2131230816;

    public static int buttons = 2131230817;

    public static int decline_button = 2131230853;

    public static int fragment_container = 2131230904;

    public static int fullscreen_content_controls = 2131230906;

    public static int icon = 2131230921;

    public static int input = 2131230930;

    public static int label = 2131230938;

    public static int list = 2131230948;

    public static int loading = 2131230951;

    public static int low_profile_btn = 2131230952;

    public static int message = 2131230978;

    public static int prime_action_btn = 2131231059;

    public static int progress = 2131231060;

    public static int spinner = 2131231110;

    public static int subtitle = 2131231130;

    public static int title = 2131231162;

    public static int unitySurfaceView = 2131231179;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_content_manager = 2131427357;

    public static int file_list_item = 2131427374;

    public static int fragment_content_manager = 2131427375;

    public static int fragment_disclaimer = 2131427376;

    public static int fragment_migrate_content = 2131427377;

    public static int spinner_item_view = 2131427438;

    public static int spinner_parameter_view = 2131427439;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int app_icon = 2131558400;

    public static int app_icon_foreground = 2131558401;

    public static int app_icon_libmgr = 2131558402;

    public static int app_icon_libmgr_foreground = 2131558403;

    public static int app_icon_libmgr_round = 2131558404;

    public static int app_icon_portable = 2131558405;

    public static int app_icon_portable_foreground = 2131558406;

    public static int app_icon_portable_round = 2131558407;

    public static int app_icon_round = 2131558408;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131755046;

    public static int cancel = 2131755054;

    public static int choose_content_message = 2131755058;

    public static int content_check_path = 2131755080;

    public static int content_manager_label = 2131755081;

    public static int content_manager_title = 2131755082;

    public static int content_move_to_folder = 2131755083;

    public static int content_move_to_internal = 2131755084;

    public static int content_use_external = 2131755085;

    public static int content_use_internal = 2131755086;

    public static int dialog_cancel = 2131755088;

    public static int disclaimer_agree = 2131755089;

    public static int disclaimer_disagree = 2131755090;

    public static int disclaimer_message = 2131755091;

    public static int disclaimer_title = 2131755092;

    public static int edit_dialog_title = 2131755093;

    public static int edit_option_delete = 2131755094;

    public static int edit_option_encoding = 2131755095;

    public static int edit_option_move = 2131755096;

    public static int encoding_default = 2131755097;

    public static int encoding_dialog_title = 2131755098;

    public static int encoding_gb2312 = 2131755099;

    public static int encoding_jis932 = 2131755100;

    public static int enter_path_message = 2131755101;

    public static int folder_back = 2131755107;

    public static int folder_child_count = 2131755108;

    public static int game_view_content_description = 2131755109;

    public static int grant_permission_for_external = 2131755110;

    public static int import_failed = 2131755111;

    public static int intent_filter_label = 2131755115;

    public static int migrate_content_title = 2131755155;

    public static int migrate_folder_message = 2131755156;

    public static int missing_permission_message = 2131755157;

    public static int missing_permission_title = 2131755158;

    public static int move_dialog_action = 2131755159;

    public static int move_dialog_title = 2131755160;

    public static int move_files_message = 2131755161;

    public static int move_files_title = 2131755162;

    public static int moving_files_error = 2131755163;

    public static int moving_files_finished = 2131755164;

    public static int moving_files_finished_with_error = 2131755165;

    public static int moving_files_progress = 2131755166;

    public static int moving_files_title = 2131755167;

    public static int no = 2131755231;

    public static int no_access_message = 2131755232;

    public static int no_access_title = 2131755233;

    public static int ok = 2131755236;

    public static int type_accessory = 2131755253;

    public static int type_actor = 2131755254;

    public static int type_cookie = 2131755255;

    public static int type_folder = 2131755256;

    public static int type_ground = 2131755257;

    public static int type_mask = 2131755258;

    public static int type_motion = 2131755259;

    public static int type_particle = 2131755260;

    public static int type_props = 2131755261;

    public static int type_root = 2131755262;

    public static int type_sky = 2131755263;

    public static int type_stage = 2131755264;

    public static int type_texture = 2131755265;

    public static int yes = 2131755266;

    private string() {
    }
  }

  public static final class style {
    public static int BaseUnityTheme = 2131820831;

    public static int UnityThemeSelector = 2131821286;

    public static int UnityThemeSelector_Translucent = 2131821287;

    private style() {
    }
  }

  public static final class styleable {
    public static int SpinnerParameterView_items;

    public static int SpinnerParameterView_label = 1;

    public static int[] SpinnerParameterView = new int[]{
      2130903620, 2130903625
    };

    private styleable() {
    }
  }
}
