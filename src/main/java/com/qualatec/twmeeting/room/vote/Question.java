/*
 * Contract for answer widgets; PollQuestion adds the view that getView returns.
 */
package com.qualatec.twmeeting.room.vote;

import android.view.View;

public interface Question {
	public View getView();
	public String getType();	
}
