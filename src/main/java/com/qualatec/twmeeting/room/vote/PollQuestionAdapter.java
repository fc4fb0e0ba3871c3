/*
 * Lists the questions of a poll; each row holds a PollQuestion view that is refilled from the
 * item's JSON on every bind. The row number is its position plus one, and a recycled row reuses
 * its holder's PollQuestion.
 */
package com.qualatec.twmeeting.room.vote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import java.util.List;

import org.json.JSONObject;

public class PollQuestionAdapter extends ArrayAdapter {

	private Context acontext;
	private MeetingRoomActivity meetingroom;
	private boolean isCreater = false;
	
	/**
	 * The context must be a MeetingRoomActivity, since it is cast here and later used as an
	 * Activity for inflation.
	 */
	public PollQuestionAdapter(Context c, int polltitleresourceid, List questionlist) {
		super(c, polltitleresourceid, questionlist);
		this.acontext = c;
		meetingroom = (MeetingRoomActivity) acontext;
		isCreater = meetingroom.isCreater();
	}

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
		JSONObject json = (JSONObject) getItem(position);
	    Activity ac = (Activity) acontext;
	    PollQuestionItemViewHolder itemViewHolder = null;
	    if (convertView != null) {
	        itemViewHolder = (PollQuestionItemViewHolder) convertView.getTag();
	    } else {
	        convertView = ac.getLayoutInflater().inflate(R.layout.vote_pollquestion_item, null);
	        itemViewHolder = new PollQuestionItemViewHolder(this);
	        itemViewHolder.question = (PollQuestion)convertView.findViewById(R.id.votequestionitem);
	
	        convertView.setTag(itemViewHolder);
	    }

	    if (json != null) {
		    // If building the question widget throws, the exception is printed and the row keeps
		    // whatever was already set.
		    try {
		    	int order = position+1;
		        itemViewHolder.question.setPollQuestion(json, order);
		        
		    } catch (Exception e) {
                e.printStackTrace();
		    }
	    }
	    return convertView;
	}

}
