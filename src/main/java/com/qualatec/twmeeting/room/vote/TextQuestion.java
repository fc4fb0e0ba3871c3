/*
 * Wraps one question's JSON object in a single editable text field for the vote list. The field is
 * prefilled from the object's "defaultValue", and every edit is written back to that same key, so
 * the object itself holds the current answer.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class TextQuestion extends BaseQuestion {
	public EditText edittext;

	public TextQuestion(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
		init();
	}

	@Override
	public View getView() {
		return edittext;
	}

	@Override
	public String getType() {
		return null;
	}

	private void init() {
		// Runs from the constructor only after the base constructor returns, so the context and
		// questionObject it uses are whatever the base has set by then.
		edittext = new EditText(context);
		edittext.setTextColor(Color.parseColor("#000000"));
		edittext.setTextSize(16);
		edittext.setEnabled(true);
		try {
			// With the "" fallback, a question that has no "defaultValue" starts with an empty
			// field.
			String defaultValue = questionObject.optString("defaultValue", "");
			edittext.setText(defaultValue);
			// Stores the current text back into the question on every change (soft keyboard input
			// sends no key events, and the room's dialog key listener consumes the hardware ones)
			edittext.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					String inputstr = s.toString();
					try {
						// Overwrites the previous value each time, so the key always holds the
						// full current text, not a fragment of the edit.
						questionObject.put("defaultValue", inputstr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
