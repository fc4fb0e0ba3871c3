/*
 * Read-only preview of the signature. onDraw fills white, then draws an optional stroke list
 * scaled by imgscale and offset by drawleft/drawtop, then an optional bitmap stretched over the
 * whole view. setArray draws strokes unscaled at the origin, setArrayFitted fits them to the view
 * width and centres them, and setBitmap swaps the overlay. All three call postInvalidate, so they
 * can be called from any thread. onSizeChanged keeps the size used for clipping and fitting.
 */
package com.qualatec.twmeeting.room.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualatec.twmeeting.room.comment.CommentArray;

public class SignPrevView extends View {

	private Paint paint;
	private CommentArray commentarray = null;
	private int dalpha = 0x50;
	private DrawFilter df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	/**
	 * Default size used until the first non-zero onSizeChanged; clipping and setArrayFitted use
	 * these values.
	 */
	protected int screenWidth = 800;
	protected int screenHeight = 600;

	/**
	 * Multiplies the view size passed to the stroke list, whose coordinates are scaled by that
	 * size.
	 */
	private float imgscale = 1f;
	private float drawleft = 0f, drawtop = 0f;

	/**
	 * Overlay drawn last; it is skipped if null or recycled.
	 */
	private Bitmap commentBitmap = null;

	public SignPrevView(Context context) {
		super(context);
		init(context);
	}

	public SignPrevView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		setWillNotDraw(false);
		setDrawingCacheEnabled(true); // 打开Cache
		setFocusable(true);
		setFocusableInTouchMode(true);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStrokeWidth(20);
		paint.setTextSize(60);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		canvas.setDrawFilter(df);
		// Clips to the last known size so nothing is drawn past it.
		canvas.clipRect(0, 0, screenWidth, screenHeight);
		try {
			canvas.save();
			canvas.drawColor(Color.WHITE);

			canvas.restore();

			if (commentarray != null) {
				// With imgscale 1 this is the plain view size, e.g. 800x600.
				float cw = imgscale * getWidth(), ch = imgscale * getHeight();
				commentarray.draw(canvas, cw, ch, drawleft, drawtop);
			}

			if (commentBitmap != null && !commentBitmap.isRecycled()) {
				Rect srcRect = new Rect(0, 0, commentBitmap.getWidth(),
						commentBitmap.getHeight());
				// The whole bitmap is stretched over the whole view, so a 160x90 image on an
				// 800x600 view is scaled unevenly (5x across, about 6.7x down).
				Rect destRect = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(commentBitmap, srcRect, destRect, paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are ignored, so a collapsed view keeps its last non-zero size.
		if (w != 0 && h != 0 && (w != screenWidth || h != screenHeight)) {
			screenWidth = w;
			screenHeight = h;
			invalidate();
		}
	}

	public void setArray(CommentArray commentarray) {
		this.commentarray = commentarray;
		RectF rf = this.commentarray.getRectF();
		Math.max(rf.height(), rf.width());

		// Unlike setArrayFitted, this draws unscaled at the origin.
		imgscale = 1;
		drawleft = 0;
		drawtop = 0;
		postInvalidate();
	}

	public void setArrayFitted(CommentArray commentarray) {
		this.commentarray = commentarray;
		RectF rf = this.commentarray.getRectF();

		float mh = rf.height(), mw = rf.width();
		float ms = Math.max(mh, mw);

		// Example: bounds 200 wide and 100 high on an 800x600 view give scale 4, drawleft
		// (800-800)/2 = 0 and drawtop (600-400)/2 = 100. The scale is taken from screenWidth only,
		// even when the height is the longer side.
		imgscale = screenWidth / ms;

		drawleft = (screenWidth - imgscale * mw) / 2;
		drawtop = (screenHeight - imgscale * mh) / 2;

		postInvalidate();
	}

	public void setBitmap(Bitmap bit) {

		// Passing null removes the overlay.
		commentBitmap = bit;

		postInvalidate();

	}
}
