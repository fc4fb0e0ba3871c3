package com.qualatec.twmeeting.room.vote;

import android.view.View;

class EnterPollListener implements View.OnClickListener {

	final MeetingPollAdapter adapter;

	EnterPollListener(final MeetingPollAdapter adapter) {
        this.adapter = adapter;
    }
	
	
	@Override
	public void onClick(View v) {
		// The tag is the row position; enterPoll picks between the vote dialog and a toast.
		int position =Integer.parseInt(v.getTag().toString());
		adapter.enterPoll(position);
	}

}
