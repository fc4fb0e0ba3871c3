package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free-text question. The text the user types is written into the question's own "defaultValue".
 */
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
		edittext = new EditText(context);
		edittext.setTextColor(Color.parseColor("#000000"));
		edittext.setTextSize(16);
		edittext.setEnabled(true);
		try {
			String defaultValue = questionObject.optString("defaultValue", "");
			edittext.setText(defaultValue);
			// Stores the current text back into the question on every key event
			edittext.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					String inputstr = ((EditText) v).getText().toString();
					try {
						questionObject.put("defaultValue", inputstr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Returning false lets the EditText still handle the key, so typing keeps
					// working.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
