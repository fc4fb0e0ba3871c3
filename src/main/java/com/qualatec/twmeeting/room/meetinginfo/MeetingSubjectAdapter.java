/*
 * Binds each subject JSON object in the list to a row that shows its order number, content, duty,
 * presenter and an open or closed status, and lets the meeting creator open a closed subject. Rows
 * are recycled through an ItemViewHolder kept as the view's tag. On each bind, the subject and
 * status views are tagged with the row position, which the status click handler reads back. That
 * handler calls changeSubjectStatus, which asks the hosting MeetingRoomActivity for the change
 * only when the status really differs. The context must be that activity, since the constructor
 * and getView both cast it.
 */
package com.qualatec.twmeeting.room.meetinginfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import java.util.List;

import org.json.JSONObject;

public class MeetingSubjectAdapter extends ArrayAdapter {	    
	private Context acontext;
	/**
	 * Captured once at construction and used only to enable or disable the status view; the row
	 * texts ask the activity again on every bind.
	 */
	private boolean isCreater = false;
	private MeetingRoomActivity meetingroom;
    public MeetingSubjectAdapter(Context context, int resourceId, List objects) {	
		super(context, resourceId, objects);		
		this.acontext = context;
		meetingroom= (MeetingRoomActivity) acontext;
        isCreater = meetingroom.isCreater();
	}	
    /**
     * current is an adapter position. A missing status or id reads as 0, and when toStatus equals
     * the stored status nothing is sent.
     */
    final void changeSubjectStatus( int current, int toStatus){
		JSONObject subject = (JSONObject) getItem(current);
		int status = subject.optInt("status", 0);
		int oid = subject.optInt("id", 0);
		if(toStatus != status)
		   meetingroom.sendChangeMeetingSubjectStatus(oid, toStatus);
	}	
	/**
	 * Caches a row's five text views so that a recycled row skips the findViewById calls.
	 */
	public class ItemViewHolder {
		public TextView tnumber;
		public TextView subject;
		public TextView tstatus;
		public TextView subjectduty;
		public TextView subjectzhujiang;
		final public MeetingSubjectAdapter adapter;
		protected ItemViewHolder( MeetingSubjectAdapter meetingSubjectAdapter) {
			super();
			this.adapter = meetingSubjectAdapter;
		}
	}	
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	   final JSONObject item = (JSONObject) getItem(position);
	   ItemViewHolder holder;
	   Activity activity = (Activity) acontext;
	   String oname;
	   if (convertView != null)
	    {	     
	       holder = (ItemViewHolder) convertView.getTag();
	    }
	   else
	    {
	      // Inflated with a null parent; the holder is stored as the tag so the convertView branch
	      // above can reuse it.
	      convertView = activity.getLayoutInflater().inflate(R.layout.subjectitem,null);
	      holder = new ItemViewHolder(this);
		  holder.subject = (TextView) convertView.findViewById(R.id.subject);
		  holder.tnumber = (TextView) convertView.findViewById(R.id.tnumber);
	      holder.tstatus = (TextView) convertView.findViewById(R.id.tstatus);
	      holder.subjectduty =(TextView) convertView.findViewById(R.id.subjectduty);
	      holder.subjectzhujiang =(TextView) convertView.findViewById(R.id.subjectzhujiang);
	      convertView.setTag(holder);
	    }
	    if (item != null)
	    {
          try {	      
		      String subjectContent = item.optString("content","");
		      String district = item.optString("duty", "");
		 	  // optString returns the text "null" for a JSON null, so that value is treated like a
		 	  // missing or empty duty and replaced with the fallback text.
		 	  if(district == null || district.equals("") || district.equals("null")){
		 		 district = "无";
		 	  }
		 	  holder.subject.setText(subjectContent);
		      // The position tags let the click handler look up this row's item through getItem.
		      holder.subject.setTag(position);
		      holder.tstatus.setTag(position);		      
		      // The row number shows subOrder, or "0" when it is missing.
		      holder.tnumber.setText(item.optString("subOrder", "0"));
		      holder.subjectduty.setText(activity.getResources().getString(R.string.meetingsubject_duty)+district);
	          //主讲人  
		      int status = item.optInt("status", 0);		   
		      String zhujiang = "";
			  
		      // item.opt gives null when "presenter" is absent, so the row shows no presenter.
		      if(item.opt("presenter") != null && !item.opt("presenter").toString().equals("") &&  !item.opt("presenter").toString().equals("null")){
		    	   // getJSONObject throws when "presenter" holds a non-object value such as a
		    	   // plain string. The outer catch then stops the bind, leaving the rest of the
		    	   // row as it was.
		    	   JSONObject jsonzhujiang = item.getJSONObject("presenter");
		     	   zhujiang = jsonzhujiang.optString("fullName", "NONAME");
		      }else{
			     zhujiang = "无主讲人";		   
		      }		      
		      holder.subjectzhujiang.setText(activity.getResources().getString(R.string.meetingsubject_zhujiang) + zhujiang);
		     	 
		      // Only status 1 counts as open; every other value, including a missing one, is shown
		      // as closed. Non-creators get bracketed black text with no background. The creator
		      // sees plain text instead, and on closed rows the status view gets a drawable
		      // background.
		      if(status == 1){
			     	oname = "[进行中]";			    
			   	    if(!meetingroom.isCreater()) {
					  holder.tstatus.setText(oname);
				  	  holder.tstatus.setTextColor(Color.BLACK);	
				      holder.tstatus.setBackgroundResource(0);
					}else{
						  holder.tstatus.setText("进行中");
						  holder.tstatus.setBackgroundResource(0);
					}
					holder.tnumber.setBackgroundResource(R.drawable.numbergotok);
				}else {				
					  oname = "[关闭]";	
				   if(!meetingroom.isCreater()) {
					   holder.tstatus.setText(oname);
					   holder.tstatus.setTextColor(Color.BLACK);	
					   holder.tstatus.setBackgroundResource(0);
				  	
					}else{
					   holder.tstatus.setText("切换");
					   holder.tstatus.setBackgroundResource(R.drawable.tstatus);
					}
				   holder.tnumber.setBackgroundResource(R.drawable.numbergotno);
				}
				meetingroom.getMeetingStatus();
				// Uses the flag cached at construction, so only the creator can click the status
				// view.
				if(isCreater)
			     {
					holder.tstatus.setEnabled(true);
			     }else {
				    holder.tstatus.setEnabled(false);
			     }
	    		// A new listener is set on every bind, so a recycled view always acts on the item
	    		// from its latest bind. The status is read from that item at click time, and only
	    		// a non-open subject asks to become open (1).
	    		holder.tstatus.setOnClickListener(new View.OnClickListener(){			
						@Override
						public void onClick(View v) {
							int current;				
							int status;
							current = Integer.parseInt(v.getTag().toString());
							status = item.optInt("status", 0);
					      if(status != 1)   //change the status to open				      
						     changeSubjectStatus(current,1);					        
						}			
						});	   
              } catch (Exception e) {
		    }
	    }	  
       // Any exception during binding is swallowed above, so the row is still returned, possibly
       // partly filled.
       return convertView;	    
  }
}
