/*
 * Row tag that caches the PollQuestion view so recycled rows skip findViewById.
 */
package com.qualatec.twmeeting.room.vote;

public class PollQuestionItemViewHolder
{
    public PollQuestion question;
    protected PollQuestionItemViewHolder(final PollQuestionAdapter adapter) {
		this.adapter = adapter;
	}
    final PollQuestionAdapter adapter;
}
