/*
 * Turns each meeting JSON object in the backing list into a list row. The row shows the name, a
 * status badge, the room name, the start date and time, and a lock icon when a password is set.
 * getView reuses recycled rows through the ItemViewHolder stored as each row's tag, so the child
 * view lookups run only when a row is first inflated.
 */
package com.qualatec.twmeeting.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MeetingsAdapter extends ArrayAdapter {
	
	public MeetingsAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		// A null item leaves the row as it was inflated or recycled.
		JSONObject jobj = (JSONObject) this.getItem(position);
		Activity activity = (Activity) this.getContext();
		ItemViewHolder itemViewHolder;
		
		if(convertView != null){
			v = convertView; 
			// Recycled rows already carry their holder, so the views aren't looked up again.
			itemViewHolder=(ItemViewHolder)v.getTag();
		}else{
			LayoutInflater inflater = activity.getLayoutInflater();
			v = inflater.inflate(R.layout.meetinglatoutitem, null);
			itemViewHolder=new ItemViewHolder();
			itemViewHolder.meetingdate = (TextView) v.findViewById(R.id.textView_meetingdata);
			itemViewHolder.meetingtime = (TextView) v.findViewById(R.id.itemtime);
			itemViewHolder.meetingstatus = (TextView) v.findViewById(R.id.textView_meetingStatus);
			itemViewHolder.meetingroom = (TextView) v.findViewById(R.id.textView_meetingroom);
			itemViewHolder.meetingname = (TextView) v.findViewById(R.id.textView_meetingname);
			itemViewHolder.timeview = (LinearLayout) v.findViewById(R.id.timeview);
			itemViewHolder.lock = (ImageView) v.findViewById(R.id.imageView_lock);
			
			v.setTag(itemViewHolder);
		}
		
		if (jobj != null) {
			// Any failure while filling the row is swallowed, and the row is returned as far as it
			// was filled.
			try{
				String tmpstr = jobj.optString("name", "");
				int meestatus = jobj.optInt("status", 0);
				itemViewHolder.meetingname.setText(tmpstr);
				// Status 0 shows as not started (green), 4 as finished (gray), and any other value
				// as started (red). For example, status 2 gives the red started badge.
				if (meestatus == 0) {
					// 未开始
					itemViewHolder.timeview.setBackgroundResource(R.drawable.squere_green);
					itemViewHolder.meetingstatus.setBackgroundResource(R.drawable.tagg);
					itemViewHolder.meetingstatus.setText(activity.getString(R.string.meeting_status_ready));
				} else {
					if (meestatus == 4) {
						// 已结束
						itemViewHolder.timeview.setBackgroundResource(R.drawable.squere_gray);
						itemViewHolder.meetingstatus.setBackgroundResource(R.drawable.tagd);
						itemViewHolder.meetingstatus.setText(activity.getString(R.string.meeting_status_finished));
					} else {
						// 已开始
						itemViewHolder.timeview.setBackgroundResource(R.drawable.squere_red);
						itemViewHolder.meetingstatus.setBackgroundResource(R.drawable.tagc);
						itemViewHolder.meetingstatus.setText(activity.getString(R.string.meeting_status_started));
					}
				}

				
				JSONObject roomobj = jobj.optJSONObject("room");
				tmpstr = roomobj != null ? roomobj.optString("name") : "";
				// The four leading spaces offset the room name inside its text view.
				tmpstr = "    " + tmpstr;
				itemViewHolder.meetingroom.setText(tmpstr);

				String startdate = "";
				// startDate is parsed as a 14-digit yyyyMMddHHmmss string. The date part is shown
				// with the pattern from main_title_datemark and the time with HH:mm, so a value
				// ending in 093000 shows 09:30. If parsing fails, the error is printed and both
				// views keep their current text.
				SimpleDateFormat sfmt = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.getDefault());
				SimpleDateFormat mformat = new SimpleDateFormat(
						activity.getString(R.string.main_title_datemark),
						Locale.getDefault());
				SimpleDateFormat sfmtsh = new SimpleDateFormat("HH:mm",
						Locale.getDefault());
				startdate = jobj.optString("startDate");
				try {
					itemViewHolder.meetingdate.setText(mformat.format(sfmt.parse(startdate)));
					itemViewHolder.meetingtime
							.setText(sfmtsh.format(sfmt
									.parse(startdate)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				startdate = jobj.optString("passwd");
				// Any non-empty passwd marks the meeting as locked. INVISIBLE keeps the icon's
				// space, so rows stay aligned.
				if (startdate != null && startdate.length() > 0) {
					itemViewHolder.lock.setVisibility(View.VISIBLE);
				} else {
					itemViewHolder.lock.setVisibility(View.INVISIBLE);
				}
				

			}catch(Exception e){
				
			}

		}
		return v;
	}
	
	/**
	 * Caches the child views of one inflated row, attached to that row as its tag.
	 */
	public class ItemViewHolder{
		public LinearLayout timeview;
		public TextView meetingname;
		public TextView meetingroom;
		public TextView meetingstatus;
	    public TextView meetingtime;
		public TextView meetingdate;
		public ImageView lock;
	}
}
