/*
 * A tip anchored at a size-relative position, holding either its own strokes (flag 0) or a tipHand
 * string (flag 1). When drawn, it places a bitmap's top-left corner at the position scaled by tmpw
 * and tmph plus the offset.
 */
package com.qualatec.twmeeting.room.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.qualatec.twmeeting.room.comment.CommentArray;
import com.qualatec.twmeeting.room.comment.CommentPaint;

public class ObjectTip {
	/**
	 * 0：默认资源，1：手写上传
	 */
	public int flag = 0;
	public PointF position = new PointF();
	public CommentArray tips = new CommentArray();
	public String tipHand = "";
	private Matrix matrix = new Matrix();

	public void addNotes(CommentPaint comtObject){
		tips.addComment(comtObject);
	}
	
	public boolean clearNoteArea(RectF rect ){
		return tips.clearNoteArea(rect); 
	}

	public void drawtip( Bitmap tipbitmap , final Canvas canvas,final float tmpw,final float tmph, final float dx ,final float dy, final Paint tpaint){
		
		// The reused matrix is reset first so translations do not pile up across draws.
		matrix.reset();
		final float x = position.x;
		final float y = position.y; 
		// Example: position (0.5, 0.25) on an 800x600 area with no offset places the bitmap at
		// (400, 150).
		matrix.postTranslate(x * tmpw + dx, y * tmph + dy);
		canvas.drawBitmap(tipbitmap, matrix, tpaint);
		
	}
	
	
}
