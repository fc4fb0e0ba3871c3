package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.util.HttpActionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles one subject's attachment list. index is counted against allsize to report progress and
 * detect the final request.
 */
class MeetingRoomActivity$subjectDocCallback implements HttpActionCallback {
	final MeetingRoomActivity activity;
	public int subjectid = -1;
	public int index = -1;
	public int allsize = -1;

	public MeetingRoomActivity$subjectDocCallback(MeetingRoomActivity activity, int subjectid, int index, int allsize) {
		this.activity = activity;
		this.subjectid = subjectid;
		this.index = index;
		this.allsize = allsize;
	}

	@Override
	public void onHttpActionVal(String responseString) {
		activity.sendmsg(7, "正在获取议程[" + index + "/" + allsize + "]资料信息！");

		try {
			if (responseString == null || responseString.length() == 0
					|| responseString.equals("500")) {
				activity.sendmsg(24, "");
			} else {
				JSONObject datajson = new JSONObject(responseString);
				JSONArray subjectdata = new JSONArray();
				JSONArray att = datajson.optJSONArray("attachments");
				if (att != null) {
					for (int k = 0; k < att.length(); k++) {
						JSONObject adata = att.optJSONObject(k);
						// Attachments whose name starts with the agenda_text string are left out.
						if (!adata.optString("name").startsWith(
								activity.getString(R.string.agenda_text))) {
							subjectdata.put(adata);
						}
					}
				}
				activity.subjectdoc.put(subjectid, subjectdata);

				activity.sendmsg(451, "");

				// Only the callback whose index equals allsize closes the message and starts
				// downloading all pages.
				if (index == allsize) {
					activity.sendmsg(9, "");
					new MeetingRoomActivity$PageDownAllThread(activity).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.sendmsg(24, "");
		}
	}

	@Override
	public void onHttpActionError(String message) {
		activity.sendmsg(24, "");
	}

}
