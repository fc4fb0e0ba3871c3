/*
 * A small settings popup pinned to the top-right corner with three switches that store their state
 * in a private preferences file, plus two text links that close it and open other dialogs on the
 * meeting room activity. showDialog must be the entry point: it opens the preferences first, then
 * calls show(), which runs onCreate to find the views and attach listeners, and only then sets
 * each switch from its stored value. Each switch change writes its key back at once. Both
 * constructors cast the context, so it must be a MeetingRoomActivity.
 */
package com.qualatec.twmeeting.room.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.android.switchbutton.SwitchButton;
import com.android.switchbutton.SwitchCheckedListener;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

public class ConfigManagerDialog extends AlertDialog{
	MeetingRoomActivity activity;
	private SwitchButton switchButton_info;
	private SwitchButton switchButton_comment;
	private SwitchButton switchButton_note;
	private SwitchButton switchButton_fullscreen;
	private SwitchButton switchButton_sign;
	private TextView textview_info;
	private TextView textview_order;
	protected ConfigManagerDialog(Context context) {
		super(context);
		activity = (MeetingRoomActivity) context;
	}

	public ConfigManagerDialog(Context context, int theme) {
		super(context, theme);
		activity = (MeetingRoomActivity) context;
	}

	/**
	 * Null until initConfig runs, which only showDialog calls; the switch listeners read it when a
	 * switch changes, not when they are attached.
	 */
	SharedPreferences sharedPreferences;
	
	private void initConfig(){
		sharedPreferences = this.getContext().
				getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE);
		
	}
	private void initclick(){
		switchButton_note.setOnCheckedChangeListener(new SwitchCheckedListener() {
			public void checkedChange(boolean checked) {
				// commit() writes synchronously, so the value is on disk before the listener
				// returns and the next showDialog reads it back.
				sharedPreferences.edit().putBoolean("showNote", checked).commit();
			}
		});
		
		switchButton_comment.setOnCheckedChangeListener(new SwitchCheckedListener() {
			public void checkedChange(boolean checked) {
				sharedPreferences.edit().putBoolean("showComment", checked).commit();
			}
		});
		
		switchButton_fullscreen.setOnCheckedChangeListener(new SwitchCheckedListener() {
			public void checkedChange(boolean checked) {
				sharedPreferences.edit().putBoolean("showFullScreen", checked).commit();
			}
		});
		
		textview_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the activity opens the next one, so only one
				// popup is on screen at a time.
				cancel();
				activity.showInfoManagerDialog();
			}
		});
		
		textview_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				activity.showOrderDialog();
			}
		});
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.configmanagerdialog);
		Window window = getWindow();
		Display d = window.getWindowManager().getDefaultDisplay(); 
		// With TOP gravity, the y offset below counts down from the top edge, so the popup sits 40
		// pixels below it at the right side.
		window.setGravity(Gravity.TOP | Gravity.RIGHT);		
		LayoutParams lp = window.getAttributes();
		lp.y = 40;
		lp.height = LayoutParams.WRAP_CONTENT;	
		lp.width = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		switchButton_comment=(SwitchButton)this.findViewById(R.id.switchButton_comment);
		switchButton_note = (SwitchButton)this.findViewById(R.id.switchButton_note);
		switchButton_fullscreen = (SwitchButton)this.findViewById(R.id.switchButton_fullscreen);
		textview_info = (TextView)this.findViewById(R.id.textView_info);
		textview_order = (TextView)this.findViewById(R.id.textView_order);
		// Listeners can only be attached here, after findViewById has filled the view fields;
		// calling initclick earlier would hit null views.
		this.initclick();
	}
	
	
	public void showDialog(){
		this.initConfig();
		// The switch views exist only once show() has run onCreate, so they are set after this
		// call and not before it.
		this.show();
		// A key that was never written reads as false, so a fresh install shows all three switches
		// off.
		boolean showFullScreen = sharedPreferences.getBoolean("showFullScreen", false);
		switchButton_fullscreen.setChecked(showFullScreen);
		boolean showComment = sharedPreferences.getBoolean("showComment", false);
		switchButton_comment.setChecked(showComment);
		boolean showNote = sharedPreferences.getBoolean("showNote", false);
		switchButton_note.setChecked(showNote);
	}
	
	
}
