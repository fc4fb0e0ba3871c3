/*
 * A two-state switch view drawn from six drawables and a text paint. A tap reaches performClick,
 * which flips the state through setChecked. setChecked stores the state, schedules a redraw and
 * tells the listener. onDraw then draws a framed track, a knob in one half and the current label
 * in the other half, all dimmed through a translucent layer while the view is disabled.
 */
package com.android.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qualatec.twmeeting.R;

/**
 * 功能说明：
 * 开关按钮：点击切换，setChecked 通知 SwitchCheckedListener
 */
public class SwitchButton extends View {

	private boolean checked = false;
	private SwitchCheckedListener listener;
	private String textOn;
	private String textOff;
	private Drawable switchBg;
	private Drawable switchToggle;
	private Drawable onBg;
	private Drawable offBg;
	private Drawable onBtn;
	private Drawable offBtn;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switchbutton);
		textOn = a.getString(R.styleable.switchbutton_textOn);
		textOff = a.getString(R.styleable.switchbutton_textOff);
		a.recycle();
		// Missing textOn or textOff attributes become empty strings, so onDraw never hands null to
		// drawText.
		if (textOn == null) {
			textOn = "";
		}
		if (textOff == null) {
			textOff = "";
		}
		switchBg = getResources().getDrawable(R.drawable.switch_bg);
		switchToggle = getResources().getDrawable(R.drawable.switch_toggle);
		onBg = getResources().getDrawable(R.drawable.on_bg);
		offBg = getResources().getDrawable(R.drawable.off_bg);
		onBtn = getResources().getDrawable(R.drawable.on_btn);
		offBtn = getResources().getDrawable(R.drawable.off_btn);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Being clickable makes a tap call performClick, which is what toggles the state.
		setClickable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * The listener hears every call, including repeats of the current state and the toggles made
	 * by performClick.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
		if (listener != null) {
			listener.checkedChange(checked);
		}
	}

	public void setOnCheckedChangeListener(SwitchCheckedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state is toggled before super.performClick, so the listener sees the new state
		// before any OnClickListener runs.
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 80 x 32 dp, which resolveSize bends to the parent's limit: at density 2 that is
		// 160 x 64 px, and an EXACTLY width of 120 px gives 120.
		setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Example: a 160 x 64 view gives half 80 and inset 4; when checked, the knob spans x 80 to
		// 160 and the label is centred at x 40.
		int half = w / 2;
		int inset = Math.max(1, h / 16);
		if (!isEnabled()) {
			// Everything drawn until restore is composited at alpha 110 of 255; the same isEnabled
			// check guards restore, so save and restore stay paired.
			canvas.saveLayerAlpha(0, 0, w, h, 110, Canvas.ALL_SAVE_FLAG);
		}
		// track: frame, then the fill of the current state
		switchBg.setBounds(0, 0, w, h);
		switchBg.draw(canvas);
		Drawable bg = checked ? onBg : offBg;
		bg.setBounds(inset, inset, w - inset, h - inset);
		bg.draw(canvas);
		// knob on the right when on, on the left when off; the text takes the other half
		int left = checked ? half : 0;
		switchToggle.setBounds(left, 0, left + half, h);
		switchToggle.draw(canvas);
		Drawable btn = checked ? onBtn : offBtn;
		btn.setBounds(left + inset, inset, left + half - inset, h - inset);
		btn.draw(canvas);
		textPaint.setColor(getResources().getColor(checked ? R.color.on_text : R.color.off_text));
		textPaint.setTextSize(h * 0.45f);
		float textX = checked ? half / 2f : half + half / 2f;
		// Moving the baseline by half of ascent plus descent centres the glyphs on h / 2, because
		// ascent is negative.
		float textY = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(checked ? textOn : textOff, textX, textY, textPaint);
		if (!isEnabled()) {
			canvas.restore();
		}
	}
}
