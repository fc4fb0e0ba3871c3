/*
 * Touch-driven signature pad. Each touch gesture builds a FreeCommentPaint stroke in coordinates
 * divided by the view size, and kept strokes go into commentarray. makeRect grows a pixel bounding
 * box around every touch point. onDraw paints the kept strokes, or a pale placeholder with a hand
 * icon and hint text when there are none, then the stroke in progress. cutBitmap crops the drawing
 * cache to the box, fits the crop into a 160x90 white image, gives that image to the preview and
 * returns it as Base64 JPEG. emptyRemark resets the strokes, the box and the preview.
 */
package com.qualatec.twmeeting.room.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.comment.CommentArray;
import com.qualatec.twmeeting.room.comment.CommentPaint;
import com.qualatec.twmeeting.room.comment.FreeCommentPaint;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

import org.java_websocket.util.Base64;

public class SignView extends View {

	private Paint paint;
	private CommentArray commentarray = null;
	private int dalpha = 0x50;
	private DrawFilter df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private CommentPaint commentpaint;
	private TextPaint tpaint;
	private Bitmap signhand;

	/**
	 * Union of all touch points in view pixels. Only emptyRemark resets it; undo leaves it as is.
	 */
	private Rect commentRect = new Rect();

	/**
	 * One image reused by every cut and shared with the preview, so each new cut overwrites what
	 * the preview shows.
	 */
	private Bitmap signBitmap = null;
	private Canvas signCanvas = null;
	/**
	 * Output size of the cut image; with signDistance the usable area is 140x70.
	 */
	private int signW = 160;
	private int signH = 90;
	private int signDistance = 10; // 缩放边距

	private SignPrevView prevView;

	protected int screenWidth = 800;
	protected int screenHeight = 600;

	/**
	 * Stays 1 in this class, so normalised coordinates are plain fractions of the view size.
	 */
	private float imgscale = 1f;

	// 输入参数
	public int paintType = 0; // 画笔类型
	/**
	 * Half of this value widens the bounding box to the left and right only.
	 */
	public int paintSize = 8; // 画笔大小
	public int paintColor = 0xFF000000;// 画笔颜色
	public int paintAlpha = 0xFF; // 画笔透明度

	/**
	 * -1 means no point recorded yet; makeRect seeds the box when mLeft and mRight are both -1.
	 */
	private int mLeft = -1;

	private int mTop = -1;

	private int mRight = -1;

	private int mBottom = -1;

	protected DecimalFormat myFormatter = new DecimalFormat("####.###");

	public SignView(Context context) {
		super(context);
		init(context);
	}

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Compresses to JPEG at quality 60; returns null if compression throws before the bytes are
	 * read.
	 */
	public static byte[] BitmapToBytes(Bitmap bitmap) {

		byte[] bytes = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			bytes = baos.toByteArray();
			baos.close();

		} catch (Exception e) {
			e.getMessage();
		}
		return bytes;
	}

	private void init(Context context) {
		commentarray = new CommentArray();

		setWillNotDraw(false);
		setDrawingCacheEnabled(true); // 打开Cache
		setFocusable(true);
		setFocusableInTouchMode(true);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStrokeWidth(20);
		paint.setTextSize(60);

		tpaint = new TextPaint();
		tpaint.setAntiAlias(true);
		tpaint.setDither(true); // 防抖动
		tpaint.setColor(Color.parseColor("#cccccc"));
		tpaint.setTextSize(40);

		signhand = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sign_hand);

		// Allocated once per view and reused by every cut.
		signBitmap = Bitmap.createBitmap(signW, signH, Bitmap.Config.ARGB_8888);
		signCanvas = new Canvas(signBitmap);
	}

	private void makeRect(int x, int y) {
		// 第一次画
		if (mLeft == -1 && mRight == -1) {
			mLeft = x - paintSize / 2;
			mRight = paintSize / 2 + x;
			mTop = y;
			mBottom = y;
		}
		// Later points only grow the box, and it is clamped to 0..screenWidth and 0..screenHeight
		// so a later crop stays inside the drawing cache.
		mLeft = Math.min(x - paintSize / 2, mLeft);
		if (mLeft < 0) {
			mLeft = 0;
		}
		mRight = Math.max(paintSize / 2 + x, mRight);
		if (mRight > screenWidth) {
			mRight = screenWidth;
		}
		mTop = Math.min(y, mTop);
		if (mTop < 0) {
			mTop = 0;
		}
		mBottom = Math.max(y, mBottom);
		if (mBottom > screenHeight) {
			mBottom = screenHeight;
		}

		commentRect.set(mLeft, mTop, mRight, mBottom);

	}

	private boolean onPaintEvent(MotionEvent event) {

		// The box uses raw pixels, taken before the coordinates are normalised below.
		float x = event.getX(), y = event.getY();

		makeRect((int) x, (int) y);

		float cw = imgscale * getWidth(), ch = imgscale * getHeight();

		// Example: x = 400 on an 800-wide view becomes 0.5. Drawing multiplies by the same size,
		// so strokes stay in place when the view is resized.
		x = x / cw;
		y = y / ch;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN starts a new freehand stroke, the only kind the pad draws, whatever paintType
			// says. MOVE and UP extend it.
			commentpaint = new FreeCommentPaint(paintColor, paintSize,
					paintAlpha);

			// Points are added only while the stroke reports type 0.
			if (commentpaint.type == 0) {
				((FreeCommentPaint) commentpaint).addPoint(x, y);
			}

			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (commentpaint.type == 0) {
				((FreeCommentPaint) commentpaint).addPoint(x, y);
			}
			makePage(true);
			break;
		case MotionEvent.ACTION_UP:
			if (commentpaint.type == 0) {
				((FreeCommentPaint) commentpaint).addPoint(x, y);
				// Strokes that fail isOk are dropped, but their points have already widened the
				// box.
				if (commentpaint.isOk()) {
					commentarray.addComment(commentpaint);
				}
			}
			// Clearing this ends the drawing of the in-progress stroke in onDraw.
			commentpaint = null;

			makePage(true);
			break;
		}
		return true;
	}

	/**
	 * Gives the stroke list to the preview for unscaled drawing.
	 */
	private void setPrevComment() {
		if (prevView != null) {
			prevView.setArray(commentarray);
		}
	}

	/*
	 * 绘画板保存为签名图片
	 */
	public String cutBitmap() {
		String imgbase = null;
		
		// A single tap sets mTop equal to mBottom, so the box has zero height and counts as no
		// signature, as does a pad whose strokes were all undone (the box keeps their area). The
		// dialog shows its prompt when this returns null.
		if (commentRect == null || commentRect.height() == 0 || commentRect.width() == 0
				|| commentarray.comments.size() == 0) {
			return null;
		}
		// The cache matches the view size, and the box is clamped to the tracked view size, so the
		// crop fits inside it.
		this.setDrawingCacheEnabled(true);
		this.buildDrawingCache();
		Bitmap oribm = Bitmap.createBitmap(this.getDrawingCache(),
				commentRect.left, commentRect.top, commentRect.width(),
				commentRect.height(), null, false);

		// Example: a 300x100 box gives w=140, h=70 and s=min(0.467,0.7)=0.467, so the scaled size
		// is 140x46.7; l=10 and t=(70-46.7)/2+10≈21.7, giving destRect (10,22,150,68).
		float mh = commentRect.height(), mw = commentRect.width();

		float w = signW - signDistance * 2, h = signH - signDistance * 2;
		float s = Math.min(w / mw, h / mh);
		float l = (w - s * mw) / 2 + signDistance, t = (h - s * mh) / 2
				+ signDistance;

		Rect srcRect = new Rect(0, 0, Math.round(mw), Math.round(mh));
		Rect destRect = new Rect(Math.round(l), Math.round(t), Math.round(mw
				* s + l), Math.round(mh * s + t));

		// The white fill erases the previous cut, since the same image is reused.
		signCanvas.drawColor(Color.WHITE);
		signCanvas.drawBitmap(oribm, srcRect, destRect, paint);

		prevView.setBitmap(signBitmap);
		this.destroyDrawingCache();
		this.setDrawingCacheEnabled(false);
		// Only the temporary crop is recycled; signBitmap stays valid for the preview and the
		// encoding.
		oribm.recycle();

		imgbase = makeBase64(signBitmap);

		return imgbase;

	}

	/*
	 * 绘画板清空
	 */
	public void emptyRemark() {

		if (commentarray != null) {
			commentarray.clean();
			commentRect.setEmpty();
			// Restores the -1 sentinel so the next touch seeds a new box.
			mLeft = mTop = mRight = mBottom = -1;
			prevView.setBitmap(null);
			postInvalidate();
		}

	}

	public String makeBase64(Bitmap bitmap) {
		return Base64.encodeBytes(BitmapToBytes(bitmap));
	}

	/**
	 * true calls invalidate(), for use on the UI thread; false calls postInvalidate(), which works
	 * from any thread.
	 */
	public void makePage(boolean isui) {
		if (isui == true)
			invalidate();
		else
			postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		canvas.setDrawFilter(df);
		canvas.clipRect(0, 0, screenWidth, screenHeight);
		try {
			float cw = imgscale * getWidth(), ch = imgscale * getHeight();
			// Strokes in progress and placeholder are separate: the placeholder shows whenever no
			// stroke has been kept yet.
			if (commentarray != null && commentarray.comments.size() > 0) {

				commentarray.draw(canvas, cw, ch, 0, 0);

			} else {
				canvas.save();
				// A white wash at alpha 0x50, with the alpha reset to opaque afterwards for the
				// text paint users.
				paint.setAlpha(this.dalpha);
				canvas.drawPaint(paint);
				paint.setAlpha(0xff);
				if (isEnabled()) {
					canvas.drawBitmap(signhand, 40f, 10f, tpaint);
					// The hint sits right of the icon, with its baseline at half of icon height
					// plus 10.
					canvas.drawText("请在空白处签名", signhand.getWidth() + 40,
							(signhand.getHeight() + 10) / 2f, tpaint);
				}
				canvas.restore();
			}

			// Drawn on top of the kept strokes, using the same normalised scale.
			if (commentpaint != null) {
				commentpaint.draw(canvas, cw, ch, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != 0 && h != 0 && (w != screenWidth || h != screenHeight)) {
			screenWidth = w;
			screenHeight = h;
			makePage(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onPaintEvent(event);

	}

	/**
	 * Passes straight to the stroke list; the bounding box is not changed.
	 */
	public boolean redo() {
		if (commentarray == null) {
			return false;
		}
		boolean res = commentarray.redo();
		postInvalidate();
		return res;
	}

	/**
	 * The colour is read when a stroke starts, so a change affects only the next stroke.
	 */
	public void setPaintColor(int color) {
		this.paintColor = color;
	}

	/**
	 * Also changes how far later points widen the bounding box.
	 */
	public void setPaintSize(int size) {
		this.paintSize = size;
	}

	public void setPaintType(int type) {
		this.paintType = type;
	}

	public void setPrevView(SignPrevView prevView) {
		this.prevView = prevView;

	}

	/**
	 * Undoing does not shrink commentRect, so a later cut still crops the area of the undone
	 * strokes.
	 */
	public boolean undo() {
		if (commentarray == null) {
			return false;
		}
		boolean res = commentarray.undo();
		postInvalidate();
		return res;
	}
}
