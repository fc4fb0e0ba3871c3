/*
 * Shows one poll's questions in a list dialog and submits the user's answers. setUI stores the
 * poll and posts message 0. VoteContentHandler then runs initAdapter, which fills sublists from
 * the poll's "questions" array for PollQuestionAdapter to display. The commit button calls
 * commitpoll, which walks sublists in order and lets getAnswer turn each question into answer
 * objects. The first invalid question stops the walk. Otherwise the answer array is sent through
 * SocketManager, and either reply posts message 1 to close the dialog. onCreate must have run
 * before message 0 is handled, because initAdapter uses the list and adapter created there.
 */
package com.qualatec.twmeeting.room.vote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.HttpActionCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteContentDialog extends AlertDialog {

	public Button button_return;

	public Button buttoncommitpoll;

	private TextView textView_headtitle;

	private Context acontext;

	private PollQuestionAdapter adapter;

	/**
	 * Holds the raw question objects and is handed to the adapter in onCreate, so list position i
	 * is sublists index i, the same index commitpoll scrolls to.
	 */
	private ArrayList sublists = new ArrayList();

	private JSONObject pollItem;

	public ListView listview = null;

	/**
	 * Stays -1 until onCreate reads it, and is copied into every answer object.
	 */
	private int userId = -1;

	/**
	 * Success and error both go through outexit, so the dialog never stays open after a submit
	 * reply. The reply arrives on the REST worker thread, so outexit is handed to the handler.
	 */
	private HttpActionCallback actioncallback = new HttpActionCallback() {
		@Override
		public void onHttpActionError(String errmsg) {
			sendmsg(1, null);
		}

		@Override
		public void onHttpActionVal(String jsonVal) {
			sendmsg(1, null);
		}
	};

	/**
	 * The handler is created during field initialisation, so it runs messages on the looper of the
	 * thread that constructs the dialog, not the REST reply thread.
	 */
	private VoteContentHandler mHandler = new VoteContentHandler(this);

	protected VoteContentDialog(Context context) {
		super(context);
		acontext = context;
	}

	public VoteContentDialog(Context context, int theme) {
		super(context, theme);
		acontext = context;
	}

	final void commitpoll() {
		try {
			JSONArray answers = new JSONArray();
			boolean errinfo = false;

			for (int i = 0; i < sublists.size(); i++) {
				JSONObject item = (JSONObject) sublists.get(i);
				// A 1-based position used in messages only when the question has no "orderIndex"
				// of its own; for example, the third question gives 3.
				int orderIndex = i + 1;
				if (!getAnswer(answers, item, orderIndex)) {
					// Scrolls the list to the first failing question so it is visible next to the
					// message getAnswer showed.
					listview.setSelection(i);
					listview.postInvalidate();
					buttoncommitpoll.setVisibility(View.VISIBLE);
					buttoncommitpoll.setEnabled(true);
					errinfo = true;
					break;
				}
			}

			// Re-shows the button after both outcomes, because the click listener hid and disabled
			// it before calling commitpoll.
			buttoncommitpoll.setVisibility(View.VISIBLE);
			buttoncommitpoll.setEnabled(true);
			if (!errinfo) {
				// Sends the poll's "id" and the whole answer array as one JSON string; the dialog
				// closes only when a reply arrives.
				SocketManager
						.getInstance()
						.putPollQuestion(actioncallback,
								pollItem.optString("id"), answers.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Appends the answers of one question; returns false when the selection is invalid
	private boolean getAnswer(JSONArray answers, JSONObject item, int orderIndex)
			throws JSONException {
		int optionMandatory = item.optInt("mandatory", 0);
		int questionId = item.optInt("id", 0);
		String ptype = item.optString("type", "");
		if (ptype.equals("select")) {
			JSONArray subItems = item.optJSONArray("options");
			// The question's own "orderIndex" replaces the list position in the messages shown.
			orderIndex = item.optInt("orderIndex", orderIndex);
			if (subItems == null) {
				showMsg("\u6295\u7968\u9519\u8bef\uff0c\u8bf7\u6700\u5c11\u9009\u62e9\u4e00\u9879");
				return false;
			}
			int total = 0;
			// Stops at the first option whose "selected" is 1 and records only that option, so
			// total ends as 0 or 1. For example, flags 0,1,1 give one answer for the second option
			// and total 1.
			for (int j = 0; j < subItems.length(); j++) {
				JSONObject subItem = subItems.optJSONObject(j);
				int selected = subItem.optInt("selected", 0);
				total = total + selected;
				if (selected == 1) {
					int subItemId = subItem.optInt("id", -1);
					JSONObject ansItem = new JSONObject();
					ansItem.put("questionId", questionId);
					ansItem.put("optionId", subItemId);
					ansItem.put("value", selected);
					ansItem.put("userId", userId);
					answers.put(ansItem);
					break;
				}
			}
			if (total == 0) {
				showMsg("\u7b2c" + orderIndex + "\u9879\u6295\u7968\u9519\u8bef\uff0c\u8bf7\u9009\u62e9\u4e00\u9879");
				return false;
			}
		} else if (ptype.equals("multiselect")) {
			JSONArray subItems = item.optJSONArray("options");
			// Returns false without a message, so commitpoll only scrolls to the question.
			if (subItems == null) {
				return false;
			}
			// optInt without a fallback yields 0 when a key is absent. For example, with min 1 and
			// max 2, three selected options append three answers, then fail the max check.
			int maxResults = item.optInt("maxResults");
			int minResults = item.optInt("minResults");
			orderIndex = item.optInt("orderIndex", orderIndex);
			int total = 0;
			for (int j = 0; j < subItems.length(); j++) {
				JSONObject subItem = subItems.optJSONObject(j);
				int selected = subItem.optInt("selected", 0);
				if (selected == 1) {
					int subItemId = subItem.optInt("id", -1);
					JSONObject ansItem = new JSONObject();
					ansItem.put("questionId", questionId);
					ansItem.put("optionId", subItemId);
					ansItem.put("value", selected);
					ansItem.put("userId", userId);
					answers.put(ansItem);
					total++;
				}
			}
			if (total < minResults) {
				showMsg("\u7b2c" + orderIndex + "\u9879\u6295\u7968\u9519\u8bef\uff0c\u8bf7\u6700\u5c11\u9009\u62e9" + minResults + "\u9879\u76ee");
				return false;
			}
			if (total > maxResults) {
				showMsg("\u7b2c" + orderIndex + "\u9879\u6295\u7968\u9519\u8bef\uff0c\u8bf7\u6700\u591a\u9009\u62e9" + maxResults + "\u9879\u76ee");
				return false;
			}
		} else if (ptype.equals("text")) {
			// Reads the text that TextQuestion's watcher stores under "defaultValue"; a missing
			// key gives "", which is still sent as an answer.
			String defaultValue = item.optString("defaultValue");
			if (defaultValue != null) {
				JSONObject ansItem = new JSONObject();
				ansItem.put("questionId", questionId);
				ansItem.put("value", defaultValue);
				ansItem.put("userId", userId);
				answers.put(ansItem);
			}
		} else if (ptype.equals("rating")) {
			// -1 marks an unrated question, which adds no answer but still passes.
			int defaultValue = item.optInt("defaultValue", -1);
			if (defaultValue != -1) {
				JSONObject ansItem = new JSONObject();
				ansItem.put("questionId", questionId);
				ansItem.put("value", defaultValue);
				ansItem.put("userId", userId);
				answers.put(ansItem);
			}

		} else if (ptype.equals("hand")) {
			// Reads "value" rather than "defaultValue" and sends "N" when the key is absent.
			String defaultValue = item.optString("value", "N");
			if (defaultValue != null) {
				JSONObject ansItem = new JSONObject();
				ansItem.put("questionId", questionId);
				ansItem.put("value", defaultValue);
				ansItem.put("userId", userId);
				answers.put(ansItem);
			}

		}
		return true;
	}

	private void init(JSONObject meetItem) {
		// Stored before posting, so commitpoll can read the poll's "id" later.
		pollItem = meetItem;
		sendmsg(0, meetItem);
	}

	final void initAdapter(JSONObject meetItem) {
		// Detaches and empties the list before refilling it. If "questions" is missing, the list
		// stays detached and empty with only the title set.
		textView_headtitle.setText(meetItem.optString("name", ""));
		listview.setAdapter(null);
		listview.postInvalidate();
		sublists.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		try {
			JSONArray subArray = meetItem.optJSONArray("questions");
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

	/**
	 * acontext must be a MeetingRoomActivity; a different context throws here, and
	 * VoteContentHandler catches it, so the dialog stays open.
	 */
	final void outexit() {
		((MeetingRoomActivity) acontext).resetVoteDialog();
		this.cancel();
	}

	private void sendmsg(int what, Object obj) {
		// Routes the work through mHandler so it runs on the handler's thread whatever thread
		// calls it.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	// 显示错误
	private void showMsg(String errmsg) {
		// Builds a separate alert that cannot be cancelled; it closes only through its single OK
		// button.
		AlertDialog.Builder builder = new AlertDialog.Builder(acontext);
		builder.setTitle(acontext.getString(R.string.app_info));
		builder.setMessage(errmsg);
		builder.setPositiveButton(acontext.getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.setCancelable(false).create();
		alert.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voteconten_dialog_layout);
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		// Full display height and 80% of the display width.
		windowLayoutParams.height = (int) (display.getHeight() * 1.0f);
		windowLayoutParams.width = (int) (display.getWidth() * 0.8f);

		window.setAttributes(windowLayoutParams);
		// AlertDialog can set this flag when it finds no input field at creation; clearing it lets
		// the soft keyboard open for text questions added to the list later.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		textView_headtitle = ((TextView) findViewById(R.id.dialog_title));

		buttoncommitpoll = (Button) findViewById(R.id.PollContent_Poll);
		buttoncommitpoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides and disables the button before validating, so a second tap cannot submit
				// twice; commitpoll shows it again.
				v.setEnabled(false);
				v.setVisibility(View.GONE);
				commitpoll();
			}
		});

		listview = (ListView) findViewById(R.id.dialog_list);
		adapter = new PollQuestionAdapter(acontext,
				R.layout.question_list_item_wrapper_oddrow, sublists);
		
		// Reads the user id from the "user" object inside SocketManager's user info; it falls back
		// to -1 when "id" is missing.
		JSONObject userInfo=SocketManager.getInstance().getUserObject();
    	JSONObject user=userInfo.optJSONObject("user");
    	userId=user.optInt("id",-1);
	}

	public void setUI(JSONObject meetItem) {
		init(meetItem);
	}

	public void showDialog(int tabBarHeight) {
		this.show();
	}
}
