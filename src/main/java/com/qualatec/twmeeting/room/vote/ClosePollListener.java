/*
 * Click handler for the end button on status-1 rows: it parses the row position from the view tag
 * and has the adapter send status 3 for that poll.
 */
package com.qualatec.twmeeting.room.vote;

import android.view.View;

class ClosePollListener implements View.OnClickListener {

	final MeetingPollAdapter adapter;

	ClosePollListener(final MeetingPollAdapter adapter) {
        this.adapter = adapter;
    }
	
	
	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		adapter.makePoll(position,3);
	}

}
