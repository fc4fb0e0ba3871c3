package com.qualatec.twmeeting;

/**
 * Layout ids, type byte 0x03, the values passed to setContentView or LayoutInflater.inflate.
 * activity_meeting_room_run (0x03) precedes activity_meeting_room (0x02) in line order. The lines
 * from dialog_sign to page_item also break name order; only the values count, and each must be
 * unique within this class.
 */
public final class R$layout {
		public static final int about_dialog=0x7f030000;
		public static final int activity_meeting_room_run=0x7f030003;
		public static final int activity_meeting_room=0x7f030002;
		public static final int activity_meeting_v2_run=0x7f030005;
		public static final int activity_meeting_v2=0x7f030004;
		public static final int activity_pwd_login=0x7f030006;
		public static final int dialog_sign = 0x7f03000f;
		public static final int userinfo_item = 0x7f030027;
		public static final int popmenu = 0x7f030020;
		public static final int dialog_config_button = 0x7f03000b;
		public static final int page_item = 0x7f03001c;
		public static final int activity_meeting_list=0x7f030001;
		public static final int activity_room_list=0x7f030007;
		public static final int cardview=0x7f030008;
		public static final int config=0x7f030009;
		public static final int createmeeting_dialog=0x7f03000a;
		public static final int dialog_manager_editview=0x7f03000c;
		public static final int dialog_manager_files=0x7f03000d;
		public static final int dialog_manager_note=0x7f03000e;
		public static final int dialog_userinfo_files=0x7f030010;
		public static final int file_row=0x7f030011;
		public static final int file_select=0x7f030012;
		public static final int filemanager_item=0x7f030013;
		public static final int fileupload_subject_item=0x7f030014;
		public static final int meeting_item=0x7f030015;
		public static final int meeting_poll_item=0x7f030016;
		public static final int meeting_subject_item=0x7f030017;
		public static final int meetinginfo_dialog=0x7f030018;
		public static final int meetwebview=0x7f030019;
		public static final int mydialog=0x7f03001a;
		public static final int orderitem=0x7f03001b;
		public static final int poll_content=0x7f03001d;
		public static final int poll_question_item=0x7f03001e;
		public static final int poll_rating=0x7f03001f;
		public static final int preference=0x7f030021;
		public static final int preference_category=0x7f030022;
		public static final int radioitem=0x7f030023;
		public static final int room_item_view=0x7f030024;
		public static final int size_selected=0x7f030025;
		public static final int subject_item=0x7f030026;
		public static final int view_null=0x7f030028;
		public static final int vote_content_dialog=0x7f030029;
		public static final int vote_dialog=0x7f03002a;
	}
