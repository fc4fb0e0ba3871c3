package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.util.HttpActionCallback;

import org.json.JSONObject;

class MeetingRoomActivity$getNoteAllCallback implements HttpActionCallback {
	final MeetingRoomActivity activity;
	public String filename = null;

	public MeetingRoomActivity$getNoteAllCallback(MeetingRoomActivity activity, String filename) {
		this.activity = activity;
		this.filename = filename;
	}

	@Override
	public void onHttpActionVal(String responseString) {
		try {
			// An empty body or "500" ends the session: code 24 closes the message and shows
			// logout.
			if (responseString == null || responseString.length() == 0
					|| responseString.equals("500")) {
				activity.sendmsg(24, "");
			} else {
				JSONObject datajson = new JSONObject(responseString);
				activity.initNoteManager(datajson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent even when parsing failed. It is not sent on a transport error, which is ignored.
		activity.sendmsg(13, filename);
	}

	@Override
	public void onHttpActionError(String message) {

	}

}
