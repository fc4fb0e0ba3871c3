/*
 * The operations every annotation shape supplies: draw in view space, test against an erase
 * rectangle, and convert to and from JSON.
 */
package com.qualatec.twmeeting.room.comment;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONObject;

public interface CommentPaintInterface {
	public void draw(Canvas canvas, float ratio, float psc, float xxoffset, float yyoffset);
	public boolean contains(RectF rectF);
	public JSONObject toJson();
	public void parseJson(JSONArray json);
}
