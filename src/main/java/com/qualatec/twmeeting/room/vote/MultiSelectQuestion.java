/*
 * Builds one checkbox per option of a multi-select question inside a vertical layout, each
 * pre-checked from the option's selected flag and tagged with its id. Toggles go to
 * MultiSelectCheckedListener, which writes the option back and calls valid. valid counts the
 * checked boxes against minResults and maxResults and leaves a message in msg.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiSelectQuestion extends BaseQuestion {
	public LinearLayout linearlayout;
	public int minResults = 0;
	public int maxResults = 0;
	public ArrayList checkboxs = new ArrayList();
	public String msg = "";
	CompoundButton.OnCheckedChangeListener listener = new MultiSelectCheckedListener(this);
	public MultiSelectQuestion(Context context, JSONObject question) {
		super(context,question);
		init();
	}

	private void init(){
		linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		String text = "questionObject="+questionObject.toString();
		try {
			// Both limits default to 0 when absent, so with no maxResults any checked box fails
			// valid.
			maxResults = questionObject.optInt("maxResults");
			minResults = questionObject.optInt("minResults");
			
			JSONArray qs = questionObject.optJSONArray("options");
			if(qs!=null){
				for(int i=0;i<qs.length();i++){
					JSONObject o = qs.optJSONObject(i);
					CheckBox cb = new CheckBox(context);
					cb.setTextColor(Color.parseColor("#000000"));
					cb.setText(o.optString("value",""));
					int act = o.optInt("selected", 0);
					int id = o.optInt("id", 0);
					cb.setTag(id);
					if(act==1){
						cb.setChecked(true);
					}else{
						cb.setChecked(false);
					}
					linearlayout.addView(cb);
					checkboxs.add(cb);
					// The listener is attached after setChecked, so options that start selected
					// raise no toast while the list is built.
					cb.setOnCheckedChangeListener(listener);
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
		return linearlayout;
	}

	public int getchecked(){
		int curt = 0;
		for(int i=0;i<checkboxs.size();i++){
			CheckBox b = (CheckBox) checkboxs.get(i);
			if(b.isChecked()){
				curt++;
			}
		}
		return curt;
	}

	/**
	 * Example: with minResults 1, maxResults 2 and three boxes checked, msg gets the at-most-2
	 * text and the result is false. With no box checked, msg gets the at-least-1 text.
	 */
	public boolean valid(){
		boolean isvalid = false;
		int curt = getchecked();
		if(curt<minResults){
			msg = "请最少选择"+minResults+"项目";
		}else if(curt>maxResults){
			msg = "请最多选择"+maxResults+"项目";
		}else{
			msg = "success";
			isvalid = true;
		}
		return isvalid;
	}
	
}
