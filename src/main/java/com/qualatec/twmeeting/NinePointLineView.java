/*
 * A 3 x 3 gesture lock: a finger joins the points it passes over, and on lift the joined points
 * become a digit string. Until IS_SET is stored, drawings set the gesture. The first is saved, a
 * matching second marks the gesture set and a differing one records SECOND_ERROR, and each is
 * followed by the activity's getSetPwd. Afterwards a match opens MeetingActivity with autologin,
 * and a mismatch counts toward MAX_FAIL. The context must be a GesturePwdActivity.
 */
package com.qualatec.twmeeting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：设置（两次绘制一致）与解锁。
 * 状态保存在 GUE_PWD：IS_SET_FIRST、IS_SET、SECOND_ERROR、PASSWORD。
 */
public class NinePointLineView extends View {

	/** 解锁失败达到该次数后进入忘记密码流程 */
	private static final int MAX_FAIL = 5;

	private GesturePwdActivity activity;

	private Drawable blank;
	private Drawable select;
	private Drawable area;

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 九个点的中心 */
	private float[] pointX = new float[9];
	private float[] pointY = new float[9];
	private float radius;

	/** 已经连上的点，按顺序 */
	private List<Integer> selected = new ArrayList<Integer>();

	/** 手指当前位置 */
	private float moveX;
	private float moveY;
	private boolean drawing = false;

	private int failCount = 0;

	/**
	 * Posted 500 ms after a lift to wipe the pattern; a new touch cancels it so it cannot wipe a
	 * drawing in progress.
	 */
	private Runnable clearRunnable = new Runnable() {
		public void run() {
			selected.clear();
			invalidate();
		}
	};

	public NinePointLineView(Context context) {
		super(context);
		activity = (GesturePwdActivity) context;
		blank = getResources().getDrawable(R.drawable.gesture_blank);
		select = getResources().getDrawable(R.drawable.gesture_select);
		area = getResources().getDrawable(R.drawable.indicator_lock_area);
		linePaint.setColor(0xFF3D9BE9);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a 300 dp square, shrunk to the smaller bound given: at density 3 that is 900
		// px, and an AT_MOST width of 720 px gives 720 x 720.
		int size = (int) (300 * getResources().getDisplayMetrics().density);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = Math.min(size, MeasureSpec.getSize(widthMeasureSpec));
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 300 px square each cell is 100 px, so point 4, the centre, sits at 150, 150 with
		// radius 25 and a stroke of about 8.3.
		float cell = Math.min(w, h) / 3f;
		radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = cell * (i % 3) + cell / 2f;
			pointY[i] = cell * (i / 3) + cell / 2f;
		}
		linePaint.setStrokeWidth(radius / 3f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		area.setBounds(0, 0, getWidth(), getHeight());
		area.draw(canvas);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
		}
		// While the finger is down, a loose line runs from the last joined point to the finger.
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			// Points are drawn after the lines so their drawables cover the line ends.
			Drawable d = selected.contains(i) ? select : blank;
			d.setBounds((int) (pointX[i] - radius), (int) (pointY[i] - radius),
					(int) (pointX[i] + radius), (int) (pointY[i] + radius));
			d.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels a pending clear and starts a fresh pattern.
			removeCallbacks(clearRunnable);
			selected.clear();
			drawing = true;
			addPoint(moveX, moveY);
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(moveX, moveY);
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (!selected.isEmpty()) {
				finishPattern(toPattern());
			}
			// The pattern stays on screen for 500 ms after a lift; a lift that joined no point is
			// not evaluated.
			postDelayed(clearRunnable, 500);
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of this touch coming to the view.
		return true;
	}

	/** 手指落在某个未选的点上时连上它 */
	private void addPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			// A point joins when the finger is within radius of its centre, compared as squared
			// distances, and each point can join only once per pattern.
			if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
				selected.add(i);
			}
		}
	}

	private String toPattern() {
		StringBuilder sb = new StringBuilder();
		for (int i : selected) {
			// Digits are indices plus one, so top-left, centre and bottom-right give 159.
			sb.append(i + 1);
		}
		return sb.toString();
	}

	private void finishPattern(String pattern) {
		SharedPreferences sp = activity.getSharedPreferences("GUE_PWD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (!sp.getBoolean("IS_SET", false)) {
			// Whether the first drawing was made comes from the activity's isSetFirst, not from
			// the IS_SET_FIRST preference written here.
			if (!activity.isSetFirst) {
				// 第一次绘制：保存，等待确认
				editor.putString("PASSWORD", pattern);
				editor.putBoolean("IS_SET_FIRST", true);
				editor.putBoolean("SECOND_ERROR", false);
				editor.commit();
				showToast(R.string.gesture_again);
			} else if (pattern.equals(sp.getString("PASSWORD", ""))) {
				// 第二次绘制一致：设置完成
				editor.putBoolean("IS_SET", true);
				editor.putBoolean("SECOND_ERROR", false);
				editor.commit();
				showToast(R.string.gesture_set);
			} else {
				// A differing second drawing writes only SECOND_ERROR; the first pattern stays
				// stored.
				editor.putBoolean("SECOND_ERROR", true);
				editor.commit();
			}
			activity.getSetPwd();
		} else if (pattern.equals(sp.getString("PASSWORD", ""))) {
			// 解锁成功：自动登录
			Intent intent = new Intent();
			intent.setClass(activity, MeetingActivity.class);
			intent.putExtra("autologin", true);
			activity.startActivity(intent);
			// Finishing removes the lock screen from the back stack.
			activity.finish();
		} else {
			// failCount lives only in this view, so it starts again at 0 when the view is
			// recreated; the fifth mismatch calls the activity's forgetPasswd.
			failCount++;
			if (failCount >= MAX_FAIL) {
				showToast(R.string.gesture_fail_five);
				activity.forgetPasswd();
			} else {
				activity.showInfo.setText(activity.getString(R.string.gesture_fail));
			}
		}
	}

	private void showToast(int resId) {
		Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
	}
}
