/*
 * Shows a right-aligned dialog with one meeting's details and its subject list, and lets the
 * meeting creator start or end the meeting. onCreate inflates the layout and binds the views, so
 * setUI must come after the dialog has been created. setUI feeds a meeting JSON object and a
 * subject list through init, which fills the texts, installs a new MeetingSubjectAdapter and then
 * calls setStatus. The status button routes to changeStatus, which picks a target status from the
 * current one and passes it to the hosting MeetingRoomActivity; the context given to the
 * constructor must be that activity, since both methods cast it. showDialog shows the window and
 * then sizes and places it according to screen orientation.
 */
package com.qualatec.twmeeting.room.meetinginfo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.umeng.a.a_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MeetingInfoDialog extends AlertDialog{
	private Context acontext;
	public ListView listview = null;
	private ScrollView scrollview;
	public Button button_status;
	private TextView textView_meetingtitle;
	private TextView textView_room;
	private TextView textView_subject;
	private TextView textView_time;
	private TextView textView_presenter;
	private MeetingSubjectAdapter adapter;
	/**
	 * The meeting currently shown; it stays null until setUI runs, and changeStatus and setStatus
	 * read its "status" field.
	 */
	private JSONObject meetItem;
	
	/**
	 * The same list object the adapter wraps, so a caller that changes it and then calls refresh
	 * sees the new rows.
	 */
	private ArrayList sublists;
	
	/**
	 * Maps the current status to a target: 0 or 4 goes to 1, 1 to 3 go to 4, and any other value
	 * leaves 0, which is still sent. For example, status 2 sends 4. meetItem itself is not changed
	 * here, so the button text only changes when setStatus runs on new data.
	 */
	final void changeStatus(){
		if(meetItem!=null){
			MeetingRoomActivity meetingroom= (MeetingRoomActivity) acontext;
			int status = meetItem.optInt("status", 0);
			int newStatus = 0;			
			//get toStatus
			if (status == 0 || status == 4){
			    newStatus = 1;
			    a_2.a(getContext(), "ev_room_info_start");
			}
             else {
               if(status > 0 && status < 4){
                   newStatus = 4;
                   a_2.a(getContext(), "ev_room_info_end");
               }
           }		
			meetingroom.sendChangeMeetingStatus(newStatus);
			
		}
	}
	
	private void init(JSONObject meetItem,ArrayList sublists){
		// Detaches the previous meeting's adapter before the fields are replaced; a fresh adapter
		// is attached at the end of init.
		listview.setAdapter(null);
		this.meetItem = meetItem;
		this.sublists = sublists;
		
		String title = meetItem.optString("name", "");
		textView_meetingtitle.setText(title);
		
		SimpleDateFormat dateFormatStart = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());  //后台保存的开始日期
		SimpleDateFormat dateFormatAfter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());  //后台保存的结束日期
		SimpleDateFormat dateFormatShow = new SimpleDateFormat(acontext.getResources().getString(R.string.noteview_date_format),//格式化开始日期：
				                                               Locale.getDefault());
		// Only the end time is appended, after a full-width dash, so the line reads as the
		// formatted start followed by something like "－15:30".
		SimpleDateFormat formatd2 = new SimpleDateFormat("－HH:mm",Locale.getDefault());
		JSONObject room = meetItem.optJSONObject("room");
		Date dateStart = null;
		Date dateAfter = null;
		String sstart = meetItem.optString("startDate");  //后台保存的开始日期：
		String safter = meetItem.optString("endDate");    //后台保存的结束日期
		
		// The end date is parsed before the start date. If either value is not a 14-digit
		// yyyyMMddHHmmss string, the time text is emptied, not left at another meeting's time.
		try {
			dateAfter = dateFormatAfter.parse(safter);
			dateStart = dateFormatStart.parse(sstart);
			String start = "";			
			start = dateFormatShow.format(dateStart);		
			textView_time.setText(start + formatd2.format(dateAfter));
		} catch (Exception e) {
			e.printStackTrace();
			textView_time.setText("");
		}		
		String roomname = "";
		// The room label comes from a string resource, and the room's name is appended directly
		// after it.
		roomname = acontext.getResources().getString(R.string.roomview_room_name);
		roomname += room.optString("name");
		textView_room.setText(roomname);
		
		JSONObject presenter = meetItem.optJSONObject("currentPresenter");
		String str = acontext.getResources().getString(R.string.roomview_presenter_name);
		textView_presenter.setText(str +presenter.optString("fullName"));
		
		String subject = meetItem.optString("subject","");
		textView_subject.setText(subject);
		
		// A new adapter is built on every init, over the list just stored in this.sublists.
		adapter = new MeetingSubjectAdapter(acontext, R.layout.subjectitem, this.sublists);
        listview.setAdapter(adapter);
        // setStatus reads both meetItem and adapter, so it has to run after both are set.
        setStatus();
	}
	
	protected MeetingInfoDialog(Context context) {		
		super(context);
		// Kept as the concrete context because changeStatus, setStatus and the adapter all cast it
		// to MeetingRoomActivity.
		acontext = context;
	}

	public MeetingInfoDialog(Context context, int theme) {
		super(context, theme);
		acontext = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
	    setContentView(R.layout.meetingsubject_dialog); 		
	    Window dialogWindow = getWindow(); 		
        Display display = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值       
	    // The initial layout is 60% of the screen width at full height, pinned to the right. On a
	    // 1280x800 screen this gives 768x800; showDialog later overrides the size.
	    dialogWindow.setGravity(Gravity.CENTER | Gravity.RIGHT);	    
	    lp.width = (int) (display.getWidth() * 0.6f); 	    
	    lp.height = (int) (display.getHeight() * 1f); 	 	    
	    dialogWindow.setAttributes(lp);
	    
	    scrollview = (ScrollView) findViewById(R.id.scrollview);
	    listview = (ListView) findViewById(R.id.listview);
	    button_status = (Button) findViewById(R.id.button_status);	    
	    // Clicks go to changeStatus, which does nothing until setUI has supplied a meeting.
	    button_status.setOnClickListener(new View.OnClickListener(){
	    	@Override
            public void onClick(View v) {
				changeStatus();
			}
	    });	    
	    textView_meetingtitle = (TextView) findViewById(R.id.meetingtitle);
	    textView_time = (TextView) findViewById(R.id.time);
	    textView_room = (TextView) findViewById(R.id.room);
	    textView_presenter = (TextView) findViewById(R.id.currentPresenter);
	    textView_subject = (TextView) findViewById(R.id.subject);
	 } 
  
	
	/**
	 * Does nothing before the first setUI, because adapter is still null.
	 */
	public void refresh(){
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	//设置开关会议按钮的文字及是否显示
    public void setStatus(){    	
    	MeetingRoomActivity meetingroom= (MeetingRoomActivity) acontext;
        int status = meetItem.optInt("status", 0);
        
    	if (status == 0 || status == 4){ 
    		 button_status.setText(acontext.getResources().getString(R.string.meetinginfo_status_start));
         } else { 
         	  if(status > 0 && status < 4){
         	       button_status.setText(acontext.getResources().getString(R.string.meetinginfo_status_end));
         	  }
          }
    	
    	// Only the meeting creator sees the button; for others it is GONE, so it takes no layout
    	// space.
    	if(meetingroom.isCreater()){
    		button_status.setVisibility(View.VISIBLE);
	    }else{
		     button_status.setVisibility(View.GONE);
	    }
    	adapter.notifyDataSetChanged();
		listview.postInvalidate();
    }
    
	/**
	 * Public entry point; it must be called after onCreate because init writes into the views
	 * bound there.
	 */
	public void setUI(JSONObject value , ArrayList sublists){	
	  	
		init(value,sublists);
		
	}
	

	public void showDialog(int width)
	{
		// show() runs first so that the window attributes below apply to a dialog that already
		// exists.
		show();
		Window dialogWindow = getWindow();
		Display display=dialogWindow.getWindowManager().getDefaultDisplay();  
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();   	
        // In landscape the dialog starts at x = width and fills the rest of the screen: on a
        // 1280x800 screen with width 300, x is 300 and the size is 980x800. In portrait, for
        // example 800x1280, x is 80 and the size is 640x1280, so the width parameter is ignored.
        if(display.getWidth() >= display.getHeight()){
	        lp.x=width;  	
	        lp.height=(int) (display.getHeight() * 1f); //设置高度 
	        lp.width= (int)( display.getWidth() - width); //设置宽度 
        }else{
        	lp.x= (int)( display.getWidth() * 0.1);  	
	        lp.height=(int) (display.getHeight() * 1f); //设置高度 
	        lp.width= (int)(display.getWidth() * 0.8f); //设置宽度 
        }
      
        dialogWindow.setAttributes(lp);
	}
}
