/*
 * Compound view inflated from vote_question_layout that shows one question's title, its number and
 * its text, and hosts the answer widget. setPollQuestion clears the host layout and picks a
 * Question implementation from the type field, so a recycled item shows only the current
 * question's widget. Each widget writes answers into the same JSONObject passed in, so the
 * caller's list holds the user's answers.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

import org.json.JSONObject;

public class PollQuestion extends LinearLayout {


	private TextView polltitle;
	private TextView pollorder;
	private TextView questionTextView;
	private LinearLayout layout_question;	
	
	/**
	 * This is the only constructor, taking an attribute set, so this view is created from layout
	 * XML.
	 */
	public PollQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutin = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    layoutin.inflate(R.layout.vote_question_layout, this, true);
	    polltitle = (TextView)findViewById(R.id.votequestionpolltitle);
	    pollorder = (TextView)findViewById(R.id.votequestionpollorder);
	    questionTextView = (TextView)findViewById(R.id.votequestiontitle);
	    layout_question = (LinearLayout)findViewById(R.id.votequestionquestion);

	}
	
	public void setPollQuestion(JSONObject json,int order){
		String title = json.optString("title","");
		// orderIndex is read with order as its default, but the label uses order, which is the row
		// position plus one.
		int orderIndex = json.optInt("orderIndex",order);
		String question = json.optString("question", "");
		
		layout_question.removeAllViews();
		polltitle.setText(title);
		pollorder.setText(getContext().getString(R.string.meeting_livepoll_question)+order);
		questionTextView.setText(question);
		
		// An unknown or missing type leaves the question area empty. A new widget is built on
		// every bind, so answer state lives only in the JSON.
		String type = json.optString("type","");
		if(type.equals("select")){
			Question questionfor = new SingleSelectQuestion(this.getContext(),json);
			layout_question.addView(questionfor.getView());
		}else if(type.equals("multiselect")){
			Question questionfor = new MultiSelectQuestion(this.getContext(),json);
			layout_question.addView(questionfor.getView());
		}else if(type.equals("text")){
			Question questionfor = new TextQuestion(this.getContext(),json);
			layout_question.addView(questionfor.getView());
		}else if(type.equals("rating")){
			Question questionfor = new RatingQuestion(this.getContext(),json);
			layout_question.addView(questionfor.getView());
		}else if(type.equals("hand")){
			Question questionfor = new HandSelectQuestion(this.getContext(),json);
			layout_question.addView(questionfor.getView());
		}
		
	}
}
