/*
 * Mirrors each checkbox toggle into the matching option's selected flag, 1 or 0, by comparing the
 * checkbox tag with option ids. It then reruns the question's count check and shows its message as
 * a toast when the count is out of range.
 */
package com.qualatec.twmeeting.room.vote;

import android.widget.CompoundButton;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

class  MultiSelectCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final MultiSelectQuestion question;

	MultiSelectCheckedListener(final MultiSelectQuestion question) {
        this.question = question;
    }
      
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
    		boolean isChecked) {
    	try {
			int id = Integer.parseInt(buttonView.getTag().toString());
			JSONArray qs = question.questionObject.optJSONArray("options");
			// Only the first option with a matching id is updated. A missing options array throws,
			// the exception is caught, and the count check still runs.
			for(int i=0;i<qs.length();i++){
				JSONObject o = qs.optJSONObject(i);
				int oi = o.optInt("id",0);
				if(oi==id){
					if(isChecked){
						o.put("selected", 1);
					}else{
						o.put("selected", 0);
					}
					break;
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
    	if(!question.valid()){
    		Toast.makeText(question.context, question.msg, Toast.LENGTH_SHORT).show();
    	}
    }
}
