/*
 * Shows one page image of a multi-page document at a time and lets the user pan, fling, pinch-zoom
 * and turn pages by flinging sideways at a page edge. setImgPath fills booklists from a format
 * pattern. loadPageBmp decodes the current page from local storage, downloads it first when the
 * file is missing or empty, and queues the next page with DownManager. drawleft, drawtop and
 * imgscale hold the page geometry; drawing, scrolling, zooming and the touch-to-page conversion
 * all share them, and strokes are stored as fractions of the page size. Results leave the view
 * only as Handler messages through sendMsg. Public page-turn calls go to PageTaskManager, while
 * the methods ending in Task do the turn itself.
 */
package com.qualatec.twmeeting.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.comment.CommentArray;
import com.qualatec.twmeeting.room.comment.CommentPaint;
import com.qualatec.twmeeting.room.comment.FreeCommentPaint;
import com.qualatec.twmeeting.room.comment.LineCommentPaint;
import com.qualatec.twmeeting.room.comment.RemarkObj;
import com.qualatec.twmeeting.room.note.NoteManager;
import com.qualatec.twmeeting.room.task.PageTaskManager;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.NetUtil;
import com.umeng.a.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call sethandler before use, because without a handler every message is dropped. NoteManager is
 * optional: each note path checks it for null.
 */
public class MeetingView extends View{
	public static PointF poitf;
	/**
	 * When false, initPage sets minScale, perScale and maxScale to the fit scale, which locks
	 * zooming.
	 */
	private boolean allowScaleOnSameScreen = true;
	private Paint notePaint;
	private CommentPaint commentpaint;
	private NoteManager notemanager;
	protected Scroller mScroller;
	/**
	 * View size in pixels, taken from onSizeChanged; the 800x600 defaults apply only until the
	 * first layout.
	 */
	protected int screenWidth = 800;
	protected int screenHeight = 600;
	/**
	 * The largest 4:3 box that fits the view, computed in onSizeChanged.
	 */
	protected int screenWidthScale = 800;
	protected int screenHeightScale = 600;
	private Context context;
	private GestureDetector gestureScanner;
	private Matrix matrix = new Matrix();
	/**
	 * Maps bitmap pixels to screen pixels; zoom steps keep it between minScale and maxScale.
	 */
	float imgscale = 1.0f;
	/**
	 * Screen position of the bitmap's top-left corner; it goes negative once the page is scrolled
	 * past the left or top edge.
	 */
	private float drawleft = 10.0f;
	private float drawtop = 10.0f;
	/**
	 * Gates the two-finger zoom and three-finger reset branches in handleTouchEvent.
	 */
	private boolean canzoom = true;

	/**
	 * Bitmap size in pixels, read by initPage. While it is zero, getPublishReq returns null.
	 */
	private float bmw = 0.0f;
	private float bmh = 0.0f;

	private boolean ispaintmode = false;
	private boolean isshowpaint = false;
	
	private boolean isnotemode = false;
	private boolean isshownote = false;
	private boolean iserasermode = false;

	/**
	 * Static, so every instance shares it. It is recycled before it is replaced, so only one page
	 * is held at a time.
	 */
	private static Bitmap pptBitmap = null;

	/**
	 * Marker icon decoded lazily in loadPageBmp and handed to NoteManager.draw.
	 */
	private static Bitmap location = null;
	
	/**
	 * Used for the background tint, the no-document title and the bitmap blit; onDraw switches its
	 * alpha between dalpha and 255.
	 */
	private Paint paint;

	private TextPaint tpaint;

	/**
	 * Zero-based index into booklists; the page counter and currentPage add one to it.
	 */
	public int position = 0;
	private Handler handler = null;
	private ArrayList<BookItem> booklists = new ArrayList<BookItem>();

	private String title = "";
	/**
	 * Measured once in init so onDraw can centre the title without measuring again.
	 */
	private int fontheight;
	private int fontwidth;
	
	private String savename = "";

	/**
	 * Size of the last placeholder bitmap, so createPageBmp reallocates only when the size
	 * changes.
	 */
	private int pw_old;
	private int ph_old;

	/**
	 * Only a presenter publishes its view and remarks.
	 */
	private boolean ispresenter = false;
	private boolean issamescreen = false;

	/**
	 * The current page's annotations, taken from its BookItem; it is set to null while a page
	 * loads.
	 */
	private CommentArray commentarray = null;

	public String uuid;

	// 用户画笔参数
	public int paintType = 0;
	/**
	 * Pen settings for new strokes; paintType 0 is freehand and 1 is a straight line.
	 */
	public int paintSize = 5;
	public int paintColor = Color.RED;
	public int paintAlpha = 255;

	public String docname;
	public String attachementid;
	public String subjectid;
	public String presenterid;
	private DownManager downManager = null;
	
	/**
	 * Cancelled on each note or eraser touch and replaced during moves; nothing in this class
	 * schedules work on it.
	 */
	public Timer viewtimer;

	// remark保存相关
	private boolean iscreator = false;
	
	private float cpBigx = 0.0f;
	private float cpSmallx = 0.0f;
	private float cpBigy = 0.0f;
	private float cpSmally = 0.0f;	
	
	/**
	 * Bounding box of the current eraser stroke, in page fractions.
	 */
	private float eraserBigx = 0.0f;
	private float eraserSmallx = 0.0f;
	private float eraserBigy = 0.0f;
	private float eraserSmally = 0.0f;
	
	private PageTaskManager pageTaskManager;

	protected DecimalFormat myFormatter = new DecimalFormat("####.###");
	
	public MeetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MeetingView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * On an exception it asks for garbage collection and tries once more; a second failure
	 * propagates to the caller.
	 */
	private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, config);
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			bitmap = Bitmap.createBitmap(width, height, config);
		}
		return bitmap;
	}

	private void init(Context context) {
		// A plain View skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		setDrawingCacheEnabled(true);
		setFocusable(true);
        setFocusableInTouchMode(true);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#4A5660"));
		paint.setTextSize(60);
		
		// Sets a software layer through reflection; if the call fails, the error is only printed.
		setSoftLayerType(this, LAYER_TYPE_SOFTWARE);

		tpaint = new TextPaint();
		tpaint.setAntiAlias(true);
		tpaint.setDither(true);
		tpaint.setColor(Color.BLACK);
		tpaint.setTextSize(30);

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full text height; two pixels are
		// added as padding.
		fontheight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

		title = context.getString(R.string.room_no_document);
		savename = context.getString(R.string.room_save_name);
		fontwidth = (int) (paint.measureText(title));

		paint.setStrokeWidth(10);

		mScroller = new Scroller(getContext());
		position = 0;

		booklists.clear();
		downManager = new DownManager(this);
		
		pageTaskManager = new PageTaskManager(this);
	}

	/**
	 * Builds a Message with what and obj. When no handler is set, the call does nothing.
	 */
	final void sendMsg(int what, Object obj) {
		if (handler != null) {
			Message m = new Message();
			m.what = what;
			m.obj = obj;

			handler.sendMessage(m);
		}
	}

	protected void abortAnimation() {
		if (mScroller != null && !mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}
	
	public void pageDown() {
		pageTaskManager.pageDown();
	}

	public void pageUp() {
		pageTaskManager.pageUp();
	}

	/**
	 * Checks the range before turning. With 5 pages and position 4, newposition 5 is out of range,
	 * so only the last-page hint (message 20) is sent. With no pages it returns silently.
	 */
	public void pageDownTask()
	{
		int newposition = position + 1;
		int size = booklists.size();
		if (size == 0)
			return;

		if (newposition >=0 && newposition < size) {
			pageDownThread();
		} else {
			sendMsg(20,		
					getContext().getString(R.string.room_last_page));
		}
	}
	
	/**
	 * Runs on the caller's thread, which is why redraws use postInvalidate. The publish goes out
	 * because loadPageBmp has just reset the old_ values.
	 */
	private void pageDownThread()
	{
		Boolean b = doPageDown();
		closeProgressMsg();
		if(!b)
		{
			sendMsg(20,
					getContext().getString(R.string.room_last_page));
		}
		else
		{
			doPublish(false);
		}
		postInvalidate();
	}
	
	/**
	 * Clamps newposition to the list and returns false when it does not move. saveRemark runs
	 * before position changes so the page being left is saved under its own index. A page shown at
	 * the fit scale is refitted; any other zoom is kept and clamped into the new page's range.
	 */
	private boolean doPageDown()
	{
		boolean bret = false;
		int newposition = position + 1;
		int size = booklists.size();

		if (newposition >= size) {
			newposition = size - 1;
		}

		if (newposition < 0) {
			newposition = 0;
		}

		if (newposition == position) {
			sendMsg(20,getContext().getString(R.string.room_last_page));
		} else {
			saveRemark();
			position = newposition;
			loadPageBmp();
			if (perScale == imgscale) {
				initPage(true, 0, 0);
			} else {
				initPage(false, 0, 0);
			}
			bret = true;
		}
		
		return bret;
	}
	
	/**
	 * Same as pageDownThread but towards the first page. Here the redraw is requested before the
	 * progress message is closed.
	 */
	private void pageUpThread()
	{
		Boolean b = doPageUp();
		postInvalidate();
		closeProgressMsg();
		if(!b)
		{
			sendMsg(20,
					getContext().getString(R.string.room_first_page));
		}
		else	
		{
			doPublish(false);
		}
	}
	
	public void pageUpTask()
	{
		int newposition = position - 1;
		int size = booklists.size();
		if (size == 0)
			return;

		if (newposition >= 0 && newposition < size) {
			pageUpThread();
		} else {
			sendMsg(20,
					getContext().getString(R.string.room_first_page));
		}
	}
	
	/**
	 * From position 0, newposition -1 is clamped to 0, equals position, and the method returns
	 * false.
	 */
	private boolean doPageUp() {
		boolean bret = false;
		int newposition = position - 1;
		int size = booklists.size();

		if (newposition >= size) {
			newposition = size - 1;
		}

		if (newposition < 0) {
			newposition = 0;
		}

		if (newposition != position) {
			saveRemark();
			position = newposition;
			loadPageBmp();
			if (perScale == imgscale) {
				initPage(true, 0, 0);
			} else {
				initPage(false, 0, 0);
			}
			bret = true;
		}
		return bret;
	}

	// 显示提示消息
	private void showMsg(String msg) {
		sendMsg(20, msg);
	}

	private void showProgressMsg(String msg) {
		sendMsg(7, msg);
	}

	private void closeProgressMsg() {
		sendMsg(9, "close");
	}

	/**
	 * Decodes in two passes. The first reads only the bounds. The second uses a power-of-two
	 * inSampleSize so the ARGB_8888 result stays under a quarter of the maximum heap. Returns null
	 * for a missing file, a directory, a failed decode or an OutOfMemoryError.
	 */
	private Bitmap getImageFromSdcard(String filepath) {
		File imgFile = new File(filepath);

		Bitmap bitmap = null;

		if (imgFile.exists()) {
			if (imgFile.isDirectory() == false) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				try {
					FileInputStream fis = new FileInputStream(imgFile);
					BitmapFactory.decodeStream(fis, null, options);
					fis.close();
				} catch (IOException e) {
				}
				int width = options.outWidth;
				int height = options.outHeight;

				// Example: a 64 MiB heap gives 67108864 / 100 * 25 = 16777200 bytes. A 4000x3000
				// page needs 48,000,000 bytes, so scale becomes 2 and needs 2000*1500*4 =
				// 12,000,000 bytes.
				int maxmem = (int) ((Runtime.getRuntime().maxMemory() / 100) * 25);
				int scale = 1;

				while ((width / scale) * (height / scale) * 4 > maxmem) {
					scale *= 2;
				}

				BitmapFactory.Options options1 = new BitmapFactory.Options();
				options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options1.inJustDecodeBounds = false;
				options1.inSampleSize = scale;
				options1.inPurgeable = true;
				options1.inInputShareable = true;

				try (FileInputStream fis = new FileInputStream(imgFile)) {
					bitmap = BitmapFactory.decodeStream(fis, null, options1);
					if (bitmap != null) {
						// A mutable copy is needed because saveRemark draws strokes onto pptBitmap
						// through a Canvas.
						bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					}
				}  catch (IOException ev) {
					bitmap = null;
				} catch (OutOfMemoryError e) {
					System.gc();
					System.runFinalization();
					bitmap = null;
				} catch(Exception e)
				{
					e.printStackTrace();
					bitmap = null;
				}
			}
		}

		return bitmap;
	}

	/**
	 * Decodes only the rectangle rect of the file at path. Returns null when the decoder throws
	 * IOException.
	 */
	private Bitmap loadregion(String path, Rect rect, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapRegionDecoder.newInstance(path, true).decodeRegion(rect, options);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Maps the visible part of the page to the screen. Example: drawleft -200 at imgscale 2 starts
	 * the source at bitmap column 100. A positive drawleft insets the destination by that margin
	 * on both sides.
	 */
	private void drawRect(Canvas canvas) {
		int dleft = Math.round(drawleft < 0 ? 0 : drawleft);
		int dtop = Math.round(drawtop < 0 ? 0 : drawtop);

		mdst.left = dleft;
		mdst.top = dtop;
		mdst.right = screenWidth - dleft;
		mdst.bottom = screenHeight - dtop;

		float cleft = drawleft;
		float ctop = drawtop;
		cleft = cleft > 0 ? 0 : cleft;
		ctop = ctop > 0 ? 0 : ctop;

		float scale = imgscale;
		int cl = Math.abs(Math.round(cleft / scale));
		int ct = Math.abs(Math.round(ctop / scale));

		msrc.left = cl;
		msrc.top = ct;
		msrc.right = cl + Math.round(mdst.width() / scale);
		msrc.bottom = ct + Math.round(mdst.height() / scale);

		canvas.drawBitmap(pptBitmap, msrc, mdst, paint);
	}
	
	/**
	 * Set by fling: 1 for a horizontal fling and 0 for a vertical one. computeScroll publishes
	 * only after vertical motion.
	 */
	private int globalmovx = 1;
	
	/**
	 * Keeps only the dominant axis. A horizontal fling faster than 800 px/s that starts with the
	 * page already at that edge turns the page instead of scrolling. A negative velocity (finger
	 * moving left) at getMinX goes forward. A positive one at getMaxX goes back.
	 */
	final void fling(int velocityX, int velocityY) {
		int vx = velocityX;
		int vy = velocityY;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		if (Math.abs(vx) > Math.abs(vy)) {
			//横向快速滑动
			vy = 0;
			globalmovx = 1;
			
			int drawleftround = Math.round(drawleft);
			
			if (Math.abs(velocityX) > 800 ) {
				if (velocityX <= 0 && drawleftround <= getMinX()) {
					//下一页
					pageDownTask();
					a_2.a(getContext(), "ev_room_pagedown_tap");
					return;
				} else if (velocityX > 0 && drawleftround >= getMaxX()) {
					pageUpTask();
					a_2.a(getContext(), "ev_room_pageup_tap");
					return;
				}
			}
		} else {
			vx = 0;
			globalmovx = 0;
		}

		mScroller.fling(Math.round(drawleft), Math.round(drawtop), vx, vy,
				getMinX(), getMaxX(), getMinY(), getMaxY());
		makePage(false);

		if (vx == 0) {
			doPublish(false);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// An axis moves only while the scroller position lies inside that axis's bounds. If
		// neither axis is inside, the scroller is stopped.
		if (mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			int currX = mScroller.getCurrX();
			int maxY = getMaxY();
			int minY = getMinY();
			int maxX = getMaxX();
			int minX = getMinX();
			boolean moved = false;
			if (currY <= maxY && currY >= minY) {
				drawtop = currY;
				moved = true;
			}
			if (currX <= maxX && currX >= minX) {
				drawleft = currX;
				moved = true;
			}
			makePage(moved);
			// 超出边界时停止滚动
			if (!moved) {
				mScroller.forceFinished(true);
				mScroller.abortAnimation();
			}
			if (globalmovx == 0) {
				doPublish(false);
			}
		}
	}

	/**
	 * On an 800 px view, a 1000 px page gives -200, so it scrolls until its right edge meets the
	 * view. A 600 px page gives 200/2 = 100, the same as getMaxX, so it stays centred.
	 */
	private int getMinX() {
		int minx = Math.round(screenWidth - bmw * imgscale);

		if (minx >= 0)
			minx /= 2;
		return minx;
	}

	/**
	 * Zero when the page is wider than the view, so the left edge can't move right of the screen
	 * edge.
	 */
	private int getMaxX() {
		float spare = screenWidth - (bmw * imgscale);
		int maxx = Math.round(spare < 0 ? 0 : spare / 2);
		return maxx;
	}

	/**
	 * Same rule as getMinX for the vertical axis, but it truncates instead of rounding.
	 */
	private int getMinY() {
		int mint = (int) (screenHeight - bmh * imgscale);
		if (mint >= 0) {
			mint = mint / 2;
		}
		return mint;
	}

	private int getMaxY() {
		float spare = screenHeight - bmh * imgscale;
		int maxt = Math.round(spare < 0 ? 0 : spare / 2);
		return maxt;
	}

	public void dorecycle() {
		if (pptBitmap != null) {
			pptBitmap.recycle();
			pptBitmap = null;
		}
		if (location != null) {
			location.recycle();
			location = null;
		}
		System.gc();
	}

	/**
	 * Fits the page with a 10 px margin on each side. Example: a 1280x800 view and a 1000x1414
	 * page give scale1 1.26 and scale2 0.55. A portrait page in a landscape view takes the max
	 * (1.26), filling the width and scrolling vertically. Otherwise the min is used, so the whole
	 * page fits. perScale records this fit as the reset target.
	 */
	private void initPage(boolean isrestvisable, double newmovx, double newmovy) {
		if (pptBitmap != null) {
			bmw = pptBitmap.getWidth();
			bmh = pptBitmap.getHeight();

			float scale1 = (screenWidth - 20) / bmw;
			float scale2 = (screenHeight - 20) / bmh;

			float oldscale = imgscale;

			if (screenWidth > screenHeight) {
				if (bmw > bmh) {
					imgscale = Math.min(scale1, scale2);
				} else {
					imgscale = Math.max(scale1, scale2);
				}
			} else {
				if (bmw > bmh) {
					imgscale = Math.min(scale1, scale2);
				} else {
					imgscale = Math.min(scale1, scale2);
				}
			}

			if (imgscale < 0.1f) {
				imgscale = 0.1f;
			}

			if (allowScaleOnSameScreen) {
				minScale = Math.min(scale1, scale2);
				minScale = Math.min(minScale, imgscale);

				if (minScale < 0.1f) {
					minScale = 0.1f;
				}

				if (imgscale < 0.1f) {
					imgscale = 0.1f;
				}

				perScale = imgscale;

				maxScale = 2 * imgscale;
				if (imgscale < 1) {
					maxScale = 2 / imgscale;
				} else {
					maxScale = 4 * imgscale;
				}
				
				scalef = (float)(maxScale-minScale)/70.0f;
			} else {
				minScale = imgscale;
				perScale = imgscale;
				maxScale = imgscale;
			}

			// When the zoom is not reset, the previous scale is kept but clamped into the new min
			// and max.
			if (!isrestvisable) {
				if (oldscale >= maxScale) {
					imgscale = maxScale;
				} else if (oldscale <= minScale) {
					imgscale = minScale;
				} else {
					imgscale = oldscale;
				}
			}

			initDis(newmovx, newmovy);

			if (imgscale == perScale) {
				showRestButton(false);
			} else {
				showRestButton(true);
			}
		}
	}

	private void showRestButton(boolean b) {
		if (b) {
			sendMsg(446, "show");
		} else {
			sendMsg(447, "hide");
		}
	}

	/**
	 * newmovx and newmovy are page fractions that end up at the left and top edge. Example: bmh
	 * 2000, scale 1, screen 800, movy 0.9 gives drawtop -1800, which leaves a gap, so drawtop
	 * becomes 800 - 2000 - 10 = -1210. An axis that fits is centred. iszooming makes onDraw skip
	 * frames meanwhile.
	 */
	private void initDis(double newmovx, double newmovy) {
		iszooming = true;
		mScroller.abortAnimation();

		float zoomwidth = bmw * imgscale;
		float zoomheight = bmh * imgscale;

		float spareX = screenWidth - zoomwidth;
		float spareY = screenHeight - zoomheight;

		if (spareY < 0) {
			drawtop = (float) Math.round(-newmovy * imgscale * bmh);
			if (screenHeight - drawtop > zoomheight) {
				drawtop = screenHeight - zoomheight - 10;
			}
		} else {
			drawtop = (float) (spareY / 2);
		}

		if (spareX < 0) {
			drawleft = (float) Math.round(-newmovx * imgscale * bmw);
			if (screenWidth - drawleft > zoomwidth) {
				drawleft = screenWidth - zoomwidth - 10;
			}
		} else {
			drawleft = (float) (spareX / 2);
		}
		iszooming = false;
	}

	/**
	 * invalidate must be called on the UI thread; postInvalidate works from any thread.
	 */
	public void makePage(boolean immediately) {
		if (immediately) {
			invalidate();
		} else {
			postInvalidate();
		}
	}
	
	/**
	 * Static, so they are shared by all instances; each initPage call overwrites them.
	 */
	public static float minScale = 0.4f;
	public static float maxScale = 40f;
	private float scalef = 0.05f;

	public static float perScale = 0.4f;

	/**
	 * GestureDetector distances are previous minus current, so they are negated to move with the
	 * finger. Only the dominant axis moves. A zero duration makes the scroller jump, and
	 * computeScroll applies the jump on the next frame.
	 */
	public void handleScroll(int dx, int dy) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		dx = -dx;
		dy = -dy;

		int x = 0;
		int y = 0;
		if (Math.abs(dx) > Math.abs(dy)) {
			x = dx;// 横向快速滑动
		} else {
			y = dy;
		}

		mScroller.startScroll(Math.round(drawleft), Math.round(drawtop),
				x, y, 0);
		makePage(false);

		if (x == 0) {
			doPublish(false);
		}
	}


	/**
	 * The last published state. doPublish skips a publish that would repeat it. loadPageBmp resets
	 * these values so the next publish after a page load is sent.
	 */
	private String old_attachementid = "";
	private String old_subjectid = "";
	private String old_presenterid = "";
	private int old_position = -100;
	private float old_y = -100f;

	/**
	 * Only a presenter with both ids set publishes. A publish goes out on force or when any id,
	 * the page or drawtop has changed; drawleft is not compared, so a horizontal pan alone never
	 * republishes.
	 */
	private void doPublish(boolean force) {
		if (this.ispresenter) {
			if (attachementid == null || subjectid == null) {
				return;
			}

			if (force
					|| !old_subjectid.equals(subjectid)
					|| !old_attachementid.equals(attachementid)
					|| !old_presenterid.equals(presenterid)
					|| old_position != position || old_y != drawtop) {
				old_subjectid = subjectid;
				old_attachementid = attachementid;
				old_presenterid = presenterid;
				old_position = position;
				old_y = drawtop;

				JSONObject jpublish = getPublishReq();
				if (jpublish != null) {
					sendMsg(11, jpublish);
				}

			}
		}
	}

	/**
	 * Sends the whole annotation array together with the current view as message 18, only for a
	 * presenter in same-screen mode. The publish part is null while the page size is unknown.
	 */
	private void doRemark(CommentArray ncommentarray) {
		if (this.ispresenter) {
			if (attachementid == null || subjectid == null) {
				return;
			}

			if (this.issamescreen) {
				JSONObject jpublish = getPublishReq();

				RemarkObj remarkobj = new RemarkObj();
				remarkobj.publish = jpublish;
				remarkobj.comment = ncommentarray;

				sendMsg(18, remarkobj);
			}
		}
	}

	/**
	 * Returns null when the bitmap size is unknown. currentPage is one-based, and x and scale are
	 * always 0.
	 */
	private JSONObject getPublishReq() {

		JSONObject jobj = new JSONObject();

		try {
			jobj.put("attachmentId", attachementid);
			jobj.put("subjectId", subjectid);
			jobj.put("presenterId", presenterid);

			if (bmh == 0 || bmw == 0) {
				jobj = null;
				return jobj;
			} else {
				jobj.put("x", 0 );
				jobj.put("y", Math.round(imgscale * bmw) );

			
				jobj.put("w", Math.abs(drawtop) );
				jobj.put("h", Math.round(imgscale * bmh) );
				jobj.put("scale", 0 );
				jobj.put("currentPage", position + 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	final SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	private String getTime() {
		return sDateFormat.format(new Date());
	}

	private boolean isfullscreen = false;
	
	/**
	 * Precondition: booklists is not empty, because get(position) follows the clamp. The page file
	 * is fetched synchronously with the socket auth token, reporting progress through message 7.
	 * The old bitmap is recycled before the new one is decoded.
	 */
	private void loadPageBmp() {

		commentarray = null;

		int size = booklists.size(); 
		if(position>=size)
		{
			position = size-1;
		}
		if (position < 0) {
			position = 0;
		}

		BookItem bookitem = booklists.get(position);
		File bookfile = new File(bookitem.path);

		File fparent = bookfile.getParentFile();
		if (fparent != null) {
			if (!fparent.exists()) {
				fparent.mkdirs();
			}
		}

		downManager.removeTask(bookitem);
		if (!bookfile.exists() || (bookfile.length() == 0)) {
			try {
				NetUtil.saveImageFromUrl(null, bookitem.url, bookitem.path,
						handler, 7, SocketManager.getInstance().authtoken);
				notifyBitmapDownload();
			} catch (Throwable e) {
				bookfile.delete();
				e.printStackTrace();
			}
		}

		if (pptBitmap != null) {
			pptBitmap.recycle();
			pptBitmap = null;
			System.gc();
		}

		pptBitmap = getImageFromSdcard(bookitem.path);
		// A file that exists but will not decode is downloaded again and decoded once more.
		if (pptBitmap == null) {
			try {
				NetUtil.saveImageFromUrl(null, bookitem.url, bookitem.path,
						handler, 7,
						SocketManager.getInstance().authtoken);
				notifyBitmapDownload();
				pptBitmap = getImageFromSdcard(bookitem.path);
			} catch (Throwable e) {
				bookfile.delete();
				// 下载错误
				e.printStackTrace();
			}
		}

		// A 10x10 placeholder keeps drawing and geometry working when every decode attempt has
		// failed.
		if (pptBitmap == null) {
			createPageBmp(10, 10);
		}

		if (location == null) {
			location = BitmapFactory.decodeResource(getResources(),
					R.drawable.location);
		}

		old_attachementid = "";
		old_presenterid = "";
		old_position = 1000;
		old_y = 1000;

		commentarray = bookitem.commentarray;

		// Queues the next page; downPage ignores the index past the last page.
		downPage(position + 1);
	}

	public void notifyBitmapDownload() {
		sendMsg(445, "");
	}

	/**
	 * Queues the item only when its file is missing or empty; an index out of range is ignored.
	 */
	private void downPage(int newposition) {
		int size = booklists.size();
		BookItem downitem;
		if (newposition >= 0 && newposition < size) {
			downitem = booklists.get(newposition);
			File bookfile = new File(downitem.path);
			if (!bookfile.exists() || (bookfile.length() == 0)) {
				downManager.addTask(downitem);
			}
		}
	}

	/**
	 * Reallocates only when the size changes or the bitmap is null or recycled.
	 */
	private void createPageBmp(int newpw, int newph) {
		if (pw_old != newpw || ph_old != newph || pptBitmap == null
				|| pptBitmap.isRecycled()) {
			pw_old = newpw;
			ph_old = newph;
			if (pptBitmap != null) {
				pptBitmap.recycle();
				pptBitmap = null;
				System.gc();
			}

			pptBitmap = createBitmap(newpw, newph, Bitmap.Config.ARGB_8888);
		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (e == null)
				return false;

			float x = screenWidth / 5.0f;

			// 只有点击屏幕中间区域时才显示全屏工具
			if (!(e.getX() < x * 1) && !(e.getX() > x * 4)) {
				sendMsg(21, "");
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			abortAnimation();
			makePage(false);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			// Velocities are multiplied by imgscale, so a zoomed page flings farther.
			fling(Math.round((imgscale * velocityX)),
					Math.round((imgscale * velocityY)));
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			// Drags that move less than 1 px vertically are consumed without scrolling, even when
			// they move horizontally. Other drags move 1.1 times the finger distance.
			if (Math.abs(distanceY) < 1.0f) {
				return true;
			} else {
				int dx = Math.round(distanceX * 1.1f);
				int dy = Math.round(distanceY * 1.1f);
				handleScroll(dx, dy);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			sendMsg(10, "");
			a_2.a(getContext(), "ev_room_fullscreen_doubletap"); 
			return super.onDoubleTap(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouchEvent(ev);
	}

	/**
	 * Two fingers: the pinch half-distance is recorded on POINTER_DOWN. Once 100 ms have passed,
	 * any change of more than 5 px does one zoom step around the midpoint and becomes the new
	 * baseline. Three or more fingers reset the zoom. A single finger is routed to painting, to
	 * notes, or to tip lookup followed by the gesture detector. Multi-finger events that do not
	 * zoom return false.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		long ctime = event.getEventTime();
		int edgecount = 1;

		try {
			if (canzoom) {
				final int action = event.getAction();
				final int eventcode = action & MotionEvent.ACTION_MASK;
				edgecount = getPointerCount(event);
				if (edgecount == 2) {
					// 检测双指触摸
					// 双指同时触摸屏幕
					if (eventcode == MotionEvent.ACTION_POINTER_DOWN) {
						this.startEventTime = ctime;
						r1 = getRdis(event);
					}
					// 缩放图片
					else if (eventcode == MotionEvent.ACTION_MOVE
							|| eventcode == MotionEvent.ACTION_UP) {

						long dt = ctime - this.startEventTime;

						if (eventcode == MotionEvent.ACTION_UP) {
							this.startEventTime = ctime;
						}

						if (dt > 100) {
							float newX = getX(event, 0);
							float newY = getY(event, 0);
							float newX1 = getX(event, 1);
							float newY1 = getY(event, 1);

							r2 = getRdis(event);

							float newCenterX = (newX + newX1) / 2;
							float newCenterY = (newY + newY1) / 2;
							if (r2 - r1 > 5.0f) {
								this.iszooming = true;
								doZoomInTouch(newCenterX, newCenterY);
								this.iszooming = false;
								r1 = r2;
								return true;
							} else if (r1 - r2 > 5.0f) {
								this.iszooming = true;
								doZoomOutTouch(newCenterX, newCenterY);
								this.iszooming = false;
								r1 = r2;
								return true;
							}
						}
					} else {
						this.startEventTime = ctime;
					}
				} else if (edgecount >= 3) {
					// 三指恢复页面
					this.startEventTime = ctime;
					this.iszooming = true;
					doZoomResetTouch();
					this.iszooming = false;
				} else {
					this.startEventTime = ctime;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if (edgecount == 1) {
			if (ispaintmode) {
				return onPaintEvent(event);
			} else if (isnotemode || iserasermode) {
				return onPaintNoteEvent(event);
			} else {
				if(isshownote)
				{
					if(onPaintNoteEventOnlyShowNote(event)) return true;
				}
				
				if (gestureScanner == null) {
					gestureScanner = new GestureDetector(getContext(),
							new GestureListener());
				}
				gestureScanner.onTouchEvent(event);
				return true;
			}
		}
		return false;
	}

	private long startEventTime = 0;
	private float r1 = 0.0f;
	private float r2 = 0.0f;

	/**
	 * Reads the pointer count through reflection. On failure it returns 0, which matches no
	 * branch, so handleTouchEvent returns false.
	 */
	private int getPointerCount(MotionEvent ev) {
		int c = 0;
		try {
			Class<?> eventClass = Class
					.forName("android.view.MotionEvent");

			Method mgetPointerCount = eventClass.getMethod("getPointerCount");
			Object ob = mgetPointerCount.invoke(ev);
			c = (Integer) ob;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Returns -1 when the reflective call fails; getY behaves the same way.
	 */
	private float getX(MotionEvent ev, int index) {
		float c = -1;
		try {
			Class<?> eventClass = Class
					.forName("android.view.MotionEvent");

			Method mgetX = eventClass.getMethod("getX",
					new Class[] { int.class });
			Object ob = mgetX.invoke(ev, index);
			c = (Float) ob;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	private float getY(MotionEvent ev, int index) {
		float c = -1;
		try {
			Class<?> eventClass = Class
					.forName("android.view.MotionEvent");

			Method mgetY = eventClass.getMethod("getY",
					new Class[] { int.class });
			Object ob = mgetY.invoke(ev, index);
			c = (Float) ob;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Half the distance between the first two pointers: fingers at (100,100) and (400,500) give
	 * 250.
	 */
	private float getRdis(MotionEvent event) {
		float x = this.getX(event, 0);
		float y = this.getY(event, 0);
		float x1 = this.getX(event, 1);
		float y1 = this.getY(event, 1);
		double dis = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1)) / 2;
		return (float) dis;
	}

	private boolean iszooming = false;

	/**
	 * Does nothing before a document is set. Otherwise it returns to perScale with the page's
	 * top-left at the origin.
	 */
	public void doZoomResetTouch() {
		if (this.attachementid == null)
			return;

		this.imgscale = perScale;

		showRestButton(false);
		double movx = 0;
		double movy = 0;
		initDis(movx, movy);
		makePage(true);
	}

	/**
	 * Adds one scalef step and clamps it to maxScale. makeDis keeps the pinch centre over the same
	 * page point.
	 */
	public void doZoomInTouch(float centerx, float centery) {
		if (this.attachementid == null)
			return;

		float oldscale = this.imgscale;
		this.imgscale += scalef;

		if (this.imgscale > maxScale) {
			this.imgscale = maxScale;
		}

		makeDis(oldscale, centerx, centery);
		makePage(true);

		if (this.imgscale == perScale) {
			showRestButton(false);
		} else {
			showRestButton(true);
		}
	}

	public void doZoomOutTouch(float centerx, float centery) {
		if (this.attachementid == null)
			return;

		float oldscale = this.imgscale;
		this.imgscale -= scalef;

		if (this.imgscale < minScale) {
			this.imgscale = minScale;
		}

		makeDis(oldscale, centerx, centery);
		makePage(true);

		if (this.imgscale == perScale) {
			showRestButton(false);
		} else {
			showRestButton(true);
		}
	}

	/**
	 * On an axis wider than the view, the point at centre c stays fixed: top = c - (c - oldtop) *
	 * new / old. Example: c 400, drawtop -200, height 2000 to 2200 gives 600*1.1 = 660 and top
	 * -260. An axis that fits is centred. No scroll bounds are applied here.
	 */
	private void makeDis(float oldscale, double newmovx, double newmovy) {
		mScroller.abortAnimation();
		float oldzoomwidth = bmw * oldscale;
		float oldzoomheight = bmh * oldscale;
		float newzoomwidth = bmw * this.imgscale;
		float newzoomheight = bmh * this.imgscale;

		float spareX = screenWidth - newzoomwidth;
		float spareY = screenHeight - newzoomheight;

		if (spareY < 0) {
			drawtop = (float) ( -( (newmovy - drawtop) / oldzoomheight*newzoomheight - newmovy ) );
		} else {
			drawtop = (float) (spareY / 2);
		}

		if (spareX < 0) {
			drawleft = (float) ( -( (newmovx - drawleft) / oldzoomwidth * newzoomwidth - newmovx ) );
		} else {
			drawleft = (float) (spareX / 2);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes come from a hidden or unlaid view and are ignored.
		if (w == 0 || h == 0)
			return;

		int oldw1 = screenWidth;
		int oldh1 = screenHeight;

		if (w != oldw1 || h != oldh1) {
			screenWidth = w;
			screenHeight = h;

			float oldratio = (float) screenWidth / screenHeight;
			// Builds the largest 4:3 box: a 1280x720 view gives 960x720, and a 600x800 view gives
			// 600x450.
			if (oldratio >= 1.333) {
				screenHeightScale = screenHeight;
				screenWidthScale = Math.round(screenHeightScale * 1.333f);
			} else {
				screenWidthScale = screenWidth;
				screenHeightScale = Math.round(screenWidthScale / 1.333f);
			}

			if (oldw1 == 0 || oldh1 == 0) {
				initPage(true, 0, 0);
			} else {
				initPage(true, 0, 0);
			}

			makePage(true);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList getBookList() {
		return booklists;
	}

	private Rect mdst = new Rect();
	private Rect msrc = new Rect();

	/**
	 * Draws the tinted background, the page, a one-based page counter and a clock, then overlays.
	 * Scale is applied before translate so drawleft and drawtop stay in screen pixels. The
	 * overlays receive the scaled page size and offset, so stored fractions map to the screen. The
	 * stroke in progress is drawn in both the paint and the note overlay.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iszooming)
			return;

		canvas.save();

		if (this.isfullscreen) {
			canvas.clipRect(0, 0, screenWidth, screenHeight);
		} else {
			canvas.clipRect(0, 0, screenWidth, screenHeight);
		}

		try {
			canvas.save();
			canvas.setDrawFilter(df);

			if (pptBitmap != null && !pptBitmap.isRecycled()) // 非常关键
			{
				paint.setAlpha(dalpha);
				canvas.drawPaint(paint);
				paint.setAlpha(255);

				matrix.reset();
				matrix.postScale(imgscale, imgscale);
				matrix.postTranslate(drawleft, drawtop);
				canvas.drawBitmap(pptBitmap, matrix, paint);
				canvas.drawText(position + 1 + "/" + booklists.size(),
						screenWidth - 120, screenHeight - 10, tpaint);
			} else {
				if (booklists.size() == 0) {
					paint.setAlpha(dalpha);
					canvas.drawPaint(paint);

					int drawleft1 = (screenWidth - fontwidth) / 2;
					int drawtop1 = (screenHeight - fontheight) / 2;
					canvas.drawText(title, drawleft1,
							drawtop1, paint);

					paint.setAlpha(255);

				} else {
					paint.setAlpha(dalpha);
					canvas.drawPaint(paint);
					paint.setAlpha(255);
				}
			}

			canvas.drawText(getTime(), screenWidth - 120, 40, tpaint);

			canvas.restore();
			
			if (pptBitmap != null && !pptBitmap.isRecycled())
			{
				if (isshowpaint) {
					float width = bmw * imgscale;
					float height = bmh * imgscale;
					
					if (commentarray != null) {
						if(ispaintmode || isshowpaint)
						{
							commentarray.draw(canvas, width, height, drawleft,
									drawtop);
						}
					}

					if (commentpaint != null) {
						commentpaint.draw(canvas, width, height,
								drawleft, drawtop);
					}
				}

				if(isshownote)
				{
					float width = bmw * imgscale;
					float height = bmh * imgscale;
					
					if(notemanager!=null)
					{
						notemanager.draw(position,location,canvas, width, height, drawleft, drawtop, paint);
					}
					if (commentpaint != null) {
						commentpaint.draw(canvas, width, height,
								drawleft, drawtop);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			canvas.restore();
		}
		canvas.restore();
	}

	/**
	 * Turns on anti-aliasing and bitmap filtering on the canvas, so the scaled page is smoothed.
	 */
	private DrawFilter df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	/**
	 * Converts a page fraction to a screen x. Example: bmw 1000, imgscale 0.5, drawleft 40, maxX
	 * 0.8 gives 440.
	 */
	public int getPopupWidth(float maxX) {
		int width = (int) (bmw * maxX * imgscale + drawleft);
		return width;
	}

	public int getPopupHeight(float maxY) {
		int height = (int) (bmh * maxY * imgscale + drawtop);
		return height;
	}

	/**
	 * Like getPopupHeight, plus 100 px.
	 */
	public int getPopupShowHeight(float maxY) {
		int height = (int) (bmh * maxY * imgscale + drawtop + 100);
		return height;
	}

	private void setSoftLayerType(View myView, int layerType) {
		try {
			Class<?> viewClass = Class.forName("android.view.View");
			 
			Method msetLayerType = viewClass.getMethod("setLayerType", new Class[]{int.class, Paint.class});
			msetLayerType.invoke(myView, layerType, paint);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Alpha out of 255 for the background tint drawn over the whole canvas.
	 */
	private int dalpha = 80;

	public void setPaintColor(int color) {
		this.paintColor = color;
	}

	public void setPaintSize(int size) {
		this.paintSize = size;
	}

	public void setPaintType(int type) {
		this.paintType = type;
	}

	public void setPaintAlpha(int alpha) {
		this.paintAlpha = alpha;
	}

	/**
	 * Overwrites any color, size and alpha chosen before; setEraserFalse restores red, 5 and 255
	 * rather than the user's earlier values.
	 */
	public void setEraserTrue() {
		this.iserasermode = true;
		this.isnotetypein = false;
		this.paintAlpha = 50;
		this.paintSize = 12;
		this.paintColor = Color.GRAY;
		postInvalidate();
	}
	
	public void setNoteType(int noteType){
		this.noteType = noteType;
	}
	
	public void setEraserFalse() {
		this.iserasermode = false;
		this.isnotetypein = false;
		this.paintAlpha = 255;
		this.paintSize = 5;
		this.paintColor = Color.RED;
		postInvalidate();
	}

	/**
	 * Message 22 is sent only when paint mode is turned off.
	 */
	public void changePaintMode() {
		ispaintmode = !ispaintmode;
		if (!ispaintmode) {
			sendMsg(22, "");
		}
		postInvalidate();
	}
	
	public void changeEraserMode() {
		iserasermode = !iserasermode;
		isnotetypein = false;
		postInvalidate();	
	}

	public boolean getEraserMode() {
		return iserasermode;
	}

	public boolean getPaintMode() {
		return ispaintmode;
	}

	private boolean onPaintEvent(MotionEvent ev) {
		if (!ispaintmode) {
			return super.onTouchEvent(ev);
		} else {
			float posX = ev.getX();
			float posY = ev.getY();
			// Touch positions become page fractions. Example: drawleft 40, imgscale 0.5, bmw 1000,
			// posX 290 gives 0.5.
			float scaleX = (posX - drawleft) / (bmw * imgscale);
			float scaleY = (posY - drawtop) / (bmh * imgscale);

			int action = ev.getAction();

			switch (action) 
			{
			case MotionEvent.ACTION_DOWN:
			{
				if (paintType == 0) {
					commentpaint = new FreeCommentPaint(paintColor, paintSize, paintAlpha);
				} else if (paintType == 1) {
					commentpaint = new LineCommentPaint(paintColor, paintSize, paintAlpha);
				}

				if (commentpaint.type == CommentPaint.FREE_TYPE) {
					((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
				} else if (commentpaint.type == CommentPaint.LINE_TYPE) {
					((LineCommentPaint) commentpaint).setBeginPoint(scaleX,
							scaleY);
				}

				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if (commentpaint.type == CommentPaint.FREE_TYPE) {
					((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
				} else if (commentpaint.type == CommentPaint.LINE_TYPE) {
					((LineCommentPaint) commentpaint).setEndPoint(scaleX,
							scaleY);
				}

				// A page that already holds more than 50 strokes refuses new ones with a hint. A
				// finished stroke that passes isOk is stored and the whole array is sent through
				// doRemark.
				if (commentarray != null) {
					if (commentarray.comments.size() > 50) {
						sendMsg(20,
								getContext().getString(R.string.room_over_comment));
					} else {
						if (commentpaint.isOk()) {
							commentarray.addComment(commentpaint);
							doRemark(commentarray);
						}
					}
				}

				commentpaint = null;
				invalidate();

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				
				if (commentpaint.type == CommentPaint.FREE_TYPE) {
					((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
				} else if (commentpaint.type == CommentPaint.LINE_TYPE) {
					((LineCommentPaint) commentpaint).setEndPoint(scaleX,
							scaleY);
				}

				invalidate();
			}
			}
			return true;
		}
	}
	
	
	public void changPage(int newposition)
	{
		pageTaskManager.changPage(newposition);
	}
	
	public void changPageAndScale(final boolean isdopublish, final boolean isreset,final int newposition, final double scale,
				final double movex, final double movey)
	{
		pageTaskManager.changPageAndScale(isdopublish, isreset, newposition, scale, movex, movey);
	}
	
	public void recvRemark(JSONObject jobj)
	{
		pageTaskManager.recvRemark(jobj);
	}
	
	/**
	 * currentPage is one-based and may name a page other than the one shown. That page's strokes
	 * are cleared and rebuilt from the JSON array in the shapeParam string. Each shape gives a
	 * freehand or line type, a pen size and a color string for Color.parseColor, with alpha fixed
	 * at 255. The first exception stops parsing silently, and shapes added before it stay.
	 */
	public void recvRemarkTask(JSONObject jobj)
	{
		if(jobj == null) return;
		
		int currentP = jobj.optInt("currentPage",-1);
		
		int newposition = currentP - 1;
		
		if(booklists!=null && newposition >= 0 && newposition < booklists.size())
		{
			BookItem bookitem = booklists.get(newposition);
			if(bookitem!=null)
			{
				CommentArray ncommentarray = bookitem.commentarray;
				
				if(ncommentarray!=null)
				{
					ncommentarray.clean();
				}
				
				try {
					String shapeParam = jobj.optString("shapeParam");
					JSONArray spArrayJson = new JSONArray(shapeParam);
					for (int k = 0; k < spArrayJson.length(); k ++) {
						JSONObject obj = spArrayJson.getJSONObject(k);
						JSONArray shapePoints = obj.optJSONArray("shapePoints");

						String shapetype = obj.optString("shapeType");
						int penSize = obj.optInt("penSize");
						String penColor = obj.optString("penColor");

						int ncolor = Color.parseColor(penColor);
						CommentPaint ncommentpaint = null;
						if ("freehand".equals(shapetype)) {
							ncommentpaint = new FreeCommentPaint(ncolor, penSize, 255);
						} else if ("line".equals(shapetype)) {
							ncommentpaint = new LineCommentPaint(ncolor, penSize, 255);
						}
						
						ncommentpaint.parseJson(shapePoints);
						if (ncommentarray != null) {
							ncommentarray.addComment(ncommentpaint);
						}
					}
				} catch (Exception e) {
				}
				
				postInvalidate();
			}
		}
	}
	
	/**
	 * Clears the current page's strokes and sends the empty array to others.
	 */
	public void emptyRemark()
	{
		if(commentarray!=null)
		{
			commentarray.clean();
			doRemark(commentarray);
			postInvalidate();
		}
	}
	
	/**
	 * Sends the array only when redo changed it, but always redraws; undo below does the same.
	 */
	public boolean redo()
	{
		if(commentarray==null) return false;
		boolean f = commentarray.redo();
		if(f)
		{
			doRemark(commentarray);
		}
		postInvalidate();
		return f;
	}
	
	public boolean undo()
	{
		if(commentarray==null) return false;
		boolean f = commentarray.undo();
		if(f)
		{
			doRemark(commentarray);
		}
		postInvalidate();
		return f;
	}
	
	/**
	 * Sends the ids with all geometry set to zero; while the page size is unknown the message
	 * carries null.
	 */
	public void doFullscreenPublish()
	{
		if(this.ispresenter)
		{
			if(this.attachementid==null || this.subjectid==null) return;
			JSONObject jp = getPublishFullscreenReq();
			sendMsg(11,jp); 
		}
		
	}
	
	/**
	 * Same ids and one-based currentPage as getPublishReq.
	 */
	private JSONObject getPublishFullscreenReq()
	{
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("attachmentId", attachementid);
			jobj.put("subjectId", subjectid);
			jobj.put("presenterId", presenterid);

			if (bmh == 0 || bmw == 0) {
				jobj = null;
				return jobj;
			} else {
				jobj.put("x", 0 );
				jobj.put("y", 0 );
				jobj.put("w", 0  );
				jobj.put("h", 0  );
				jobj.put("scale", 0 );
				jobj.put("currentPage", position + 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
	
	/**
	 * NoteManager tips are saved for every user. Only a creator also writes a JPEG, to external
	 * storage under .twmeeting, the meeting id and remark_uuid, named with savename, docname and
	 * the one-based page. Strokes are painted at full bitmap resolution onto pptBitmap itself, so
	 * they stay in the bitmap until the next loadPageBmp replaces it.
	 */
	public void saveRemark()
	{
		int len = booklists.size();
		if (attachementid == null || subjectid == null
				|| len == 0 || position >= len || position < 0 || pptBitmap == null
				|| uuid == null) {
			return;
		}
		
		if(notemanager!=null)
		{
			notemanager.saveTip(position);
		}

		if (iscreator) {
			JSONObject meetobj = SocketManager.getInstance().getMeetObject();
			int meetid = meetobj.optInt("id",0);
			String rdir = Environment.getExternalStorageDirectory().getPath()
					+ "/.twmeeting/"
					+ Integer.toString(meetid) + "/remark_" + uuid + "/";
			BookItem newbookitem = booklists.get(position);
			CommentArray ncommentarray = newbookitem.commentarray;

			File mydir = new File(rdir);
			if (!mydir.exists()) {
				mydir.mkdirs();
			}
			File remarkfile = new File(mydir,savename+this.docname+"_"+(position+1)+".jpg");
			if (ncommentarray.isNeedSave()) {
				try {
					Canvas canvas = new Canvas(pptBitmap);
					float width = bmw;
					float height = bmh;

					matrix.reset();
					canvas.setDrawFilter(df);
					canvas.setMatrix(matrix);
					ncommentarray.draw(canvas, width, height, 0, 0);

					remarkfile.createNewFile();

					FileOutputStream fos = new FileOutputStream(remarkfile);
					try {
						// JPEG quality 20 out of 100.
						pptBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);

						fos.flush();
					} finally {
						fos.close();
					}

					// Marked saved only once written; after a failure the next save tries again.
					ncommentarray.markSave();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void initNetArray() {
	}

	public void clearNote() {
	}

	public CommentArray getObjectNote() {
		return null;
	}

	public void initPendingP() {
	}

	public void addNotePointList(PointF p) {
	}

	public void addNoteCommentPaint(CommentPaint p) {
	}

	/**
	 * -1 means freehand note writing; 0 and 1 place a tip of that type.
	 */
	private int noteType = -1;

	public int getNoteType() {
		return noteType;
	}

	public boolean getNoteMode() {
		return isnotemode;
	}

	/**
	 * Set once a tip is placed or looked up, so later taps do not add another tip until a mode
	 * change clears it.
	 */
	private boolean isnotetypein = false;

	/**
	 * On lift, builds a 100 px square around the touch in page fractions: with bmw*imgscale 500 it
	 * spans ±0.1 across. NoteManager then shows any tip inside it. Returns false so the gesture
	 * detector still gets the event.
	 */
	private boolean onPaintNoteEventOnlyShowNote(MotionEvent ev)
	{
		float posX = ev.getX();
		float posY = ev.getY();

		float scaleX = (posX - drawleft) / (bmw * imgscale);
		float scaleY = (posY - drawtop) / (bmh * imgscale);

		int action = ev.getAction();
		
		if(viewtimer!=null)
		{
			try{
				viewtimer.cancel();
			}catch(Exception e){}
		}
		
		switch (action) {
			case MotionEvent.ACTION_UP:
				if(notemanager!=null)
				{
					float sx = scaleX - 50 / (bmw * imgscale);
					float dx = scaleX + 50 / (bmw * imgscale);
					float sy = scaleY - 50 / (bmh * imgscale);
					float dy = scaleY + 50 / (bmh * imgscale);
					RectF notecheckarea = new RectF(sx, sy, dx, dy);
					isnotetypein = true;
					notemanager.showTips(position, notecheckarea);
				}
				break;
		}
		return false;
	}

	/**
	 * Eraser mode takes priority over noteType. Unknown noteType values consume touches without
	 * doing anything.
	 */
	private boolean onPaintNoteEvent(MotionEvent ev) {
		if (iserasermode) {
			return onPaintNoteEventTypeEarse(ev);
		} else {
			switch (noteType) {
			case 0:
			case 1:
				return onPaintNoteEventTypeLocation(ev);
			case -1:
				return onPaintNoteEventTypePaint(ev);
			default:
				return true;
			}
		}
	}

	// 删除开始

	private boolean onPaintNoteEventTypeEarse(MotionEvent ev) {
		float posX = ev.getX();
		float posY = ev.getY();

		float scaleX = (posX - drawleft) / (bmw * imgscale);
		float scaleY = (posY - drawtop) / (bmh * imgscale);

		int action = ev.getAction();
		
		if(viewtimer!=null)
		{
			try{
				viewtimer.cancel();
			}catch(Exception e){}
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The eraser stroke is freehand whatever pen type is chosen for annotations.
			commentpaint = new FreeCommentPaint(paintColor, paintSize,paintAlpha);
			if (commentpaint.type == CommentPaint.FREE_TYPE) {
				((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
			} 
			eraserBigx = scaleX;
			eraserBigy = scaleY;
			eraserSmallx = scaleX;
			eraserSmally = scaleY;

			invalidate();

			break;

		case MotionEvent.ACTION_UP:
			commentpaint = null;
			eraserBigx = eraserBigx > scaleX ? eraserBigx : scaleX;
			eraserBigy = eraserBigy > scaleY ? eraserBigy : scaleY;
			eraserSmallx = eraserSmallx < scaleX ? eraserSmallx : scaleX;
			eraserSmally = eraserSmally < scaleY ? eraserSmally : scaleY;
			
			if(notemanager!=null)
			{
				RectF noteRectF = new RectF(eraserSmallx,eraserSmally,eraserBigx,eraserBigy);
				notemanager.clearNoteArea(position,noteRectF);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			if(viewtimer!=null)
			{
			 try
			 {
				 viewtimer.cancel();
			 }
			 catch(Exception e){}
			 
			 viewtimer = new Timer();
			}
			
			if (commentpaint.type == CommentPaint.FREE_TYPE) {
				((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
			} 
			eraserBigx = eraserBigx > scaleX ? eraserBigx : scaleX;
			eraserBigy = eraserBigy > scaleY ? eraserBigy : scaleY;
			eraserSmallx = eraserSmallx < scaleX ? eraserSmallx : scaleX;
			eraserSmally = eraserSmally < scaleY ? eraserSmally : scaleY;
			break;
		default:
			return true;
		}
		invalidate();
		return true;
	}
	
	// 标记开始
	private boolean onPaintNoteEventTypeLocation(MotionEvent ev) {
		
		float posX = ev.getX();
		float posY = ev.getY();
		
		float scaleX = (posX - drawleft) / (bmw * imgscale);
		float scaleY = (posY - drawtop) / (bmh * imgscale);
		
		int action = ev.getAction();
		
		if(viewtimer!=null)
		{
			try{
				viewtimer.cancel();
			}catch(Exception e){}
		}
		
		switch (action) 
		{
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!isnotetypein) {
				isnotetypein = true;
				if(notemanager!=null)
				{
					PointF p = new PointF(scaleX, scaleY);
					notemanager.addTips(position,p, noteType);
				}
				invalidate();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return true;
	}
	
	// 写字开始

	private boolean onPaintNoteEventTypePaint(MotionEvent ev) {
		float posX = ev.getX();
		float posY = ev.getY();

		float scaleX = (posX - drawleft) / (bmw * imgscale);
		float scaleY = (posY - drawtop) / (bmh * imgscale);

		int action = ev.getAction();
		
		if(viewtimer!=null)
		{
			try{
				viewtimer.cancel();
			}catch(Exception e){}
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Notes are written freehand whatever pen type is chosen for annotations.
			commentpaint = new FreeCommentPaint(paintColor, paintSize,
					paintAlpha);
			if (commentpaint.type == CommentPaint.FREE_TYPE) {
				((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (commentpaint.type == CommentPaint.FREE_TYPE) {
				((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);

				if(notemanager!=null)
				{
					if (notemanager.getCommentSize(position) > 50) {
						showMsg(getContext().getString(
								R.string.room_over_comment));
					} else { 
						if (commentpaint.isOk()) {
							if (noteType == -1) {
								notemanager.addNotes(position,commentpaint);
							}
						}
					}
				}
			}

			commentpaint = null;
			invalidate();

			break;
		case MotionEvent.ACTION_MOVE:
			if(viewtimer!=null)
			{
			 try
			 {
				 viewtimer.cancel();
			 }
			 catch(Exception e){}
			 
			 viewtimer = new Timer();
			}
			
			if (commentpaint.type == CommentPaint.FREE_TYPE) {
				((FreeCommentPaint) commentpaint).addPoint(scaleX, scaleY);
			}
			invalidate();
			break;
		}
		return true;
	}

	private void setPending(PointF p) {
	}
	
	private void setFreeComment(FreeCommentPaint cp) {
	}

	private void setNoteTypeIn(boolean f) {
		this.isnotetypein = f;
	}

	/**
	 * Clears the ids and the list, so the next setImgPath rebuilds the pages. Paint mode is
	 * switched off and pending downloads are cancelled.
	 */
	public void clean() {
		
		this.pageTaskManager.close();
		
		if (pptBitmap != null) {
			pptBitmap.recycle();
			pptBitmap = null;
		}
		if (location != null) {
			location.recycle();
			location = null;
		}

		booklists.clear();
		attachementid = null;
		subjectid = null;
		commentarray = null;	
		position=0;
		
		this.ispaintmode = false;
		postInvalidate();
		
		downManager.cancleDownload();

		System.gc();
	}

	public boolean getIsShowNote() {
		return this.isshownote;
	}

	/**
	 * Showing or hiding notes clears isnotetypein, so the next location tap places a tip again.
	 */
	public void setIsShowNote(boolean f) {
		this.isshownote = f;
		this.isnotetypein = false;
		postInvalidate();
	}

	public boolean getIsShowPaint() {
		return this.isshowpaint;
	}

	public void setIsShowPaint(boolean f) {
		this.isshowpaint = f;
		postInvalidate();
	}
	
	public void setNoteManager(NoteManager newnoteManager)
	{
		this.notemanager = newnoteManager;
	}

	public void sethandler(Handler newhandler) {
		this.handler = newhandler;
	}

	public void reset() {
		position = 0;
	}

	public void setIsFullScreen(boolean full) {
		this.isfullscreen = full;
	}

	public void setiscreator(boolean f) {
		this.iscreator = f;
	}

	public void setispresenter(boolean f) {
		this.ispresenter = f;
	}

	public void setNoteMode(boolean f) {
		this.isnotemode = f;
		this.isnotetypein = false;
	}

	/**
	 * Note mode with isnotetypein already set, so a tap in location mode does not place a new tip.
	 */
	public void setReNoteMode() {
		this.isnotemode = true;
		this.isnotetypein = true;
	}

	/**
	 * Set by the eraser while notes are shown; the next hand or keyboard click then turns note
	 * mode on instead of toggling it.
	 */
	public boolean isDisableNote = false;

	/**
	 * Shows the notes and picks what a tap in note mode does: with board, it places a tip, a
	 * handwritten one (hand) or a text one; without, it writes freehand on the page.
	 */
	public void setDrawBoard(boolean board, boolean hand) {
		this.noteType = board ? (hand ? 0 : 1) : -1;
		setIsShowNote(true);
	}

	/**
	 * Switches between placing tips and freehand writing; returns true when tips are placed.
	 */
	public boolean toggleDrawBoard() {
		setDrawBoard(noteType == -1, false);
		return noteType != -1;
	}

	/**
	 * Leaves note mode; the notes stay on the page only when show is true.
	 */
	public void closeNoteFrame(boolean show) {
		setNoteMode(false);
		setIsShowNote(show);
	}

	/**
	 * Refits the page at the fit scale and redraws at once.
	 */
	public void setissamescreen(boolean f) {
		this.issamescreen = f;
		
		initPage(true, 0, 0);
		
		makePage(true);
	}
	
	/**
	 * A missing bitmap forces a reload even for the same page. The zoom is kept and the new view
	 * is published.
	 */
	public void changPageTask(int newposition) {
		if (newposition < booklists.size() && newposition >= 0
				&& (newposition != position || pptBitmap == null)) {
			// The page being left keeps its notes and remarks, as on the other page turns.
			saveRemark();
			position = newposition;
			pageLoadThread(false, true);
		}
	}

	/**
	 * Loads only when the page differs or the bitmap is missing. Otherwise it just moves the view
	 * to the page fractions movex and movey.
	 */
	public void changPageAndScaleTask(final boolean isdopublish, final boolean isreset,final int newposition,
			final double scale, final double movex, final double movey) {
		if (newposition < booklists.size() && newposition >= 0) {
			if (newposition != position || pptBitmap == null) {
				position = newposition;
				pageLoadThread(isreset, isdopublish);
			} else {
				initDis(movex, movey); 
				makePage(false);
			}
		}
	}
	
	/**
	 * isreset goes to initPage as isrestvisable, so true refits and false keeps the zoom.
	 * isdopublish decides whether the new view is published. Exceptions are dropped.
	 */
	private void pageLoadThread(final boolean isreset,final boolean isdopublish)
	{
		try
		{
			loadPageBmp();
			postInvalidate();
			closeProgressMsg();
			// Must follow loadPageBmp, because initPage reads the new bitmap's size.
			initPage(isreset, 0.0, 0.0);
			postInvalidate();
			closeProgressMsg();
			if(isdopublish)
			{
				doPublish(false);
			}
		}catch(Exception ev)
		{
		}
	}
	
	/**
	 * presenterid is taken from the current user. The page list is rebuilt only when the
	 * attachment changes or no ids are set. op is a String.format pattern filled with one-based
	 * numbers: with opcount 3 it yields three URLs, each stored at rootpath plus the URL's last
	 * path segment.
	 */
	public void setImgPath(final boolean isdopublish, final String rootpath,
			final String op, final int opcount, final String newattachementid,
			final String newsubjectid, final int newposition,
			final double scale, final double movex, final double movey,
			final String docname, final String myuuid) {
		
		this.presenterid = SocketManager.getInstance().getUserObject().optJSONObject("user").optString("id");
		
		if( attachementid==null || subjectid==null || !attachementid.equals(newattachementid))
		{
			this.attachementid = newattachementid;
			this.subjectid = newsubjectid;
			this.docname = docname;
			this.uuid = myuuid;


			booklists.clear();

			String path = null;
			String imgname = null;
			BookItem newbookitem = null;
			for (int a = 0; a < opcount; a++) {
				path = String.format(op, a + 1);
				int p = path.lastIndexOf("/");
				imgname = path.substring(p + 1);

				newbookitem = new BookItem();
				newbookitem.name = imgname;
				newbookitem.path = rootpath + imgname;
				newbookitem.url = path;

				booklists.add(newbookitem);
			}

			// Recycling the bitmap here means the next change always decodes a page of the new
			// document.
			if (pptBitmap != null) {
				pptBitmap.recycle();
				pptBitmap = null;
				System.gc();
			}
		}
		
		pageTaskManager.changPageAndScale(isdopublish, true, newposition,scale, movex, movey);
	}
	
	public void setImgPathTask(final boolean isdopublish, final String rootpath,
			final String op, final int opcount, final String newattachementid,
			final String newsubjectid, final int newposition,
			final double scale, final double movex, final double movey,
			final String docname, final String myuuid)
	{
		// Uses only the page and view arguments; the list itself is built by setImgPath.
		changPageAndScaleTask(isdopublish, true, newposition, scale, movex, movey);
	}
}
