/*
 * Full-screen dialog that hosts the signature pad and its hidden preview, and uploads the
 * signature. onCreate loads the layout, sizes the window to the display, links the pad to the
 * preview and wires three buttons: close dismisses, delete clears the pad, OK runs cutBitmap.
 * cutBitmap gets a Base64 JPEG from the pad, wraps it with a timestamp in JSON and posts it
 * through SocketManager. The reply comes back through handler on the main thread, where success
 * closes the dialog and failure leaves it open for another try.
 */
package com.qualatec.twmeeting.room.sign;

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
import android.widget.Toast;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.HttpActionCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SignManagerDialog extends AlertDialog {

	/**
	 * Set in onCreate, so it is null until the dialog has been created; cutBitmap and the buttons
	 * rely on it.
	 */
	SignView signView;
	/**
	 * Kept hidden, but the pad still hands every cut image to it.
	 */
	private SignPrevView prevView;

	protected SignManagerDialog(Context context) {
		super(context);
	}

	public SignManagerDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The post replies on the REST worker thread; the result is shown through this main-thread
	 * handler.
	 */
	private Handler handler = new Handler();

	/**
	 * If nothing has been drawn, this shows a prompt and keeps the dialog open. Otherwise it posts
	 * the Base64 image with a timestamp, and closes once the server has taken it.
	 */
	final void cutBitmap() {

		String imgbase = signView.cutBitmap();

		if (imgbase == null) {
			Toast.makeText(getContext(), "请先签名！", Toast.LENGTH_SHORT).show();
		} else {

			JSONObject object = new JSONObject();
			try {

				// Fourteen digits from year down to seconds, in the device's local time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String date = sdf.format(new Date());
				object.put("signature", imgbase);
				object.put("date", date);
				// The JSON text is the request body; only the success path closes the dialog, so
				// after an error the strokes stay for a retry.
				SocketManager.getInstance().postSignName(
						new HttpActionCallback() {

							@Override
							public void onHttpActionError(String info) {
								String ss = "dosave erroe " + info;
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(getContext(), "签名提交失败，请重试！", Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onHttpActionVal(String result) {
								String ss = "dosave success " + result;
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(getContext(), "签名成功！", Toast.LENGTH_SHORT).show();
										// cancel() also runs any cancel listener set on the dialog
										// before dismissing it.
										cancel();
									}
								});
							}

						}, object.toString());

			} catch (Exception e) {
				// A failure while building or sending the request is only logged: no toast, and
				// the dialog stays open.
				e.printStackTrace();
			}

		}
	}

	private void initclick() {

		Button btnsignclose = (Button) findViewById(R.id.btnsignclose);
		btnsignclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes without uploading anything.
				SignManagerDialog.this.dismiss();

			}
		});

		Button btnsignok = (Button) findViewById(R.id.btnsignok);
		btnsignok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cutBitmap();
			}
		});

		Button btnsingdelete = (Button) findViewById(R.id.btnsingdelete);
		btnsingdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the strokes, the bounding box and the preview image, so the next OK press
				// sees no signature and shows the prompt.
				signView.emptyRemark();

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_layout);

		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The factor 1.0f gives the full display height and width, so the dialog covers the
		// screen; a factor of 0.8f would give 80% of each side.
		p.height = (int) (d.getHeight() * 1.0f);
		p.width = (int) (d.getWidth() * 1.0f);
		dialogWindow.setAttributes(p);

		signView = (SignView) findViewById(R.id.signView);
		prevView = (SignPrevView) findViewById(R.id.signPrevView);
		// cutBitmap and emptyRemark in the pad use the preview without a null check, so this link
		// must be made before any button can be pressed.
		signView.setPrevView(prevView);
		prevView.setVisibility(View.GONE);

		initclick();

	}

	/**
	 * Applies the full-display size again and then shows the dialog; on the first show, onCreate
	 * runs and sets the same size.
	 */
	public void showDialog() {

		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 1.0f);
		p.width = (int) (d.getWidth() * 1.0f);
		dialogWindow.setAttributes(p);

		show();
	}

}
