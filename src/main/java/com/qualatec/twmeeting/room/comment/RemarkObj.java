/*
 * Pairs one set of drawn comments with a JSON object held beside it. The class carries data only.
 */
package com.qualatec.twmeeting.room.comment;

import org.json.JSONObject;

public class RemarkObj {
	public CommentArray comment;
	public JSONObject publish;
}
