/*
 * Inflates a 0-to-10 rating layout, keeps its eleven buttons in an array indexed by score, and
 * tags each button with that score. Clicks go to RatingClickListener, which writes the score as a
 * string into defaultValue and moves the highlight. The constructor runs init, so the context must
 * be an Activity for the inflater cast.
 */
package com.qualatec.twmeeting.room.vote;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.qualatec.twmeeting.R;

import org.json.JSONObject;

public class RatingQuestion extends BaseQuestion {
	public View view;
	/**
	 * The index equals the score. The listener indexes this array with the parsed tag, so the
	 * array must hold all eleven buttons.
	 */
	Button[] buttons = new Button[11];
	View.OnClickListener keylisten = new RatingClickListener(this);
	public RatingQuestion(Context context, JSONObject question) {
		super(context,question);
		init();
	}

	
	private void init(){
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		view = inflater.inflate(R.layout.vote_question_rating_layout, null);
		buttons[0] = (Button) view.
				findViewById(R.id.votequestionratingButton0);
			buttons[1] = (Button) view.
				findViewById(R.id.votequestionratingButton1);
			buttons[2] = (Button) view.
				findViewById(R.id.votequestionratingButton2);
			buttons[3] = (Button) view.
				findViewById(R.id.votequestionratingButton3);
			buttons[4] = (Button) view.
				findViewById(R.id.votequestionratingButton4);
			buttons[5] = (Button) view.
				findViewById(R.id.votequestionratingButton5);
			buttons[6] = (Button) view.
				findViewById(R.id.votequestionratingButton6);
			buttons[7] = (Button) view.
				findViewById(R.id.votequestionratingButton7);
			buttons[8] = (Button) view.
				findViewById(R.id.votequestionratingButton8);
			buttons[9] = (Button) view.
				findViewById(R.id.votequestionratingButton9);
			buttons[10] = (Button) view.
				findViewById(R.id.votequestionratingButton10);
			
			for(int i=0;i<=10;i++){
				buttons[i].setOnClickListener(keylisten);
				buttons[i].setTag(i);
			}
			try {
				// With no stored value the highlight starts at 10. A non-numeric value makes
				// parseInt throw, which leaves every button unhighlighted and defaultValue
				// unchanged.
				String defa = questionObject.optString("defaultValue","10");
				int k = Integer.parseInt(defa);
				// The highlighted default is also the answer sent when the user picks nothing.
				questionObject.put("defaultValue", defa);
				for(int j=0;j<=10;j++){
					if(j==k){
						buttons[k].setPressed(true);
						buttons[k].setSelected(true);
					}else{
						buttons[j].setPressed(false);
						buttons[j].setSelected(false);
					}
				}
			} catch (Exception e) {
                e.printStackTrace();
			}

	}
	@Override
	public String getType() {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

}
