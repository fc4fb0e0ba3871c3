/*
 * Handles a tap on one of the eleven rating buttons. It stores the button's tag, 0 to 10, as the
 * question's defaultValue and marks only that button as pressed and selected.
 */
package com.qualatec.twmeeting.room.vote;

import android.view.View;

class  RatingClickListener implements View.OnClickListener {

	final RatingQuestion question;

	RatingClickListener(final RatingQuestion question) {
        this.question = question;
    }
      
    @Override
    public void onClick(View clicked) {
    	String t = clicked.getTag().toString();
    	
    	try {
    		question.questionObject.put("defaultValue", t);
        	
	    	int k = Integer.parseInt(t);
			for(int j=0;j<=10;j++){
				if(j==k){
					question.buttons[k].setPressed(true);
					question.buttons[k].setSelected(true);
				}else{
					question.buttons[j].setPressed(false);
					question.buttons[j].setSelected(false);
				}
			}
			
			// The chosen button is set again after the loop and given focus so that it stays
			// highlighted.
			question.buttons[k].setPressed(true);
			question.buttons[k].requestFocus();
			question.buttons[k].setSelected(true);
		} catch (Exception e) {
            e.printStackTrace();
		}

    }
}
