/*
 * Dialog that asks for a meeting name and an optional password, checks them, and sends a
 * create-meeting request through SocketManager. Each reply is posted to the handler. Success
 * closes the dialog and passes the reply JSON to the owning context's doEnter. An error closes the
 * dialog and shows the message as a toast. The context given to a constructor must implement
 * MeetingEnter, because outexit casts it.
 */
package com.qualatec.twmeeting.list;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.switchbutton.SwitchButton;
import com.android.switchbutton.SwitchCheckedListener;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.HttpActionCallback;

import org.json.JSONObject;

public class CreateMeetingDialog extends AlertDialog {

	private Context acontext;
	private Button btn;
	EditText mpass1;
	EditText mpass2;
	private SwitchButton passwordSwitch;
	private EditText mtitle;

	// The dialog is built on the main thread; replies come on SocketManager's worker thread.
	private Handler handler = new Handler();

	/**
	 * Both paths repost to the handler, so cancel() and the toast run on the thread that built the
	 * dialog, not on the reply thread.
	 */
	private HttpActionCallback actioncallback = new HttpActionCallback() {
		@Override
		public void onHttpActionVal(final String JSONString) {
			handler.post(new Runnable() { public void run() {
			outexit(JSONString);
			} });
		}

		@Override
		public void onHttpActionError(final String eroMsg) {
			handler.post(new Runnable() { public void run() {
			errexit(eroMsg);
			} });

		}
	};

	/**
	 * The checks run in order: empty name, then (only when the switch is on) empty first password,
	 * then a mismatch. Each failure shows a toast, focuses its field and returns without sending.
	 * Values are trimmed, so " abc " matches "abc", but "abc" against "abd" fails and focuses
	 * mpass2. The body always carries "name" and carries "passwd" only with the switch on.
	 */
	final void docreate() {
		try {
			JSONObject mo = new JSONObject();
			String s = mtitle.getText().toString().trim();
			if (s.length() == 0) {
				showTxt(getContext().getString(R.string.meeting_name_notnull));
				mtitle.requestFocus();
				return;
			}
			mo.put("name", s);
			if (passwordSwitch.isChecked()) {
				s = mpass1.getText().toString().trim();
				if (s.length() == 0) {
					showTxt(getContext().getString(R.string.meeting_pass_notnull));
					mpass1.requestFocus();
					return;
				}
				String s2 = mpass2.getText().toString().trim();
				if (!s.equals(s2)) {
					showTxt(getContext().getString(R.string.meeting_pass_not_eq));
					mpass2.requestFocus();
					return;
				}
				mo.put("passwd", s);
			}
			// The reply goes to actioncallback, which runs outexit or errexit on this dialog's
			// handler.
			SocketManager.getInstance().postCreateMeeting(actioncallback,
					mo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void errexit(String emsg) {
		cancel();
		showTxt(emsg);
	}

	/**
	 * acontext must implement MeetingEnter, otherwise this cast throws ClassCastException.
	 */
	final void outexit(String jsonstring) {
		cancel();
		((MeetingEnter) acontext).doEnter(jsonstring);
	}

	private void showTxt(String emsg) {
		Toast mToast = Toast.makeText(acontext, emsg, Toast.LENGTH_LONG);
		// Halves the toast's default offsets, moving it toward the exact centre.
		mToast.setGravity(Gravity.CENTER, mToast.getXOffset() / 2,
				mToast.getYOffset() / 2);
		mToast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crevingmeeting_dialog);
		Window mywindow = getWindow();
		// AlertDialog windows can carry this flag, which keeps the soft keyboard away. Clearing it
		// lets the keyboard appear for the text fields.
		mywindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Display dis = mywindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mywindow.getAttributes();
		// Sizes the window from the display. For example, an 800-high, 1280-wide display gives 720
		// by 768.
		p.height = (int) (dis.getHeight() * 0.90f);
		p.width = (int) (dis.getWidth() * 0.6f);
		mywindow.setAttributes(p);
		mtitle = (EditText) findViewById(R.id.mt_title);
		mpass1 = (EditText) findViewById(R.id.mt_pass1);
		mpass2 = (EditText) findViewById(R.id.mt_pass2);
		// The password fields start disabled to match the switch's off state, even if setChecked
		// below does not fire the listener.
		mpass1.setEnabled(false);
		mpass2.setEnabled(false);
		btn = (Button) findViewById(R.id.mt_button);
		passwordSwitch = (SwitchButton) findViewById(R.id.switch_mm);
		passwordSwitch.setOnCheckedChangeListener(new SwitchCheckedListener() {

			@Override
			public void checkedChange(boolean a) {
				mpass1.setEnabled(a);
				mpass2.setEnabled(a);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				docreate();
			}
		});
		passwordSwitch.setChecked(false);
	}

	protected CreateMeetingDialog(Context context) {
		super(context);
		acontext = context;
	}

	public CreateMeetingDialog(Context context, int theme) {
		super(context, theme);
		acontext = context;
	}
}
