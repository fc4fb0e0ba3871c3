/*
 * A freehand stroke kept as a list of distinct points in unscaled coordinates. It is drawn as a
 * smoothed chain of quadratic curves, counts as hit by an erase rectangle when any of its points
 * lies inside, and reads and writes its points as JSON "shapePoints".
 */
package com.qualatec.twmeeting.room.comment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeCommentPaint extends CommentPaint {

	public ArrayList points = new ArrayList();


	float mx=-1;
	float my=-1;
	
	public FreeCommentPaint(int color,int size, int alpha) {
		super(CommentPaint.FREE_TYPE, color, size,alpha);
	}
	public FreeCommentPaint(int color,int size) {
		super(CommentPaint.FREE_TYPE, color, size);
	}
	/**
	 * Maps each point into view space first, so the threshold M is measured in view pixels. A
	 * point closer than M on both axes to the last accepted point is skipped. Otherwise a curve
	 * runs to the midpoint between them, with the last point as control. For example, last (0,0):
	 * next (1,1) is skipped, and next (4,0) gives quadTo(0,0, 2,0), after which (4,0) becomes the
	 * last point.
	 */
	private void drawPath(Canvas canvas, Paint paint,float scaleRatio, float psc, float xmargin, float ymargin){
		// minimum movement before a new curve segment is added
		final float M=3.0f; 
		float x, y; 
		int l = points.size();
		if (l != 0) {
			ArrayList newpoints = new ArrayList();
			for (int i = 0; i < l; i++) {
				PointF point = (PointF) points.get(i);
				PointF pt = new PointF(getV(point.x,scaleRatio, xmargin),getV(point.y, psc, ymargin));
				newpoints.add(pt);
			}
			// mPath is shared across calls, so it is reset before it is rebuilt.
			mPath.reset();
			PointF pt = (PointF) newpoints.get(0);
			float lx=pt.x;
			float ly=pt.y;
			
			mPath.moveTo(lx,ly);
			for(int i=1;i<l;i++){
				float nx,ny;
				pt = (PointF) newpoints.get(i);
				
				nx = pt.x;
				ny = pt.y;
				
				
				float dx = Math.abs(nx - lx);
				float dy = Math.abs(ny - ly);
				if(dx >= M || dy >= M){
					x = (nx + lx)/2;
					y = (ny + ly)/2;
					mPath.quadTo(lx, ly, x, y);
					lx = nx;
					ly = ny;
				}
			}
			
			canvas.drawPath(mPath, paint);
		}
	}
	
	/**
	 * Rejects a point equal to any stored point, not only the previous one, so each add scans the
	 * whole list.
	 */
	public void addPoint(float x,float y){
		int sz = points.size();
		for (int i = 0; i < sz; i++) {
			PointF point = (PointF) points.get(i);
			if(point.x == x && point.y == y){
				return;
			}
		}
		PointF point = new PointF(x, y);
		points.add(point);
	}
	
	@Override
	public boolean contains(RectF rectF) {
		int sz = points.size();
		for (int i = 0; i < sz; i++) {
			PointF point = (PointF) points.get(i);

			if(rectF.contains(point.x, point.y)){
				return true;
			}
		}
		return false;
	}
	@Override
	public void draw(Canvas canvas, float ratio, float psc, float xxoffset, float yyoffset){
		drawPath(canvas, paint, ratio, psc, xxoffset, yyoffset);
	}
	
	public void drawPoint(Canvas canvas,Paint paint, PointF p1, PointF p2, float ratio, float psc, float xxoffset, float yyoffset){
		canvas.drawLine(getV(p1.x,ratio, xxoffset), getV(p1.y, psc, yyoffset), getV(p2.x,ratio, xxoffset), getV(p2.y, psc, yyoffset), paint);
	}
	
	/**
	 * Plain straight segments between consecutive points, with a single dot for a one-point
	 * stroke.
	 */
	public void drawold(Canvas canvas, float ratio, float psc, float xxoffset, float yyoffset){
		int l = points.size();
		if (l > 0) {
			if (l == 1) {
				PointF point = (PointF) points.get(0);
				canvas.drawPoint(getV(point.x, ratio, xxoffset), getV(point.y, psc, yyoffset), paint);
			} else {
				for (int i = 0; i < l - 1; i++) {
					PointF p1 = (PointF) points.get(i);
					PointF p2 = (PointF) points.get(i + 1);
					drawPoint(canvas, paint, p1, p2, ratio, psc, xxoffset, yyoffset);
				}
			}
		}
	}
	
	@Override
	public boolean isOk() {
		// At least two points are needed to form a stroke.
		return points!=null && points.size() > 1;
	}

	@Override
	public void parseJson(JSONArray ajp) {
		try {

			int l = ajp.length();
			if(l>0){
				for (int i = 0; i < l; i++) {
					JSONObject jp = null;
					jp = ajp.getJSONObject(i);
					PointF p = makePoint(jp);
					points.add(p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public JSONObject toJson() {
		JSONObject base = getJson();
		
		JSONArray ps = new JSONArray();
		int l = points.size();
		for (int i = 0; i < l; i++) {
			PointF point = (PointF) points.get(i);
			
			JSONObject t = new JSONObject();
			try {
				// Coordinates are written as formatted strings, not JSON numbers.
				String out = format(point.x);
				t.put("x", out);
				out = format(point.y);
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
		for (Iterator iterator = points.iterator(); iterator.hasNext();) {
			PointF point = (PointF) iterator.next();
			commentRectF.union(point.x, point.y);
		}
	}

}
