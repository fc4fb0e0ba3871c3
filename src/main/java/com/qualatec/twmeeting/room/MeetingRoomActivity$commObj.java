package com.qualatec.twmeeting.room;

/**
 * Object id and status passed as msg.obj for codes 32 and 33.
 */
class MeetingRoomActivity$commObj {
	final MeetingRoomActivity activity;
	int objid;
	int status;

	public MeetingRoomActivity$commObj(MeetingRoomActivity activity, int objid, int status) {
		this.activity = activity;
		this.objid = objid;
		this.status = status;
	}
}
