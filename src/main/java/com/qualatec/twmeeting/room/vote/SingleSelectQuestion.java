/*
 * Builds one RadioButton per entry of the question's options array and keeps that JSON in step
 * with the user's choice. init labels each button with its option's value and checks the options
 * saved as selected. After that, every change of check rewrites the selected flags in the same
 * JSON objects, so anything that reads the question data later sees the current answer. For
 * example, with options 3 and 5, checking 5 leaves option 5 at 1 and option 3 at 0.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-choice question shown as a vertical RadioGroup. Each option's "id" is also its
 * RadioButton view id, which is how the checked id in the listener maps back to an option.
 */
public class SingleSelectQuestion extends BaseQuestion {
	public RadioGroup radiogroup;

	// Marks only the checked option as selected in the question data
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				JSONArray subArray = questionObject.optJSONArray("options");
				// Rewrites every option: those whose id equals checkedId get selected 1 and all
				// others get 0. An option without an id counts as id 0.
				for (int i = 0; i < subArray.length(); i++) {
					JSONObject subItem = subArray.optJSONObject(i);
					int optionId = subItem.optInt("id", 0);
					if (optionId == checkedId) {
						subItem.put("selected", 1);
					} else {
						subItem.put("selected", 0);
					}
				}
			} catch (Exception e) {
				// A failing put only prints the trace; the flags already written stay as they are.
				e.printStackTrace();
			}
		}
	};

	public SingleSelectQuestion(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
		init();
	}

	@Override
	public View getView() {
		return radiogroup;
	}

	@Override
	public String getType() {
		return null;
	}

	private void init() {
		radiogroup = new RadioGroup(context);
		radiogroup.setOrientation(RadioGroup.VERTICAL);
		try {
			JSONArray subArray = questionObject.optJSONArray("options");
			// Without an options array the group stays empty and gets no listener.
			if (subArray != null) {
				for (int i = 0; i < subArray.length(); i++) {
					JSONObject subItem = subArray.optJSONObject(i);
					int optionId = subItem.optInt("id", 0);
					RadioButton radioButton = new RadioButton(context);
					// Options with the same id, or none, share a view id, so checking one marks
					// all of them.
					radioButton.setId(optionId);
					// The button joins the group before setChecked, so the group sees the check
					// and keeps only one button checked; if several options are saved as selected,
					// the last one stays checked.
					radiogroup.addView(radioButton);
					radioButton.setTextColor(Color.parseColor("#000000"));
					radioButton.setText(subItem.optString("value", ""));
					// Any selected value other than 1 counts as unselected.
					int selected = subItem.optInt("selected", 0);
					if (selected == 1) {
						radioButton.setChecked(true);
					} else {
						radioButton.setChecked(false);
					}
				}
				// The listener is attached only after the saved "selected" states are applied, so
				// loading them does not write to the JSON.
				radiogroup.setOnCheckedChangeListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
