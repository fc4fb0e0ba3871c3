/*
 * Holds the context and the question's JSON object for every concrete question; subclasses build
 * their views from questionObject and write answers back into it.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;

import org.json.JSONObject;

public abstract class BaseQuestion implements Question {
	protected Context context;
	protected JSONObject questionObject;

	public BaseQuestion(Context context, JSONObject question) {
		this.context = context;
		this.questionObject = question;
	}
}
