/*
 * Lists a meeting's polls in a side dialog. setUI stores the meeting and requests its polls by
 * "id" through SocketManager. A successful reply is parsed into a JSONObject and posted as message
 * 0, and VoteManagerHandler passes it to initAdapter. initAdapter refills sublists from "polls"
 * and reattaches MeetingPollAdapter. Error replies and replies that fail to parse leave the list
 * unchanged. showDialog resizes the window after showing it, depending on orientation.
 */
package com.qualatec.twmeeting.room.vote;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.HttpActionCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteManagerDialog extends AlertDialog {

	private TextView textView_headtitle;

	private Context acontext;

	private MeetingPollAdapter adapter;

	/**
	 * Shared with the adapter built in onCreate, which displays these poll objects.
	 */
	private ArrayList sublists = new ArrayList();

	public ListView listview = null;

	private JSONObject meetItem;

	public Button button_return;

	private HttpActionCallback actioncallback = new HttpActionCallback() {
		@Override
		public void onHttpActionError(String errmsg) {
		}

		@Override
		public void onHttpActionVal(String jsonVal) {
			try {
				// The reply arrives on the REST callback thread, so only the parsed object is
				// handed on; the list is never touched from this thread.
				JSONObject jsonObject = new JSONObject(jsonVal);
				sendmsg(0, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private VoteManagerHandler mHandler = new VoteManagerHandler(this);

	protected VoteManagerDialog(Context context) {
		super(context);
		this.acontext = context;
	}

	public VoteManagerDialog(Context context, int theme) {
		super(context, theme);
		this.acontext = context;
	}

	private void init(JSONObject meetItem) {
		this.meetItem = meetItem;
		SocketManager.getInstance().getMeetingPoll(actioncallback,
				meetItem.optString("id"));
	}

	final void initAdapter(JSONObject meetItem) {
		// Detaches, clears and reattaches the adapter. If "polls" is missing, the list stays
		// detached and empty.
		listview.setAdapter(null);
		listview.postInvalidate();
		sublists.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		try {
			JSONArray subArray = meetItem.optJSONArray("polls");
			if (subArray == null) {
				return;
			}
			for (int i = 0; i < subArray.length(); i++) {
				JSONObject subItem = subArray.optJSONObject(i);
				sublists.add(subItem);
			}
			adapter.notifyDataSetChanged();
			listview.setAdapter(adapter);
			listview.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void sendmsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votemanager_dialog_layout);
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();

		window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		windowLayoutParams.height = (int) (display.getHeight() * 1.0f);
		// Only the initial size; showDialog replaces it after show.
		windowLayoutParams.width = (int) (display.getWidth() * 0.6f);
		window.setAttributes(windowLayoutParams);
		textView_headtitle = ((TextView) findViewById(R.id.dialog_title));

		listview = (ListView) findViewById(R.id.dialog_list);

		adapter = new MeetingPollAdapter(acontext,
				R.layout.votemanager_list_item, sublists);
	}

	public void setUI(JSONObject meetItem) {
		init(meetItem);
	}

	// In landscape the dialog fills the screen right of the tab bar
	public void showDialog(int tabBarHeight) {
		
		// onCreate runs inside the first show, so the attributes set below take effect after and
		// override its 60% width.
		this.show();
		Window window = getWindow();
		final Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		// Landscape counts as width at least height. For example, 1920x1080 with a tab bar of 120
		// gives x 120 and width 1800. A 1080-wide portrait display gives x 108 and width 864.
		if (display.getWidth() >= display.getHeight()) {
			windowLayoutParams.x =tabBarHeight;
			windowLayoutParams.height = (int) (display.getHeight() * 1.0f);
			windowLayoutParams.width = display.getWidth()-tabBarHeight;
		} else {
			windowLayoutParams.x = (int) (display.getWidth() * 0.1);
			windowLayoutParams.height = (int) (display.getHeight() * 1.0f);
			windowLayoutParams.width = (int) (display.getWidth() * 0.8f);
		}

		window.setAttributes(windowLayoutParams);

	}

}
