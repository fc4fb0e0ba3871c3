package com.qualatec.twmeeting.room;

import android.os.Environment;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.file.FileUpload;

import java.io.File;

/**
 * Background thread that uploads every file in this remark's folder and then removes the folder.
 */
class MeetingRoomActivity$UploadRemarkTask extends Thread {
	final MeetingRoomActivity activity;
	private String luuid;

	public MeetingRoomActivity$UploadRemarkTask(MeetingRoomActivity activity, String uuid) {
		this.activity = activity;
		luuid = uuid;
	}

	@Override
	public void run() {
		activity.sendmsg(7, activity.getString(R.string.upload_msg1));

		try {
			String dirstr = Environment.getExternalStorageDirectory().getPath()
					+ "/.twmeeting/" + activity.meetid + "/remark_" + luuid + "/";
			File groupdir = new File(dirstr);
			File[] files = groupdir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					activity.doUploadFile(file.getPath(), FileUpload.subjectid);
					// Deleted after its upload call. An exception skips this delete and all
					// remaining files.
					file.delete();
				}
			}
			groupdir.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent even after a failure, so the progress message always closes.
		activity.sendmsg(9, "close msg");
	}

}
