package com.example.datatransfer;

/**
 * Wrapper class for accessing Android resources through static inner classes.
 */
public final class R {

  private R() {}

  public static final class attr {

    private attr() {}

    public static int radius = 0x7f040305;
  }

  public static final class color {

    private color() {}

    public static int bg_main = 0x7f06003f;
    public static int black = 0x7f060040;
    public static int dark_main = 0x7f06005d;
    public static int gray = 0x7f06008c;
    public static int lt_gray2 = 0x7f06008f;
    public static int purple = 0x7f0600ef;
    public static int shaded = 0x7f0600f7;
    public static int sky = 0x7f0600f8;
    public static int transparent = 0x7f060103;
    public static int white = 0x7f060104;
  }

  public static final class drawable {

    private drawable() {}

    public static int banner_bg = 0x7f0800ef;
    public static int card = 0x7f0800f8;
    public static int check_selector = 0x7f0800f9;
    public static int circle_gred = 0x7f0800fa;
    public static int circle_next_blue = 0x7f0800fb;
    public static int circle_next_orange = 0x7f0800fc;
    public static int circle_next_redish = 0x7f0800fd;
    public static int circular_progress = 0x7f0800fe;
    public static int device_small = 0x7f080117;
    public static int dialog_bg = 0x7f080118;
    public static int home_bottom = 0x7f08011b;
    public static int home_top = 0x7f08011c;
    public static int ic_apk = 0x7f08011d;
    public static int ic_audios = 0x7f08011e;
    public static int ic_back = 0x7f08011f;
    public static int ic_cam = 0x7f080120;
    public static int ic_contacts = 0x7f080126;
    public static int ic_cross = 0x7f080127;
    public static int ic_cross_red = 0x7f080128;
    public static int ic_device2 = 0x7f080129;
    public static int ic_doc = 0x7f08012a;
    public static int ic_done = 0x7f08012b;
    public static int ic_folder = 0x7f08012c;
    public static int ic_gallert = 0x7f08012d;
    public static int ic_generateqr = 0x7f08012e;
    public static int ic_language = 0x7f080130;
    public static int ic_menu = 0x7f080131;
    public static int ic_mp3 = 0x7f080132;
    public static int ic_new_phone = 0x7f080137;
    public static int ic_old_phone = 0x7f080138;
    public static int ic_pdf = 0x7f080139;
    public static int ic_photos = 0x7f08013a;
    public static int ic_policy = 0x7f08013b;
    public static int ic_profile = 0x7f08013c;
    public static int ic_qr = 0x7f08013d;
    public static int ic_radar = 0x7f08013e;
    public static int ic_rate = 0x7f08013f;
    public static int ic_rescan = 0x7f080140;
    public static int ic_share = 0x7f080141;
    public static int ic_tick = 0x7f080142;
    public static int ic_txt = 0x7f080143;
    public static int ic_user_small = 0x7f080144;
    public static int ic_video = 0x7f080145;
    public static int ic_videos = 0x7f080146;
    public static int ic_zip = 0x7f080147;
    public static int logo_r = 0x7f080148;
    public static int nav_bg = 0x7f08015d;
    public static int oval = 0x7f08016b;
    public static int round_main = 0x7f08016c;
    public static int round_min = 0x7f08016d;
    public static int round_stroke = 0x7f08016e;
    public static int sp_bottom = 0x7f08016f;
    public static int sp_logo = 0x7f080170;
    public static int top_style = 0x7f080175;
  }

  public static final class font {

    private font() {}

    public static int bold_font = 0x7f090000;
    public static int medium_font = 0x7f090001;
    public static int regular_font = 0x7f090002;
  }

  public static final class id {

    private id() {}

    public static int ad_attr = 0x7f0a0044;
    public static int ad_body = 0x7f0a0045;
    public static int ad_call_btn = 0x7f0a0046;
    public static int ad_headline = 0x7f0a0049;
    public static int ad_icon = 0x7f0a004a;
    public static int add_media = 0x7f0a004e;
    public static int border = 0x7f0a00a6;
    public static int btn = 0x7f0a00b0;
    public static int btn_back = 0x7f0a00b1;
    public static int btn_blue = 0x7f0a00b2;
    public static int btn_cancel = 0x7f0a00b3;
    public static int btn_close = 0x7f0a00b4;
    public static int btn_crop = 0x7f0a00b5;
    public static int btn_gallery = 0x7f0a00b6;
    public static int btn_generate = 0x7f0a00b7;
    public static int btn_location = 0x7f0a00b8;
    public static int btn_menu = 0x7f0a00b9;
    public static int btn_nearby = 0x7f0a00ba;
    public static int btn_new = 0x7f0a00bb;
    public static int btn_next = 0x7f0a00bc;
    public static int btn_no = 0x7f0a00bd;
    public static int btn_old = 0x7f0a00be;
    public static int btn_open = 0x7f0a00bf;
    public static int btn_policy = 0x7f0a00c0;
    public static int btn_qrscan = 0x7f0a00c1;
    public static int btn_radar = 0x7f0a00c2;
    public static int btn_rate = 0x7f0a00c3;
    public static int btn_rescan = 0x7f0a00c4;
    public static int btn_retry = 0x7f0a00c5;
    public static int btn_send = 0x7f0a00c6;
    public static int btn_storage = 0x7f0a00c7;
    public static int btn_yes = 0x7f0a00c8;
    public static int btns = 0x7f0a00c9;
    public static int card_img = 0x7f0a00cc;
    public static int cardview111 = 0x7f0a00cd;
    public static int checkbox = 0x7f0a00d3;
    public static int cropImageView = 0x7f0a00eb;
    public static int crop_container = 0x7f0a00ec;
    public static int et_name = 0x7f0a0117;
    public static int frame1 = 0x7f0a0131;
    public static int frame_native = 0x7f0a0132;
    public static int framelayout = 0x7f0a0133;
    public static int icon = 0x7f0a0148;
    public static int imgv = 0x7f0a0151;
    public static int imgv1 = 0x7f0a0152;
    public static int imgv2 = 0x7f0a0153;
    public static int imgv3 = 0x7f0a0154;
    public static int imgv_icon = 0x7f0a0155;
    public static int imgv_tick = 0x7f0a0156;
    public static int iv_feature = 0x7f0a015e;
    public static int linear = 0x7f0a0168;
    public static int linear1 = 0x7f0a0169;
    public static int linear_prog = 0x7f0a016a;
    public static int lot = 0x7f0a016e;
    public static int lot_loading = 0x7f0a016f;
    public static int lottiev = 0x7f0a0171;
    public static int profile_imgv = 0x7f0a01d0;
    public static int progress_circular = 0x7f0a01d1;
    public static int recyclerview = 0x7f0a01da;
    public static int recyclerview_menu = 0x7f0a01db;
    public static int rel_blue = 0x7f0a01dc;
    public static int rel_location = 0x7f0a01dd;
    public static int rel_nearby = 0x7f0a01de;
    public static int rel_storage = 0x7f0a01df;
    public static int rl_app_detail = 0x7f0a01ec;
    public static int scanner_view = 0x7f0a01f3;
    public static int sw_selectall = 0x7f0a022f;
    public static int textView = 0x7f0a0249;
    public static int textView2 = 0x7f0a024a;
    public static int toolbar = 0x7f0a025a;
    public static int top_style = 0x7f0a025f;
    public static int tv = 0x7f0a0269;
    public static int tv0 = 0x7f0a026a;
    public static int tv1 = 0x7f0a026b;
    public static int tv2 = 0x7f0a026c;
    public static int tv3 = 0x7f0a026d;
    public static int tv5 = 0x7f0a026e;
    public static int tv_ad = 0x7f0a026f;
    public static int tv_body = 0x7f0a0270;
    public static int tv_count = 0x7f0a0271;
    public static int tv_device = 0x7f0a0272;
    public static int tv_hello = 0x7f0a0273;
    public static int tv_lastup = 0x7f0a0274;
    public static int tv_letter = 0x7f0a0275;
    public static int tv_msg = 0x7f0a0276;
    public static int tv_name = 0x7f0a0277;
    public static int tv_number = 0x7f0a0278;
    public static int tv_progress = 0x7f0a0279;
    public static int tv_size = 0x7f0a027a;
    public static int tv_title = 0x7f0a027b;
    public static int tv_total = 0x7f0a027c;
    public static int tv_version = 0x7f0a027d;
  }

  public static final class layout {

    private layout() {}

    public static int activity_connection = 0x7f0d001c;
    public static int activity_connection_r = 0x7f0d001d;
    public static int activity_file_selection_main2 = 0x7f0d001e;
    public static int activity_history = 0x7f0d001f;
    public static int activity_home = 0x7f0d0020;
    public static int activity_list_files = 0x7f0d0021;
    public static int activity_list_folders = 0x7f0d0022;
    public static int activity_null = 0x7f0d0023;
    public static int activity_permissions = 0x7f0d0024;
    public static int activity_policy = 0x7f0d0025;
    public static int activity_profile = 0x7f0d0026;
    public static int activity_radarscan = 0x7f0d0027;
    public static int activity_splash = 0x7f0d0028;
    public static int activity_transfer = 0x7f0d0029;
    public static int activityqr_scan = 0x7f0d002a;
    public static int admob_native_view = 0x7f0d002c;
    public static int device_item = 0x7f0d004d;
    public static int dialog_ask = 0x7f0d004e;
    public static int dialog_connecting = 0x7f0d004f;
    public static int dialog_disconnect = 0x7f0d0050;
    public static int dialog_generateqr = 0x7f0d0051;
    public static int dialog_loading_fiiles = 0x7f0d0052;
    public static int dialog_main = 0x7f0d0053;
    public static int dialog_transfer_success = 0x7f0d0054;
    public static int exit_dialog = 0x7f0d0056;
    public static int fcm_notification = 0x7f0d0057;
    public static int file_cat_item = 0x7f0d0058;
    public static int item_contact = 0x7f0d0059;
    public static int item_folder = 0x7f0d005a;
    public static int item_history = 0x7f0d005b;
    public static int item_other_file = 0x7f0d005c;
    public static int item_photo_video = 0x7f0d005d;
    public static int menu_item = 0x7f0d007f;
    public static int toolbar = 0x7f0d00b9;
  }

  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_background = 0x7f0f0001;
    public static int ic_launcher_foreground = 0x7f0f0002;
    public static int ic_launcher_round = 0x7f0f0003;
  }

  public static final class raw {

    private raw() {}

    public static int connecting_lot = 0x7f110005;
    public static int disconect_lot2 = 0x7f110006;
    public static int done_lot = 0x7f110007;
    public static int exit_lot = 0x7f110008;
    public static int no_items_lot = 0x7f11000a;
    public static int permissions_lot = 0x7f11000c;
    public static int qr_gen_lot = 0x7f11000d;
    public static int qr_generated_lot = 0x7f11000e;
    public static int radar_scan_lot = 0x7f11000f;
  }

  public static final class string {

    private string() {}

    public static int admob_app_ID = 0x7f12001b;
    public static int admob_app_open = 0x7f12001c;
    public static int admob_banner = 0x7f12001d;
    public static int admob_inter = 0x7f12001e;
    public static int admob_native = 0x7f12001f;
    public static int allow = 0x7f120056;
    public static int allow_all = 0x7f120057;
    public static int app_name = 0x7f120059;
    public static int audios = 0x7f120066;
    public static int bluet_denied = 0x7f120067;
    public static int camera_denied = 0x7f12006a;
    public static int camera_msg = 0x7f12006b;
    public static int cancel = 0x7f12006c;
    public static int cancel_sharing = 0x7f12006d;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120073;
    public static int con_success = 0x7f120086;
    public static int connectingto = 0x7f120087;
    public static int contact_denied = 0x7f120088;
    public static int contact_msg = 0x7f120089;
    public static int contacts = 0x7f12008a;
    public static int continue2 = 0x7f12008b;
    public static int crop_image = 0x7f12008d;
    public static int disconnect = 0x7f12008e;
    public static int disconnect_msg = 0x7f12008f;
    public static int documents = 0x7f120090;
    public static int exit = 0x7f120092;
    public static int exit_app = 0x7f120093;
    public static int exit_msg = 0x7f120094;
    public static int gcm_defaultSenderId = 0x7f12009c;
    public static int gen_success = 0x7f12009d;
    public static int generate_qr = 0x7f12009e;
    public static int generating_qr_code = 0x7f12009f;
    public static int google_api_key = 0x7f1200a0;
    public static int google_app_id = 0x7f1200a1;
    public static int google_crash_reporting_api_key = 0x7f1200a2;
    public static int google_storage_bucket = 0x7f1200a3;
    public static int granted = 0x7f1200a4;
    public static int hello = 0x7f1200a5;
    public static int history = 0x7f1200a7;
    public static int images = 0x7f1200a9;
    public static int last_update = 0x7f1200ab;
    public static int loading_files = 0x7f1200ac;
    public static int location_denied = 0x7f1200ad;
    public static int location_permission = 0x7f1200ae;
    public static int lovin_banner = 0x7f1200af;
    public static int lovin_inter = 0x7f1200b0;
    public static int lovin_native = 0x7f1200b1;
    public static int nearby_denied = 0x7f1200ec;
    public static int nearby_permission = 0x7f1200ee;
    public static int new_phone = 0x7f1200ef;
    public static int old_phone = 0x7f1200fa;
    public static int permission_required = 0x7f120100;
    public static int perms_msg = 0x7f120101;
    public static int please_wait = 0x7f120102;
    public static int policy = 0x7f120103;
    public static int project_id = 0x7f120104;
    public static int qr_scan_desc = 0x7f120105;
    public static int radar_desc = 0x7f120106;
    public static int radar_scan = 0x7f120107;
    public static int rate = 0x7f120108;
    public static int receiving_data = 0x7f120109;
    public static int regenerate = 0x7f12010a;
    public static int retry = 0x7f12010b;
    public static int scan_qr = 0x7f120113;
    public static int search_desc = 0x7f120114;
    public static int searching_for_devices = 0x7f120116;
    public static int select_files = 0x7f120117;
    public static int send = 0x7f120118;
    public static int sending_files = 0x7f120119;
    public static int share = 0x7f12011a;
    public static int share_msg = 0x7f12011b;
    public static int sharing_cancel_msg = 0x7f12011c;
    public static int storage_denied = 0x7f12011e;
    public static int storage_msg = 0x7f12011f;
    public static int storage_permission = 0x7f120120;
    public static int text_privacy_policy = 0x7f120121;
    public static int transfer_cancelled = 0x7f120122;
    public static int transfer_successful = 0x7f120123;
    public static int videos = 0x7f120124;
    public static int waiting_for = 0x7f120125;
  }

  public static final class style {

    private style() {}

    public static int Theme_DataTransferPro = 0x7f1301be;
    public static int dialog_custom = 0x7f130311;
    public static int st_bold = 0x7f130312;
    public static int st_medium = 0x7f130313;
    public static int st_regular = 0x7f130314;
  }

  public static final class styleable {

    private styleable() {}

    public static int[] RoundedBarChart = { 0x7f040305 };
    public static int RoundedBarChart_radius = 0;
  }

  public static final class xml {

    private xml() {}

    public static int backup_rules = 0x7f150000;
    public static int data_extraction_rules = 0x7f150002;
    public static int paths_provider = 0x7f150005;
  }
}
