/*
 * An expandable list adapter. Each group is a subject JSONObject from subjectArray, and its
 * children are the document JSONObjects that docList holds under the subject's integer "id".
 * userList maps the same id to a JSONArray of attendees. A document row is greyed unless its
 * subject's status is 1 and the current user, read from SocketManager, is among that subject's
 * attendees. A row is selectable only when the user is listed, and the row whose uuid matches the
 * activity's current uuid shows a marker. The lists and maps are kept by reference, so the owner
 * changes them in place and then asks the list to redraw.
 */
package com.qualatec.twmeeting.room.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerAdapter extends BaseExpandableListAdapter {
	private MeetingRoomActivity meetingroom;
	private Context acontext;
	private LayoutInflater mSubjectInflater;
	private LayoutInflater mUserInflater;
	private ArrayList subjectArray;
	/**
	 * Keys are looked up with an autoboxed int, so they must be Integer objects; a map keyed by
	 * String or Long would find nothing.
	 */
	private Map docList;
	private Map userList;

	public FileManagerAdapter(Context context, ArrayList subjects, Map docs, Map users) {
		acontext = context;
		meetingroom = (MeetingRoomActivity) acontext;
		subjectArray = subjects;
		docList = docs;
		userList = users;
		mSubjectInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject json = new JSONObject();
		try {
			// The subject's "id" picks its document array and the child index picks the entry; a
			// JSONException, such as an index past the end of the array, leaves the empty object
			// as the result.
			json = (JSONObject) ((JSONArray) docList.get(((JSONObject) subjectArray.get(groupPosition)).optInt("id"))).get(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The current user's id comes from the nested "user" object of the session's user object
		// and is compared against each attendee id below.
		int userid = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id");
		boolean on = false;
		boolean subjectFind = false;
		// It stays -1 if "status" or "id" is missing, and then the lookups below find no list for
		// the subject.
		int subjectid = -1;
		
		try {
			JSONObject json = (JSONObject) subjectArray.get(groupPosition);
			int status = json.getInt("status");
			subjectid = json.getInt("id");
			// Only status 1 counts as active; any other value greys the row below.
			on = status == 1 ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray userArray = (JSONArray) userList.get(subjectid);
			// A subject without an attendee list has no one to find.
			for (int i = 0; userArray != null && i < userArray.length(); i++) {
				int id = userArray.getJSONObject(i).getInt("id");
				if (userid == id) {
					subjectFind = true;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try {
			// If the entry can't be read, the empty object stays, and the row shows a blank name,
			// page count 0 and the fallback duty text.
			json = ((JSONArray) docList.get(subjectid)).getJSONObject(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		View localView = null;
		DocViewHolder docViewHolder = null;
		Activity activity = (Activity) acontext;
		if (convertView != null){
			Object tagObj = convertView.getTag();
			// A recycled view is reused only when its tag is a DocViewHolder; otherwise a fresh
			// row is inflated and tagged.
			if (tagObj != null && tagObj instanceof DocViewHolder) {
				docViewHolder = (DocViewHolder) tagObj;
			}
		}
			
		if (docViewHolder == null){
				
				localView = activity.getLayoutInflater().inflate(R.layout.filemanagerdocinfo, null);
				docViewHolder = new DocViewHolder();
				docViewHolder.docLine = localView.findViewById(R.id.docline);
				docViewHolder.title = (TextView)localView.findViewById(R.id.header_text);
				docViewHolder.page = (TextView)localView.findViewById(R.id.header_number_text);
				docViewHolder.user = (TextView)localView.findViewById(R.id.header_user_text);
				docViewHolder.img2 = (ImageView)localView.findViewById(R.id.imageView2);
				
				localView.setTag(docViewHolder);
		}else{
				localView = convertView;
		}
		
		if (json != null) {
			try {
				
				String activeMeetingDocId = meetingroom.getUuid();
				String s_uuid = json.optString("uuid", "");
				int pageCount = json.optInt("pageCount");
				json.optInt("creator");
				String name = json.optString("name");
				String duty = json.optString("duty");
				// A duty that is absent, empty or the literal text "null" (which optString returns
				// for a JSON null) shows the fallback text instead.
				if (duty == null || duty.equals("") || duty.equals("null")) {
					duty = "无";
				}
			
				// Only the first document of each subject shows the separator line above it.
				if(childPosition==0){
					docViewHolder.docLine.setVisibility(View.VISIBLE);
				}else{
					docViewHolder.docLine.setVisibility(View.GONE); 
				}
				docViewHolder.title.setText(name);
				docViewHolder.user.setText(activity.getResources().getString(R.string.lzr)+ duty);
				
				docViewHolder.page.setText(activity.getResources().getString(R.string.ys)+ pageCount);

				
				
				// The marker appears only on the document whose uuid equals the activity's uuid; a
				// null uuid hides it on every row. INVISIBLE keeps the row layout the same either
				// way.
				if (activeMeetingDocId != null && activeMeetingDocId.equals(s_uuid)) {
					docViewHolder.img2.setVisibility(View.VISIBLE);
				}
				else {
					docViewHolder.img2.setVisibility(View.INVISIBLE);
				}

				// grey out documents of inactive subjects or subjects the user does not attend
				if (!subjectFind || !on) {
					docViewHolder.title.setTextColor(Color.GRAY);
					docViewHolder.page.setTextColor(Color.GRAY);
					docViewHolder.user.setTextColor(Color.GRAY);
				}else{
					docViewHolder.title.setTextColor(Color.BLACK);
					docViewHolder.page.setTextColor(Color.BLACK);
					docViewHolder.user.setTextColor(Color.BLACK);
				}
				
			
			} catch (Exception e) {
			}
		}

		return localView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			JSONObject json = (JSONObject) subjectArray.get(groupPosition);
			int s_id = json.optInt("id");
			// A subject missing from docList makes this throw inside the try, so it counts as
			// having 0 children.
			return ((JSONArray) docList.get(s_id)).length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		JSONObject json = new JSONObject();
		try {
			json = (JSONObject) subjectArray.get(groupPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int getGroupCount() {
		return subjectArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SbujectViewHolder sbujectViewHolder = null;
		if (convertView == null) {
			convertView = mSubjectInflater.inflate(R.layout.filemanagersubjectinfo, null);
			sbujectViewHolder = new SbujectViewHolder();
			sbujectViewHolder.imgSubjecthead = (ImageView) convertView.findViewById(R.id.fmdImgSubjecthead);
			sbujectViewHolder.txtSubjectname = (TextView) convertView.findViewById(R.id.fmdTxtSubjectname);
			sbujectViewHolder.txtSubjectusers = (TextView) convertView.findViewById(R.id.fmdTxtSubjectusers);
			sbujectViewHolder.imgSubjectofon = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(sbujectViewHolder);

		} else {
			sbujectViewHolder = (SbujectViewHolder) convertView.getTag();
		}
		
		try {
			// The subject's "content" is its title, with a fixed text used when the key is absent.
			String title = ((JSONObject) subjectArray.get(groupPosition)).optString("content", "当前议题名称为空");
			int id = ((JSONObject) subjectArray.get(groupPosition)).optInt("id");
			// The count shown here is the subject's number of documents, 0 without a list.
			String size = ""+(docList.get(id) == null ? 0 : ((JSONArray) docList.get(id)).length());
			sbujectViewHolder.txtSubjectname.setText(title);
			sbujectViewHolder.txtSubjectusers.setText(size);

			// The arrow image and header mark follow the expanded state, and both are set in every
			// branch because group rows are recycled.
			if (isExpanded) {
				sbujectViewHolder.imgSubjectofon.setImageResource(R.drawable.fmdsubjectontop);
				sbujectViewHolder.imgSubjecthead.setVisibility(View.VISIBLE);
			} else {
				sbujectViewHolder.imgSubjectofon.setImageResource(R.drawable.fmdsubjectofboottom);
				sbujectViewHolder.imgSubjecthead.setVisibility(View.INVISIBLE);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		notifyDataSetChanged();
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the lists change, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// This uses the same attendee test as getChildView but ignores the subject's status, so a
		// listed user can tap documents that are greyed only because the subject is inactive.
		int userid = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id");
		boolean subjectFind = false;
		try {
			JSONObject json = (JSONObject) subjectArray.get(groupPosition);
			// If "status" is missing, getInt throws before the attendee loop runs, and the child
			// is not selectable.
			int status = json.getInt("status");
			int subjectid = ((JSONObject) subjectArray.get(groupPosition)).optInt("id");
			JSONArray userArray = (JSONArray) userList.get(subjectid);
			for (int i = 0; userArray != null && i < userArray.length(); i++) {
				try {
					int id = userArray.getJSONObject(i).getInt("id");
					if (userid == id) {
						subjectFind = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return subjectFind;
	}
	
	
	/**
	 * Caches the subject row's views in the row's tag so recycled group rows skip findViewById.
	 */
	public class SbujectViewHolder{
	
        public ImageView imgSubjecthead; 
        public ImageView imgSubjectofon;
        public TextView txtSubjectname; 
        public TextView txtSubjectusers;  
		protected SbujectViewHolder(){
		}
	}
	
	
	/**
	 * Caches the document row's views; getChildView checks for this type before reusing a row.
	 */
	public class DocViewHolder{
        public TextView title;  
        public TextView page; 
        public TextView user;
        public ImageView img2;
        public View docLine;
		protected DocViewHolder(){
		}
	}

}
