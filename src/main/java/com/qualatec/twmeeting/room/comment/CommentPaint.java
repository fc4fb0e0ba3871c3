/*
 * Holds the settings of one annotation stroke and builds a stroked, anti-aliased Paint from its
 * colour, width and alpha. It also gives subclasses shared helpers: mapping stored coordinates
 * into view space, formatting numbers and two-digit hex, and the common JSON fields. Subclasses
 * add "shapePoints" to those fields in toJson and read points back with makePoint.
 */
package com.qualatec.twmeeting.room.comment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentPaint implements CommentPaintInterface {
	public static final int FREE_TYPE = 0;
	public static final int LINE_TYPE = 1;
	/**
	 * The constructors overwrite this default with the type they are given.
	 */
	public int type = LINE_TYPE;
	public int color = 0;
	public int size = 1;
	public int alpha = 0;
	/**
	 * At most three decimals and no trailing zeros, e.g. 12.34567 gives "12.346" and 2.5 gives
	 * "2.5", always with a point as the decimal separator, whatever the device locale.
	 */
	protected DecimalFormat myFormatter= new DecimalFormat("####.###", new DecimalFormatSymbols(Locale.US));
	protected Paint paint;
	protected Path mPath;
	
	public CommentPaint(int type, int color,int size, int alpha){
		this.type = type;
		this.color = color;
		this.size = size;
		this.alpha = alpha;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		// setColor also takes the colour's own alpha byte, so setAlpha must come after it to
		// override that byte.
		paint.setAlpha(this.alpha);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.size);
		mPath=new Path();
	}
	/**
	 * This constructor fixes the paint alpha at 50 and never sets the alpha field, which stays 0.
	 * getJson then writes penAlpha as "0".
	 */
	public CommentPaint(int type, int color,int size){
		this.type = type;
		this.color = color;
		this.size = size;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		paint.setAlpha(50);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.size);
		mPath=new Path();
	}
	protected String format(float v){
		return myFormatter.format(v);
		
	}
	/**
	 * Pads a single hex digit to two and uppercases it: 10 gives "a", then "0A", and 255 gives
	 * "FF". The callers pass colour channels in the range 0 to 255.
	 */
	protected String getHex(int v){
		String hex = Integer.toHexString(v);
		if(hex.length()==1){
			hex = "0"+hex;
		}
		hex = hex.toUpperCase();
		return hex;
	}
	protected JSONObject getJson() {
		JSONObject t = new JSONObject();
		try {
			// A type other than these two produces no shapeType key.
			if(type == CommentPaint.FREE_TYPE){
				t.put("shapeType", "freehand");
			} else if(type == CommentPaint.LINE_TYPE){
				t.put("shapeType", "line");
			}
			
			String red = getHex(Color.red(color));
			String green =getHex(Color.green(color));
			String blue =getHex(Color.blue(color));
			// Only RGB is written, so 0xFF3366CC becomes "#3366CC" and the colour's alpha byte is
			// dropped. Alpha travels separately in penAlpha.
			t.put("penColor", "#"+red+green+blue);
			t.put("penSize", size);
			// Scales alpha to the range 0 to 1 as a string: 128 gives 0.50196, which is written as
			// "0.502".
			t.put("penAlpha", format(alpha/255.0f));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return t;
	}
	/**
	 * x maps with the horizontal ratio and y with psc. For example, o=10, ratio=2 and offset=5
	 * give 25.
	 */
	protected float getV(float o,float ratio, float offset) {
		return o*ratio+offset;
	}
	
	
	@Override
	public abstract void draw(Canvas canvas, float ratio, float psc, float xxoffset, float yyoffset);

	public abstract boolean isOk() ;

	protected PointF makePoint(JSONObject jp) {
		PointF p = new PointF();
		// optDouble gives NaN when the key is missing or not numeric, and it parses numeric
		// strings such as the "12.346" that toJson writes.
		double ptx = jp.optDouble("x");
		double pty = jp.optDouble("y");
		p.set((float)ptx,(float)pty);
		return p;
	}
	public abstract void union(RectF commentRectF);
}
