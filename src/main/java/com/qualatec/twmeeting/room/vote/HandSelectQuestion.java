/*
 * Builds a vertical radio group of three choices (agree, disagree, abstain) for a hand-style
 * question. The chosen letter is kept in questionObject's value field through
 * HandSelectCheckedListener. The constructor runs init, which creates the buttons, attaches the
 * listener and then checks the stored answer.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualatec.twmeeting.R;

import org.json.JSONObject;

public class HandSelectQuestion extends BaseQuestion {
	public RadioGroup radiogroup;
	RadioGroup.OnCheckedChangeListener listener = new HandSelectCheckedListener(this);
	public HandSelectQuestion(Context context,JSONObject question) {
		super(context,question);
		init();
	}
	

	private void init() {
		radiogroup = new RadioGroup(context);
		radiogroup.setOrientation(RadioGroup.VERTICAL);
		try {
			for(int i =0;i<3;i++){
				RadioButton radiobutton = new RadioButton(context);
				// Ids 0 to 2 are the ids HandSelectCheckedListener maps to T, F and N, so the
				// creation order must match that mapping.
				radiobutton.setId(i);
				radiogroup.addView(radiobutton);
				radiobutton.setTextColor(Color.parseColor("#000000"));
				if(i==0){
					radiobutton.setButtonDrawable(R.drawable.voteradiox10);
					radiobutton.setText("        同意");
				}else if(i==1){
					radiobutton.setButtonDrawable(R.drawable.voteradiox20);
					radiobutton.setText("        不同意");
				}else{
					radiobutton.setButtonDrawable(R.drawable.voteradiox30);
					radiobutton.setText("        弃权");
				}
			}
			radiogroup.setOnCheckedChangeListener(listener);
			// Checked after the listener is attached, so the shown answer (agree unless the question
			// already holds F or N) is also written into questionObject.
			String value = questionObject.optString("value", "T");
			radiogroup.check(value.equals("F") ? 1 : value.equals("N") ? 2 : 0);
			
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
		// Returns the group built in init, the same instance on every call.
		return radiogroup;
	}

}
