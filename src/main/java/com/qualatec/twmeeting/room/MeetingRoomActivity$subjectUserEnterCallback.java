package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.util.HttpActionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class MeetingRoomActivity$subjectUserEnterCallback implements HttpActionCallback {
	final MeetingRoomActivity activity;
	public int subjectid = -1;
	public int index = -1;
	public int allsize = -1;

	public MeetingRoomActivity$subjectUserEnterCallback(MeetingRoomActivity activity, int subjectid, int index,
			int allsize) {
		this.activity = activity;
		this.subjectid = subjectid;
		this.index = index;
		this.allsize = allsize;
	}

	@Override
	public void onHttpActionVal(String responseString) {
		activity.sendmsg(7, "正在获取议程[" + index + "/" + allsize + "]的信息");

		try {
			if (responseString == null || responseString.length() == 0
					|| responseString.equals("500")) {
				activity.sendmsg(24, "");
			} else {
				JSONObject datajson = new JSONObject(responseString);
				// Throws when "attendees" is absent. The catch then leaves this subject without an
				// entry.
				JSONArray attendsjson = datajson.getJSONArray("attendees");
				activity.subjectuser.put(subjectid, attendsjson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Checked by the callback whose index equals the subject count. Code 100 builds the UI
		// only if every subject stored its attendees; otherwise code 24 is sent.
		if (activity.subjectarray.size() == index) {
			if(activity.subjectuser.size() == activity.subjectarray.size()){
				activity.sendmsg(100, "");
				}else{
					activity.sendmsg(24, "");
				}
		}
	}

	@Override
	public void onHttpActionError(String message) {
		activity.sendmsg(24, "");
	}

}
