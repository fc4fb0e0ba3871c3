package com.qualatec.twmeeting;

/**
 * String ids, type byte 0x08, read by value through getString or setText(int). Declaration order
 * is not value order. The msg_meetingview_ entries alone are scattered between 0x3d and 0x5f and
 * again at 0xa3 and 0xa4. The highest entry is default_host at 0x7f0800ab (171). A value absent
 * from the built resource table makes getString throw Resources.NotFoundException.
 */
public final class R$string {
		public static final int activity_about_title=0x7f080000;
		public static final int activity_about_version=0x7f080001;
		public static final int activity_about_visit=0x7f080002;
		public static final int activity_about_android=0x7f080003;
		public static final int activity_about_ios=0x7f080004;
		public static final int activity_about_tel=0x7f080005;
		public static final int activity_about_email=0x7f080006;
		public static final int activity_about_qq=0x7f080007;
		public static final int activity_about_checkupdate=0x7f080008;
		public static final int activity_about_copyright=0x7f080009;
		public static final int activity_metting_setting=0x7f08000a;
		public static final int activity_metting_about=0x7f08000b;
		public static final int activity_metting_login=0x7f08000c;
		public static final int activity_metting_rem=0x7f08000d;
		public static final int activity_metting_default_user=0x7f08000e;
		public static final int activity_metting_default_passwd=0x7f08000f;
		public static final int activity_metting_msg_checksetting=0x7f080010;
		public static final int msg_meetingview_prepare_upload=0x7f08004a;
		public static final int msg_meetingview_wait_file=0x7f08004b;
		public static final int msg_meetingview_savename=0x7f080044;
		public static final int msg_meetingview_prepare_upload_comment=0x7f08004c;
		public static final int msg_meetingview_askdownload=0x7f08004d;
		public static final int msg_meetingview_after_upload=0x7f080049;
		public static final int msg_net_disconnected=0x7f080011;
		public static final int msg_meetingview_enter_meeting=0x7f080050;
		public static final int msg_meetingview_leave_meeting=0x7f080051;
		public static final int msg_meetingview_begin_samescreen=0x7f08005e;
		public static final int msg_meetingview_file_downloading=0x7f08005f;
		public static final int msg_meetingview_be_control=0x7f080052;
		public static final int msg_meetingview_presenter=0x7f080053;
		public static final int msg_meetingview_audience=0x7f080054;
		public static final int msg_meetingview_creater=0x7f080056;
		public static final int msg_meetingview_normal=0x7f080055;
		public static final int msg_meetingview_input_passwd=0x7f080059;
		public static final int msg_meetingview_error=0x7f080058;
		public static final int msg_meetingview_refuse=0x7f080057;
		public static final int msg_meetingview_approve=0x7f08005c;
		/**
		 * approve1 (0x5a) and approve2 (0x5b) lie below msg_meetingview_approve (0x5c), so the
		 * numbered variants are not offsets from it.
		 */
		public static final int msg_meetingview_approve1=0x7f08005a;
		public static final int msg_meetingview_approve2=0x7f08005b;
		public static final int msg_meetingview_ask_control=0x7f08005d;
		public static final int msg_meetingview_not_open=0x7f08004e;
		public static final int msg_meetingview_ask_ifsamescreen=0x7f08004f;
		public static final int msg_net_success=0x7f080012;
		public static final int msg_net_fail=0x7f080013;
		public static final int msg_meetingview_upload=0x7f080048;
		public static final int msg_meetingview_outfullscreen=0x7f080047;
		public static final int msg_meetingview_askcontrol=0x7f080045;
		public static final int msg_meetingview_page_first=0x7f080040;
		public static final int msg_meetingview_page_open=0x7f080041;
		public static final int msg_meetingview_page_last=0x7f08003f;
		public static final int msg_meetingview_page_prev=0x7f080043;
		public static final int msg_meetingview_page_next=0x7f080042;
		public static final int msg_meetingview_remark_error=0x7f08003d;
		public static final int msg_meetingview_title=0x7f08003e;
		public static final int msg_pagelist_page=0x7f08003c;
		public static final int msg_pagelist_number=0x7f08003b;
		/**
		 * dialog_create_meeting_name1 through name5 are consecutive, 0x34 to 0x38.
		 * msg_create_meeting_info1 through info3 are 0x30 to 0x32.
		 */
		public static final int dialog_create_meeting_title=0x7f080033;
		public static final int dialog_create_meeting_name1=0x7f080034;
		public static final int dialog_create_meeting_name2=0x7f080035;
		public static final int dialog_create_meeting_name3=0x7f080036;
		public static final int dialog_create_meeting_name4=0x7f080037;
		public static final int dialog_create_meeting_name5=0x7f080038;
		public static final int dialog_create_meeting_on=0x7f080039;
		public static final int dialog_create_meeting_off=0x7f08003a;
		public static final int msg_create_meeting_info1=0x7f080030;
		public static final int msg_create_meeting_info2=0x7f080031;
		public static final int msg_create_meeting_info3=0x7f080032;
		public static final int string_MeetingsAdapter_dk=0x7f08002d;
		public static final int string_MeetingsAdapter_jxz=0x7f08002e;
		public static final int string_MeetingsAdapter_yjs=0x7f08002f;
		public static final int msg_meetinglist_loading=0x7f08002a;
		public static final int msg_net_error=0x7f080015;
		public static final int msg_net_error1=0x7f080016;
		public static final int msg_login_success=0x7f080017;
		public static final int msg_login_fail=0x7f080018;
		public static final int msg_login_fail_license_need=0x7f080019;
		public static final int msg_login_fail_license_fail=0x7f08001a;
		public static final int msg_net_connecting=0x7f080014;
		public static final int msg_login_loading=0x7f08001b;
		public static final int msg_dialog_ok=0x7f08001c;
		public static final int msg_dialog_info=0x7f08001e;
		public static final int msg_dialog_cancel=0x7f08001d;
		public static final int config_server_ip_title=0x7f08001f;
		public static final int config_server_ip_summary=0x7f080020;
		public static final int config_server_port_title=0x7f080021;
		public static final int config_update_ip_title=0x7f080022;
		public static final int config_update_ip_summary=0x7f080023;
		public static final int config_update_port_title=0x7f080024;
		public static final int config_usewebsocket_title=0x7f080025;
		public static final int config_usewebsocket_summary=0x7f080026;
		public static final int config_usefesture_title=0x7f080027;
		public static final int config_usefesture_summary=0x7f080028;
		public static final int activity_mettinglist_dateformat=0x7f08002c;
		public static final int activity_mettinglist_title=0x7f08002b;
		public static final int checkerror=0x7f080029;
		public static final int config_audio_ip_title=0x7f080099;
		public static final int config_audio_ip_summary=0x7f08009a;
		public static final int config_audio_port_title=0x7f08009b;
		public static final int msg_dialog_samescreeninfo=0x7f080098;
		/**
		 * gesture_input (0x9c) starts the consecutive run 0x9c to 0xa0 that continues below with
		 * gesture_set, gesture_again, gesture_fail and gesture_fail_five.
		 */
		public static final int gesture_input=0x7f08009c;
		/*
		 * 手势密码相关 
		 */
		public static final int gesture_set=0x7f08009d;
		public static final int gesture_again=0x7f08009e;
		public static final int gesture_fail=0x7f08009f;
		public static final int gesture_fail_five=0x7f0800a0;
		public static final int dialog_config_title=0x7f0800a2;
		public static final int msg_meetingview_openfile_nosamescreen1 = 0x7f0800a3;
		public static final int msg_meetingview_openfile_nosamescreen2 = 0x7f0800a4;
		/**
		 * default_host (0xab) is one above app_name (0xaa), the reverse of their line order.
		 */
		public static final int default_host = 0x7f0800ab;
		public static final int app_name = 0x7f0800aa;
		
		public static final int string_FileManagerDialog_title=0x7f080070;
		public static final int string_FileManagerDialog_button_refresh=0x7f080071;
		public static final int string_FileManagerDialog_button_upload=0x7f080072;
		public static final int string_FileManagerAdapter_upload=0x7f080073;
		public static final int string_FileManagerAdapter_pages=0x7f080074;
		public static final int string_fileselect_title=0x7f080075;
		public static final int string_fileselect_parent=0x7f080076;
		public static final int string_MeetingSubjectAdapter_radio0=0x7f080077;
		public static final int string_MeetingSubjectAdapter_radio1=0x7f080078;
		public static final int string_MeetingSubjectAdapter_radio2=0x7f080079;
		public static final int string_PaintSizeSelect_title=0x7f08006f;
		public static final int string_MeetingInfoDialog_title=0x7f08007a;
		public static final int string_MeetingInfoDialog_subject=0x7f08007b;
		public static final int string_MeetingInfoDialog_poll=0x7f08007c;
		public static final int string_MeetingInfoDialog_dateformat=0x7f08007d;
		public static final int string_MeetingInfoDialog_location=0x7f08007e;
		public static final int string_MeetingInfoDialog_presenter=0x7f08007f;
		public static final int string_MeetingInfoDialog_status_start=0x7f080080;
		public static final int string_MeetingInfoDialog_status_end=0x7f080081;
		/**
		 * string_MeetingInfoDialog_creater is 0xa9, outside the 0x7a to 0x81 run of the other
		 * string_MeetingInfoDialog_ entries.
		 */
		public static final int string_MeetingInfoDialog_creater=0x7f0800a9;
		public static final int string_UserInfoAdapter_dept=0x7f080082;
		public static final int string_UserInfoAdapter_setpresenter=0x7f080083;
		public static final int string_UserInfoDialog_title=0x7f080084;
		public static final int string_VoteManagerDialog_title=0x7f08008c;
		/**
		 * poll_status0 through poll_status4 are consecutive, so status n is 0x7f080085 + n for n
		 * from 0 to 4. For example, status 3 is 0x88.
		 */
		public static final int string_MeetingPollAdapter_poll_status0=0x7f080085;
		public static final int string_MeetingPollAdapter_poll_status1=0x7f080086;
		public static final int string_MeetingPollAdapter_poll_status2=0x7f080087;
		public static final int string_MeetingPollAdapter_poll_status3=0x7f080088;
		public static final int string_MeetingPollAdapter_poll_status4=0x7f080089;
		public static final int string_VoteContentDialog_commit=0x7f08008b;
		public static final int string_PollQuestion_name=0x7f08008a;
		
		/**
		 * string_poll_rating_0 through string_poll_rating_10 are eleven consecutive ids,
		 * 0x7f08008d to 0x7f080097. Rating n is 0x7f08008d + n; for example, rating 10 is 0x8d +
		 * 10 = 0x97. This holds only while no other entry falls inside the run.
		 */
		public static final int string_poll_rating_0=0x7f08008d;
		public static final int string_poll_rating_1=0x7f08008e;
		public static final int string_poll_rating_2=0x7f08008f;
		public static final int string_poll_rating_3=0x7f080090;
		public static final int string_poll_rating_4=0x7f080091;
		public static final int string_poll_rating_5=0x7f080092;
		public static final int string_poll_rating_6=0x7f080093;
		public static final int string_poll_rating_7=0x7f080094;
		public static final int string_poll_rating_8=0x7f080095;
		public static final int string_poll_rating_9=0x7f080096;
		public static final int string_poll_rating_10=0x7f080097;
		public static final int activity_sign_title = 0x7f0800a1;
		public static final int string_meetingroon_cureent_presenter=0x7f080060;
		public static final int string_meetingroon_meeting_users=0x7f080061;
		public static final int string_meetingroon_button_files=0x7f080062;
		public static final int string_meetingroon_button_vote=0x7f080063;
		public static final int string_meetingroon_button_meetinginfo=0x7f080064;
		public static final int string_meetingroon_button_participants=0x7f080065;
		public static final int string_meetingroon_button_askcontrol=0x7f080066;
		public static final int string_meetingroon_button_samescreen=0x7f080067;
		public static final int string_meetingroon_button_fullscreen=0x7f080068;
		public static final int string_meetingroon_button_preview=0x7f080069;
		public static final int string_meetingroon_button_showpaint=0x7f08006a;
		/**
		 * string_meetingroon_button_audio is 0x46, well below the 0x60 to 0x6e run of most
		 * string_meetingroon_ entries. The note, sign, info and shownote buttons at 0xa5 to 0xa8
		 * lie outside that run as well.
		 */
		public static final int string_meetingroon_button_audio=0x7f080046;
		public static final int string_meetingroon_switchbutton_showpain_on=0x7f08006b;
		public static final int string_meetingroon_switchbutton_showpain_off=0x7f08006c;
		public static final int string_meetingroon_switchbutton_samescreen_on=0x7f08006d;
		public static final int string_meetingroon_switchbutton_samescreen_off=0x7f08006e;
		public static final int string_meetingroon_button_note=0x7f0800a5;
		public static final int string_meetingroon_button_sign=0x7f0800a6;
		public static final int string_meetingroon_button_info=0x7f0800a7;
		public static final int string_meetingroon_button_shownote=0x7f0800a8;
	}
