package com.qualatec.twmeeting;

/**
 * View ids, type byte 0x0a, the values that findViewById and View.getId deal in. findViewById
 * returns null when the current hierarchy holds no view with the given id. No two fields here may
 * share a value, or a lookup can reach the wrong view. The lines from textView_user down to
 * button_reset break the name order; only the values matter.
 */
public final class R$id {
		public static final int ButtonChapt=0x7f0a0086;
		public static final int Buttonret=0x7f0a006a;
		public static final int FrameLayout1=0x7f0a0068;
		public static final int FrameLayout_hys=0x7f0a0009;
		public static final int FrameLayout_sign=0x7f0a007d;
		public static final int FrameLayout_tb=0x7f0a0002;
		/**
		 * Java names are case-sensitive, so Layout_right (0x4e) and layout_right (0xd7) are two
		 * unrelated ids. Swapping them still compiles but finds a different view, or none.
		 */
		public static final int Layout_left=0x7f0a004c;
		public static final int Layout_right=0x7f0a004e;
		public static final int LineLayout_room=0x7f0a005d;
		public static final int LineLayout_room1=0x7f0a005e;
		public static final int LineLayout_room2=0x7f0a0062;
		public static final int LinearLayout1=0x7f0a0008;
		public static final int LinearLayout_zjr=0x7f0a0023;
		public static final int ListViewMenu=0x7f0a00c7;
		public static final int PollQuestion1=0x7f0a00bc;
		public static final int RelativeLayout1=0x7f0a0067;
		public static final int RelativeLayout2=0x7f0a00a1;
		public static final int RelativeLayout3=0x7f0a00a7;
		public static final int RelativeLayout4=0x7f0a00ab;
		public static final int RelativeLayout_main=0x7f0a0013;
		public static final int TextList=0x7f0a0088;
		public static final int TextViewChapt=0x7f0a0087;
		public static final int bootlayout=0x7f0a0076;
		/**
		 * Numbered names do not give numbered values. button3 through button10 run downward from
		 * 0xc4 to 0xbd, button0 is 0xc5, and button1 (0x04) and button2 (0x79) lie elsewhere, so
		 * no button id can be computed from another.
		 */
		public static final int button0=0x7f0a00c5;
		public static final int button1=0x7f0a0004;
		public static final int button10=0x7f0a00bd;
		public static final int button2=0x7f0a0079;
		public static final int button3=0x7f0a00c4;
		public static final int button4=0x7f0a00c3;
		public static final int button5=0x7f0a00c2;
		public static final int button6=0x7f0a00c1;
		public static final int button7=0x7f0a00c0;
		public static final int button8=0x7f0a00bf;
		public static final int button9=0x7f0a00be;
		public static final int buttonChangeStatus=0x7f0a00a3;
		public static final int button_create=0x7f0a006f;
		public static final int button_empty=0x7f0a001d;
		public static final int button_file=0x7f0a0026;
		public static final int button_ret=0x7f0a007e;
		public static final int checkBox1=0x7f0a0053;
		public static final int editText1=0x7f0a0021;
		public static final int editText3=0x7f0a0025;
		public static final int editText_meetname=0x7f0a006b;
		public static final int editText_pass1=0x7f0a006d;
		public static final int editText_pass2=0x7f0a006e;
		public static final int editText_passwd=0x7f0a0052;
		public static final int editText_user=0x7f0a0050;
		public static final int frame_tool=0x7f0a0034;
		/**
		 * imageButton1 is 0x22, while imageButton2 through imageButton6 are consecutive, 0xca to
		 * 0xce.
		 */
		public static final int imageButton1=0x7f0a0022;
		public static final int imageButton2=0x7f0a00ca;
		public static final int imageButton_set=0x7f0a0059;
		public static final int imagePenHand=0x7f0a0037;
		public static final int imagePenSet=0x7f0a0036;
		public static final int imageView1=0x7f0a0024;
		public static final int imageView2=0x7f0a004d;
		public static final int imageView3=0x7f0a0051;
		public static final int imageViewLock=0x7f0a0094;
		public static final int imageView_main=0x7f0a0012;
		public static final int img_soundView=0x7f0a0043;
		public static final int itemname=0x7f0a00b6;
		public static final int layout_bg=0x7f0a0000;
		public static final int layout_main=0x7f0a0056;
		public static final int layout_question=0x7f0a00bb;
		public static final int linear_right=0x7f0a0031;
		public static final int listView1=0x7f0a000b;
		public static final int listView_user=0x7f0a0085;
		/**
		 * logo here is 0x7f0a0058, distinct from R$drawable.logo at 0x7f020064. Both are plain
		 * ints, so passing one where the other is expected compiles and fails only at run time.
		 * The same applies to button_check, which is 0x7f0a0001 here and 0x7f02000c as a drawable.
		 */
		public static final int logo=0x7f0a0058;
		public static final int meetingstatus=0x7f0a0097;
		public static final int midLayout=0x7f0a00aa;
		public static final int return_button=0x7f0a00ad;
		/**
		 * roomView0 through roomView2 are 0x5f to 0x61, but roomView3 through roomView5 are 0x63
		 * to 0x65, because 0x62 is LineLayout_room2. roomViewN therefore equals roomView0 + N only
		 * for N up to 2. For example, roomView3 is 0x63, not 0x62.
		 */
		public static final int roomView0=0x7f0a005f;
		public static final int roomView1=0x7f0a0060;
		public static final int roomView2=0x7f0a0061;
		public static final int roomView3=0x7f0a0063;
		public static final int roomView4=0x7f0a0064;
		public static final int textView1=0x7f0a001f;
		public static final int textView2=0x7f0a0005;
		public static final int textView3=0x7f0a0006;
		public static final int textView_headtitle=0x7f0a00a0;
		public static final int textView_number=0x7f0a00d6;
		public static final int textView_progress=0x7f0a003b;
		public static final int textView_time=0x7f0a00a4;
		public static final int textviewseriono=0x7f0a0007;
		public static final int textView_user=0x7f0a008d;
		public static final int title_text_room=0x7f0a000d;
		public static final int room_layout=0x7f0a000e;
		public static final int comicLayout=0x7f0a0010;
		public static final int textView_room=0x7f0a00a5;
		/**
		 * button_check is entry 0x01 of the id type, unrelated to the drawable of the same name.
		 */
		public static final int button_check=0x7f0a0001;
		public static final int layout_right=0x7f0a00d7;
		public static final int signView1=0x7f0a0080;
		public static final int signPrevView1=0x7f0a0084;
		public static final int signtop=0x7f0a007f;
		public static final int signbot=0x7f0a0081;
		public static final int button_ok=0x7f0a0082;
		public static final int button_reset=0x7f0a0083;
		public static final int imageView_subjecthead=0x7f0a00d1;
		public static final int button_about=0x7f0a004f;
		public static final int button_askcontrol=0x7f0a002a;
		public static final int button_full=0x7f0a002d;
		public static final int button_info=0x7f0a003f;
		public static final int button_listen=0x7f0a0041;
		public static final int button_login=0x7f0a0054;
		public static final int button_meetinginfo=0x7f0a0028;
		public static final int button_note=0x7f0a003d;
		public static final int button_noteCancle=0x7f0a0049;
		public static final int button_noteClose=0x7f0a0047;
		public static final int button_noteEraser=0x7f0a0048;
		public static final int button_paint=0x7f0a001a;
		public static final int button_participants=0x7f0a0029;
		public static final int button_preview=0x7f0a002e;
		public static final int button_redo=0x7f0a001c;
		public static final int button_samescreen=0x7f0a002b;
		public static final int button_settings=0x7f0a0033;
		public static final int button_showpaint=0x7f0a002f;
		public static final int button_sign=0x7f0a003e;
		public static final int button_size=0x7f0a001e;
		public static final int button_talk=0x7f0a0040;
		public static final int button_undo=0x7f0a001b;
		public static final int button_vote=0x7f0a0027;
		public static final int button_zk=0x7f0a000a;
		public static final int buttoncommitpoll=0x7f0a00da;
		public static final int buttonenterpoll=0x7f0a009a;
		public static final int buttonmakepoll=0x7f0a0099;
		public static final int buttonnext=0x7f0a0019;
		public static final int buttonpre=0x7f0a0017;
		public static final int buttonpriv=0x7f0a0018;
		public static final int buttonrefresh=0x7f0a00ae;
		public static final int ctrl_layout=0x7f0a000f;
		public static final int edit_note_content=0x7f0a0078;
		public static final int filelist=0x7f0a008a;
		public static final int frame_note=0x7f0a0044;
		public static final int headlayout=0x7f0a00db;
		public static final int imageButton3=0x7f0a00cb;
		public static final int imageButton4=0x7f0a00cc;
		public static final int imageButton5=0x7f0a00cd;
		public static final int imageButton6=0x7f0a00ce;
		public static final int imageButton_about=0x7f0a005a;
		public static final int imageErasear=0x7f0a0039;
		public static final int imagePenKeyboard=0x7f0a0038;
		public static final int imageShownote=0x7f0a003a;
		public static final int imageView_page=0x7f0a00b7;
		public static final int imageView_subjectonoff=0x7f0a00d4;
		public static final int imageWrite=0x7f0a0035;
		public static final int img_numbers=0x7f0a00d2;
		public static final int layout_note=0x7f0a0045;
		public static final int layout_note_svg=0x7f0a007b;
		public static final int layout_note_text=0x7f0a0077;
		public static final int layout_noteview=0x7f0a004a;
		public static final int layout_pen=0x7f0a0046;
		public static final int listView_page=0x7f0a0014;
		public static final int logc_con=0x7f0a0057;
		public static final int mydialog_bottom_bt=0x7f0a00b5;
		public static final int mydialog_bottom_pbar=0x7f0a00b3;
		public static final int mydialog_bottom_tv=0x7f0a00b4;
		public static final int mydialog_center_tv=0x7f0a00b2;
		public static final int mydialog_llayout=0x7f0a00b0;
		public static final int mydialog_top_tv2=0x7f0a00b1;
		public static final int nine_con=0x7f0a005c;
		public static final int paint_banner=0x7f0a0015;
		public static final int paint_tool=0x7f0a0016;
		public static final int progressBar1=0x7f0a003c;
		public static final int roomView5=0x7f0a0065;
		public static final int root_layout=0x7f0a00c6;
		public static final int scrollView1=0x7f0a0020;
		public static final int seekBar1=0x7f0a00cf;
		public static final int seekBar2=0x7f0a00d0;
		public static final int set_title=0x7f0a0069;
		public static final int show_set_info=0x7f0a005b;
		public static final int subjectlist=0x7f0a0089;
		public static final int switchButton_audio=0x7f0a0042;
		public static final int switchButton_comment=0x7f0a0072;
		public static final int switchButton_fullscreen=0x7f0a0070;
		public static final int switchButton_note=0x7f0a0071;
		public static final int switchButton_sameScreen=0x7f0a002c;
		public static final int switchButton_showpaint=0x7f0a0030;
		public static final int switchButton_sign=0x7f0a0073;
		public static final int switchButton_usemm=0x7f0a006c;
		public static final int textView4=0x7f0a00c8;
		public static final int textView5=0x7f0a00c9;
		public static final int textView8=0x7f0a00ac;
		public static final int textView_dept=0x7f0a00d8;
		public static final int textView_meetingdate=0x7f0a0092;
		public static final int textView_meetingname=0x7f0a0095;
		public static final int textView_meetingpoll=0x7f0a0098;
		public static final int textView_meetingroom=0x7f0a0096;
		public static final int textView_meetingsubject=0x7f0a009c;
		public static final int textView_meetingtime=0x7f0a0093;
		public static final int textView_meetingtitle=0x7f0a00a2;
		public static final int textView_msg=0x7f0a0055;
		public static final int textView_order=0x7f0a00b9;
		public static final int textView_page=0x7f0a008e;
		public static final int textView_polltitle=0x7f0a00b8;
		public static final int textView_presenter=0x7f0a00a6;
		public static final int textView_question=0x7f0a00ba;
		public static final int textView_state=0x7f0a00d9;
		public static final int textView_subject=0x7f0a00a9;
		public static final int textView_subject_title=0x7f0a00a8;
		public static final int textView_subjectduty=0x7f0a009d;
		public static final int textView_subjectid=0x7f0a008f;
		public static final int textView_subjectname=0x7f0a0090;
		public static final int textView_subjectnumber=0x7f0a009b;
		public static final int textView_subjectstatus=0x7f0a009f;
		public static final int textView_subjectusers=0x7f0a00d3;
		public static final int textView_subjectzhujiang=0x7f0a009e;
		public static final int textView_title=0x7f0a008c;
		public static final int text_note_content=0x7f0a007a;
		public static final int textview_info=0x7f0a0074;
		public static final int textview_order=0x7f0a0075;
		public static final int timeView=0x7f0a0091;
		public static final int title_list=0x7f0a0003;
		public static final int title_room=0x7f0a000c;
		public static final int title_text_user=0x7f0a0032;
		public static final int users_layout=0x7f0a0011;
		public static final int view_note=0x7f0a004b;
		public static final int view_note_content=0x7f0a007c;
		public static final int viewdoc_underline=0x7f0a008b;
		public static final int viewuser_underline=0x7f0a00d5;
		public static final int webView1=0x7f0a00af;
		public static final int webView_card=0x7f0a0066;
	}
