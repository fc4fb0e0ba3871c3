/*
 * Lists the meetings the server returns and lets the user open one, create one or log out. Socket
 * events reach mycallback and become action codes passed through sendmsg to StHandler, which runs
 * them on the main thread. Code 0 requests the list, 1 fills the ListView from meetarray, 4 shows
 * the reconnect dialog and 5 leaves for the login or gesture screen. reqid ties each list request
 * to its reply. Once doexit sets isexit, sendmsg and the handler drop everything.
 */
package com.qualatec.twmeeting.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.qualatec.twmeeting.ControlCallBack;
import com.qualatec.twmeeting.GesturePwdActivity;
import com.qualatec.twmeeting.MeetUtil;
import com.qualatec.twmeeting.MeetingActivity;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.ReconnectManager;
import com.qualatec.twmeeting.cache.GlobalBitmapCache;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.umeng.a.a_2;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListActivity extends Activity implements MeetingEnter {
	/**
	 * Backs the adapter, holding JSONObjects copied from meetarray. Click positions index it
	 * directly.
	 */
	ArrayList meetlists= new ArrayList();
	/**
	 * Written on the socket callback thread and read by initList on the main thread.
	 */
	JSONArray meetarray;
	private MeetingsAdapter adapter;
	private ListView listview;
	private ProgressDialog mydialog = null;
	/**
	 * Stays -1 until the first list request returns its id.
	 */
	int reqid = -1;
	boolean isexit = false;
	private ReconnectManager reconnectmanager;
	private StHandler mHandler = new StHandler(this);

	/**
	 * Runs action codes on the main thread, where the field that creates it is initialised. Codes
	 * 0, 1, 4 and 5 map to actions; any other code does nothing.
	 */
	static class StHandler extends Handler {
		WeakReference mActivity;

		StHandler(MeetingListActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MeetingListActivity theActivity = (MeetingListActivity) mActivity.get();
			// Checked again here because messages queued before doexit can still be delivered.
			if (theActivity.isexit) 
				return;
			try {
				switch (msg.what) {
				case 0:
					theActivity.doGetMeeting();
					break;
				case 1:
					theActivity.initList();
					break;
				case 2:
					String s = msg.obj.toString();
					break;
				case 4:
					theActivity.showLogout();
					break;
				case 5:
					theActivity.doexit();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Connecting and disconnecting both show the reconnect dialog (code 4), and an error exits
	 * (code 5). Plain messages only build log strings.
	 */
	IOCallback mycallback=new IOCallback(){

		@Override
		public void onConnect() {
			sendmsg(4, "");
		}

		@Override
		public void onDisconnect() {
			sendmsg(4, "");
		}

		@Override
		public void onMessage(JSONObject mydata, IOAcknowledge mac) {
			try {
				String nlog = "MeetingListActivity Server said:" + mydata.toString(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMessage(String data, IOAcknowledge arg1) {
			String nlog = "MeetingListActivity Server said: " + data;
		}

		@Override
		public void onError(SocketIOException myerror) {
			myerror.printStackTrace();
			sendmsg(5, "exit");
		}

		@Override
		public void on(String event, IOAcknowledge mac, Object... mydata) {
			String nlog = "MeetingListActivity Server triggered event '" + event+ "'";

			if (mydata != null) {
				for (int i = 0; i < mydata.length; i++) {
					nlog = "MeetingListActivity  Server triggered arg :" + mydata[i].toString();
				}
			}
			// Only a single-argument getMeetings response is used. Its meetings are taken only
			// when "id" matches reqid, and a non-200 or missing status clears them. Other events
			// leave the list as it is.
			if (event.equals("meeting/getMeetings/res")&&mydata!=null&& mydata.length==1) {
				JSONObject mo=(JSONObject) mydata[0];
				a_2.a(MeetingListActivity.this, "ev_meeting_list");
				int mid=mo.optInt("id", -111);
				// The reply can come before doGetMeeting has stored reqid: wait for it.
				synchronized (MeetingListActivity.this) {
				if (reqid==mid) {
					meetarray=mo.optJSONArray("meetings");
					// Stays attached, so a server lost while the list shows opens the reconnect
					// dialog.
				}
				}
				// The status is checked after the id test. A matching id with status 500 leaves an
				// empty list. A reply with id 7 while reqid is 8 keeps the previous array, which
				// code 1 then redraws.
				mid=mo.optInt("status", 0);
				if (mid!=HttpStatus.SC_OK) {
					meetarray=null;
				}
				sendmsg(1, "");
			}
		}

		};

	/**
	 * arg2 indexes meetlists directly, because the adapter is built on that same list.
	 */
	private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
			JSONObject jo=(JSONObject)meetlists.get(arg2);
			enterMeetingRoom(jo);
		}
	};

	/**
	 * The progress dialog is closed later by initList or showLogout. reqid is stored under the
	 * lock that the reply handler uses.
	 */
	final void doGetMeeting() {
		try {
			mydialog.setMessage(getString(R.string.socketio_meeting_requestlist));
			mydialog.show();
			synchronized (this) {
			reqid =SocketManager.getInstance().getMeeting(mycallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private CreateMeetingDialog createMeetingDialog;

	/**
	 * Builds the dialog once. The menu key cancels it, and returning false lets the key event
	 * continue.
	 */
	private void createCreateMeetingDialog() {
		if (createMeetingDialog == null) {
			createMeetingDialog = new CreateMeetingDialog(
					MeetingListActivity.this, R.style.dialog);
			createMeetingDialog.setCanceledOnTouchOutside(true);
			createMeetingDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_MENU
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								dialog.cancel();
							}
							return false;
						}
					});
		}
	}

	/**
	 * isexit is set first so later sendmsg calls and queued messages are ignored. The socket
	 * callback is detached before leaving through startLoad.
	 */
	final void doexit() {
		isexit = true;
		SocketManager.getInstance().setCallBack(null);
		if (listview != null) {
			listview.setVisibility(View.GONE);
			listview.setAdapter(null);
		}
		a_2.a(MeetingListActivity.this, "ev_meeting_back");
		startLoad();
	}
	/**
	 * The chosen meeting is stored on SocketManager before the room starts. onActivityResult does
	 * nothing with request code 1.
	 */
	final void enterMeetingRoom(JSONObject obj){
		SocketManager.getInstance().setMeetObject(obj);
		Intent intent = new Intent();
		intent.setClass(MeetingListActivity.this, MeetingRoomActivity.class);
		startActivityForResult(intent, 1);
		a_2.a(MeetingListActivity.this, "entreMeeting");
	}

	/**
	 * Copies the field to a local, so a reply that replaces meetarray mid-loop cannot switch
	 * arrays. A null array leaves the list empty, and the progress dialog is closed either way.
	 */
	final void initList() {
		JSONArray meetarray = this.meetarray;
		meetlists.clear();
		adapter.notifyDataSetChanged();
		listview.invalidate();
		if(meetarray!=null){
			for (int i = 0; i < meetarray.length(); i++) {
				meetlists.add(meetarray.optJSONObject(i));
				adapter.notifyDataSetChanged();
				listview.invalidate();
			}
		}
		mydialog.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_list);
		reconnectmanager = new ReconnectManager(MeetingListActivity.this);
		MeetUtil.setKeepScreen(getWindow(), true);
		listview = (ListView) this.findViewById(R.id.listview);
		adapter = new MeetingsAdapter(this, R.layout.meeting_row, meetlists);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(mItemClickListenter);
		Button btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendmsg(5, "exit");
			}
		});
		Button quickcreatebtn = (Button) findViewById(R.id.btn_quickcreate);
		quickcreatebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuickCreate();
			}
		});
		// The back key can cancel the progress dialog, but touching outside it cannot.
		mydialog = new ProgressDialog(MeetingListActivity.this);
		mydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mydialog.setCancelable(true);
		mydialog.setCanceledOnTouchOutside(false);
		
		
	}
	/**
	 * Gets the reconnect dialog's outcome. If connected, it reattaches and reloads the list;
	 * otherwise it exits.
	 */
	ControlCallBack controlcallback=new ControlCallBack(){
		@Override
		public void callback_logout(boolean isconnected) {
			if (isconnected) {
				SocketManager.getInstance().setCallBack(mycallback);
				sendmsg(0, "");
			} else {
				sendmsg(5, "exit");
			}
		}
	};

	/**
	 * Called from both the socket thread and the main thread. Calls after exit are dropped, and
	 * msg.what carries the action code.
	 */
	final void sendmsg(int action, Object data) {
		if (isexit)
			return;
		Message msg = new Message();
		msg.what = action;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	/**
	 * Toggles the create dialog, creating it on first use.
	 */
	final void showQuickCreate() {
		if (createMeetingDialog == null) {
			createCreateMeetingDialog();
		}
		if (createMeetingDialog.isShowing()) {
			 createMeetingDialog.cancel();
		} else {
		 createMeetingDialog.show();
		}

	}

	final void showLogout() {
		mydialog.cancel();
		reconnectmanager.showLogoutDialog(controlcallback);
	}

	/**
	 * Opens the gesture screen only when "usefesture" is true and GUE_PWD has IS_SET. For example,
	 * the feature on but no pattern set opens MeetingActivity. This activity then finishes.
	 */
	private void startLoad() {
		Intent i = new Intent();
		boolean value= getSharedPreferences("meeting_3.1.xml",0).getBoolean("usefesture", false);
		SharedPreferences preferences = getSharedPreferences("GUE_PWD", 0);
		boolean isSet = preferences.getBoolean("IS_SET", false);
		if (value&&isSet) {
			i.setClass(this, GesturePwdActivity.class);
		}else {
			i.setClass(this, MeetingActivity.class);
		}
		startActivity(i);
		this.finish();
	}

	public void onPause() {
		super.onPause();
		a_2.a(this);
	}

	protected void onResume() {
		super.onResume();
		// Reattached on every resume because the room replaces it and exit detaches it. A
		// disconnected or errored socket exits at once; otherwise the list is reloaded.
		SocketManager.getInstance().setCallBack(mycallback);
		if (!SocketManager.getInstance().isconnected()||SocketManager.getInstance().haserror) {
			this.doexit();
		}else
		sendmsg(0, "");
		a_2.b(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exit code 5 and consumed, so the activity always leaves through
		// doexit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendmsg(5, "exit");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the global bitmap caches when the list is destroyed.
		GlobalBitmapCache.clearCaches();
	}


	@Override
	public void doEnter(String jsondata) {
		try {
			JSONObject mo=new JSONObject(jsondata);
			enterMeetingRoom(mo);
			a_2.a(this, "CreatMeetingSuccess");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
