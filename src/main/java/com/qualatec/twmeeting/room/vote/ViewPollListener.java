/*
 * Click handler for the view button on status-3 rows: it parses the row position from the view tag
 * and opens that poll's result dialog.
 */
package com.qualatec.twmeeting.room.vote;

import android.view.View;

class ViewPollListener implements View.OnClickListener {

	final MeetingPollAdapter adapter;

	ViewPollListener(final MeetingPollAdapter adapter) {
        this.adapter = adapter;
    }
	
	
	@Override
	public void onClick(View v) {
		int position =Integer.parseInt(v.getTag().toString());
		adapter.viewPoll(position);
	}

}
