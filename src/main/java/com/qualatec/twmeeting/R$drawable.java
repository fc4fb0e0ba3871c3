package com.qualatec.twmeeting;

/**
 * Drawable resource ids. Each value packs package, type and entry as 0xPPTTEEEE. Here 0x7f is the
 * app's own package, 0x02 is the drawable type, and the low 16 bits are the entry, so 0x7f020000
 * is entry 0. Every value must match the resource table built alongside this class. An id missing
 * from that table makes Resources.getDrawable throw Resources.NotFoundException, and an id
 * pointing at another entry silently shows the wrong image. These are compile-time constants, so
 * javac copies each value into every class that reads it. A changed value reaches those classes
 * only after they are recompiled as well.
 */
public final class R$drawable {
		public static final int about_icon_btn=0x7f020000;
		public static final int all=0x7f020001;
		/**
		 * apple is entry 0x10a (266) although it sits near the top. Lines are ordered by name,
		 * while values follow the resource table, so moving or inserting a line never changes any
		 * value. Entries 0x00 through 0xfd run in name order, ending at zk_icon_click. The 20
		 * entries 0xfe through 0x111 form a separate run: line, dkgray, yello, blue, white, dark,
		 * graydark, red, green, darkgray, egg, gdb, apple, poll_val, poll_val_press, dk, jxz, yjs,
		 * room_select and room_normal.
		 */
		public static final int apple=0x7f02010a;
		public static final int arrow_net_72=0x7f020002;
		public static final int arrows_ico=0x7f020003;
		public static final int attender_bg=0x7f020004;
		public static final int audio_listen=0x7f020005;
		public static final int back_corner=0x7f020006;
		public static final int background=0x7f020007;
		public static final int background_pad2=0x7f020008;
		public static final int background_pad_button=0x7f020009;
		/**
		 * blue is 0x101, one above yello at 0x100, the reverse of their line order.
		 */
		public static final int blue=0x7f020101;
		public static final int bluebt=0x7f02000a;
		public static final int btn_line=0x7f02000b;
		public static final int button_check=0x7f02000c;
		public static final int button_hand_agree=0x7f02000d;
		public static final int button_hand_disable=0x7f02000e;
		public static final int button_hand_no=0x7f02000f;
		public static final int button_pz=0x7f020010;
		public static final int button_pz_bg=0x7f020011;
		public static final int bzz_icon=0x7f020012;
		public static final int c_mm_icon=0x7f020013;
		public static final int chry_icon=0x7f020014;
		public static final int code_android_img=0x7f020015;
		public static final int code_ios_img=0x7f020016;
		public static final int comm_button=0x7f020017;
		public static final int comm_button_bg=0x7f020018;
		public static final int comm_button_press=0x7f020019;
		public static final int comm_corner=0x7f02001a;
		public static final int config_corner=0x7f02001b;
		public static final int cqzjr_icon=0x7f02001c;
		public static final int dark=0x7f020103;
		public static final int darkgray=0x7f020107;
		public static final int dd_icon=0x7f02001d;
		public static final int details_back_hui=0x7f02001e;
		public static final int details_back_lv=0x7f02001f;
		public static final int details_ico_zj=0x7f020020;
		public static final int details_ico_zj01=0x7f020021;
		public static final int dialog_bk=0x7f020022;
		/**
		 * dk (0x10d) and dk_icon (0x23) are separate entries despite the shared prefix. The same
		 * holds for jxz/jxz_icon and yjs/yjs_icon.
		 */
		public static final int dk=0x7f02010d;
		public static final int dk_icon=0x7f020023;
		public static final int dkgray=0x7f0200ff;
		public static final int dl_btn=0x7f020024;
		public static final int dl_btn_bky=0x7f020025;
		public static final int dl_btn_click=0x7f020026;
		public static final int dl_icon_btn=0x7f020027;
		public static final int doc=0x7f020028;
		public static final int doc_button_bg=0x7f020029;
		public static final int doc_icon=0x7f02002a;
		public static final int doc_press=0x7f02002b;
		public static final int egg=0x7f020108;
		public static final int expandlist_expand=0x7f02002c;
		public static final int f_sx_icon=0x7f02002d;
		public static final int f_xzzl_icon=0x7f02002e;
		public static final int fh_ico=0x7f02002f;
		public static final int fh_icon=0x7f020030;
		public static final int fh_icon_btn=0x7f020031;
		public static final int fh_icon_click=0x7f020032;
		public static final int file_xz_icon=0x7f020033;
		public static final int folder=0x7f020034;
		public static final int font_focus=0x7f020035;
		public static final int gdb=0x7f020109;
		public static final int gesture_blank=0x7f020036;
		public static final int gesture_select=0x7f020037;
		public static final int graydark=0x7f020104;
		public static final int green=0x7f020106;
		public static final int gy_icon=0x7f020038;
		public static final int gy_icon_btn=0x7f020039;
		public static final int gy_icon_click=0x7f02003a;
		public static final int handwriting_ico=0x7f02003b;
		public static final int headlogin=0x7f02003c;
		public static final int home_btn_bg=0x7f02003d;
		public static final int hs_back=0x7f02003e;
		public static final int hymc_icon=0x7f02003f;
		public static final int hys_img=0x7f020040;
		public static final int hytp_icon=0x7f020041;
		public static final int hyxx_icon=0x7f020042;
		public static final int hyyc_icon=0x7f020043;
		public static final int hyzl_icon=0x7f020044;
		public static final int hyzt_icon=0x7f020045;
		public static final int ic_launcher=0x7f020046;
		public static final int ico_arrows_down=0x7f020047;
		public static final int ico_arrows_up=0x7f020048;
		public static final int ico_pop=0x7f020049;
		public static final int icon_selector=0x7f02004a;
		public static final int icons_sms=0x7f02004b;
		public static final int icons_text=0x7f02004c;
		public static final int icons_time=0x7f02004d;
		public static final int img_buttonnote=0x7f02004e;
		public static final int img_frame_tool=0x7f02004f;
		public static final int img_shownote=0x7f020050;
		public static final int index_logo=0x7f020051;
		public static final int indicator_lock_area=0x7f020052;
		public static final int jpg_icon=0x7f020053;
		public static final int jxz=0x7f02010e;
		public static final int jxz_icon=0x7f020054;
		public static final int jzmm_icon=0x7f020055;
		public static final int jzmm_icon_click=0x7f020056;
		public static final int key=0x7f020057;
		public static final int kf_back=0x7f020058;
		public static final int level=0x7f020059;
		/**
		 * line is 0xfe, the first entry after zk_icon_click at 0xfd.
		 */
		public static final int line=0x7f0200fe;
		public static final int line_mzzd1=0x7f02005a;
		public static final int list_corner=0x7f02005b;
		public static final int list_net_48=0x7f02005c;
		public static final int location=0x7f02005d;
		public static final int lock=0x7f02005e;
		public static final int login_area_bg=0x7f02005f;
		public static final int login_btn_bg=0x7f020060;
		public static final int login_button_corner=0x7f020061;
		public static final int login_ico=0x7f020062;
		public static final int login_logo=0x7f020063;
		public static final int logo=0x7f020064;
		public static final int lt=0x7f020065;
		public static final int m_start_btn=0x7f020066;
		public static final int m_start_btn_click=0x7f020067;
		public static final int m_start_icon_btn=0x7f020068;
		public static final int mans=0x7f020069;
		public static final int meeting=0x7f02006a;
		public static final int meeting_button_bg=0x7f02006b;
		public static final int meeting_poll_corner=0x7f02006c;
		public static final int meeting_press=0x7f02006d;
		public static final int meetinginfo_back_corner=0x7f02006e;
		public static final int meetinginfo_begin_but=0x7f02006f;
		public static final int meetinginfo_begin_but_bg=0x7f020070;
		public static final int meetinginfo_begin_but_press=0x7f020071;
		public static final int meetinginfo_return=0x7f020072;
		public static final int meetinginfo_return_but_bg=0x7f020073;
		public static final int meetinginfo_return_press=0x7f020074;
		public static final int meetinginfo_title_bg=0x7f020075;
		public static final int meetinginfo_title_corner=0x7f020076;
		public static final int meetinginfo_txt_title_bg=0x7f020077;
		public static final int metting_bg=0x7f020078;
		public static final int metting_list_bg=0x7f020079;
		public static final int mm_icon=0x7f02007a;
		public static final int mode_d=0x7f02007b;
		public static final int mode_n=0x7f02007c;
		public static final int mp4_icon=0x7f02007d;
		public static final int name_background=0x7f02007e;
		public static final int nameplate_ico=0x7f02007f;
		public static final int off_bg=0x7f020080;
		public static final int off_btn=0x7f020081;
		public static final int on_bg=0x7f020082;
		public static final int on_btn=0x7f020083;
		public static final int order_corner=0x7f020084;
		public static final int other_icon=0x7f020085;
		public static final int p_bz1_icon_btn=0x7f020086;
		public static final int p_bz_icon=0x7f020087;
		public static final int p_bz_icon_btn=0x7f020088;
		public static final int p_bz_icon_click=0x7f020089;
		public static final int p_cx_icon=0x7f02008a;
		public static final int p_cx_icon_btn=0x7f02008b;
		public static final int p_cx_icon_click=0x7f02008c;
		public static final int p_hy_icon=0x7f02008d;
		public static final int p_hy_icon_btn=0x7f02008e;
		public static final int p_hy_icon_click=0x7f02008f;
		public static final int p_ie_icon=0x7f020090;
		public static final int p_ie_icon_btn=0x7f020091;
		public static final int p_ie_icon_click=0x7f020092;
		public static final int p_pause_icon=0x7f020093;
		public static final int p_pause_icon_click=0x7f020094;
		public static final int p_ph_icon=0x7f020095;
		public static final int p_ph_icon_btn=0x7f020096;
		public static final int p_ph_icon_click=0x7f020097;
		public static final int p_pk_icon=0x7f020098;
		public static final int p_pk_icon_btn=0x7f020099;
		public static final int p_pk_icon_click=0x7f02009a;
		public static final int p_ps_icon=0x7f02009b;
		public static final int p_ps_icon_btn=0x7f02009c;
		public static final int p_ps_icon_click=0x7f02009d;
		public static final int p_qc_icon=0x7f02009e;
		public static final int p_qc_icon_btn=0x7f02009f;
		public static final int p_qc_icon_click=0x7f0200a0;
		public static final int p_sz_icon=0x7f0200a1;
		public static final int p_sz_icon_btn=0x7f0200a2;
		public static final int p_sz_icon_click=0x7f0200a3;
		public static final int p_wn_icon=0x7f0200a4;
		public static final int p_wn_icon_btn=0x7f0200a5;
		public static final int p_wn_icon_click=0x7f0200a6;
		public static final int pad_settings=0x7f0200a7;
		public static final int pad_settings_button_bg=0x7f0200a8;
		public static final int pad_settings_press=0x7f0200a9;
		public static final int pdf_icon=0x7f0200aa;
		public static final int pen_ico=0x7f0200ab;
		public static final int pleft=0x7f0200ac;
		public static final int poll_title_agree=0x7f0200ad;
		public static final int poll_title_agree_hui=0x7f0200ae;
		public static final int poll_title_disable=0x7f0200af;
		public static final int poll_title_disable_hui=0x7f0200b0;
		public static final int poll_title_no=0x7f0200b1;
		public static final int poll_title_no_hui=0x7f0200b2;
		/**
		 * poll_val (0x10b) and poll_val_press (0x10c) are adjacent, while poll_val_bg sits at
		 * 0xb3. No entry of this group can be reached by arithmetic from another.
		 */
		public static final int poll_val=0x7f02010b;
		public static final int poll_val_bg=0x7f0200b3;
		public static final int poll_val_press=0x7f02010c;
		public static final int ppt_icon=0x7f0200b4;
		public static final int presenter_bg=0x7f0200b5;
		public static final int presenter_name_bg=0x7f0200b6;
		public static final int pright=0x7f0200b7;
		public static final int pz_ico=0x7f0200b8;
		public static final int qp_icon=0x7f0200b9;
		public static final int red=0x7f020105;
		public static final int redbt=0x7f0200ba;
		public static final int refresh_48=0x7f0200bb;
		public static final int rentou_icon=0x7f0200bc;
		public static final int reset=0x7f0200bd;
		public static final int reset_btn=0x7f0200be;
		public static final int reset_pressed=0x7f0200bf;
		public static final int retreat=0x7f0200c0;
		public static final int room_hs_back=0x7f0200c1;
		public static final int room_icon_btn=0x7f0200c2;
		public static final int room_item_back=0x7f0200c3;
		/**
		 * room_normal (0x111, entry 273) is the highest drawable entry and lies one above
		 * room_select (0x110), the reverse of their line order.
		 */
		public static final int room_normal=0x7f020111;
		public static final int room_select=0x7f020110;
		public static final int rt=0x7f0200c4;
		public static final int sawtooth=0x7f0200c5;
		public static final int sign_bg=0x7f0200c6;
		public static final int sign_cancel=0x7f0200c7;
		public static final int sign_hand=0x7f0200c8;
		public static final int sign_ok=0x7f0200c9;
		public static final int signin_ico=0x7f0200ca;
		public static final int sj_icon=0x7f0200cb;
		public static final int speaker_background=0x7f0200cc;
		public static final int speaker_ico=0x7f0200cd;
		public static final int statebutton01=0x7f0200ce;
		public static final int statebutton02=0x7f0200cf;
		public static final int switch_bg=0x7f0200d0;
		public static final int switch_toggle=0x7f0200d1;
		public static final int sx_btn=0x7f0200d2;
		public static final int sx_btn_click=0x7f0200d3;
		public static final int sx_icon_btn=0x7f0200d4;
		public static final int syy_icon=0x7f0200d5;
		public static final int syy_icon_btn=0x7f0200d6;
		public static final int syy_icon_click=0x7f0200d7;
		public static final int sz_icon=0x7f0200d8;
		public static final int sz_icon_btn=0x7f0200d9;
		public static final int sz_icon_btn_1=0x7f0200da;
		public static final int sz_icon_click=0x7f0200db;
		public static final int talkweblogo=0x7f0200dc;
		public static final int tb_img=0x7f0200dd;
		public static final int tbd_img=0x7f0200de;
		public static final int tg_btn=0x7f0200df;
		public static final int thread=0x7f0200e0;
		public static final int title_corner=0x7f0200e1;
		public static final int tool_btn_bg=0x7f0200e2;
		public static final int top_background=0x7f0200e3;
		public static final int topbg=0x7f0200e4;
		public static final int tpp_icon=0x7f0200e5;
		public static final int tvitembg=0x7f0200e6;
		public static final int tx_n_icon=0x7f0200e7;
		public static final int tx_z_icon=0x7f0200e8;
		public static final int update_btn=0x7f0200e9;
		public static final int update_btn_click=0x7f0200ea;
		public static final int user=0x7f0200eb;
		public static final int v3_config_color=0x7f0200ec;
		public static final int v3_item_color=0x7f0200ed;
		public static final int v3_refresh=0x7f0200ee;
		public static final int white=0x7f020102;
		public static final int window_background=0x7f0200ef;
		public static final int xls_icon=0x7f0200f0;
		public static final int xyy_icon=0x7f0200f1;
		public static final int xyy_icon_btn=0x7f0200f2;
		public static final int xyy_icon_click=0x7f0200f3;
		public static final int yello=0x7f020100;
		public static final int yhm_icon=0x7f0200f4;
		public static final int yjs=0x7f02010f;
		public static final int yjs_icon=0x7f0200f5;
		public static final int yl_icon=0x7f0200f6;
		public static final int yl_icon_btn=0x7f0200f7;
		public static final int yl_icon_click=0x7f0200f8;
		public static final int yll_icon=0x7f0200f9;
		public static final int zjr_img=0x7f0200fa;
		public static final int zk_icon=0x7f0200fb;
		public static final int zk_icon_btn=0x7f0200fc;
		public static final int zk_icon_click=0x7f0200fd;
	}
