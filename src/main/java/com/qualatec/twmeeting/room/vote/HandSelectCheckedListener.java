/*
 * Writes the hand-vote answer into the question's JSON each time the radio selection changes. The
 * button ids 0, 1 and 2 set by HandSelectQuestion become the value T, F or N, and any other id
 * leaves value as it was.
 */
package com.qualatec.twmeeting.room.vote;

import android.widget.RadioGroup;

class  HandSelectCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final HandSelectQuestion question;

	HandSelectCheckedListener(final HandSelectQuestion question) {
        this.question = question;
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String msg ="checkedId="+checkedId;
		
		try {
			if(checkedId==0){
				question.questionObject.put("value", "T");
			}else if(checkedId==1){
				question.questionObject.put("value", "F");
			}else if(checkedId==2){
				question.questionObject.put("value", "N");
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

}
