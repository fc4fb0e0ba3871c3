package com.qualatec.twmeeting.room;

import com.android.switchbutton.SwitchCheckedListener;

class MeetingRoomActivity$41
		implements SwitchCheckedListener
{
	final MeetingRoomActivity this$0;

	MeetingRoomActivity$41(MeetingRoomActivity paramMeetingRoomActivity) {
		this.this$0 = paramMeetingRoomActivity;
	}

	/**
	 * Both checked and unchecked states are accepted with no effect on the activity.
	 */
	public void checkedChange(boolean paramBoolean)
	{
		// Changes of this switch are ignored.
	}
}
