/*
 * Click handler for the start button on status-0 rows: it parses the row position from the view
 * tag and has the adapter send status 1.
 */
package com.qualatec.twmeeting.room.vote;

import android.view.View;

class StartPollListener implements View.OnClickListener {

	final MeetingPollAdapter adapter;

	StartPollListener(final MeetingPollAdapter adapter) {
        this.adapter = adapter;
    }
	
	
	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		adapter.makePoll(position,1);
	}

}
