package com.qualatec.twmeeting.room;

import java.util.TimerTask;

class MeetingRoomActivity$closeLayout extends TimerTask {
	final MeetingRoomActivity activity;

	MeetingRoomActivity$closeLayout(MeetingRoomActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the timer thread. Code 22 makes closeShow run on the handler's thread.
	 */
	public void run() {
		activity.sendmsg(22, "");
	}
}
