/*
 * WebView that moves through vote content a page at a time. Volume keys page on release, D-pad
 * keys on press, and taps on the upper or lower half page when setcanscroll has enabled it.
 * Touches go to a GestureDetector that uses this view as its listener. Every listener method
 * returns false, so the WebView still handles each touch itself.
 */
package com.qualatec.twmeeting.room.vote;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class VoteWebView extends WebView implements GestureDetector.OnGestureListener {
	private boolean canscroll = false;
	GestureDetector gestureScanner;

	// A tap in the upper half pages up, in the lower half pages down
	private void doSingleTapUp(MotionEvent event) {
		// Integer halving before conversion, so a height of 801 gives 400; a tap exactly on that
		// line does nothing.
		float f = getHeight() / 2;
		if (event.getY() < f) {
			pageUp(false);
			return;
		} 
		if (event.getY() > f) {
			pageDown(false);
		}
	}

	private void setup() {
		setClickable(true);
		getSettings().setSupportZoom(true);
		this.gestureScanner = new GestureDetector(this);
		setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureScanner.onTouchEvent(event);
			}
			
		});
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handle = true;
		// Volume keys are reported as handled on both press and release but page only on release,
		// so one press moves one page and does not reach the system volume control.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				pageUp(false);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				pageDown(false);
			}
			break;
		default:
			handle = super.dispatchKeyEvent(event);
		}
		return handle;
	}

	public VoteWebView(Context context) {
		super(context);
		setup();
	}

	public VoteWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public VoteWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			// Drawing exceptions are logged here instead of propagating out of the draw pass.
			super.onDraw(canvas);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			pageUp(false);
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			pageDown(false);
			return true;
		}
		// Right and centre page down like the down key, and left pages up.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			pageDown(false);
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			pageUp(false);
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			pageDown(false);
			return true;
		}
		// Returning true consumes the menu key before WebView sees it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap on a link or image has a hit-test extra, so it skips paging and is left to the
		// WebView.
		HitTestResult hitTestResult = getHitTestResult();
		if ((hitTestResult != null)
				&& (hitTestResult.getExtra() != null))
			return false;
		if (canscroll) {
			doSingleTapUp(e);
		}
		return false;
	}

	/**
	 * Paging by tap starts off and is enabled only through this setter.
	 */
	public void setcanscroll(boolean canscroll) {
		this.canscroll = canscroll;
	}
}
