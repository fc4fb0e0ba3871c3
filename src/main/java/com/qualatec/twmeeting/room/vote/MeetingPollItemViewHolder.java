/*
 * Caches a poll row's name text and its two buttons. The holder is stored as the row's tag so
 * recycled rows skip view lookups.
 */
package com.qualatec.twmeeting.room.vote;

import android.widget.Button;
import android.widget.TextView;

public class MeetingPollItemViewHolder
{
    public TextView poll;
    public Button makepoll;
    public Button enterpoll;
    protected MeetingPollItemViewHolder(final MeetingPollAdapter adapter) {
		this.adapter = adapter;
	}
    final MeetingPollAdapter adapter;
}
