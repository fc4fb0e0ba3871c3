/*
 * A straight line between two endpoints, set by setBeginPoint and setEndPoint or read from JSON.
 * It is drawn only once both endpoints exist and is never removed by an area erase.
 */
package com.qualatec.twmeeting.room.comment;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineCommentPaint extends CommentPaint {

	/**
	 * Both endpoints stay null until they are set or parsed.
	 */
	PointF p1 = null;
	PointF p2 = null;

	public LineCommentPaint(int color,int size, int alpha) {
		super(CommentPaint.LINE_TYPE, color, size,alpha);
	}
	public LineCommentPaint(int color, int size) {
		super(CommentPaint.LINE_TYPE, color, size);
	}

	@Override
	public boolean contains(RectF rectF) {
		return false;
	}
	@Override
	public void draw(Canvas canvas, float ratio, float psc, float xxoffset, float yyoffset){
		if(p1!=null && p2!=null){
			canvas.drawLine(getV(p1.x,ratio, xxoffset), getV(p1.y, psc, yyoffset), getV(p2.x,ratio, xxoffset), getV(p2.y, psc, yyoffset), paint);
		}
	}
	@Override
	public boolean isOk() {
		
		// Accepts the shape even when no endpoint is set.
		return true;
	}

	@Override
	public void parseJson(JSONArray ajp) {
		try {
			// With fewer than two entries the endpoints are left unchanged. Entries after the
			// second are ignored.
			if(ajp.length()>=2){
				JSONObject jp = ajp.getJSONObject(0);
				p1 = makePoint(jp);
				jp = ajp.getJSONObject(1);
				p2 = makePoint(jp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	public void setBeginPoint(float x,float y){
		p1 = new PointF(x, y);
	}
	public void setEndPoint(float x,float y){
		p2 = new PointF(x, y);
	}
	@Override
	public JSONObject toJson() {
		
		JSONObject base = getJson();
		JSONArray ps = new JSONArray();

		{
			JSONObject t = new JSONObject();
			try {
				String out = format(p1.x);
				t.put("x", out);
				out = format(p1.y);
				t.put("y", out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ps.put(t);
		}
		
		{
			JSONObject t = new JSONObject();
			try {
				String out = format(p2.x);
				t.put("x", out);
				out = format(p2.y);
				t.put("y", out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ps.put(t);
		}
		
		try {
			base.put("shapePoints", ps);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return base;
	}
	@Override
	public void union(RectF commentRectF) {
		if(p1!=null){
			commentRectF.union(p1.x,p1.y);
		}
		if(p2!=null){
			commentRectF.union(p2.x,p2.y);
		}
	}
	
}
