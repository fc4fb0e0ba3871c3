package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.R;

/**
 * Uploads one file off the UI thread, showing a message until it is done.
 */
class MeetingRoomActivity$UploadTask extends Thread {
	final MeetingRoomActivity activity;
	private String lfilename;
	private String subjectid;

	public MeetingRoomActivity$UploadTask(MeetingRoomActivity activity, String filename, String subjectid) {
		this.activity = activity;
		lfilename = filename;
		this.subjectid = subjectid;
	}

	@Override
	public void run() {
		activity.sendmsg(7, activity.getString(R.string.upload_msg2));

		try {
			activity.doUploadFile(lfilename, subjectid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		activity.sendmsg(9, "close msg");

		// Set even when the upload threw.
		activity.isshowMore = true;
	}

}
