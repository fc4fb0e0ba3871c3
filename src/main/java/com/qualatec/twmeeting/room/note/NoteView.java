/*
 * A drawing surface that records hand-drawn strokes onto one tip of a page note. Touch points are
 * divided by imgscale times the view's width or height, so strokes are kept in size-relative
 * units, and onDraw multiplies them back by the same product. In drawing mode, a finished stroke
 * is handed to the ObjectNote through addTipNotes. In eraser mode, the gesture's bounding box is
 * passed to clearTipNoteArea instead. Both stay inactive until setObjectTip supplies the note and
 * tip. Every redraw request also goes through makePage, which notifies the refresh handler.
 */
package com.qualatec.twmeeting.room.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualatec.twmeeting.room.comment.CommentPaint;
import com.qualatec.twmeeting.room.comment.FreeCommentPaint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NoteView extends View{

	/**
	 * Replaced by the real view size in onSizeChanged; onDraw clips its drawing to these bounds.
	 */
	protected int screenWidth = 800;
	protected int screenHeight = 600;
	/**
	 * The largest 4:3 box that fits in the view, recomputed in onSizeChanged.
	 */
	protected int screenWidthScale = 800;
	protected int screenHeightScale = 600;
	private Paint paint;
    private TextPaint tpaint;
    private Matrix matrix = new Matrix();
    /**
     * The touch handlers and onDraw both scale by imgscale times the view size, so this factor
     * must match on both sides or strokes shift.
     */
    private float           imgscale     = 1.0f;
	/**
	 * 批注类型
	 * 0　自由手写
	 */
	public  int paintType=0;
	//批注笔粗细
	public  int paintSize=3;
	//批注笔颜色
	public  int paintColor=Color.RED;
	//批注笔尖透明度
	public  int paintAlpha=255;
	//批注钢笔尖
	private CommentPaint commentpaint;
	//清除区域x和y
	private float X_Big=0.0f;
	private float X_Small=0.0f;
	private float Y_Big=0.0f;
	private float Y_Small=0.0f;
	//操作模式
	/**
	 * 清除模式
	 */
	private boolean eraserMode=false;

	/**
	 * These stay null until setObjectTip is called; while they are null, strokes show as they are
	 * drawn but are dropped on lift, and erasing stores nothing.
	 */
	private ObjectTip objectTip = null;
	private ObjectNote objectNote = null;	
	private OnrefreshInterface refreshHandler;
	
	protected DecimalFormat myFormatter = new DecimalFormat("####.###");
	
	public NoteView(Context context) {
		super(context);
		init(context);
	}

	public NoteView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(true);
		this.setFocusable(true);  
		this.setFocusableInTouchMode(true); 
		
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setTextSize(60);
        
        tpaint = new TextPaint();
        tpaint.setAntiAlias(true);
        tpaint.setDither(true);
        tpaint.setColor(Color.BLACK);
        tpaint.setTextSize(20.0f);
		
		paint.setStrokeWidth(10);
		
	}
	
	/**
	 * Alpha of 80 out of 255 for the white wash drawn over the whole clip, so whatever lies
	 * beneath the view stays partly visible.
	 */
	private int dalpha=80;
	final SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * touch事件
	 * @param event
	 * @return boolean
	 */
	private boolean onPaintEvent(final MotionEvent event){
		//坐标按视图宽高归一化
		float tmpx = (float) event.getX()/(imgscale*getWidth());
		// Example: y = 300 on a 600-pixel-high view with imgscale 1 gives 0.5.
		float tmpy = (float) event.getY()/(imgscale*getHeight());
		
		switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN:
				//批注类型
				if(paintType == 0){
					// A new stroke is made for each gesture, and the colour, size and alpha are
					// copied at touch-down, so setter calls during a gesture affect only the next
					// one.
					commentpaint = new FreeCommentPaint(paintColor	, paintSize, paintAlpha);
				}
				//设置开始点
				if(commentpaint.type == 0){
					((FreeCommentPaint)commentpaint).addPoint(tmpx, tmpy);
				}
				invalidate();
				break; 
			case MotionEvent.ACTION_MOVE: 
				if(commentpaint.type == 0){
					((FreeCommentPaint)commentpaint).addPoint(tmpx, tmpy);
				}
				// Each move redraws at once and also notifies the refresh handler.
				makePage(true);
				
				break; 
			case MotionEvent.ACTION_UP: 
				if(commentpaint.type == 0){
					((FreeCommentPaint)commentpaint).addPoint(tmpx, tmpy);
					// The stroke is stored only when both the tip and the note are bound and the
					// stroke reports itself complete; otherwise it is discarded once the field is
					// cleared below.
					if(objectTip != null && commentpaint.isOk() && objectNote!= null){
						//本地
						objectNote.addTipNotes(objectTip	, commentpaint);
					}
				}
				// Once this is cleared, onDraw stops drawing the live stroke; a stored stroke is
				// drawn from then on through objectTip.tips.
				commentpaint = null;
				makePage(true);
				break; 
			default: 
				break; 
		} 

		return true;
	}
	
	/**
	 * 清除事件
	 * @param event
	 * @return boolean
	 */
	private boolean onEraseEvent(final MotionEvent event){
		// The eraser gesture draws a trail like a pen stroke, but that trail is never stored; only
		// its bounding box is used, on lift.
		float tmpx = (float) event.getX()/(imgscale*getWidth());
		float tmpy = (float) event.getY()/(imgscale*getHeight());
		switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN:
				//批注类型
				if(paintType == 0){
					commentpaint = new FreeCommentPaint(paintColor	, paintSize, paintAlpha);
				}
				//设置开始点
				if(commentpaint.type == 0){
					((FreeCommentPaint)commentpaint).addPoint(tmpx, tmpy);
				}
				invalidate();
				// The box starts as the single touch-down point.
				X_Big=tmpx;
				X_Small=tmpx;
				Y_Big=tmpy;
				Y_Small=tmpy;
				break; 
			case MotionEvent.ACTION_MOVE: 
				if(commentpaint.type == 0){
					((FreeCommentPaint)commentpaint).addPoint(tmpx, tmpy);
				}
				// Worked example: a touch-down at (0.2, 0.3) followed by a move to (0.5, 0.1)
				// grows the box to x 0.2..0.5 and y 0.1..0.3.
				X_Big=X_Big>tmpx?X_Big:tmpx;
				Y_Big=Y_Big>tmpy?Y_Big:tmpy;
				X_Small=X_Small<tmpx?X_Small:tmpx;
				Y_Small=Y_Small<tmpy?Y_Small:tmpy;
					
				makePage(true);
				
				break; 
			case MotionEvent.ACTION_UP: 
				// The lift point is folded into the box too, in case it lies beyond the last move.
				X_Big=X_Big>tmpx?X_Big:tmpx;
				Y_Big=Y_Big>tmpy?Y_Big:tmpy;
				X_Small=X_Small<tmpx?X_Small:tmpx;
				Y_Small=Y_Small<tmpy?Y_Small:tmpy;
				//tip操作clear
				if(objectTip != null ){
					// The rectangle is in the same size-relative units as the stored strokes, so
					// it can be compared with them directly.
					RectF rect=new RectF(X_Small,Y_Small,X_Big,Y_Big);
					//本地
					if(objectNote!= null){
						objectNote.clearTipNoteArea(objectTip, rect);
					}
				}
				commentpaint = null;
				makePage(true);
				break; 
			default: 
				break; 
		} 

		return true;
	}
	
	public void changeEraserMode(){
		// Only the mode flag flips; unlike setEraserTrue and setEraserFalse, the pen colour, size
		// and alpha are left unchanged.
		this.eraserMode = !this.eraserMode;
		this.postInvalidate();
	}
	
	public boolean getEraserMode(){
		return eraserMode;
	}
	
	/**
	 * invalidate must be called on the UI thread, while postInvalidate may be called from any
	 * thread; the refresh handler runs on the calling thread either way.
	 */
	public void makePage(boolean isnow) {
		if(isnow){
			invalidate();
		}else {
			postInvalidate();
		}
		if( refreshHandler != null ){
			refreshHandler.onRefresh();
		}
	};
	
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int saved = canvas.save();
        canvas.clipRect(0, 0, screenWidth, screenHeight);
        try {
        	// The inner save covers the wash and the hint text, and is popped before the strokes
        	// are drawn.
        	canvas.save();
        	canvas.setDrawFilter(df);
        	paint.setAlpha(dalpha);
			canvas.drawPaint(paint);
			// The alpha is reset so the shared paint is not left at the wash alpha.
			paint.setAlpha(255);
			if(isEnabled()){
				canvas.drawText("请在这里输入您的手写笔记", 20.0f, 20.0f, tpaint); 
			}
            canvas.restore();
            
        	// This is the same product the touch handlers divide by, turning stored units back
        	// into pixels.
        	float tmpw = imgscale*getWidth();
			float tmph = imgscale*getHeight();
        	
			// The tip's stored strokes are drawn first, so the live stroke appears on top of them.
			if(objectTip != null){
				objectTip.tips.draw(canvas, tmpw, tmph, 0.0f, 0.0f);
			}
			if (commentpaint!=null) {
				commentpaint.draw(canvas, tmpw, tmph, 0.0f, 0.0f);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			canvas.restore();
		}
		// Back to the count before the outer save, whether or not the catch already popped it.
		canvas.restoreToCount(saved);
	}
	
	private DrawFilter df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size or an unchanged size leaves the fields as they are and skips the redraw.
		if ((w == 0) || (h == 0) || (w == screenWidth && h == screenHeight)) {
			return;
		}
		screenWidth = w;
		screenHeight = h;

		//按4:3比例计算缩放尺寸
		if( (float)screenWidth / (float)screenHeight >= 1.333 ){
			// Example: 1600x900 has a ratio of 1.78, so the height stays 900 and the width becomes
			// round(900 * 1.333) = 1200; in the other branch, 600x800 gives a width of 600 and a
			// height of round(600 / 1.333) = 450.
			screenHeightScale = screenHeight;
			screenWidthScale = Math.round( (float)screenHeightScale * 1.333f);
		}else{
			screenWidthScale = screenWidth;
			screenHeightScale = Math.round( (float)screenWidthScale / 1.333f);
		}
		
		makePage( true );
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view still consumes touches but draws and stores nothing.
		if(!isEnabled() ) 
			return true; 
		if (eraserMode) {
			return onEraseEvent(event);
		}
		return onPaintEvent(event);
	}
	
	
	/**
	 * 
	 * 设置为非清除模式
	 * 恢复默认参数
	 * @return void
	 */
	public void setEraserFalse(){
		
		eraserMode=false;
		paintAlpha=255;
		// The default restored here is size 5, while the field starts at 3.
		paintSize=5;
		paintColor=Color.RED;
		this.postInvalidate();
	}
	/**
	 * 
	 * 设置为清除模式
	 * 
	 * @return void
	 */
	public void setEraserTrue(){
		eraserMode=true;
		// The eraser trail is drawn as a faint, wide grey stroke.
		paintAlpha=50;
		paintSize=12;
		paintColor=Color.GRAY;
		this.postInvalidate();
	}
	
	public void setObjectTip(ObjectNote objectNote, ObjectTip objectTip, OnrefreshInterface refreshHandler) {
		this.objectNote = objectNote;
		this.objectTip = objectTip;
		this.refreshHandler = refreshHandler;
		// The redraw is posted here, so the binding can be set from a thread other than the UI
		// thread.
		makePage(false);
	}

	
	public void setPaintColor(final int paintColor) {
		// A new colour or size takes effect at the next touch-down.
		this.paintColor = paintColor;
	}

	public void setPaintSize(final int paintSize) {
		this.paintSize = paintSize;
	}

	public void setPaintType(int paintType) {
		this.paintType = paintType;
	}

}
