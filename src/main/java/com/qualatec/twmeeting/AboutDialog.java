/*
 * A dialog that shows the app's version name and a serial number, with a button that asks the
 * owning activity to check for updates. The caller shows it, then calls setUI once the views
 * exist; free closes it if it is still showing.
 */
package com.qualatec.twmeeting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.update.CheckUpdate;
import com.qualatec.update.Config;

/**
 * 关于对话框：版本号、设备序列号、检查更新
 */
public class AboutDialog extends Dialog {

	private TextView textviewseriono;

	private Button button_check;

	/**
	 * The activity; getContext() of a themed dialog is a wrapper around it.
	 */
	private Context context;

	public AboutDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_dialog);
		textviewseriono = (TextView) findViewById(R.id.textviewseriono);
		button_check = (Button) findViewById(R.id.button_check);
		// The activity passed to the constructor must implement CheckUpdate, or the cast in this
		// handler throws on click.
		button_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckUpdate) context).checkupdate(true);
			}
		});
	}

	/**
	 * Runs after show(), when onCreate has looked up the views.
	 */
	public void setUI(String serialNo) {
		textviewseriono.setText(getContext().getString(R.string.activity_about_version)
				+ Config.getVerName(getContext()) + "\n" + serialNo);
	}

	public void free() {
		// Dismisses only while shown, so free may be called at any time.
		if (isShowing()) {
			dismiss();
		}
	}
}
