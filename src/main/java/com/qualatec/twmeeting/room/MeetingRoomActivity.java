/*
 * Runs the meeting room screen: it loads the meeting's subjects, their attendees and documents
 * over HTTP, joins the meeting over a socket.io connection, and then shows documents with page
 * thumbnails, annotations and notes. Network callbacks, timers and worker threads hand their
 * results to sendmsg, which queues a numbered code for StHandler to run on the main thread. Entry
 * runs enterMeetingRoom, then actioncallbackEnter (which fills subjectarray, subjectuser and
 * subjectdoc and starts page downloads), doLoginMeeting, an optional password dialog,
 * doEnterMeeting, the "meeting/enter/res" event, checkEnter, initUI and finally
 * showFileManagerDialog. In same-screen mode the presenter sends page, zoom and annotation changes
 * with doPublish and doRemark, and other attendees apply them in receivePublish and receiveRemark.
 * The presenter, creator and audience flags decide which controls act, and server events reassign
 * them.
 */
package com.qualatec.twmeeting.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.switchbutton.SwitchButton;
import com.android.switchbutton.SwitchCheckedListener;
import com.qualatec.twmeeting.ControlCallBack;
import com.qualatec.twmeeting.MeetUtil;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.ReconnectManager;
import com.qualatec.twmeeting.StaticDefine;
import com.qualatec.twmeeting.room.comment.PaintSizeSelect;
import com.qualatec.twmeeting.room.comment.RemarkObj;
import com.qualatec.twmeeting.room.config.ConfigManagerDialog;
import com.qualatec.twmeeting.room.file.FileManagerDialog;
import com.qualatec.twmeeting.room.file.FileOpen;
import com.qualatec.twmeeting.room.file.FileUpload;
import com.qualatec.twmeeting.room.meetinginfo.MeetingInfoDialog;
import com.qualatec.twmeeting.room.note.NoteManager;
import com.qualatec.twmeeting.room.note.NoteView;
import com.qualatec.twmeeting.room.note.ObjectNote;
import com.qualatec.twmeeting.room.note.ObjectTip;
import com.qualatec.twmeeting.room.note.OnrefreshInterface;
import com.qualatec.twmeeting.room.note.TipsActionInterface;
import com.qualatec.twmeeting.room.sign.SignManagerDialog;
import com.qualatec.twmeeting.room.user.UserInfoDialog;
import com.qualatec.twmeeting.room.vote.VoteContentDialog;
import com.qualatec.twmeeting.room.vote.VoteManagerDialog;
import com.qualatec.twmeeting.room.vote.VoteWebViewDialog;
import com.qualatec.twmeeting.showcard.CardWebViewDialog;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.CustomMultipartEntity;
import com.qualatec.twmeeting.util.HttpActionCallback;
import com.qualatec.twmeeting.util.NetUtil;
import com.umeng.a.a_2;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomActivity extends Activity {
	/**
	 * Page index the view showed before the last press of the preview or pre button; it is static,
	 * so every instance shares it.
	 */
	static int prePosition = 0;
	/**
	 * Set by openImgTask: true when the opened document has no pages and is downloaded whole for
	 * an outside viewer. onPostSetImage then starts same screen for a presenter who is not in it
	 * yet.
	 */
	private boolean isPlayLocaleFile = false;
	private boolean isfullscreen = false;
	MeetingView iview;
	NoteView nview;
	NoteView noteTip;
	private AlertDialog showSamScreenDialog;
	PageListAdapter pageadapter;

	ProgressBar progressBar1;
	private ProgressDialog mydialog=null;

	ListView listView_page;
	private Button button_samescreen;
	private Button button_showpaint;
	private TextView title_text_room;
	private TextView title_text_user;
	private RelativeLayout title_room;

	private Button button_participants;

	private LinearLayout LinearLayout_zjr;

	private Button button_askcontrol;
	private Button button_preview;
	private Button buttonpriv;
	TextView textView_progress;
	private Button button_info;
	/**
	 * Subject JSON objects in server order, rebuilt by makeJSONList; OpenImgTask and the file
	 * dialog find a subject's position here by its "id".
	 */
	ArrayList subjectarray = new ArrayList();
	/**
	 * Subject id to that subject's attendee JSONArray. Entry replaces the arrays; a refresh
	 * appends new users to the existing ones.
	 */
	Map subjectuser = new HashMap();
	/**
	 * Subject id to its attachment JSONArray. Only subjects whose attendees include the current
	 * user get real entries; the others map to an empty array, so their documents never appear.
	 */
	Map subjectdoc = new HashMap();
	int meetid = 0;
	/**
	 * Id of the subject whose status is 1 (the running one); 0 until one is seen. Publishes,
	 * remarks, same-screen requests and time publishes are all tagged with it.
	 */
	int globleSubjectid = 0;
	private String subjectkey = "";
	/**
	 * The meeting taken from SocketManager.getMeetObject; most requests read its "id", and several
	 * methods read it without a null check once entry has passed.
	 */
	JSONObject meetObject;
	/**
	 * The status-200 enter response that checkEnter stores for initUI (code 100).
	 */
	JSONObject reqObject;
	Button button_full;
	private Button button_meetinginfo;
	/**
	 * Role flags: ispresenter marks the current subject's presenter, issamescreen follows the
	 * server's answer to a same-screen request, and isaudience is set for users who are neither
	 * presenter nor creator.
	 */
	boolean ispresenter = false;
	boolean issamescreen = false;
	private boolean issubsamescreen = false;
	private boolean isaudience = false;
	boolean isshowMore = false;
	boolean isinsubject = false;
	/**
	 * Attendee array from the enter response; changeUser merges updates into it, and setUserVal
	 * copies status and usernumber from it into each subject's attendee objects.
	 */
	private JSONArray userarray;
	/**
	 * Id of the open document, or "" when none is open. closeFile, slowShow, doGetNoteAll and the
	 * note buttons test it for emptiness.
	 */
	String attacementid = "";
	/**
	 * uuid of the open document; it names the local folder savepath/meetid/uuid/ and the remark
	 * folder remark_uuid that UploadRemarkTask uploads.
	 */
	private String g_uuid = "";
	/**
	 * Root folder for downloads on external storage; each document is kept under savepath + meetid
	 * + "/" + uuid + "/".
	 */
	static final String savepath = Environment.getExternalStorageDirectory().getPath() + "/.twmeeting/";
	FileUpload fileUploadDialog = null;
	PaintSizeSelect paintsizeselect = null;
	private boolean iscreater = false;
	private ArrayList booklist = new ArrayList();
	private Button button_note;
	private Button button_sign;
	private ImageButton button_undo;
	private ImageButton button_redo;
	private ImageButton button_empty;
	private ImageButton button_size;
	private Button jpgpre;
	private Button jpgnext;
	/**
	 * Null until the user fills in the password dialog; doLoginMeeting takes null to mean the
	 * password has not been asked for yet.
	 */
	String meetPasswd = null;
	/**
	 * Copied from the meeting's "autoSync" flag in doLoginMeeting; while true, onPostSetImage
	 * skips the sign-in tip and code 102 shows no same-screen prompt.
	 */
	Boolean autoStart = false;
	private Boolean autoSync = false;
	private RelativeLayout room_layout;
	/**
	 * User id to UserStatus, filled by setUserStatusChanged; addLoginUser only works on users
	 * already present here.
	 */
	private SparseArray userstatus = new SparseArray();
	FileManagerDialog fdialog;
	private SignManagerDialog signManagerDialog;
	private VoteManagerDialog voteDialog;
	private VoteContentDialog voteContentDialog;
	private TextView noteText;
	private Button button_vote;
	private CardWebViewDialog cardWebViewDialog;
	private Button button_listen;
	private Button button_talk;
	private ImageButton imagePen1;
	private ImageButton imagePen3;
	private ImageButton imagePen2;
	private ImageButton imageEraser;
	private ImageButton imagePentool;
	private ImageButton imageOpenOff;
	LinearLayout paint_banner;
	private LinearLayout layout_pen;
	private LinearLayout ctrl_layout;
	private LinearLayout tool_layout;
	private ImageButton imageButton1;
	private ImageButton imageButton2;
	private ImageButton imageButton3;
	private ImageButton imageButton4;
	private ImageButton imageButton5;
	private ImageButton imageButton6;
	private Button noteSave;
	private Button button_noteClose;
	private ImageButton noteButtnKeyboard;
	private ImageButton button_noteundo;
	private LinearLayout layout_noteview;
	private LinearLayout layout_paint;
	private Button txt_notetype_title;
	private EditText pre_user;
	private NoteManager notemanager;
	private ReconnectManager reconnectmanager;
	private TimeDownCount timeDownCount;
	
	// 声音可视化的东东
	ImageView img_soundView;
	private Bitmap bitmap;
	Paint paint;
	Canvas canvas;
	ImageButton imagePenKeyboard;
	ImageButton imagePenHand;
	ImageButton imageErasear;
	ImageButton imageWrite;
	private ImageButton imagePenSet;
	ImageButton imageShownote;
	FrameLayout frame_note;
	FrameLayout frame_tool;
	
	/**
	 * Downloads page images into the page view and reports progress to mHandler with codes 701 and
	 * 702.
	 */
	DownManager downManager = null;
	protected DecimalFormat myFormatter = new DecimalFormat("####.###");
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	SwitchButton switchButton_sameScreen;
	private SwitchButton switchButton_showpaint;

	ImageButton button_paint;
	ImageButton button_noteEraser;
	Button button_noteCancle;
	private LinearLayout users_layout;
	ImageButton button_reset;

	private AlertDialog messageDialog;
	UserInfoDialog userInfoDialog;
	MeetingInfoDialog meetingInfoDialog;
	PopMenu popMenu;

	PopupWindow popupwindow;
	/**
	 * Last publish received in same screen that has not yet been applied. receivePublish clears it
	 * once it opens or changes the matching document, and showFileManagerDialog replays it
	 * otherwise.
	 */
	private JSONObject lastpublish;
	private SwitchButton switchButton_audio;
	private Button button_file;
	private ConfigManagerDialog configManagerDialog;

	/**
	 * Queue for sendmsg. It is created with the activity, so its codes run on the main thread.
	 */
	private StHandler mHandler = new StHandler(this);
	private Thread cmThread = null;
	private final Object mutex = new Object();
	/**
	 * Shared by showDialog, which schedules the 2-second close of the message dialog, and
	 * slowShow, which cancels and replaces it; a slowShow call therefore also drops any pending
	 * close of the message dialog.
	 */
	Timer timer = new Timer();
	/**
	 * Formats seconds with two digits for the countdown label, e.g. 5 becomes "05".
	 */
	protected DecimalFormat intFormatter = new DecimalFormat("00");

	/**
	 * Shows or hides the annotations in the page view as the show-paint switch changes.
	 */
	public SwitchCheckedListener showpaint_OnCheckedChange = new SwitchCheckedListener() {
		@Override
		public void checkedChange(boolean checked) {
			iview.setIsShowPaint(checked);
		}
	};

	public SwitchCheckedListener sameScreen_OnCheckedChange = new SwitchCheckedListener() {
		public void checkedChange(boolean checked)
		{
			// Only toggle when the switch state differs from the current same-screen mode
			if (checked != MeetingRoomActivity.this.issamescreen)
			{
				MeetingRoomActivity.this.switch_sameScreen();
			}
			a_2.a(MeetingRoomActivity.this, "ev_room_sync");
		}
	};

	/**
	 * Turning the audio switch off stops audio; turning it on does nothing here.
	 */
	public SwitchCheckedListener audio_OnCheckedChange = new SwitchCheckedListener() {
		@Override
		public void checkedChange(boolean checked) {
			if (!checked) {
				stopAudio();
			}
		}
	};

	/**
	 * Callback for onFadOnRefresh. Unlike actioncallbackEnter it keeps each subject's existing
	 * attendee array and only appends new users to it through makeUserList.
	 */
	private HttpActionCallback actioncallbackRefresh = new HttpActionCallback() {
		public void onHttpActionError(String paramString)
		{
			MeetingRoomActivity.this.sendmsg(24, "");
		}

		/**
		 * The subjects are rebuilt on the main thread, where the file manager's tree reads them.
		 */
		public void onHttpActionVal(final String response)
		{
			runOnUiThread(new Runnable() {
				public void run() {
					refreshSubjects(response);
				}
			});
		}

		private void refreshSubjects(String response)
		{
			try
			{
				// An empty body or the literal "500" counts as a server failure; code 24 closes
				// the progress dialog and shows the logout dialog.
				if ((response == null) || (response.length() == 0) || (response.equals("500")))
				{
					MeetingRoomActivity.this.sendmsg(24, "");
					return;
				}
				JSONObject jsonobj = new JSONObject(response);
				// Subjects and documents are rebuilt from scratch, but subjectuser is kept so the
				// arrays already held by open dialogs stay in place.
				MeetingRoomActivity.this.subjectarray.clear();
				MeetingRoomActivity.this.subjectdoc.clear();
				JSONArray subjecttArray = jsonobj.getJSONArray("subjects");
				MeetingRoomActivity.this.makeJSONList(MeetingRoomActivity.this.subjectarray, subjecttArray);
				for (int i = 0; i < MeetingRoomActivity.this.subjectarray.size(); i++)
				{
					JSONObject subjectobj = (JSONObject)MeetingRoomActivity.this.subjectarray.get(i);
					int subjectID = subjectobj.optInt("id");
					JSONArray userarray = subjectobj.getJSONArray("attendees");
					JSONArray Localarray = (JSONArray)MeetingRoomActivity.this.subjectuser.get(subjectID);
					if (Localarray == null)
						MeetingRoomActivity.this.subjectuser.put(subjectID, userarray);
					else
						MeetingRoomActivity.this.makeUserList(Localarray, userarray);
					if (MeetingRoomActivity.this.isInSubject(userarray))
					{
						JSONArray doc = new JSONArray();
						JSONArray attachArray = subjectobj.optJSONArray("attachments");
						if (attachArray != null)
							for (int j = 0; j < attachArray.length(); j++)
							{
								JSONObject fileobj = attachArray.optJSONObject(j);
								// Attachments whose name starts with the
								// R.string.msg_meetingview_savename text are left out of the
								// document list.
								if (!fileobj.optString("name").startsWith(MeetingRoomActivity.this.getString(R.string.msg_meetingview_savename)))
									doc.put(fileobj);
							}
						MeetingRoomActivity.this.subjectdoc.put(subjectID, doc);
					}
					else
					{
						MeetingRoomActivity.this.subjectdoc.put(subjectID, new JSONArray());
					}
					// Code 453 redraws the file, user and meeting-info dialogs; it is queued once
					// per subject so each redraw sees the documents filled in so far.
					MeetingRoomActivity.this.sendmsg(453, "");
				}
				// Pages of every listed document are queued for download again, then code 9 closes
				// the progress message.
				new MeetingRoomActivity.PageDownAllThread(MeetingRoomActivity.this).start();
				MeetingRoomActivity.this.sendmsg(9, "");
			}
			catch (JSONException e)
			{
				MeetingRoomActivity.this.sendmsg(24, "");
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callback for the subject list requested in enterMeetingRoom; it runs off the main thread and
	 * ends by calling doLoginMeeting.
	 */
	private HttpActionCallback actioncallbackEnter = new HttpActionCallback() {
		public void onHttpActionError(String paramString)
		{
			MeetingRoomActivity.this.sendmsg(24, "");
		}

		public void onHttpActionVal(String response)
		{
			try
			{
				if ((response == null) || (response.length() == 0) || (response.equals("500")))
				{
					MeetingRoomActivity.this.sendmsg(24, "");
					return;
				}
				JSONObject jsonobj = new JSONObject(response);
				JSONArray subjectlistarray = jsonobj.getJSONArray("subjects");
				MeetingRoomActivity.this.makeJSONList(MeetingRoomActivity.this.subjectarray, subjectlistarray);
				for (int i = 0; i < MeetingRoomActivity.this.subjectarray.size(); i++)
				{
					JSONObject subjectobj = (JSONObject)MeetingRoomActivity.this.subjectarray.get(i);
					int id = subjectobj.optInt("id");
					JSONArray userarray = subjectobj.getJSONArray("attendees");
					MeetingRoomActivity.this.subjectuser.put(id, userarray);
					boolean b = MeetingRoomActivity.this.isInSubject(userarray);
					String status = subjectobj.optString("status", "0");
					// Status "1" marks the running subject; if several carry it, the last one in
					// the list wins.
					if (status.equals("1"))
					{
						MeetingRoomActivity.this.globleSubjectid = id;
						MeetingRoomActivity.this.isinsubject = b;
					}
					if (b)
					{
						JSONArray doc = new JSONArray();
						JSONArray attachArray = subjectobj.optJSONArray("attachments");
						if (attachArray != null)
							for (int j = 0; j < attachArray.length(); j++)
							{
								JSONObject fileobj = attachArray.optJSONObject(j);
								if (!fileobj.optString("name").startsWith(MeetingRoomActivity.this.getString(R.string.msg_meetingview_savename)))
									doc.put(fileobj);
							}
						MeetingRoomActivity.this.subjectdoc.put(id, doc);
					}
					else
					{
						MeetingRoomActivity.this.subjectdoc.put(id, new JSONArray());
					}
					// Code 451 makes an open file dialog redraw from the updated maps.
					MeetingRoomActivity.this.sendmsg(451, "");
				}
				new MeetingRoomActivity.PageDownAllThread(MeetingRoomActivity.this).start();
				MeetingRoomActivity.this.doLoginMeeting();
			}
			catch (JSONException e)
			{
				MeetingRoomActivity.this.sendmsg(24, "");
				e.printStackTrace();
			}
		}
	};

	/**
	 * Socket callback handed to every socket request of this screen; a disconnect or a socket
	 * error closes the progress dialog and shows the logout dialog.
	 */
	IOCallback entrecallback = new IOCallback() {
		@Override
		public void onDisconnect() {
			sendmsg(24, "");
		}

		@Override
		public void onConnect() {
		}

		@Override
		public void onMessage(String data, IOAcknowledge ack) {
		}

		@Override
		public void onMessage(JSONObject json, IOAcknowledge ack) {
		}

		@Override
		public void on(String event, IOAcknowledge ack, Object... args) {
			// Each server event is queued under the handler code that deals with it; events
			// without a JSON object are ignored.
			if (args == null || args.length == 0 || !(args[0] instanceof JSONObject)) {
				return;
			}
			JSONObject state = (JSONObject) args[0];
			if (event.equals("meeting/enter/res")) {
				sendmsg(2, state);
			} else if (event.equals("meeting/attendee/status")) {
				sendmsg(4, state);
			} else if (event.equals("meeting/present/publish")) {
				// A countdown publish carries its values in "time" instead of "present".
				if (state.has("time")) {
					sendmsg(122, state.optJSONObject("time"));
				} else {
					sendmsg(12, state);
				}
			} else if (event.equals("meeting/present/subscribe/res")) {
				sendmsg(15, state);
			} else if (event.equals("meeting/present/subscribe/req")) {
				sendmsg(16, state);
			} else if (event.equals("meeting/remark")) {
				sendmsg(19, state);
			} else if (event.equals("meeting/status/res")) {
				sendmsg(41, state);
			} else if (event.equals("meeting/subject/status/res")) {
				sendmsg(42, state);
			} else if (event.equals("meeting/poll/status/res")) {
				sendmsg(43, state);
			} else if (event.equals("meeting/attachments/res")) {
				// The attachment list changed (after an upload): the documents are fetched again.
				onFadOnRefresh();
			}
		}

		// Code 9 closes the progress message before code 24 shows the logout dialog.
		@Override
		public void onError(SocketIOException socketIOException) {
			socketIOException.printStackTrace();
			sendmsg(9, "");
			sendmsg(24, "");
		}
	};

	/**
	 * Passed to ReconnectManager's logout dialog; confirming it leaves the meeting and finishes
	 * the screen.
	 */
	ControlCallBack controlcallback = new ControlCallBack() {
		@Override
		public void callback_logout(boolean ok) {
			doLogout();
		}
	};

	/**
	 * Registered for ACTION_TIME_TICK on resume and unregistered on pause; onReceive has an empty
	 * body.
	 */
	private BroadcastReceiver mTimetickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * A pick in the order menu closes it and posts the item's 1-based number through orderMm.
	 */
	private AdapterView.OnItemClickListener mMenuItemClickListenter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			popMenu.dismiss();
			orderMm(position);
		}
	};

	/**
	 * Records the entry's session for the user who just entered; setUserStatusChanged must have
	 * created that user's UserStatus first, otherwise nothing happens.
	 */
	private void addLoginUser(int userId, int sessionId) {
		UserStatus userStatus = (UserStatus) userstatus.get(userId);
		if (userStatus != null) {
			userStatus.addSession(1, sessionId);
		}
	}

	/**
	 * Asks to become presenter for the current user, then shows the request message, which closes
	 * itself after 2 seconds.
	 */
	final void ask_control() {
		if (ispresenter || isaudience) {
			return;// 主讲人本人点击按钮不需要处理
		}
		doAskControlReq("presenter");
		showDialog(getString(R.string.title_error), getString(R.string.askcontrolmsg));
	}

	/**
	 * The role sent with the request is chosen in order: presenter, then audience, else attendee.
	 */
	final void begin_sameScreen(boolean checked) {
		String role = "attendee";
		if (isPresenter()) {
			role = "presenter";
		} else if (isaudience) {
			role = "audience";
		}
		doSameScreenReq(role, checked);
	}

	/**
	 * For each attendee of each subject, copies status and usernumber from the matching userarray
	 * entry, then redraws the user and meeting-info dialogs. userarray must be non-null, since
	 * setUserVal walks it without a check.
	 */
	private void changeAllStatus() {
		Iterator iter = subjectuser.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			JSONArray userarray = (JSONArray) entry.getValue();
			if (userarray != null) {
				for (int j = 0; j < userarray.length(); j++) {
					JSONObject userobj = userarray.optJSONObject(j);
					int userid = userobj.optInt("id", 0);
					setUserVal(userid, userobj);
				}
			}
		}
		if (userInfoDialog != null) {
			userInfoDialog.refresh();
		}
		if (meetingInfoDialog != null) {
			meetingInfoDialog.refresh();
		}
	}

	/**
	 * Toggles full screen. The net argument is true when the change comes from a received publish
	 * or the back key, so the presenter only publishes the change it made by hand and a received
	 * change is not sent back.
	 */
	final void changeFullScreen(boolean net) {
		isfullscreen = !isfullscreen;
		if (isfullscreen) {// 全屏模式下，屏蔽掉其它的控制控件
			users_layout.setVisibility(View.GONE);
			ctrl_layout.setVisibility(View.GONE);
			title_room.setVisibility(View.GONE);
			if (screenmsg == null) {
				screenmsg = Toast.makeText(this, getString(R.string.fullscreenmsg), Toast.LENGTH_SHORT);
			}
			// The toast is placed at the page view's top-left offset from the centre.
			screenmsg.setGravity(Gravity.CENTER, iview.getLeft(), iview.getTop());

			screenmsg.show();
		} else {
			users_layout.setVisibility(View.VISIBLE);
			ctrl_layout.setVisibility(View.VISIBLE);
			title_room.setVisibility(View.VISIBLE);
		}
		if (isPresenter() && issamescreen && !net) {
			iview.doFullscreenPublish();
		}
		if (isfullscreen) {
			// Full screen drops the padding; the normal layout uses 0 on the left and 10 on the
			// other sides, as onCreate sets it.
			room_layout.setPadding(0, 0, 0, 0);
		} else {
			room_layout.setPadding(0, 10, 10, 10);
		}
		iview.setIsFullScreen(isfullscreen);
	}

	/**
	 * Sets the presenter flag on the activity and the page view and updates the controls. A
	 * presenter gets the paint button and their own name in the presenter field; anyone else
	 * leaves paint mode, loses the paint button, and sees the ask-control button only when the
	 * meeting is "presentable" and they are not audience.
	 */
	final void changePresenter(boolean ispresenter) {
		JSONObject meetobj = meetObject;
		this.ispresenter = ispresenter;
		iview.setispresenter(this.ispresenter);
		if (this.ispresenter) {
			button_paint.setEnabled(true);
			if (iview.getPaintMode()) {
				setShowPaint(true);
				button_paint.setImageResource(R.drawable.page_paint_draw);
			} else {
				button_paint.setImageResource(R.drawable.page_paint_normal);
			}

			button_askcontrol.setVisibility(View.GONE);
			JSONObject jsonobj = SocketManager.getInstance().getUserObject();
			// The current user's "fullName" comes from the socket login object, not from the
			// attendee list.
			jsonobj = jsonobj.optJSONObject("user");
			String presenterName = jsonobj.optString("fullName", "NONAME");
			pre_user.setText(presenterName);
			showDialog("提示", "您的身份为主讲！");
		} else {
			if (iview.getPaintMode()) {
				iview.changePaintMode();
			}
			button_paint.setEnabled(false);
			if (isaudience) {
				button_askcontrol.setVisibility(View.GONE);
			} else {
				Boolean needpresentable = meetobj.optBoolean("presentable", false);
				button_askcontrol.setVisibility(needpresentable ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Merges attendee updates (key "attendee") into userarray by id, replacing a known user or
	 * appending a new one. It does nothing until both meetObject and userarray are set, which
	 * happens in initUI.
	 */
	final void changeUser(JSONObject meetobj) {
		try {
			if (meetObject != null && userarray != null) {
				if (meetobj != null) {
					JSONArray attendees = meetobj.optJSONArray("attendee");
					JSONArray array = userarray;
					if (attendees != null) {
						int i = 0;
						for (i = 0; i < attendees.length(); i++) {
							JSONObject userobj = attendees.optJSONObject(i);
							int userid = userobj.optInt("id", 0);
							// A presenter entry also updates the subject's presenter and the user
							// roles through sameUserStatus.
							if (userobj.optString("role", "").equals("presenter")) {
								sameUserStatus(userobj);
							}
							boolean have = false;
							for (int k = 0; k < array.length(); k++) {
								JSONObject lastobj = array.optJSONObject(k);
								int luserid = lastobj.optInt("id", 0);
								if (luserid == userid) {
									array.put(k, userobj);
									have = true;
									setUserStatusChanged(userid, userobj);
									break;
								}
							}
							if (!have) {
								array.put(userobj);
								setUserStatusChanged(userid, userobj);
							}

						}
						changeAllStatus();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the same-screen switch to the opposite of the current mode.
	 */
	final void change_sameScreen() {
		switchButton_sameScreen.setChecked(!issamescreen);
	}

	/**
	 * Result of entering the meeting. 200 stores the response and queues initUI (code 100); 401
	 * opens the password dialog (id 1); 403 reports a full meeting; any other status reports
	 * failure, and the dialog's OK button leaves the meeting.
	 */
	final void checkEnter(JSONObject state) {
		int status = state.optInt("status");
		if (status == 200) {
			this.reqObject = state;
			sendmsg(100, "");
		} else if (status == 401) {
			sendmsg(9, "");
			showDialog(1);
		} else if (status == 403) {
			sendmsg(9, "");
			showEnterErr(getString(R.string.meetingfulltip));
		} else {
			sendmsg(9, "");
			showEnterErr(getString(R.string.couldtenertip));
		}
	}

	/**
	 * Closes the open document, if any. Annotations are saved and the remarks for the old uuid are
	 * uploaded before g_uuid is cleared, because both steps need that uuid; then same screen is
	 * left locally, the page view is cleared and the title is restored.
	 */
	private void closeFile() {
		if (attacementid != null && attacementid.length() != 0) {
			saveremark();
			doUploadRemark(g_uuid);
			issamescreen = false;
			switchButton_sameScreen.setChecked(issamescreen);
			iview.setissamescreen(issamescreen);
			attacementid = "";
			g_uuid = "";
			button_paint.setEnabled(false);
			tool_layout.setVisibility(View.INVISIBLE);
			iview.clean();
			if (iview.getPaintMode()) {
				setShowPaint(true);
				button_paint.setImageResource(R.drawable.page_paint_draw);
			} else {
				button_paint.setImageResource(R.drawable.page_paint_normal);
				sendmsg(21, "");
			}

			booklist.clear();
			pageadapter.cleanht();
			pageadapter.notifyDataSetChanged();
			listView_page.postInvalidate();
			listView_page.setVisibility(View.GONE);
			paint_banner.setVisibility(View.INVISIBLE);
			setTitleName();
		}
	}

	/**
	 * Hides the progress dialog that showMsg opened; codes 9 and 24 come here.
	 */
	final void closeMsg() {
		if(mydialog!=null&&mydialog.isShowing()){
			mydialog.cancel();
		}
	}

	final void closeMsgDialog() {
		if (messageDialog != null) {
			messageDialog.dismiss();
		}
	}

	/**
	 * Runs through code 22 when slowShow's 2-second timer ends. In paint mode the toolbar stays
	 * visible and the show-paint switch stays disabled; otherwise the toolbar is hidden and the
	 * presenter gets the switch back.
	 */
	final void closeShow() {
		if (iview.getPaintMode()) {
			tool_layout.setVisibility(View.VISIBLE);
			if (ispresenter&&button_showpaint.getVisibility() == View.VISIBLE) {
				button_showpaint.setEnabled(false);
				switchButton_showpaint.setVisibility(View.INVISIBLE);
				switchButton_showpaint.setEnabled(false);
			}
		} else {
			tool_layout.setVisibility(View.INVISIBLE);
			if (ispresenter&&button_showpaint.getVisibility() == View.VISIBLE) {
				button_showpaint.setEnabled(true);
				switchButton_showpaint.setEnabled(true);
				switchButton_showpaint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Creates the file dialog once. The back key dismisses it, and the key listener returns true
	 * for every key, so the dialog itself handles none.
	 */
	private void createFileManagerDialog() {
		if (fdialog == null) {
			fdialog = new FileManagerDialog(this, R.style.NewDialog);
			fdialog.setCanceledOnTouchOutside(true);
			fdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						fdialog.dismiss();
					}
					return true;
				}
			});

		}
	}

	/**
	 * Created once; showMeetingInfoDialog and doclean manage it afterwards. The back key dismisses
	 * it and every key is consumed.
	 */
	private void createMeetingInfoDialog() {
		if (meetingInfoDialog == null) {
			meetingInfoDialog = new MeetingInfoDialog(this, R.style.NewDialog);
			meetingInfoDialog.setCanceledOnTouchOutside(true);
			meetingInfoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						meetingInfoDialog.dismiss();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Created once; the back key dismisses it and every key is consumed.
	 */
	private void createUserInfoDialog() {
		if (userInfoDialog == null) {
			userInfoDialog = new UserInfoDialog(this, R.style.NewDialog);
			userInfoDialog.setCanceledOnTouchOutside(true);
			userInfoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						userInfoDialog.dismiss();
					}
					return true;
				}
			});
		}
	}

	private void createVoteContentDialog() {
		if (voteContentDialog == null) {
			voteContentDialog = new VoteContentDialog(this, R.style.NewDialog);
		}
	}

	private void createVoteManagerDialog() {
		if (voteDialog == null) {
			voteDialog = new VoteManagerDialog(this, R.style.NewDialog);
		}
	}

	/**
	 * Handles another user's request for a role (code 16).
	 */
	final void doApproveRes(JSONObject state) {
		// Only the presenter or the creator gets the prompt. Confirming approves the requesting
		// user for the subject asked about.
		if (ispresenter || iscreater) {
			final String approvedId = Integer.toString(state.optInt("userId"));
			AlertDialog ask_confirm = new AlertDialog.Builder(this).setTitle(getString(R.string.title_error))
					.setMessage("" + getString(R.string.confirm_change_presenter_str)).setPositiveButton(getString(R.string.sure_str), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doSendApprove(approvedId, Integer.toString(state.optInt("subjectId", globleSubjectid)));
						}

					}).setNegativeButton(getString(R.string.negtive_str), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
						{
							// Returning false keeps default key handling
							// running.
							if ((paramInt == KeyEvent.KEYCODE_MENU) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
								paramDialogInterface.cancel();
							return false;
						}
					}).show();
		}
	}

	/**
	 * Requests the role for the current user, whose id comes from the socket login object.
	 */
	private void doAskControlReq(String requestedRole) {
		doAskControlReq(requestedRole, SocketManager.getInstance().getUserObject().optJSONObject("user").optString("id"));
	}

	/**
	 * The request is sent from a new thread; its answer arrives later as a socket event.
	 */
	private void doAskControlReq(String requestedRole, String requestedId) {
		AskControlReqThread thread = new AskControlReqThread(this, requestedRole, requestedId);
		thread.start();

	}

	/**
	 * Builds the "approved + do_apply + approver + approvestr" message from the two names found in
	 * userarray; a name that is not found stays "". The message dialog is closed first (code 23),
	 * then the message is shown (code 20).
	 */
	private void doAskControlRes(JSONObject state) {
		sendmsg(23, "close  msg");
		JSONArray attendees = userarray;

		int approverId = state.optInt("approverId", 0);
		int approvedId = state.optInt("approvedId", 0);
		String approver = "";
		String approved = "";
		for (int i = 0; i < attendees.length(); i++) {
			JSONObject user = attendees.optJSONObject(i);
			int tmpid = user.optInt("id", 0);
			if (tmpid == approverId) {
				approver = user.optString("fullName", "");
			}
			if (tmpid == approvedId) {
				approved = user.optString("fullName", "");
			}
		}
		String msg = approved + getString(R.string.do_apply) + approver + getString(R.string.approvestr);
		sendmsg(20, msg);
	}

	/**
	 * Only the creator may change a poll's status; the answer comes back as
	 * "meeting/poll/status/res".
	 */
	final void doChangeMeetingPollStatus(commObj state) {
		if (iscreater) {
			SocketManager socketmanager = SocketManager.getInstance();
			int meetId = meetObject.optInt("id", 0);
			socketmanager.doChangePollStatusReq(entrecallback, meetId, state.objid, state.status);
		}
	}

	/**
	 * Only the creator may change the meeting status; the answer comes back as
	 * "meeting/status/res".
	 */
	final void doChangeMeetingStatus(int status) {
		if (iscreater) {
			SocketManager socketmanager = SocketManager.getInstance();
			int meetId = meetObject.optInt("id", 0);
			socketmanager.doChangeStatusReq(entrecallback, meetId, status);
		}
	}

	/**
	 * Only the creator may start or stop a subject; the meeting-info dialog is closed so it is
	 * redrawn from the coming status event.
	 */
	final void doChangeMeetingSubjectStatus(commObj state) {
		if (iscreater) {
			
			SocketManager socketmanager = SocketManager.getInstance();
			int meetId = meetObject.optInt("id", 0);
			socketmanager.doChangeSubjectStatusReq(entrecallback, meetId, state.objid, state.status);
			if (meetingInfoDialog != null && meetingInfoDialog.isShowing()) {
				meetingInfoDialog.dismiss();
			}
		}
	}

	/**
	 * Sends the enter request with the password, which is null when none was asked for; the answer
	 * arrives as "meeting/enter/res" (code 2).
	 */
	final void doEnterMeeting() {
		SocketManager socketmanager = SocketManager.getInstance();
		if (meetObject != null) {
			int meetId = meetObject.optInt("id", 0);
			socketmanager.doEnterMeeting(entrecallback, meetId, meetPasswd);
		}
	}

	/**
	 * Fetches the notes of the open document. A document must be open (non-empty id and uuid);
	 * getNoteAllCallback then queues code 13, whether the fetch succeeds or not.
	 */
	private void doGetNoteAll(String doctitle) {
		int id = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id");
		if (id < 0 || attacementid.equals("") || g_uuid.equals(""))
			return;
		try {
			getNoteAllCallback callback = new getNoteAllCallback(this, doctitle);
			SocketManager.getInstance().getCreateNoteAll(callback, attacementid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * No callback is given, so the answer to the leave request is not handled.
	 */
	private void doLeaveMeeting(int mid) {
		SocketManager socketmanager = SocketManager.getInstance();
		socketmanager.doLeaveMeeting(null, mid);

	}

	
	/**
	 * Chooses the next entry step: a meeting with a non-empty "passwd" and no password entered yet
	 * gets the password dialog (code 703); any other case enters directly (code 0). For example,
	 * passwd "" has length 0 and goes straight to code 0.
	 */
	final void doLoginMeeting() {
		if (meetObject != null) {
			autoStart = meetObject.optBoolean("autoSync", false);
			String passwd = meetObject.optString("passwd", "");
			if (passwd.length() > 0 && meetPasswd == null) {
				sendmsg(703, "entre");
			} else {
				sendmsg(0, "entre");
			}
		}
	}

	/**
	 * Order matters: closeFile still needs the page view and the meeting; isexit then makes
	 * StHandler drop every later message; doclean releases views and dialogs last. Errors in these
	 * steps are logged, and the screen finishes anyway.
	 */
	final void doLogout() {
		try {
			closeFile();
			if (meetObject != null) {
				doLeaveMeeting(meetObject.optInt("id", 0));
			}
			isexit = true;
			doclean();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopAudio();
		a_2.a(this, "ev_room_back");
		finish();
	}

	/**
	 * Shows a progress message and asks for the attachment list; the answer event
	 * "meeting/attachments/res" leads to onFadOnRefresh.
	 */
	final void doMeetingAttachments() {
		sendmsg(7, getString(R.string.refreshfilelisttip));
		SocketManager socketmanager = SocketManager.getInstance();
		if (meetObject != null) {
			int meetId = meetObject.optInt("id", 0);
			socketmanager.doMeetingAttachments(entrecallback, meetId);
		}
	}

	/**
	 * Builds a publish that starts at page 0 of the document and queues it as code 11. Only the
	 * presenter gets this far, and doPublish(JSONObject) also requires same screen.
	 */
	private void doPublish(String docid, String id) {
		if (ispresenter) {
			if (docid != null && id != null) {
				JSONObject publish = getPublishReq(docid, id);
				if (publish != null) {
					sendmsg(11, publish);
				}
			}
		}
	}

	/**
	 * The fullscreen flag is added so that viewers' receivePublish can match the presenter's
	 * full-screen state.
	 */
	final void doPublish(JSONObject publish) {
		if (isPresenter() && issamescreen) {
			SocketManager socketmanager = SocketManager.getInstance();
			if (meetObject != null) {
				int meetId = meetObject.optInt("id", 0);
				try {
					publish.put("fullscreen",isfullscreen);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				socketmanager.doPublish(entrecallback, meetId, globleSubjectid, publish);
			}
		}
	}

	/**
	 * Remarks go out only from a presenter in same screen, tagged with the current subject and the
	 * full-screen state.
	 */
	final void doRemark(RemarkObj remarkObj) {
		if (ispresenter && issamescreen) {
			SocketManager socketmanager = SocketManager.getInstance();
			if (meetObject != null) {
				int meetId = meetObject.optInt("id", 0);
				try {
					remarkObj.publish.put("fullscreen",isfullscreen);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				socketmanager.doRemark(entrecallback, meetId, globleSubjectid, remarkObj.publish, remarkObj.comment);
			}
		}
	}

	/**
	 * Resets the page view's zoom; the reset button is shown by code 446 and hidden by code 447.
	 */
	private void doResetIview() {
		iview.doZoomResetTouch();
	}

	/**
	 * Back-key path (code 448): full screen is left first, then an open document is closed, and
	 * only with neither does the user log out.
	 */
	final void doReturn() {
		if (isfullscreen) {
			changeFullScreen(true);
		} else {
			if (attacementid != null && attacementid.length() != 0) {
				closeFile();
			} else {
				doLogout();
			}
		}
	}

	private void doSameScreenReq(String role, String requestedId, boolean state) {
		SameScreenReqThread thread = new SameScreenReqThread(this, role, requestedId, state);
		thread.start();
	}

	/**
	 * Sends the request for the current user, whose id comes from the socket login object.
	 */
	final void doSameScreenReq(String role, boolean state) {
		doSameScreenReq(role, SocketManager.getInstance().getUserObject().optJSONObject("user").optString("id"), state);
	}

	/**
	 * Answer to the user's own same-screen request. Status "200" means the user joined; any other
	 * status leaves same screen. The answer also carries the current publish, which is applied.
	 */
	private void doSameScreenRes(JSONObject state) {
		if (state.optString("status", "").compareTo("200") == 0) {
			issamescreen = true;
			switchButton_sameScreen.setChecked(issamescreen);
		} else {
			issamescreen = false;
			switchButton_sameScreen.setChecked(issamescreen);

		}
		iview.setissamescreen(issamescreen);
		if (state != null) {
			receivePublish(state);
			try {
				// "present" and "remark" are merged as text into one object: the closing brace of
				// present is replaced by a comma and the remark loses its opening brace, so
				// {"a":1} and {"b":2} become {"a":1,"b":2}. A missing key throws a JSONException,
				// which is logged.
				String remarkthis = state.getString("present");
				remarkthis = remarkthis.substring(0, remarkthis.length() - 1) + ",";
				String remarkthis2 = state.getString("remark");
				remarkthis = remarkthis + remarkthis2.substring(1, remarkthis2.length());
				JSONObject lastremaork = new JSONObject(remarkthis);
				if (!ispresenter) {
					iview.recvRemark(lastremaork);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Both strings must hold decimal integers; the second one carries the subject id passed in
	 * from doApproveRes. The approver is the current user.
	 */
	final void doSendApprove(String userId, String state) {
		SocketManager socketmanager = SocketManager.getInstance();
		int meetId = meetObject.optInt("id", 0);
		int approvalId = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id", 0);

		socketmanager.doApproveRes(entrecallback, meetId, approvalId, Integer.parseInt(userId), Integer.parseInt(state));
	}

	/**
	 * Answer to a subscribe request. Only an answer for the current subject changes same-screen
	 * state; the role update through sameStatus runs for any subject.
	 */
	final void doSubscribeRes(JSONObject state) {
		String role = state.optString("role", "");
		int subjectId = state.optInt("subjectId", -1);
		String approver = state.optString("approverName", "");
		Boolean newpresenter = false;
		if (role.equals("presenter")) {
			newpresenter = true;
		}
		if (subjectId == globleSubjectid) {
			doSameScreenRes(state);
		}
		sameStatus(state);
	}

	/**
	 * Starts or stops a two-minute countdown that ticks every second; the timer is created on the
	 * first call and reused after that.
	 */
	private void doTime() {
		if (timeDownCount == null) {
			timeDownCount = new TimeDownCount(this, 2 * 60 * 1000, 1 * 1000);
		}
		if (timeDownCount.isstart) {
			timeDownCount.stopCont();
		} else {
			timeDownCount.startCont();
		}
	}

	/**
	 * Uploads a file as a form post carrying the auth token, the meeting id and the subject id.
	 * Progress text "done/total" goes out as code 7 and changes to the finished text when done
	 * equals total. Success and an IOException both end by requesting the attachment list again.
	 */
	final void doUploadFile(String path, String subjectid) {
		String updateurl = SocketManager.getInstance().getUserObject().optString("docUploadUrl", "");
		int meetid = meetObject.optInt("id", 0);
		int userid = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id", 0);
		String authtoken = SocketManager.getInstance().authtoken;
		List l = new ArrayList();
		
		l.add(new BasicNameValuePair("X-meeting-authtoken", authtoken));
		l.add(new BasicNameValuePair("mid", Integer.toString(meetid)));
		l.add(new BasicNameValuePair("subjectId", subjectid));
		try {
			NetUtil.uploadFile(updateurl, path, l, new CustomMultipartEntity.ProgressListener() {
				public void transferred(long done, long total)
				{
					String str = MeetingRoomActivity.this.getString(R.string.msg_meetingview_upload) + done + "/" + total;
					if (done == total)
						str = MeetingRoomActivity.this.getString(R.string.msg_meetingview_after_upload);
					MeetingRoomActivity.this.sendmsg(7, str);
				}
			});
			doMeetingAttachments();
		} catch (IOException e) {
			sendmsg(20, "文件上传失败请检查网络连接");
			doMeetingAttachments();
		}
	}

	/**
	 * Only the creator uploads remarks, and only for a non-empty uuid; the upload runs on its own
	 * thread.
	 */
	private void doUploadRemark(String olduuid) {
		if (iscreater && olduuid != null && olduuid.length() > 0) {
			UploadRemarkTask task = new UploadRemarkTask(this, olduuid);
			task.start();
		}
	}

	/**
	 * Releases views and dialogs on exit. Each stage swallows its exceptions, so a failure in the
	 * page list does not stop the rest from being freed.
	 */
	private void doclean() {
		try {
			listView_page.setVisibility(View.GONE);
			listView_page.setAdapter(null);
			listView_page.postInvalidate();
			pageadapter.cleanCache();
		} catch (Exception e2) {
		}

		try {
			if (iview != null) {
				iview.setVisibility(View.GONE);
				iview.dorecycle();
				StaticDefine.free(iview.getBackground());
				// Once the page view is null, any later use of iview must be guarded; StHandler is
				// already stopped by isexit by then.
				iview = null;
			}
			if (LinearLayout_zjr != null) {
				LinearLayout_zjr.setVisibility(View.GONE);
				StaticDefine.free(LinearLayout_zjr.getBackground());
			}
			if (messageDialog != null) {
				messageDialog.cancel();
				messageDialog = null;
			}
			if (fileUploadDialog != null) {
				fileUploadDialog.cancel();
				fileUploadDialog = null;
			}
			if(mydialog!=null){
				mydialog.cancel();
				mydialog = null;
			}
			if (paintsizeselect != null) {
				paintsizeselect.cancel();
				paintsizeselect = null;
			}
			if (meetingInfoDialog != null) {
				meetingInfoDialog.cancel();
				meetingInfoDialog = null;
			}
			if (voteContentDialog != null) {
				voteContentDialog.cancel();
				voteContentDialog = null;
			}
			if (voteDialog != null) {
				voteDialog.cancel();
				voteDialog = null;
			}
			if (userInfoDialog != null) {
				userInfoDialog.cancel();
				userInfoDialog = null;
			}
			if (fdialog != null) {
				fdialog.cancel();
				fdialog = null;
			}
			if (screenmsg != null) {
				screenmsg.cancel();
				screenmsg = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * First entry step. Without a meeting object the screen finishes; otherwise all three maps are
	 * cleared before the subject list is requested.
	 */
	final void enterMeetingRoom() {

		meetObject = SocketManager.getInstance().getMeetObject();
		if (meetObject == null) {

			finish();
		} else {
			meetid = meetObject.optInt("id");
			sendmsg(7, "正在登陆会议室，请稍候！");
			subjectuser.clear();
			subjectarray.clear();
			subjectdoc.clear();
			SocketManager.getInstance().getMeetingSubjects(actioncallbackEnter, meetObject.optString("id"));
		}
	}

	private void freeAdapter() {
		pageadapter.cleanCache();
	}

	/**
	 * Dialog id 1 is the password dialog built in onCreateDialog.
	 */
	private void getPasswd() {
		showDialog(1);
	}

	/**
	 * Returns the presenter name of the subject with status "1", the last such subject if several
	 * match, or "NONAME"; a missing presenter object throws, is logged, and is skipped.
	 */
	private String getPre() {
		String presenterName = "NONAME";
		for (int i = 0; i < subjectarray.size(); i++) {
			try {
				JSONObject subject = (JSONObject) subjectarray.get(i);
				if (subject.optString("status", "0").equals("1")) {
					presenterName = subject.optJSONObject("presenter").optString("fullName", "NONAME");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return presenterName;
	}

	/**
	 * Default publish for a freshly opened document: x, y, w and scale 0, h 600 and currentPage 0.
	 * On a viewer, w 0 over h 600 gives a vertical offset of 0.
	 */
	private JSONObject getPublishReq(String docid, String id) {
		JSONObject req = new JSONObject();
		try {
			String presenterid = SocketManager.getInstance().getUserObject().optJSONObject("user").optString("id");
			req.put("attachmentId", docid);
			req.put("presenterId", presenterid);
			req.put("subjectId", id);
			req.put("x", 0);// 从00开始，未放大缩小
			req.put("y", 0);
			req.put("w", 0);
			req.put("h", 600);
			req.put("scale", 0);
			req.put("currentPage", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return req;
	}

	private void hideSystemUI() {

		View decorView = room_layout.getRootView();
		decorView.getSystemUiVisibility();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	/**
	 * Reads three display switches from shared preferences; each defaults to false, so its control
	 * stays hidden unless it was turned on. The config dialog runs this again when it closes.
	 */
	final void initConfig() {
		SharedPreferences conf = getSharedPreferences("meeting_3.1.xml", Activity.MODE_PRIVATE);
		
		if (conf.getBoolean("showFullScreen", false)) {
			button_full.setVisibility(View.VISIBLE);
		}else{
			button_full.setVisibility(View.GONE);
		}
		if (conf.getBoolean("showComment", false)) {
			button_showpaint.setVisibility(View.VISIBLE);
			switchButton_showpaint.setVisibility(View.VISIBLE);
		}else{
			button_showpaint.setVisibility(View.GONE);
			switchButton_showpaint.setVisibility(View.GONE);
		}
		if (conf.getBoolean("showNote", false)) {
			button_note.setVisibility(View.VISIBLE);
		}else{
			button_note.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the note manager for the open document from the server's JSON. attacementid and
	 * g_uuid must already name that document, which openImgTask ensures by setting them before
	 * doGetNoteAll.
	 */
	final void initNoteManager(JSONObject jsonObject) {
		String uid = SocketManager.getInstance().getUserObject().optJSONObject("user").optString("id");
		notemanager = new NoteManager(uid, attacementid, g_uuid, new TipsActionInterface() {

			@Override
			public void showTip(ObjectNote objnote, ObjectTip objtipnew) {
				if (objnote == null) {
					return;
				}
				if (frame_note.getVisibility() == View.GONE) {
					closePopup();
					slowNoteFrame();
				}
				// A tip placed or tapped opens its popup: handwriting (flag 0) or text.
				if (objtipnew.flag == 0) {
					showTipHand(objnote, objtipnew);
				} else {
					showTipTxt(objnote, objtipnew);
				}
			}
		});
		notemanager.parseNote(jsonObject);
	}

	/**
	 * Rebuilds the thumbnail list from the page view's book list. The adapter is detached while
	 * the list is cleared and attached again only when there are pages, so a document without
	 * pages leaves the list empty and detached.
	 */
	private void initPageList() {
		booklist.clear();
		pageadapter.cleanht();
		pageadapter.notifyDataSetChanged();
		listView_page.postInvalidate();
		listView_page.setAdapter(null);
		if (iview != null) {
			ArrayList lastdata = iview.getBookList();
			if (lastdata != null && lastdata.size() > 0) {
				for (int i = 0; i < lastdata.size(); i++) {
					booklist.add(lastdata.get(i));
					pageadapter.notifyDataSetChanged();
				}
				listView_page.setAdapter(pageadapter);
				listView_page.setVisibility(View.VISIBLE);
				listView_page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
					{
						MeetingRoomActivity.this.iview.changPage(paramInt);
					}
				});
			}
		}
	}

	/**
	 * Sends one document request per subject. The 1-based index lets subjectDocCallback close the
	 * progress message and start page downloads when the response to the last request arrives.
	 */
	private void initSubjectDoc(ArrayList templist) {
		for (int i = 0; i < templist.size(); i++) {
			JSONObject subject = (JSONObject) templist.get(i);
			int subjectId = subject.optInt("id");
			subjectDocCallback callback = new subjectDocCallback(this, subjectId, i + 1, templist.size());
			SocketManager.getInstance().getMeetingSubjectsDoc(callback, subjectId);
		}

	}

	/**
	 * Sets up the room after a successful entry (code 100): title, sign button, creator flag, the
	 * running subject and its presenter, the current user's role, the user statuses and the vote
	 * button. It ends by closing the progress message and opening the first document (code 6). For
	 * example, with user 5, creator 5 and presenter 7 the user is creator, not audience, and not
	 * presenter.
	 */
	final void initUI(JSONObject state) {

		try {

			if (meetObject == null) {
				sendmsg(9, "");
			} else {
				int userid = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id");
				JSONObject conf = meetObject;
				meetid = conf.optInt("id");
				String meetingname = conf.optString("name", "");
				title_text_room.setText(meetingname);
				if (conf.optBoolean("needSignature", false)) {
					button_sign.setVisibility(View.VISIBLE);
				} else {
					button_sign.setVisibility(View.GONE);
				}

				int createrid = conf.optJSONObject("creator").optInt("id");
				if (userid == createrid) {
					iscreater = true;
				} else {
					iscreater = false;
				}
				iview.setiscreator(iscreater);
				String presenter = "NONAME";
				
				int presenterId = -1;
				if (subjectarray != null && subjectarray.size() != 0) {
					for (int i = 0; i < subjectarray.size(); i++) {
						JSONObject subjectobj = (JSONObject) subjectarray.get(i);
						int subjectid = subjectobj.optInt("id");
						JSONArray tattends = (JSONArray) subjectuser.get(subjectid);
						boolean r = isInSubject(tattends);
						String status = subjectobj.optString("status", "0");
						if (status.equals("1")) {
							// 主讲人
							if (subjectobj.opt("presenter") == null || subjectobj.opt("presenter").toString().equals("") || subjectobj.opt("presenter").toString().equals("null")) {
								presenter = "无主讲人";
							} else {
								JSONObject po = subjectobj.optJSONObject("presenter");
								if (po != null) {
									presenter = po.optString("fullName", "NONAME");
									presenterId = po.optInt("id", 0);
								}
							}
							globleSubjectid = subjectid;
							isinsubject = r;
						}
					}
				}
				if (presenter.equals("NONAME")) {
					presenter = "无主讲人";
				}
				pre_user.setText(presenter);
				// Data from an earlier entry is dropped before the new attendee list is loaded.
				if (userarray != null) {
					userarray = null;
					userstatus.clear();
				}
				// Without the enter response, roles and user statuses are left as they were.
				if (state != null) {
					if (userid == presenterId) {
                        changePresenter(true);
                    } else {
                        // A user who is neither presenter nor creator becomes audience, which
                        // hides the ask-control button and blocks control requests.
                        isaudience =!iscreater;
						changePresenter(false);
                    }

					JSONArray attendees = state.optJSONArray("attendees");
					if (attendees == null) {
						sendmsg(9, "");
						return;
					}
					// The response names the user and session of this entry; only that user's
					// UserStatus gets the session.
					int loginUserId = state.optInt("userId",-1);
					int sessionId = state.optInt("sessionId",-1);
					int userId;
					userarray = attendees;
					for (int i = 0; i < attendees.length(); i++) {
						try {
							JSONObject userobj = attendees.optJSONObject(i);
							userId = userobj.optInt("id", 0);
							setUserStatusChanged(userId, userobj);
							if(userId==loginUserId){
								addLoginUser(userId,sessionId);
							}
						} catch (Exception e) {
						}
					}
					changeAllStatus();
				}
				Boolean votable = meetObject.optBoolean("votable", false);
				if (votable) {
					button_vote.setVisibility(View.VISIBLE);
				} else {
					button_vote.setVisibility(View.GONE);
				}
				isshowMore = false;
				// Being in same screen again re-arms the first-sync step in showFileManagerDialog.
				if (!is_first_samescreen && issamescreen) {
					is_first_samescreen = true;
				}

				// to disable old function
				if (globleSubjectid == 0) {
					button_listen.setVisibility(View.GONE);
					button_talk.setVisibility(View.GONE);
					switchButton_audio.setVisibility(View.GONE);
				} else if (ispresenter) {
					button_listen.setVisibility(View.GONE);
					button_talk.setVisibility(View.VISIBLE);
					switchButton_audio.setVisibility(View.VISIBLE);
				} else
					if (iscreater||isaudience){
					button_talk.setVisibility(View.GONE);
					button_listen.setVisibility(View.VISIBLE);
					switchButton_audio.setVisibility(View.VISIBLE);

				}
				button_listen.setVisibility(View.GONE);
				button_talk.setVisibility(View.GONE);
				switchButton_audio.setVisibility(View.GONE);

				sendmsg(9, "");
				sendmsg(6, "show file list");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares ids as strings, so an id sent as a number matches its decimal text.
	 */
	private boolean isFound(String id, JSONArray array) {
		boolean ret = false;
		for (int i = 0; i < array.length(); i++) {
			JSONObject userobj = array.optJSONObject(i);
			if (userobj != null && id.equals(userobj.optString("id"))) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * True when the current user's id appears among the given attendees; a null array gives false.
	 */
	final boolean isInSubject(JSONArray userids) {
		boolean ret = false;
		if (userids != null) {
			JSONObject userobj = SocketManager.getInstance().getUserObject();
			int userid = userobj.optJSONObject("user").optInt("id");
			for (int i = 0; i < userids.length(); i++) {
				int uid = userids.optJSONObject(i).optInt("id", 0);
				if (uid == userid) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Replaces the list's contents with the array's objects; code 452 is queued before and after
	 * so an open file dialog redraws both times.
	 */
	final void makeJSONList(ArrayList list, JSONArray array) {
		JSONObject userobj = null;
		if (list != null) {
			list.clear();
			sendmsg(452, "");
		}

		if (array != null) {
			final JSONArray relativearray = array;
			for (int i = 0; i < relativearray.length(); i++) {
				try {

					userobj = relativearray.optJSONObject(i);

					list.add(userobj);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sendmsg(452, "");
		}
	}

	/**
	 * Appends users whose id is not in userarray yet; entries with an empty id are skipped, and
	 * known users are not updated. For example, local ids [1,2] and incoming [2,3] give [1,2,3].
	 */
	final void makeUserList(JSONArray userarray, JSONArray array) {
		if (array != null) {
			final JSONArray relativearray = array;
			for (int i = 0; i < relativearray.length(); i++) {
				try {
					JSONObject userobj = relativearray.optJSONObject(i);
					String id = userobj.optString("id");
					if (id != null && id.length() > 0 && !isFound(id, userarray)) {
						userarray.put(userobj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sendmsg(452, "");
		}
	}

	/**
	 * Runs through code 13 once the open document's notes have loaded or failed. It enables
	 * painting for the presenter, builds the thumbnails, shows the sign-in tip for meeting status
	 * 0 or 4 when autoSync is off, and attaches the notes to the page view.
	 */
	final void onPostSetImage(String savepath) {
		if (isPresenter()) {
			button_paint.setEnabled(true);
		} else {
			button_paint.setEnabled(false);
		}
		initPageList();
		paint_banner.setVisibility(View.VISIBLE);
		if (!autoStart) {
			int meetingstatus = meetObject.optInt("status", 0);
			if (meetingstatus == 0 || meetingstatus == 4) {
				if (isPresenter()) {// 仅主讲时弹窗提示
					showDialog(getString(R.string.title_error), getString(R.string.opensignsuccessed));
				}
			}
		}
		if (iview != null) {
			iview.setNoteManager(notemanager);
			iview.postInvalidate();
		}
		// A presenter who opened a document without pages is taken into same screen here.
		if (ispresenter && !issamescreen) {
			if (isPlayLocaleFile) {
				begin_sameScreen(true);
			}
		}
	}

	/**
	 * FileOpen.openFile supplies the viewing intent; when it returns null, nothing is opened.
	 */
	final void openCommonFile(String path) {
		Intent it = FileOpen.openFile(path);
		if (it != null) {
			startActivity(it);
		}
	}

	/**
	 * Opens a document on an OpenImgTask thread. The document's folder savepath/meetid/uuid/ is
	 * created, e.g. meeting 12 and uuid "ab" give savepath + "12/ab/"; annotations are saved
	 * first, so they stay with the previous document. Paged documents load into the page view;
	 * documents without pages are published, downloaded whole and passed to code 44.
	 */
	final void openImgTask(boolean myturn, int subjectid, int obj_position, int docposition, int pageindex, double scale, double disx, double disy) {
		sendmsg(7, getString(R.string.refreshloading54335));
		String docid, subject_id, uuid, docname, page_url, filepath, str_image_url = "";
		int pages = 0;
		
		try {
			JSONObject fileobj = ((JSONArray) subjectdoc.get(subjectid)).optJSONObject(docposition);
			JSONObject subject = (JSONObject) subjectarray.get(obj_position);
			str_image_url = fileobj.optString("url", "");

			page_url = fileobj.optString("pageUrl", "");
			pages = fileobj.optInt("pageCount", 0);
			docid = fileobj.optString("id", "");
			// A document without "uuid" reuses the open document's id.
			uuid = fileobj.optString("uuid", attacementid);
			subject_id = subjectid + "";
			docname = fileobj.optString("name", "ERRNAME");
			filepath = savepath + meetid + "/";
			File infile = new File(filepath);
			if (!infile.exists()) {
				infile.mkdirs();
			}
			filepath = filepath + uuid + "/";

			infile = new File(filepath);
			if (!infile.exists()) {
				infile.mkdirs();
			}
			saveremark();
			if (pages > 0) {
				isPlayLocaleFile = false;
				iview.setImgPath(myturn, filepath, page_url, pages, docid, subject_id, pageindex, scale, disx, disy, docname, uuid);
			} else {
				try {
					isPlayLocaleFile = true;
					doPublish(docid, subject_id);
					iview.clean();
					// The local name is the last URL segment in lower case, e.g. ".../Report.PDF"
					// becomes "report.pdf".
					String filename = str_image_url.substring(str_image_url.lastIndexOf("/") + 1, str_image_url.length()).toLowerCase();

					// Download progress goes to mHandler as code 7; the returned file name is
					// appended to the folder to give the local path.
					str_image_url = filepath + NetUtil.saveFileFromUrl(str_image_url, filepath, filename, SocketManager.getInstance().authtoken, mHandler, 7);

					// Only a downloaded file goes to the viewer; after a failure there is no local path.
					sendmsg(44, str_image_url);
				} catch (Throwable e) {
				}
			}
			// The open document is switched only after loading has started, so the remarks of the
			// old uuid can still be uploaded; the notes are then fetched for the new document.
			String old_uuid = g_uuid;
			attacementid = docid;
			g_uuid = uuid;
			sendmsg(9, "close msg");
			doUploadRemark(old_uuid);

			doGetNoteAll(docname);
		} catch (Exception e) {
			
			e.printStackTrace();
			sendmsg(9, "");
		}
	}

	/**
	 * Posts {"name": oid + 1}, so menu item 0 becomes 1; both the answer and any error are
	 * ignored.
	 */
	final void orderMm(int oid) {
		JSONObject name = new JSONObject();
		try {
			name.put("name", oid + 1);
			SocketManager.getInstance().postOrderMM(new HttpActionCallback() {
				@Override
				public void onHttpActionVal(String response) {
				}

				@Override
				public void onHttpActionError(String message) {
				}
			}, name.toString());

		} catch (Exception e) {
		}
	}

	/**
	 * Applies a presenter's publish (code 12, and replays). Synchronized, and only acts in same
	 * screen. Full-screen state is matched first, then only publishes for the current subject are
	 * used. currentPage is 1-based and becomes a 0-based index.
	 */
	final synchronized void receivePublish(JSONObject state) {
		if (issamescreen) {// 限制同屏操作
			if (state != null) {
				this.lastpublish = state;
				JSONObject publish = null;
				try {
					publish = state.optJSONObject("present");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (publish != null) {
					boolean nfullscreen = publish.optBoolean("fullscreen", false);
					if(isfullscreen!=nfullscreen){
						changeFullScreen(true);
					}
					int docid = publish.optInt("attachmentId", 0);

					if (docid >= 0) {

						String stdocid = publish.optString("attachmentId", "");
						int subjectid = state.optInt("subjectId", 0);
						if (globleSubjectid == subjectid) {
							int pageid = 0;
							int x = 0;
							int y = 0;
							int w = 0;
							int z = 0;
							double disx = 0;
							double disy = 0;
							double scale = 0.0f;
							pageid = publish.optInt("currentPage", 1);
							pageid = pageid - 1;
							// Offsets are ratios clamped to 1: x 150 over y 600 gives 0.25, and w
							// 900 over h 600 gives 1.5, clamped to 1; a zero divisor gives 0.
							// Missing y and h default to 600.
							x = Math.abs(publish.optInt("x", 0));
							y = Math.abs(publish.optInt("y", 600));
							disx = y == 0 ? 0 : ((double) x / (double) y);
							disx = disx > 1 ? 1 : disx;
							w = Math.abs(publish.optInt("w", 0));
							z = Math.abs(publish.optInt("h", 600));
							disy = z == 0 ? 0 : ((double) w / (double) z);
							disy = disy > 1 ? 1 : disy;
							scale = publish.optDouble("scale", 0);
							
							// The document is treated as already open only if the activity and the
							// page view agree on both its id and its uuid.
							if (attacementid.compareTo(stdocid) == 0 && attacementid.equals(iview.attachementid) && g_uuid.equals(iview.uuid)) {
								// 已打开的文档，不重新打开文件
								// Clearing lastpublish marks this publish as applied. If no
								// matching document is found further down, it stays set, so
								// showFileManagerDialog can replay it later.
								lastpublish = null;
								// Annotations are saved before the page changes, so the current
								// page's marks are kept.
								if (iview.position != pageid) {
									saveremark();
								}
								iview.changPageAndScale(false, false, pageid, scale, disx, disy);
							} else {
								// 需要打开文件时
								if (subjectdoc != null && subjectdoc.size() > 0) {
									// Otherwise the document is looked up by id in the subject's
									// list and opened at the published page and zoom; without a
									// match, lastpublish keeps the publish.
									JSONArray array = (JSONArray) subjectdoc.get(subjectid);
									if (array != null) {
										int i = 0;
										for (i = 0; i < array.length(); i++) {
											JSONObject fileobj = array.optJSONObject(i);
											String tempfileid = fileobj.optString("id");
											if (tempfileid.compareTo(stdocid) == 0) {
												lastpublish = null;
												showImgFile(false, subjectid, i, pageid, scale, disx, disy);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Remarks from the presenter are drawn only while in same screen.
	 */
	final void receiveRemark(JSONObject state) {
		if (issamescreen) {
			iview.recvRemark(state);
		}
	}

	/**
	 * Shows the presenter's countdown text on the full-screen button. A stop arrives with an empty
	 * text and downstatus false, which leaves the label unchanged.
	 */
	final synchronized void receiveTimePublish(JSONObject publish) {
		String downcount;
		if (issamescreen) {
			if (publish != null) {
				try {
					downcount = publish.optString("downcount", "");
					boolean downstatus = publish.optBoolean("downstatus");
					if (downstatus) {
						button_full.setText(downcount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Any poll status change redraws the vote dialog if it is open, or opens it.
	 */
	final void receveMeetingPollStatus(JSONObject state) {
		if (state != null) {
			resetVoteDialog();
		}
	}

	/**
	 * Updates the stored meeting status only for this meeting's id, then redraws an open
	 * meeting-info dialog.
	 */
	final void receveMeetingStatus(JSONObject state) {
		if (state != null) {
			try {
				meetid = meetObject.optInt("id");
				int id = state.optInt("meetingId");
				int status = state.optInt("meetingStatus");
				if (meetid == id) {
					meetObject.put("status", status);
					if(meetingInfoDialog!=null){
						meetingInfoDialog.setStatus();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies a subject status change for this meeting. The named subject takes the new status;
	 * when it becomes 1, every other subject not at 0 is set to 2. For example, A=1, B=0, C=2 with
	 * B set to 1 gives A=2, B=1, C=2.
	 */
	final void receveMeetingSubjectStatus(JSONObject state) {
		int status, id, subjectId;
		if (state != null) {
			try {
				id = state.optInt("meetingId");
				if (meetid == id) {
					subjectId = state.optInt("subjectId");
					status = state.optInt("subjectStatus");
					int recode = state.optInt("status", 0);
					for (int i = 0; i < subjectarray.size(); i++) {
						JSONObject subject = (JSONObject) subjectarray.get(i);
						if (subject.optInt("id", 0) == subjectId) {
							subject.put("status", status);
							try {
								subject.put("subOrder", state.optJSONObject("subject").optInt("subOrder"));
								// for sort
							} catch (Exception e) {
							}
						} else {
							if (status == 1) {
								if (subject.optInt("status") != 0) {
									subject.put("status", 2);
								}
							}
						}
					}
					if (meetingInfoDialog != null) {
						meetingInfoDialog.setStatus();
					}
					// A successful start makes the subject current: membership and the presenter
					// are recomputed from its attendees' "role" fields, and members are either
					// asked to join same screen or have the first document reopened and join
					// again.
					if (status == 1 && recode == 200) {
						globleSubjectid = subjectId;
						isinsubject = isInSubject((JSONArray) subjectuser.get(globleSubjectid));
						JSONObject userobj = SocketManager.getInstance().getUserObject().optJSONObject("user");
						int userid = userobj.optInt("id");
						JSONArray tattends = (JSONArray) subjectuser.get(globleSubjectid);
						boolean presenter = false;
						if (tattends != null) {
							for (int i = 0; i < tattends.length(); i++) {
								JSONObject tuser = tattends.optJSONObject(i);
								int tuserid = tuser.optInt("id", 0);
								if (tuser.optString("role").equals("presenter")) {
									pre_user.setText(tuser.optString("fullName"));
									presenter = true;
									if (tuserid == userid) {
										changePresenter(true);
									} else {
										changePresenter(false);
									}

									break;
								}
							}
							if (!presenter) {
								pre_user.setText("无主讲人");
								changePresenter(false);
							}
						} else {
							changePresenter(false);
						}

						if (isinsubject) {
							if (!issamescreen) {
								showSameScreenDialog();
							} else {
								showImgFile(isPresenter() && issamescreen, globleSubjectid, 0, 0, 0, 0, 0);
								begin_sameScreen(true);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the note tools back to idle: note mode and eraser off, and default icons on the four
	 * note buttons.
	 */
	final void resetNoteMode() {
		iview.setNoteMode(false);
		iview.setEraserFalse();
		imageWrite.setImageResource(R.drawable.page_black);
		imagePenHand.setImageResource(R.drawable.ic_pen_highlight);
		imagePenKeyboard.setImageResource(R.drawable.ic_text);
		imageErasear.setImageResource(R.drawable.ic_remove);
		imageShownote.setImageResource(R.drawable.ic_remove);
	}

	/**
	 * For a presenter change, the approved user in that subject's attendee list becomes
	 * "presenter" and any other presenter there becomes "attendee". For example, with 3 as
	 * presenter and 5 as attendee, approving 5 makes 3 an attendee and 5 the presenter.
	 */
	private void sameStatus(JSONObject extraobj) {
		int userid = extraobj.optInt("approvedId", -1);
		String role = extraobj.optString("role", "");
		if (role.equals("presenter")) {
			try {
				int subjectid = extraobj.optInt("subjectId");
				JSONArray userarray = (JSONArray) subjectuser.get(subjectid);
				if (userarray != null) {
					for (int i = 0; i < userarray.length(); i++) {
						JSONObject userobj = userarray.optJSONObject(i);
						int tempid = userobj.optInt("id", 0);
						String temprole = userobj.optString("role", "");
						// 设置新讲人
						if (tempid == userid) {// 操作ID
							if (!temprole.equals(role))
								userobj.put("role", "presenter");
						} else {
							if (temprole.equals(role)) {// 操作外的讲人质变为用户
								userobj.put("role", "attendee");
							}
						}
					}
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Like sameStatus, but the new presenter comes from the object's "id", and the object is also
	 * stored as the subject's "presenter". For the current subject it updates the presenter name,
	 * shows a toast (code 3) and resets the current user's role.
	 */
	private void sameUserStatus(JSONObject extraobj) {
		int userid = extraobj.optInt("id", -1);
		String role = extraobj.optString("role", "");
		if (role.equals("presenter")) {
			JSONObject userobj = SocketManager.getInstance().getUserObject();
			int compare = userobj.optJSONObject("user").optInt("id");
			JSONArray userarray;
			try {
				int subjectid = extraobj.optInt("subjectId");
				if (subjectarray != null && subjectarray.size() != 0) {
					for (int i = 0; i < subjectarray.size(); i++) {
						JSONObject subject = (JSONObject) subjectarray.get(i);
						if (subject.optInt("id") == subjectid) {
							subject.put("presenter", extraobj);
						}
					}
				}
				userarray = (JSONArray) subjectuser.get(subjectid);
				if (userarray != null) {
					for (int i = 0; i < userarray.length(); i++) {
						userobj = userarray.optJSONObject(i);
						int tempid = userobj.optInt("id", 0);
						String temprole = userobj.optString("role", "");
						// 设置新讲人
						if (tempid == userid) {// 操作ID
							if (!temprole.equals(role))
								userobj.put("role", "presenter");
						} else {
							if (temprole.equals(role)) {// 操作外的讲人质变为用户
								userobj.put("role", "attendee");
							}
						}

					}
				}
			
                if (globleSubjectid == subjectid) {
                    pre_user.setText(extraobj.optString("fullName"));
                    sendmsg(3, extraobj.optString("fullName") + getString(R.string.ispresentstr));
                    if (compare == userid) {
                        changePresenter(true);
                    } else {
                        changePresenter(false);
                    }
                }
            } catch (Exception e1) {
			}

        }
	}

	private void saveremark() {
		iview.saveRemark();
	}

	/**
	 * An empty countdown text is sent with downstatus false, which is how stopCont ends a
	 * countdown for viewers.
	 */
	final void sendTimePublish(String downcount) {
		if (meetObject != null) {
			int meetId = meetObject.optInt("id", 0);
			try {
				JSONObject publish = new JSONObject();
				publish.put("downcount", downcount);
				boolean status = !((downcount == null || downcount.length() == 0));
				publish.put("downstatus", status);
				SocketManager.getInstance().doTimePublish(entrecallback, meetId, globleSubjectid, publish);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Can be called from any thread; StHandler runs the code with extraobj on the main thread, in
	 * the order the codes were queued.
	 */
	final void sendmsg(int key, Object extraobj) {
		Message message = new Message();
		message.what = key;
		message.obj = extraobj;
		mHandler.sendMessage(message);
	}

	/**
	 * Sets the page-download bar's maximum to the total number of pages. A total of 0 shows 100%
	 * and hides the bar at once.
	 */
	final void setInitProgress(int maxsize) {
		if (maxsize == 0) {
			progressBar1.setMax(100);
			progressBar1.setProgress(100);
			textView_progress.setText("资料进度：100%");
			textView_progress.setVisibility(View.GONE);
			progressBar1.setVisibility(View.GONE);
		} else {
			progressBar1.setMax(maxsize);
			progressBar1.setProgress(0);
			textView_progress.setText("资料进度：0%");
			textView_progress.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
		}
	}

	private void setShowNote(boolean shownote) {
		iview.setIsShowNote(shownote);
	}

	final void setShowPaint(boolean showpaint) {
		iview.setIsShowPaint(showpaint);
		switchButton_showpaint.setChecked(showpaint);
	}

	/**
	 * Restores the meeting name as the title when no document is open.
	 */
	private void setTitleName() {
		String str_title = meetObject.optString("name", "");
		title_text_room.setText(str_title);
	}

	private void setTitleName(String filename) {
		title_text_room.setText(filename);
	}

	/**
	 * True until showFileManagerDialog first runs; that first run opens the current subject's
	 * first document and joins same screen when autoSync is set.
	 */
	private boolean is_first_samescreen = true;

	/**
	 * Set by doLogout; StHandler then ignores every message, so no queued work touches the
	 * released views.
	 */
	boolean isexit = false;

	/**
	 * Creates the user's UserStatus on first sight; later calls replace its JSON, unless the new
	 * object is null.
	 */
	private void setUserStatusChanged(int userid, JSONObject userobj) {
		UserStatus statusobj = (UserStatus) userstatus.get(userid);
		if (statusobj == null) {
			userstatus.put(userid, new UserStatus(userobj));
		} else {
			if (userobj != null)
				statusobj.setObject(userobj);
		}
	}

	/**
	 * Copies status and usernumber from the userarray entry with the same id into the given
	 * object; missing values become 0 through optInt.
	 */
	private void setUserVal(int id, JSONObject userobj) {
		JSONObject tobj;
		for (int i = 0; i < userarray.length(); i++) {
			tobj = userarray.optJSONObject(i);
			int tempid = tobj.optInt("id", 0);
			if (tempid == id) {
				try {
					userobj.put("status", tobj.optInt("status"));
					userobj.put("usernumber", tobj.optInt("usernumber"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tobj = null;
				break;
			}
		}
	}

	private String noteid = "";

	/**
	 * Created once. Closing it reruns initConfig, so changed switches take effect at once.
	 */
	final void showConfigManagerDialog() {
		if(configManagerDialog==null){
			configManagerDialog = new ConfigManagerDialog(this,R.style.NewDialog);
			configManagerDialog.setCanceledOnTouchOutside(true);
			configManagerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						configManagerDialog.dismiss();
					}
					return true;
				}
			});
			configManagerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//从配置页面返回时，要更新下配置
				@Override
				public void onDismiss(DialogInterface dialog) {
					initConfig();
				}
			});
		}
		configManagerDialog.showDialog();
	}

	/**
	 * Reuses one AlertDialog for all short messages. Title and message are set on every call, and
	 * SlowCloseMsg closes it 2 seconds later through code 23.
	 */
	private void showDialog(String title, String message) {
		if (messageDialog == null) {
			messageDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).create();
			messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
				{
					// Returning false keeps default key handling
					// running.
					if ((paramInt == KeyEvent.KEYCODE_MENU) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
						paramDialogInterface.cancel();
					return false;
				}
			});
		}
		messageDialog.setTitle(title);
		messageDialog.setMessage(message);
		messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.postive_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		messageDialog.show();
		timer.schedule(new SlowCloseMsg(), 2000);
	}

	/**
	 * The error dialog cannot be cancelled; its OK button sets result 3, leaves the meeting,
	 * releases resources and finishes.
	 */
	private void showEnterErr(String msg) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_error))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.postive_str), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(3);
						doLeaveMeeting(meetid);
						doclean();
						finish();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Shows a message for a moment (code 20).
	 */
	final void showInputDialog(String title, String msg) {
		showDialog(title, msg);
	}

	final void showErr(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	final void showErrLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private Toast screenmsg = null;
	/**
	 * Runs through code 6 after initUI and from the file button. The first run opens the current
	 * subject's first document, if it has one; a non-presenter in same screen replays a pending
	 * publish; the file dialog itself opens or closes only when isshowMore is set.
	 */
	final void showFileManagerDialog() {

		if (is_first_samescreen) {// 同步文档
			JSONArray tatt = (JSONArray) subjectdoc.get(globleSubjectid);
			if (tatt != null && tatt.length() != 0) {
				showImgFile(false, globleSubjectid, 0, 0, 0, 0, 0);
			}
			is_first_samescreen = false;
			autoSync = meetObject.optBoolean("autoSync", false);
			if (autoSync) {// 默认进入同屏
				begin_sameScreen(true);
			}
		}
		if (!isPresenter()) {
			if (issamescreen) {// 加入打开的同屏接口
				if (lastpublish != null) {
					receivePublish(lastpublish);
				}
			}
		}
		// 显示本地的文件列表
		if (subjectdoc != null) {
			if (isshowMore) {

				if (fdialog == null || !fdialog.isShowing()) {

					if (fdialog == null) {
						createFileManagerDialog();

					}
					if (fdialog.isShowing()) {
						fdialog.cancel();
					} else {
						int controllwidth = ctrl_layout.getWidth();
						fdialog.refresh();
						fdialog.showDialog(controllwidth, subjectarray, subjectdoc,subjectuser);
					}
				}
			}
		}

	}

	/**
	 * Opens a document of a subject by index. Only a document whose "status" is 0 is opened; any
	 * other status shows the docnodeal message. The title shows the document name, or the meeting
	 * name when it has none, and loading runs on an OpenImgTask thread.
	 */
	final void showImgFile(boolean myturn, int subjectid, int docindex, int pageindex, double scale, double disx, double disy) {
		if (subjectdoc != null) {
			JSONObject docobj = ((JSONArray) subjectdoc.get(subjectid)).optJSONObject(docindex);
			if (docobj != null) {
				if (docobj.optInt("status", -1) != 0) {
					sendmsg(20, getString(R.string.docnodeal));
				} else {
					String docname = docobj.optString("name", "");
					if (docname.length() > 0) {
						setTitleName(docname);
					} else {
						setTitleName();
					}
					OpenImgTask task = new OpenImgTask(myturn, subjectid, docindex, pageindex, scale, disx, disy);
					task.start();
				}
			}
		}

	}

	/**
	 * Code 24 ends here after a network failure.
	 */
	final void showLogout() {
		reconnectmanager.showLogoutDialog(controlcallback);
	}

	/**
	 * Shows or updates the progress message; after doclean the dialog is null and nothing is
	 * shown.
	 */
	final void showMsg(String msg) {
		if (mydialog != null) {
			mydialog.setMessage(msg);
			if (!mydialog.isShowing()) {
				mydialog.show();
			}
		}
	}

	/**
	 * Created once; the back key dismisses it and every key is consumed.
	 */
	final void showSignManagerDialog() {
		if (signManagerDialog == null) {
			signManagerDialog = new SignManagerDialog(this, R.style.NewDialog);
			signManagerDialog.setCanceledOnTouchOutside(true);
			signManagerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						signManagerDialog.dismiss();
					}
					return true;
				}
			});
		}
		signManagerDialog.showDialog();

	}

	/**
	 * Opens a handwriting tip in a popup a third of the page view wide and a ninth high, at the
	 * tip's position. A touch or the back key closes it. The popup's NoteView mirrors the tip, and
	 * edits on the note board redraw both views.
	 */
	final void showTipHand(ObjectNote objnote, ObjectTip objtip) {
		frame_note.setVisibility(View.VISIBLE);

		View popupview = getLayoutInflater().inflate(R.layout.popup_handwrite, null, false);
		popupview.setFocusable(true);
		getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		int width = iview.getWidth() / 3;
		int height = iview.getHeight() / 9;
		popupwindow = new PopupWindow(popupview, width, height);

		int popwidth = iview.getPopupWidth(objtip.position.x);
		int popheight = iview.getPopupHeight(objtip.position.y) + 100;

		// x is capped at 1050 and y at 605, and y is also kept so the popup ends above the note
		// frame. For example, a popup height of 80, a frame top of 650 and a position of 700 give
		// min(605, 650 - 80) = 570.
		final int x = popwidth > 1050 ? 1050 : popwidth;
		int limity = (popheight > 605 && frame_note.getVisibility() == View.VISIBLE) ? 605 : popheight;
		// 弹窗不超过批注栏顶部，批注栏未布局时以画板底部上移100为界
		int top = frame_note.getTop();
		if (top == 0) {
			top = iview.getBottom() - 100;
		}
		final int y = limity > top - height ? top - height : limity;
		popupwindow.showAtLocation(room_layout, Gravity.LEFT | Gravity.TOP, x, y);

		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
			{
				if ((MeetingRoomActivity.this.popupwindow != null) && (MeetingRoomActivity.this.popupwindow.isShowing()))
				{
					MeetingRoomActivity.this.popupwindow.dismiss();
					MeetingRoomActivity.this.popupwindow = null;
				}
				return false;
			}
		});
		popupview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
			{
				// The back key is always consumed
				if (paramInt == KeyEvent.KEYCODE_BACK)
				{
					if ((MeetingRoomActivity.this.popupwindow != null) && (MeetingRoomActivity.this.popupwindow.isShowing()))
					{
						MeetingRoomActivity.this.popupwindow.dismiss();
						MeetingRoomActivity.this.popupwindow = null;
					}
					return true;
				}
				return false;
			}
		});
		LinearLayout write_layout = (LinearLayout) popupview.findViewById(R.id.layout_write);
		LinearLayout note_layout = (LinearLayout) popupview.findViewById(R.id.layout_note);
		noteTip = (NoteView) popupview.findViewById(R.id.note_tip);
		noteTip.setObjectTip(objnote, objtip, null);
		noteTip.setEnabled(false);
		noteText = (TextView) popupview.findViewById(R.id.tip_text);
		noteTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView)
			{
				MeetingRoomActivity.this.closePopup();
			}
		});
		nview.setObjectTip(objnote, objtip, new OnrefreshInterface() {
			public void onRefresh()
			{
				MeetingRoomActivity.this.noteTip.postInvalidate();
				MeetingRoomActivity.this.iview.postInvalidate();
			}
		});
		write_layout.setVisibility(View.VISIBLE);
		note_layout.setVisibility(View.GONE);
	}

	/**
	 * Opens a text tip in a popup a third of the page view wide and a seventh high, with x capped
	 * at 1080 and y not capped, and raises the keyboard. However it closes, by touch, back key or
	 * closePopup, the dismiss listener stores the typed text in the tip and resets the note tools.
	 */
	final void showTipTxt(final ObjectNote objnote, final ObjectTip objtip) {
		View popupview = getLayoutInflater().inflate(R.layout.popup_note, null, false);
		popupview.setFocusable(true);
		int width = iview.getWidth() / 3;
		int height = iview.getHeight() / 7;
		popupwindow = new PopupWindow(popupview, width, height);
		popupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupwindow.setFocusable(true);

		int popwidth = iview.getPopupWidth(objtip.position.x);
		int popheight = iview.getPopupHeight(objtip.position.y) + 100;

		final int x = popwidth > 1080 ? 1080 : popwidth;
		final int y = popheight;
		// 显示在坐标中
		popupwindow.showAtLocation(room_layout, Gravity.LEFT | Gravity.TOP, x, y);

		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
			{
				if ((MeetingRoomActivity.this.popupwindow != null) && (MeetingRoomActivity.this.popupwindow.isShowing()))
				{
					MeetingRoomActivity.this.popupwindow.dismiss();
					MeetingRoomActivity.this.popupwindow = null;
				}
				return false;
			}
		});
		popupview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
			{
				// The back key is always consumed
				if (paramInt == KeyEvent.KEYCODE_BACK)
				{
					if ((MeetingRoomActivity.this.popupwindow != null) && (MeetingRoomActivity.this.popupwindow.isShowing()))
					{
						MeetingRoomActivity.this.popupwindow.dismiss();
						MeetingRoomActivity.this.popupwindow = null;
					}
					return true;
				}
				return false;
			}
		});

		final EditText noteTxt = (EditText) popupview.findViewById(R.id.edit_note);
		noteTxt.setFocusable(true);
		noteTxt.setFocusableInTouchMode(true);
		noteTxt.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) noteTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		noteTxt.setText(objtip.tipHand);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss()
			{
				objnote.addTipNotes(objtip, noteTxt.getText().toString());
				// Keeps the soft keyboard hidden after editing.
				MeetingRoomActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				MeetingRoomActivity.this.resetNoteMode();
			}
		});
	}

	/**
	 * Shows the note frame only while a document is open.
	 */
	private void slowNoteFrame() {
		if (attacementid != null) {
			if (attacementid.length() > 0) {
				frame_note.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 延迟关闭工具栏
	 */
	final void slowShow() {
		// Each call replaces the timer, so repeated presses keep the toolbar visible until 2
		// seconds after the last one.
		if (!iview.getIsShowNote() && isPresenter() && attacementid != null && attacementid.length() > 0) {
			// 需要主讲人操作才有效
			tool_layout.setVisibility(View.VISIBLE);
			button_showpaint.setEnabled(false);
			switchButton_showpaint.setEnabled(false);
			if(button_showpaint.getVisibility() == View.VISIBLE){
				switchButton_showpaint.setVisibility(View.INVISIBLE);
			}
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
				}
				timer = new Timer();
			}
			try {
				timer.schedule(new closeLayout(this), 2000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Leaving clears the flag at once, before the server answers; joining waits for
	 * doSameScreenRes to set it.
	 */
	final void switch_sameScreen() {
		if (issamescreen) {
			issamescreen = false;
			iview.setissamescreen(issamescreen);
			begin_sameScreen(false);
		} else {
			begin_sameScreen(true);
		}

	}

	/**
	 * Requests presenter on behalf of the given user, without the message shown by ask_control().
	 */
	public void ask_control(String userid) {
		if (ispresenter || isaudience) {
			return;// 主讲人本人点击按钮不需要处理
		}
		doAskControlReq("presenter", userid);
	}

	// 批注关闭
	public void closeFramenote() {
		// Closing the note frame also turns the note eraser off and restores its icon, closes any
		// tip popup and resets the note tools.
		frame_note.setVisibility(View.GONE);
		if (nview.getEraserMode()) {
			nview.setEraserFalse();
			button_noteEraser.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove));
		}
		closePopup();
		resetNoteMode();
	}

	/**
	 * The field is cleared only when the popup was showing.
	 */
	public void closePopup() {
		if (popupwindow != null) {
			if (popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
			}
		}
	}

	public void doSleep(long l) {
		try {
			Thread.sleep(l);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected String format(float p) {
		return myFormatter.format(p);
	}

	/**
	 * Returns -1 when the meeting has no creator object; the resulting exception is caught.
	 */
	public int getCreateId() {

		try {
			return meetObject.optJSONObject("creator").optInt("id", -1);
		} catch (Exception e) {
			return -1;
		}
	}

	// 获取会议状态
	public int getMeetingStatus() {
		if (meetObject != null) {
			return meetObject.optInt("status", 0);
		} else {
			return 0;
		}
	}

	public String getUuid() {
		return g_uuid;

	}

	public boolean isCreater() {
		return iscreater;

	}

	public boolean isPresenter() {
		return ispresenter;

	}

	/**
	 * Wakes one thread waiting on mutex, if there is one.
	 */
	public void notifyMutex() {
		synchronized (mutex) {
			mutex.notify();
		}
	}

	/**
	 * Builds the room. A screen restored from saved state finishes at once instead of being
	 * rebuilt. Views and listeners are bound before enterMeetingRoom, because the network results
	 * use them; initConfig runs last, so its visibility settings win over the defaults set before
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.finish();

		} else {
			isexit = false;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			MeetUtil.setKeepScreen(getWindow(), true);

			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			setContentView(R.layout.room_meeting);

			// The file dialog must exist early: the upload dialog's dismiss listener and
			// showFileUpLoad use fdialog without checking it.
			createFileManagerDialog();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			reconnectmanager = new ReconnectManager(MeetingRoomActivity.this);
			users_layout = (LinearLayout) findViewById(R.id.bg_uploadprogress);
			tool_layout = (LinearLayout) findViewById(R.id.layout_control);
			paint_banner = (LinearLayout) findViewById(R.id.paint_banner);
			paint_banner.setVisibility(View.INVISIBLE);
			ctrl_layout = (LinearLayout) findViewById(R.id.layout_control2);
			room_layout = (RelativeLayout) findViewById(R.id.bg_meetingroom);

			progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
			textView_progress = (TextView) findViewById(R.id.textView_progress);
			textView_progress.setText("资料进度：正在计算...");
			iview = (MeetingView) findViewById(R.id.page_images);
			downManager = new DownManager(iview);
			downManager.setHandler(mHandler);
			nview = (NoteView) findViewById(R.id.page_note);
			Drawable backg = iview.getBackground();
			// Backgrounds are swapped, and the old drawables are released through
			// StaticDefine.free.
			iview.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.bg_null));
			StaticDefine.free(backg);

			LinearLayout_zjr = (LinearLayout) findViewById(R.id.bt0a);
			backg = LinearLayout_zjr.getBackground();
			LinearLayout_zjr.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.bg_gray));
			
			StaticDefine.free(backg);
			title_text_room = (TextView) findViewById(R.id.title_text_room);
			title_text_user = (TextView) findViewById(R.id.title_text_user);
			title_text_user.setText(SocketManager.getInstance().getUserObject().optJSONObject("user").optString("fullName"));
			title_room = (RelativeLayout) findViewById(R.id.title_room);
			frame_note = (FrameLayout) findViewById(R.id.frame_notezone);
			frame_tool = (FrameLayout) findViewById(R.id.tool_zone);
			pre_user = (EditText) findViewById(R.id.pre_user);
			listView_page = (ListView) findViewById(R.id.listView_page);
			pageadapter = new PageListAdapter(MeetingRoomActivity.this, R.layout.pagerow, booklist);
			listView_page.setAdapter(pageadapter);
			// Thumbnail loading pauses while the list is dragged and resumes on idle or fling; the
			// redraw on idle loads what is visible.
			listView_page.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					// The user stop dragging the ListView
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						pageadapter.setExitTasksEarly(false);
						pageadapter.notifyDataSetChanged();
						break;
					// The user starts dragging the ListView
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						pageadapter.setExitTasksEarly(true);
						break;
					// The user do the fling action, but doesn't drag the
					// ListView
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						pageadapter.setExitTasksEarly(false);
						break;
					default:
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}

			});
			button_preview = (Button) findViewById(R.id.button_preview);
			// Presenter in same screen only: moves to the previous page, e.g. from position 3 to
			// page 2. The list scrolls only to an index in range, but the page view is asked to
			// change either way.
			button_preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isPresenter() && issamescreen) {
						try {
							prePosition = iview.position;
							int currentPage = iview.position - 1;
							if (currentPage >= 0 && currentPage < booklist.size()) {
								listView_page.smoothScrollToPosition(currentPage);
							}
							iview.changPage(currentPage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			buttonpriv = (Button) findViewById(R.id.button_pre);
			// Presenter in same screen only: moves to the next page; the list scrolls only while
			// the index is below the page count.
			buttonpriv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isPresenter() && issamescreen) {
						try {
							prePosition = iview.position;
							int currentPage = iview.position + 1;
							if (currentPage < booklist.size()) {
								listView_page.smoothScrollToPosition(currentPage);
							}
							iview.changPage(currentPage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			listView_page.setVisibility(View.GONE);
			Button button_more = (Button) findViewById(R.id.button_more2);
			button_file = (Button) findViewById(R.id.button_file);
			button_note = (Button) findViewById(R.id.button_note);
			button_paint = (ImageButton) findViewById(R.id.button_paint);
			button_full = (Button) findViewById(R.id.button_full);
			button_sign = (Button) findViewById(R.id.button_sign);
			button_info = (Button) findViewById(R.id.button_info);
			Button button_order = (Button) findViewById(R.id.button_order);
			button_samescreen = (Button) findViewById(R.id.button_samescreen);
			switchButton_sameScreen = (SwitchButton) findViewById(R.id.switchButton_sameScreen);
			switchButton_showpaint = (SwitchButton) findViewById(R.id.switchButton_showpaint);
			switchButton_audio = (SwitchButton) findViewById(R.id.switchButton_audio);
			button_askcontrol = (Button) findViewById(R.id.button_askcontrol);

			button_undo = (ImageButton) findViewById(R.id.bt1a);
			button_redo = (ImageButton) findViewById(R.id.bt1b);
			button_empty = (ImageButton) findViewById(R.id.bt1c);
			button_size = (ImageButton) findViewById(R.id.bt1d);
			button_reset = (ImageButton) findViewById(R.id.bt_empty);
			button_talk = (Button) findViewById(R.id.bt_talk);
			button_listen = (Button) findViewById(R.id.bt_listen);
			button_reset.setVisibility(View.GONE);
			button_reset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (issamescreen && isPresenter()) {
						doResetIview();
					}
				}

			});

			button_showpaint = (Button) findViewById(R.id.button_showpaint);
			button_participants = (Button) findViewById(R.id.button_participants);
			button_vote = (Button) findViewById(R.id.button_vote);
			button_meetinginfo = (Button) findViewById(R.id.button_meetinginfo);

			isfullscreen = false;
			room_layout.setPadding(0, 10, 10, 10);
			iview.setIsFullScreen(isfullscreen);
			iview.sethandler(mHandler);
			button_vote.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_event");
					showVoteManagerDialog();
				}

			});
			button_order.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrderDialog();
				}
			});
			button_info.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfoManagerDialog();
				}
			});
			button_meetinginfo.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					a_2.a(MeetingRoomActivity.this, "ev_room_info");
					showMeetingInfoDialog();
				}
			});
			button_size.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_size");
					// paintsizeselect is created further down in onCreate, before any click can
					// arrive.
					paintsizeselect.showSelect(iview.paintSize, iview.paintColor, iview.paintAlpha);
				}
			});
			button_more.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfigManagerDialog();
				}
			});
			button_file.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_doc");
					isshowMore = true;
					showFileManagerDialog();
				}
			});
			button_participants.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_users");
					showUserInfoDialog();
				}
			});
			button_full.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_full");
					changeFullScreen(false);
				}
			});

			button_sign.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_sign");
					showSignManagerDialog();
				}
			});

			button_paint.setEnabled(false);
			tool_layout.setVisibility(View.GONE);
			iview.setIsShowPaint(true);

			// Paint mode toggles only for a presenter in same screen. Turning it on shows the tool
			// bar and locks the show-paint switch; turning it off queues slowShow (code 21), hides
			// the bar and unlocks the switch.
			button_paint.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter && issamescreen) {
						iview.changePaintMode();
						if (iview.getPaintMode()) {
							setShowPaint(true);
							button_paint.setImageResource(R.drawable.page_paint_draw);
							tool_layout.setVisibility(View.VISIBLE);
							showDialog("标注状态", "请右上角打开画笔!");

							if (ispresenter && button_showpaint.getVisibility() == View.VISIBLE) {
								button_showpaint.setEnabled(false);
								switchButton_showpaint.setVisibility(View.INVISIBLE);
								switchButton_showpaint.setEnabled(false);
							}
						} else {
							button_paint.setImageResource(R.drawable.page_paint_normal);
							sendmsg(21, "启动关闭状态重制");
							tool_layout.setVisibility(View.INVISIBLE);
							if (ispresenter && button_showpaint.getVisibility() == View.VISIBLE) {
								button_showpaint.setEnabled(true);
								switchButton_showpaint.setEnabled(true);
								switchButton_showpaint.setVisibility(View.VISIBLE);
							}

						}

					}

				}
			});
			button_showpaint.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_mark");
					setShowPaint(!iview.getIsShowPaint());
				}
			});
			switchButton_showpaint.setChecked(true);
			switchButton_showpaint.setOnCheckedChangeListener(showpaint_OnCheckedChange);
			button_undo.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter && issamescreen) {
						iview.undo();
						slowShow();
					}
				}
			});
			button_redo.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter && issamescreen) {
						iview.redo();
						slowShow();
					}
				}
			});
			button_empty.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter && issamescreen) {
						iview.emptyRemark();
						slowShow();
					}
				}
			});
			jpgpre = (Button) findViewById(R.id.btprexttop);
			jpgpre.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter && issamescreen) {
						// Paging stops at the first page and at the page count.
						if (iview.position == 0) {
							return;
						}
						iview.pageUp();
						slowShow();
					}
				}
			});
			jpgnext = (Button) findViewById(R.id.btnextnext);
			jpgnext.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter && issamescreen) {
						if (iview.position >= iview.getBookList().size()) {
							return;
						}
						iview.pageDown();
						slowShow();
					}
				}
			});

			button_samescreen.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_sync");
					switch_sameScreen();
					
				}
			});
			switchButton_sameScreen.setOnCheckedChangeListener(sameScreen_OnCheckedChange);
			button_askcontrol.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					ask_control();
				}
			});
			// Toggles the note frame. Opening it closes any tip popup and sets the draw board for
			// the presenter; closing it resets the note tools.
			button_note.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a(MeetingRoomActivity.this, "ev_room_note");

					isshowMore = false;

					iview.setNoteManager(notemanager);
					if (frame_note.getVisibility() == View.GONE) {
						closePopup();
						frame_note.setVisibility(View.VISIBLE);
						iview.setDrawBoard(isPresenter(), false);
						iview.setNoteMode(false);
					} else {
						resetNoteMode();
						frame_note.setVisibility(View.GONE);
						closePopup();
					}
				}
			});
			// One progress dialog serves all showMsg and closeMsg calls until doclean frees it.
			mydialog= new ProgressDialog(this); 
			mydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
			mydialog.setCancelable(true);// 设置是否可以通过点击Back键取消
			mydialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
			mydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
				{
					// Returning false keeps default key handling
					// running.
					if ((paramInt == KeyEvent.KEYCODE_MENU) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
						paramDialogInterface.cancel();
					return false;
				}
			});
			// This first upload dialog only reopens the file dialog on dismiss; showFileUpLoad
			// replaces it with one that uploads the chosen file.
			fileUploadDialog = new FileUpload(this, subjectarray, android.R.style.Theme_Dialog);
			fileUploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					int controllwidth = ctrl_layout.getWidth();
					fdialog.refresh();
					fdialog.showDialog(controllwidth, subjectarray, subjectdoc,subjectuser);

				}
			});
			paintsizeselect = new PaintSizeSelect(this, R.style.NewDialog);
			paintsizeselect.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// The chosen pen is taken over by the page and the note board.
					iview.setPaintSize(paintsizeselect.getCurrentSize());
					iview.setPaintColor(paintsizeselect.getCurrentColor());
					iview.setPaintAlpha(paintsizeselect.getCurrentAlpha());
					nview.setPaintSize(paintsizeselect.getCurrentSize());
					nview.setPaintColor(paintsizeselect.getCurrentColor());
				}
			});
			// Creates the download root, so the per-meeting folders can be made under it.
			File savdir = new File(savepath);
			if (!savdir.exists()) {
				savdir.mkdirs();
			}

			imageWrite = (ImageButton) findViewById(R.id.bt_note_write);
			imagePenSet = (ImageButton) findViewById(R.id.bt_note_color);
			imagePenHand = (ImageButton) findViewById(R.id.bt_note_hand);
			imagePenKeyboard = (ImageButton) findViewById(R.id.bt_note_keyboard);
			imageErasear = (ImageButton) findViewById(R.id.bt_note_eraser);
			imageShownote = (ImageButton) findViewById(R.id.bt_note_clear);
			button_noteClose = (Button) findViewById(R.id.bt_note_close);
			button_noteEraser = (ImageButton) findViewById(R.id.bt_note_removenote);
			button_noteCancle = (Button) findViewById(R.id.bt_note_cancle);

			// Presenter only: toggles the note draw board. When it turns off, note mode and the
			// eraser are reset, any tip popup closes, and the note view layout replaces the pen
			// layout.
			imageWrite.setOnClickListener(new View.OnClickListener() { // set pen
				@Override
				public void onClick(View view) {
					if (ispresenter) {
						boolean mode = iview.toggleDrawBoard();

						if (!mode) {
							iview.isDisableNote = false;
							iview.setNoteMode(false);
							imageWrite.setImageResource(R.drawable.page_black);
							imagePenHand.setImageResource(R.drawable.ic_pen_highlight);
							imagePenKeyboard.setImageResource(R.drawable.ic_text);

							iview.setEraserFalse();
							imageErasear.setImageResource(R.drawable.ic_remove);

							closePopup();// 批注关闭退出弹出窗口
							imageWrite.setImageResource(R.drawable.page_black_checked);

							layout_noteview.setVisibility(View.VISIBLE);
							layout_pen.setVisibility(View.GONE);
						} else {
							resetNoteMode();
						}
					}
				}
			});
			imagePenSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter) {
						closePopup();// 批注关闭退出弹出窗口
						paintsizeselect.showSelect(iview.paintSize, iview.paintColor, iview.paintAlpha);
					}
				}
			});

			// Presenter only, and only with the note frame visible: toggles handwriting notes. A
			// note left on by the eraser (isDisableNote) is switched on instead of off.
			imagePenHand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter) {
						boolean mode = iview.getNoteMode();
						if (frame_note.getVisibility() != View.VISIBLE) {
							return;
						}

						if (iview.isDisableNote) {
							mode = true;
							iview.isDisableNote = false;
							iview.setNoteMode(true);
						} else {
							mode = !mode;
							iview.isDisableNote = false;
							iview.setNoteMode(mode);
						}

						if (!mode) {
							iview.isDisableNote = false;
							iview.setNoteMode(false);
							imageWrite.setImageResource(R.drawable.page_black);
							imagePenHand.setImageResource(R.drawable.ic_pen_highlight);
							imagePenKeyboard.setImageResource(R.drawable.ic_text);
							iview.setEraserFalse();
							imageErasear.setImageResource(R.drawable.ic_remove);
							closePopup();// 批注关闭退出弹出窗口

						} else {
							resetNoteMode();
							iview.setNoteMode(true);
							iview.setDrawBoard(isPresenter(), true);
							imagePenHand.setImageResource(R.drawable.ic_pen_highlight_set);
						}
					}
				}
			});

			// Same toggle as the hand pen, but for typed tips: the draw board is set without
			// drawing.
			imagePenKeyboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter) {
						boolean mode = iview.getNoteMode();
						if (frame_note.getVisibility() != View.VISIBLE) {
							return;
						}
						if (iview.isDisableNote) {
							mode = true;
							iview.isDisableNote = false;
							iview.setNoteMode(true);
						} else {
							mode = !mode;
							iview.isDisableNote = false;
							iview.setNoteMode(mode);
						}
						if (!mode) {
							imageWrite.setImageResource(R.drawable.page_black);
							imagePenHand.setImageResource(R.drawable.ic_pen_highlight);
							imagePenKeyboard.setImageResource(R.drawable.ic_text);
							iview.setEraserFalse();
							imageErasear.setImageResource(R.drawable.ic_remove);

							iview.isDisableNote = false;
							iview.setNoteMode(false);

						} else {
							resetNoteMode();
							iview.setNoteMode(true);
							iview.setDrawBoard(isPresenter(), false);
							imagePenKeyboard.setImageResource(R.drawable.ic_text_set);
						}

					}
				}
			});

			// Presenter only: toggles the eraser. With notes shown, the eraser also turns on note
			// mode and marks it with isDisableNote, so the next pen tap switches notes on.
			imageErasear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter) {
						boolean mode = iview.getEraserMode();
						mode = !mode;
						resetNoteMode();
						if (mode && iview.getIsShowNote()) {
							iview.isDisableNote = true;
							iview.setNoteMode(true);
						}
						iview.setDrawBoard(isPresenter(), true);
						if (mode) iview.setEraserTrue(); else iview.setEraserFalse();
						imageWrite.setImageResource(R.drawable.page_black);

						if (mode) {
							imageErasear.setImageResource(R.drawable.ic_remove_set);
						} else {
							iview.setNoteMode(false);
							iview.isDisableNote = false;
							imageErasear.setImageResource(R.drawable.ic_remove);
						}
					}
				}
			});

			// Presenter only: toggles note display; notes can be switched on only while a document
			// is open.
			imageShownote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ispresenter) {
						boolean mode = iview.getNoteMode();
						if (frame_note.getVisibility() != View.VISIBLE) {
							return;
						}
						mode = !mode;
						iview.setNoteMode(mode && attacementid.length() > 0);
						iview.setDrawBoard(!mode, false);
						if (mode && attacementid.length() > 0) {
							imageShownote.setImageResource(R.drawable.ic_note_set);
						} else {
							iview.isDisableNote = false;
							imageShownote.setImageResource(R.drawable.ic_note);
						}
					}
				}
			});

			button_noteClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) { // close note
					iview.closeNoteFrame(false);
					closeFramenote();
				}
			});
			button_noteEraser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					frame_note.setVisibility(View.VISIBLE);
					resetNoteMode();

					iview.setDrawBoard(isPresenter(), true);
					iview.setNoteMode(false);

					iview.setEraserTrue();
					boolean mode = iview.getEraserMode();
					imageErasear.setImageResource(R.drawable.ic_remove);
					if (mode) {
						button_noteEraser.setImageDrawable(getResources().getDrawable(R.drawable.ic_pen_draw_mode_set));
					} else {
						button_noteEraser.setImageDrawable(getResources().getDrawable(R.drawable.ic_pen_draw_mode));
					}

				}
			});
			button_noteCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					resetNoteMode();
				}
			});

			layout_noteview = (LinearLayout) findViewById(R.id.layout_noteview);
			layout_pen = (LinearLayout) findViewById(R.id.layout_pen);
			// Talk works only for the presenter of a running subject they belong to; anyone else
			// gets a message, and the audio switch turns off.
			button_talk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!(isPresenter() && isinsubject && globleSubjectid != 0)) {
						showErr("只有会议中的主讲人才能参与语音讨论");
						switchButton_audio.setChecked(false);
					}
				}
			});
			// Listen works only for audience or the creator; anyone else gets a message, and the
			// audio switch turns off.
			button_listen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!(isaudience || iscreater)) {
						showErr("只有非会议中的用户才能收听讨论");
						switchButton_audio.setChecked(false);
					}
				}
			});
			switchButton_audio.setOnCheckedChangeListener(audio_OnCheckedChange);

			enterMeetingRoom();
			img_soundView = (ImageView) findViewById(R.id.imgView_sound);
			// A 200x40 bitmap for the sound level; code 106 redraws it with one vertical bar per
			// sample.
			bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			paint = new Paint();
			paint.setTextSize(100);
			paint.setColor(Color.GREEN);
			img_soundView.setImageBitmap(bitmap);
			button_listen.setVisibility(View.GONE);
			button_talk.setVisibility(View.GONE);
			switchButton_audio.setVisibility(View.GONE);
			button_sign.setVisibility(View.GONE);
			button_info.setVisibility(View.GONE);
			initConfig();
		}
	}

	/**
	 * Dialog id 1 asks for the meeting password. OK stores it and queues the enter step (code 0),
	 * and Cancel finishes the screen; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 1) {
			final EditText passwd = new EditText(this);
			passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enter_passwd_tip)).setView(passwd).setPositiveButton(getString(R.string.postive_str), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					MeetingRoomActivity.this.meetPasswd = passwd.getText().toString();
					MeetingRoomActivity.this.sendmsg(0, "entre");
				}
			}).setNegativeButton(getString(R.string.negtive_str), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					MeetingRoomActivity.this.finish();
				}
			}).setCancelable(false).create();
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Fetches the subject list again; actioncallbackRefresh rebuilds the subjects and documents
	 * and restarts page downloads.
	 */
	public void onFadOnRefresh() {
		sendmsg(7, "正在获取资料信息！");
		SocketManager.getInstance().getMeetingSubjects(actioncallbackRefresh, meetObject.optString("id"));
	}

	/**
	 * Refreshes documents subject by subject. Subjects the user does not belong to get an empty
	 * list right away; the rest are fetched through initSubjectDoc.
	 */
	public void onFadOnRefreshOld() {
		subjectdoc.clear();
		sendmsg(451, "");
		ArrayList templist = new ArrayList();
		for (int i = 0; i < subjectarray.size(); i++) {
			JSONObject subjectobj = (JSONObject) subjectarray.get(i);
			int subjectId = subjectobj.optInt("id");
			JSONArray attends = (JSONArray) subjectuser.get(subjectId);
			boolean r = isInSubject(attends);
			if (r) {
				templist.add(subjectobj);
			} else {
				subjectdoc.put(subjectId, new JSONArray());
				sendmsg(451, "");
			}
		}
		initSubjectDoc(templist);
	}

	/**
	 * Handles a document picked in the file dialog; arrayid is the subject id. A presenter in same
	 * screen who picks another subject's document, or any non-presenter in same screen, is asked
	 * to confirm first, because confirming leaves same screen; otherwise the document opens,
	 * published by the presenter.
	 */
	public void onFmdChildClick(int groupPosition, int childPosition, int arrayid) {
		if (arrayid >= 0) {
			if (isPresenter()) {// 主讲人操作
				if (arrayid != globleSubjectid && issamescreen) {
					showAttachementsDialog(arrayid, childPosition, R.string.askcontrolandshow);
				} else {
					showImgFile(true, arrayid, childPosition, 0, 0, 0, 0);
				}
			} else {// 观众与讲人操作
				if (issamescreen) {
					showAttachementsDialog(arrayid, childPosition, R.string.sameshow);
				} else {
					showImgFile(false, arrayid, childPosition, 0, 0, 0, 0);

				}
			}
		}
	}

	/**
	 * The first back press goes to doReturn through code 448; held-key repeats get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			sendmsg(448, "return");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unregistering a receiver that was never registered throws; the exception is caught so the
	 * pause goes on.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			getApplicationContext().unregisterReceiver(mTimetickReceiver);
			if (pageadapter != null) {
				pageadapter.setExitTasksEarly(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		a_2.a(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			getApplicationContext().registerReceiver(mTimetickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			pageadapter.setExitTasksEarly(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		a_2.b(MeetingRoomActivity.this);
	}

	/**
	 * Page downloads stop only when the screen is finishing, not on an ordinary stop.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isFinishing()) {
			stopMeetingRoom = true;
			downManager.cancleDownload();
		}
	}

	/**
	 * The system bars are hidden again each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUI();
		}
	}

	/**
	 * Redraws an open vote dialog with the meeting data, or opens it.
	 */
	public void resetVoteDialog() {
		try {
			if (voteDialog != null && voteDialog.isShowing()) {
				voteDialog.setUI(meetObject);
			} else {
				showVoteManagerDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the dialogs; the change is queued as code 33 and sent by the creator on the main
	 * thread.
	 */
	public void sendChangeMeetingPollStatus(int id, int status) {
		commObj obj = new commObj(this, id, status);
		sendmsg(33, obj);
	}

	public void sendChangeMeetingStatus(int status) {
		sendmsg(31, status);
	}

	/**
	 * The page view is reset before the subject change is queued (code 32).
	 */
	public void sendChangeMeetingSubjectStatus(int id, int status) {
		commObj obj = new commObj(this, id, status);
		if (iview != null) {
			iview.reset();
		}
		sendmsg(32, obj);
	}

	/**
	 * Confirming queues code 17 with the chosen user id, and a current presenter gives up the role
	 * locally at once.
	 */
	public void setPresenter(final String uid) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.title_error)).setMessage(getString(R.string.confirm_change_presenter_str)).setPositiveButton(getString(R.string.sure_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				MeetingRoomActivity.this.sendmsg(17, uid);
				if (MeetingRoomActivity.this.ispresenter)
					MeetingRoomActivity.this.changePresenter(false);
			}
		}).setNegativeButton(getString(R.string.negtive_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
			{
				// Returning false keeps default key handling
				// running.
				if ((paramInt == KeyEvent.KEYCODE_MENU) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
					paramDialogInterface.cancel();
				return false;
			}
		}).show();
		if (userInfoDialog != null && userInfoDialog.isShowing()) {
			userInfoDialog.cancel();
		}
	}

	/**
	 * Confirming turns the same-screen switch off and opens the document for this user only
	 * (myturn false).
	 */
	public void showAttachementsDialog(final int array, final int objposition, int type) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.askcontrolattachments)).setMessage(getString(type)).setPositiveButton(getString(R.string.sure_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				MeetingRoomActivity.this.switchButton_sameScreen.setChecked(false);
				MeetingRoomActivity.this.showImgFile(false, array, objposition, 0, 0.0D, 0.0D, 0.0D);
			}

		}).setNegativeButton(getString(R.string.negtive_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
			{
				// Returning false keeps default key handling
				// running.
				if ((paramInt == KeyEvent.KEYCODE_MENU) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
					paramDialogInterface.cancel();
				return false;
			}
		}).show();
	}

	/**
	 * A new upload dialog is built on every call. On dismiss, a chosen file is uploaded on an
	 * UploadTask thread under FileUpload's static subject id, the documents are fetched again, and
	 * the file dialog reopens.
	 */
	public void showFileUpLoad() {
		a_2.a(this, "ev_room_doc_upload");
		fileUploadDialog = new FileUpload(this, subjectarray, android.R.style.Theme_Dialog);
		fileUploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				String selectedFile = MeetingRoomActivity.this.fileUploadDialog.getSelectedFile();
				String subjectid = FileUpload.subjectid;
				if (selectedFile != null)
				{
					new MeetingRoomActivity.UploadTask(MeetingRoomActivity.this, selectedFile, subjectid).start();
					a_2.a(MeetingRoomActivity.this, "uploadFile");
				}
				MeetingRoomActivity.this.fileUploadDialog.cancel();
				onFadOnRefreshOld();
				int controllwidth = ctrl_layout.getWidth();
				fdialog.refresh();
				fdialog.showDialog(controllwidth, subjectarray, subjectdoc,subjectuser);
			}
		});
		fdialog.dismiss();
		int controllwidth = ctrl_layout.getWidth();
		fileUploadDialog.showDialog(controllwidth);
	}

	/**
	 * A new card dialog is built on every call and loads the URL from SocketManager.
	 */
	public void showInfoManagerDialog() {
		cardWebViewDialog = new CardWebViewDialog(this,R.style.NewDialog);
		cardWebViewDialog.setCanceledOnTouchOutside(true);
		cardWebViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cardWebViewDialog.dismiss();
				}
				return true;
			}
		});
		String url = SocketManager.getInstance().getCardInfoUrl();
		cardWebViewDialog.ShowLoad(url);
	}

	/**
	 * Toggles the meeting-info dialog; an existing one has its list adapter cleared before it is
	 * shown again with fresh data.
	 */
	public void showMeetingInfoDialog() {
		if (meetingInfoDialog == null) {
			createMeetingInfoDialog();
		} else {
			meetingInfoDialog.listview.setAdapter(null);
		}
		if (meetingInfoDialog.isShowing()) {
			meetingInfoDialog.cancel();
		} else {
			int controllwidth = ctrl_layout.getWidth();
			meetingInfoDialog.showDialog(controllwidth);
			meetingInfoDialog.setUI(meetObject,subjectarray);
		}
	}

	/**
	 * Created once with the order items; each call shows the menu under the page view or closes
	 * it.
	 */
	public void showOrderDialog() {
		if (popMenu == null) {
			popMenu = new PopMenu(this);
			popMenu.addItems(getResources().getStringArray(R.array.whatdoorder));
			popMenu.setOnItemClickListener(mMenuItemClickListenter);
		}
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		} else {
			popMenu.showAsDropDown(iview);
		}
	}

	/**
	 * Only a member of the running subject is asked. The dialog shows that subject's "content" and
	 * is reused with updated text; its positive button opens the first document and joins same
	 * screen.
	 */
	public void showSameScreenDialog() {
		String subjectname = "";

		if (isinsubject) {
			for (int i = 0; i < subjectarray.size(); i++) {
				JSONObject subjectobj = (JSONObject) subjectarray.get(i);
				if (subjectobj.optInt("id") == globleSubjectid) {
					subjectname = subjectobj.optString("content");
				}
			}
			if (showSamScreenDialog == null) {
				showSamScreenDialog = new AlertDialog.Builder(MeetingRoomActivity.this).setTitle("议题状态变更").setMessage("当前会议切换到[" + subjectname + "]").setPositiveButton("自动开始同屏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						MeetingRoomActivity.this.showImgFile(false, MeetingRoomActivity.this.globleSubjectid, 0, 0, 0.0D, 0.0D, 0.0D);
						MeetingRoomActivity.this.begin_sameScreen(true);
					}
				}).setNegativeButton("等一会儿，手动同屏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
					{
						// Returning false keeps default key handling
						// running.
						if ((paramInt == KeyEvent.KEYCODE_MENU) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
							paramDialogInterface.cancel();
						return false;
					}
				}).create();
			} else {
				showSamScreenDialog.setTitle("议题状态变更");
				showSamScreenDialog.setMessage("当前会议切换到[" + subjectname + "]");
			}
			showSamScreenDialog.show();
		}
	}

	public void showUserInfoDialog() {
		if (userInfoDialog == null) {
			createUserInfoDialog();
		}
		if (userInfoDialog.isShowing()) {
			userInfoDialog.cancel();
		} else {
			int controllwidth = ctrl_layout.getWidth();
			userInfoDialog.showDialog(controllwidth);
			userInfoDialog.setUI(subjectarray,subjectuser);
		}
	}

	/**
	 * Toggles the vote content dialog; the back-key and touch-outside settings are applied after
	 * every call.
	 */
	public void showVoteContentDialog(JSONObject obj) {
		if (voteContentDialog == null) {
			createVoteContentDialog();
		} else {
			voteContentDialog.listview.setAdapter(null);
		}
		if (voteContentDialog.isShowing()) {
			voteContentDialog.cancel();
		} else {
			int controllwidth = ctrl_layout.getWidth();
			voteContentDialog.showDialog(controllwidth);
			voteContentDialog.setUI(obj);
		}
		voteContentDialog.setCanceledOnTouchOutside(true);
		voteContentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					voteContentDialog.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Toggles the vote dialog and fills it from the meeting object; the back key dismisses it.
	 */
	public void showVoteManagerDialog() {
		if (voteDialog == null) {
			createVoteManagerDialog();
		} else {
			voteDialog.listview.setAdapter(null);
		}
		if (voteDialog.isShowing()) {
			voteDialog.cancel();
		} else {
			int controllwidth = ctrl_layout.getWidth();
			voteDialog.showDialog(controllwidth);
			voteDialog.setUI(meetObject);
		}
		voteDialog.setCanceledOnTouchOutside(true);
		voteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					voteDialog.dismiss();
				}
				return true;
			}
		});

	}

	/**
	 * A new dialog shows the poll's result page from the URL SocketManager builds.
	 */
	public void showVoteWebViewDialog(JSONObject pollObj) {
		VoteWebViewDialog dialog = new VoteWebViewDialog(this,R.style.NewDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});
		String url = SocketManager.getInstance().getResultUrl(pollObj);
		dialog.show();
		dialog.ShowLoad(url,true);
	}
	
	/**
	 * Set when the screen finishes in onStop.
	 */
	boolean stopMeetingRoom = false;

	public void stopAudio() {
	}

	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a finished
	 * screen alive. Every message is dropped once the activity is gone or isexit is set, and an
	 * exception from one code is logged without stopping the handler.
	 */
	static class StHandler extends Handler {

		WeakReference mActivity;

		StHandler(MeetingRoomActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MeetingRoomActivity activity = (MeetingRoomActivity) mActivity.get();
			if (activity == null)
				return;
			if (activity.isexit)
				return;
			try {
				switch (msg.what) {
				case 0:
					activity.showMsg("正在登陆会议！");
					activity.doEnterMeeting();
					break;
				case 1:
					activity.doLogout();
					break;
				case 2:
					activity.checkEnter((JSONObject) msg.obj);
					break;
				case 3:
					activity.showErr(msg.obj.toString());
					break;
				case 4:
					activity.changeUser((JSONObject) msg.obj);
					break;
				case 5:
					activity.doMeetingAttachments();
					break;
				case 6:
					activity.showFileManagerDialog();
					break;
				case 7:
					activity.showMsg(msg.obj.toString());
					break;
				case 9:
					activity.closeMsg();
					break;
				case 10:
					activity.changeFullScreen(false);
					break;
				case 11:
					activity.doPublish((JSONObject) msg.obj);
					break;
				case 12:
					activity.receivePublish((JSONObject) msg.obj);
					break;
				case 13:
					activity.onPostSetImage(msg.obj.toString());
					break;
				case 14:
					activity.doSameScreenReq(msg.obj.toString(), true);
					break;
				case 15:
					activity.doSubscribeRes((JSONObject) msg.obj);
					break;
				case 16:
					activity.doApproveRes((JSONObject) msg.obj);
					break;
				case 17:
					String str_add = msg.obj.toString();
					// Code 17 expects "userId#subjectId"; both parts are parsed as integers.
					activity.doSendApprove(str_add.split("#")[0],
							str_add.split("#")[1]);
					break;
				case 18:
					activity.doRemark((RemarkObj) msg.obj);
					break;
				case 19:
					activity.receiveRemark((JSONObject) msg.obj);
					break;
				case 20:
					String paramsStr = msg.obj.toString();
					activity.showInputDialog(activity.getString(R.string.title_error),
							paramsStr);
					break;
				case 21:
					activity.slowShow();
					break;
				case 22:
					activity.closeShow();
					break;
				case 23:
					activity.closeMsgDialog();
					break;
				case 24:
					activity.closeMsg();
					activity.showLogout();
					break;
				case 25:
					activity.sendTimePublish(msg.obj.toString());
					break;
				case 31:
					activity.doChangeMeetingStatus((Integer) msg.obj);
					break;
				case 32:
					activity.doChangeMeetingSubjectStatus((commObj) msg.obj);
					break;
				case 33:
					activity.doChangeMeetingPollStatus((commObj) msg.obj);
					break;
				case 41:
					activity.receveMeetingStatus((JSONObject) msg.obj);
					break;
				case 42:
					activity.receveMeetingSubjectStatus((JSONObject) msg.obj);
					break;
				case 43:
					activity.receveMeetingPollStatus((JSONObject) msg.obj);
					break;
				case 44:
					activity.openCommonFile(msg.obj.toString());
					break;
				case 100:
					activity.initUI(activity.reqObject);
					break;
				case 102:
					// Code 102 prompts to join same screen only when the user is not in it and
					// autoSync is off.
					if (!activity.issamescreen && !activity.autoStart)
						activity.showSameScreenDialog();
					break;
				case 105:
					activity.showErrLong(msg.obj.toString());
					break;
				case 106:
					// draw the sound level samples as vertical bars
					double[] buffer = (double[]) msg.obj;
					activity.canvas.drawColor(Color.parseColor("#363E45"));
					float[] fb = new float[buffer.length];
					for (int i = 0; i < buffer.length; i++) {
						// Each sample s becomes a bar from y = 40 - 10s down to 40, so 1.5 draws
						// from 25, and 4 or more reaches the top.
						fb[i] = (int) (40 - buffer[i] * 10);
						activity.canvas.drawLine(i, fb[i], i, 40, activity.paint);
					}
					activity.img_soundView.invalidate();
					break;
				case 122:
					activity.receiveTimePublish((JSONObject) msg.obj);
					break;
				case 444:
					activity.iview.postInvalidate();
					break;
				case 445:
					activity.pageadapter.notifyDataSetChanged();
					activity.listView_page.postInvalidate();
					break;
				case 446:
					activity.button_reset.setVisibility(AbsoluteLayout.VISIBLE);
					break;
				case 447:
					activity.button_reset.setVisibility(AbsoluteLayout.GONE);
					break;
				case 448:
					activity.doReturn();
					break;
				case 451:
					if (activity.fdialog != null) {
						activity.fdialog.refreshOnChanged();
					}
					break;
				case 452:
					if (activity.fdialog != null) {
						activity.fdialog.refresh();
					}
					break;
				case 453:
					if (activity.fdialog != null) {
						activity.fdialog.refreshOnChanged();
					}
					if (activity.userInfoDialog != null) {
						activity.userInfoDialog.refresh();
					}
					if (activity.meetingInfoDialog != null) {
						activity.meetingInfoDialog.refresh();
					}
					break;
				// Code 701 carries the number of pages done so far; the percentage is value / max
				// * 100, rounded and capped at 100, e.g. 10 of 40 gives 25%. At 100% the bar is
				// hidden.
				case 701:
					String pars = msg.obj.toString();
					try {
						int max = activity.progressBar1.getMax();
						int value = Integer.valueOf(pars);
						int progress = Math.round((float)value/max*100);
						if(progress>100)
							progress = 100;
						activity.textView_progress.setText("资料进度："+progress+"%");
						activity.progressBar1.setProgress(value);
						if (progress >= 100) {
							activity.textView_progress.setVisibility(TextView.GONE);
							activity.progressBar1.setVisibility(TextView.GONE);
						}
					}catch(Exception e1){
						e1.printStackTrace();
					}
					break;
				case 702:
					pars = msg.obj.toString();
					try {
						int value = Integer.valueOf(pars);
						activity.setInitProgress(value);
					}catch(Exception e1){
						e1.printStackTrace();
					}
					break;
				case 703:
					activity.getPasswd();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Countdown shown on the full-screen button. Each tick also publishes the text to viewers
	 * (code 25).
	 */
	static class TimeDownCount extends CountDownTimer {
	
		final MeetingRoomActivity activity;
		public boolean isstart = false;
	
		public TimeDownCount(MeetingRoomActivity activity, long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	        this.activity = activity;
	    }

	    @Override
	    public void onFinish() {
	    	activity.button_full.setText("开始");
	    	isstart = false;
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	        // For example, 83000 ms left gives 1 minute and 83 % 60 = 23 seconds, shown as 1分23秒.
	        long min=(millisUntilFinished)/ (1000 * 60);//分
	        long sec =(millisUntilFinished)/ 1000 %60;//秒
	        String date =min+"分"+activity.intFormatter.format(sec)+"秒";

	        activity.button_full.setText(date);
	        activity.sendmsg(25, date);
	    }
    
	    public void startCont(){
	    	isstart = true;
	    	start();
	    }
    
	    /**
	     * Stopping publishes an empty text, which viewers receive with downstatus false.
	     */
	    public void stopCont(){
	    	isstart = false;
	    	cancel();
	    	activity.sendmsg(25, "");
	    }

	}

	/**
	 * Uploads every file in the remark folder of one document, deleting each after its upload and
	 * then the folder itself. The subject is FileUpload's static subject id when set, else the
	 * current subject.
	 */
	static class UploadRemarkTask extends Thread {
		final MeetingRoomActivity activity;
		private String luuid;

		public UploadRemarkTask(MeetingRoomActivity activity, String uuid) {
			this.activity = activity;
			luuid = uuid;
		}

		@Override
		public void run() {
			activity.sendmsg(7, activity.getString(R.string.upload_msg1));

			try {
				String dirstr = Environment.getExternalStorageDirectory().getPath()
						+ "/.twmeeting/" + activity.meetid + "/remark_" + luuid + "/";
				File groupdir = new File(dirstr);
				File[] files = groupdir.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						activity.doUploadFile(file.getPath(), FileUpload.subjectid != null ? FileUpload.subjectid : Integer.toString(activity.globleSubjectid));
						file.delete();
					}
				}
				groupdir.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

			activity.sendmsg(9, "close msg");
		}

	}

	/**
	 * Uploads one chosen file on its own thread, then closes the progress message and sets
	 * isshowMore so the next file-list update shows the dialog.
	 */
	static class UploadTask extends Thread {
		final MeetingRoomActivity activity;
		private String lfilename;
		private String subjectid;

		public UploadTask(MeetingRoomActivity activity, String filename, String subjectid) {
			this.activity = activity;
			lfilename = filename;
			this.subjectid = subjectid;
		}

		@Override
		public void run() {
			activity.sendmsg(7, activity.getString(R.string.upload_msg2));

			try {
				activity.doUploadFile(lfilename, subjectid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			activity.sendmsg(9, "close msg");

			activity.isshowMore = true;
		}

	}

	/**
	 * Runs on the timer thread, so it hands closeShow to the main thread as code 22.
	 */
	static class closeLayout extends TimerTask {
		final MeetingRoomActivity activity;

		closeLayout(MeetingRoomActivity activity) {
			this.activity = activity;
		}

		public void run() {
			activity.sendmsg(22, "");
		}
	}

	/**
	 * Carries an object id and a status through a handler message for codes 32 and 33.
	 */
	static class commObj {
		final MeetingRoomActivity activity;
		int objid;
		int status;

		public commObj(MeetingRoomActivity activity, int objid, int status) {
			this.activity = activity;
			this.objid = objid;
			this.status = status;
		}
	}

	/**
	 * Answers doGetNoteAll. Good JSON builds the note manager; an empty or "500" body shows the
	 * logout dialog.
	 */
	static class getNoteAllCallback implements HttpActionCallback {
		final MeetingRoomActivity activity;
		public String filename = null;

		public getNoteAllCallback(MeetingRoomActivity activity, String filename) {
			this.activity = activity;
			this.filename = filename;
		}

		@Override
		public void onHttpActionVal(String responseString) {
			try {
				if (responseString == null || responseString.length() == 0
						|| responseString.equals("500")) {
					activity.sendmsg(24, "");
				} else {
					JSONObject datajson = new JSONObject(responseString);
					activity.initNoteManager(datajson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent even when parsing failed, and after a transport error too.
			activity.sendmsg(13, filename);
		}

		@Override
		public void onHttpActionError(String message) {
			activity.sendmsg(24, "");
			activity.sendmsg(13, filename);
		}

	}

	/**
	 * Stores one subject's attachments, leaving out names that start with the R.string.agenda_text
	 * text. The response with index equal to allsize closes the progress message and starts the
	 * page downloads.
	 */
	static class subjectDocCallback implements HttpActionCallback {
		final MeetingRoomActivity activity;
		public int subjectid = -1;
		public int index = -1;
		public int allsize = -1;

		public subjectDocCallback(MeetingRoomActivity activity, int subjectid, int index, int allsize) {
			this.activity = activity;
			this.subjectid = subjectid;
			this.index = index;
			this.allsize = allsize;
		}

		@Override
		public void onHttpActionVal(String responseString) {
			activity.sendmsg(7, "正在获取议程[" + index + "/" + allsize + "]资料信息！");

			try {
				if (responseString == null || responseString.length() == 0
						|| responseString.equals("500")) {
					activity.sendmsg(24, "");
				} else {
					JSONObject datajson = new JSONObject(responseString);
					JSONArray subjectdata = new JSONArray();
					JSONArray att = datajson.optJSONArray("attachments");
					if (att != null) {
						for (int k = 0; k < att.length(); k++) {
							JSONObject adata = att.optJSONObject(k);
							if (!adata.optString("name").startsWith(
									activity.getString(R.string.agenda_text))) {
								subjectdata.put(adata);
							}
						}
					}
					activity.subjectdoc.put(subjectid, subjectdata);

					activity.sendmsg(451, "");

					if (index == allsize) {
						activity.sendmsg(9, "");
						new PageDownAllThread(activity).start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.sendmsg(24, "");
			}
		}

		@Override
		public void onHttpActionError(String message) {
			activity.sendmsg(24, "");
		}

	}

	/**
	 * Stores one subject's attendees. When the response whose index equals the subject count
	 * arrives, a full map queues initUI (code 100) and anything less shows the logout dialog; e.g.
	 * 3 subjects with 3 stored attendee lists goes to initUI.
	 */
	static class subjectUserEnterCallback implements HttpActionCallback {
		final MeetingRoomActivity activity;
		public int subjectid = -1;
		public int index = -1;
		public int allsize = -1;

		public subjectUserEnterCallback(MeetingRoomActivity activity, int subjectid, int index,
				int allsize) {
			this.activity = activity;
			this.subjectid = subjectid;
			this.index = index;
			this.allsize = allsize;
		}

		@Override
		public void onHttpActionVal(String responseString) {
			activity.sendmsg(7, "正在获取议程[" + index + "/" + allsize + "]的信息");

			try {
				if (responseString == null || responseString.length() == 0
						|| responseString.equals("500")) {
					activity.sendmsg(24, "");
				} else {
					JSONObject datajson = new JSONObject(responseString);
					JSONArray attendsjson = datajson.getJSONArray("attendees");
					activity.subjectuser.put(subjectid, attendsjson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			if (activity.subjectarray.size() == index) {
				if(activity.subjectuser.size() == activity.subjectarray.size()){
					activity.sendmsg(100, "");
					}else{
						activity.sendmsg(24, "");
					}
			}
		}

		@Override
		public void onHttpActionError(String message) {
			activity.sendmsg(24, "");
		}

	}

	/**
	 * Asks the server for a role in the current subject; role "presenter" from a non-presenter
	 * asks for control.
	 */
	static class AskControlReqThread extends Thread {
		final MeetingRoomActivity activity;
		private String role;
		private String userId;

		AskControlReqThread(MeetingRoomActivity activity, String role, String userId) {
			this.activity = activity;
			this.role = role;
			this.userId = userId;
		}

		@Override
		public void run() {
			try {
				// meetObject must be set; the request goes out under the current subject's id.
				int meetId = activity.meetObject.optInt("id", 0);
				SocketManager.getInstance().doSameScreen(activity.entrecallback, meetId, userId, Integer.toString(activity.globleSubjectid), role);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins (on true) or leaves the current subject's same screen under the given role.
	 */
	static class SameScreenReqThread extends Thread {
		final MeetingRoomActivity activity;
		private String role;
		private String userId;
		private boolean state;

		SameScreenReqThread(MeetingRoomActivity activity, String role, String userId, boolean state) {
			this.activity = activity;
			this.role = role;
			this.userId = userId;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				SocketManager socketmanager = SocketManager.getInstance();
				int meetId = activity.meetObject.optInt("id", 0);
				// The current subject id is read when the thread runs and is sent as text.
				String subjectId = Integer.toString(activity.globleSubjectid);
				if (state) {
					socketmanager.doSameScreen(activity.entrecallback, meetId, userId, subjectId, role);
				} else {
					socketmanager.doUnSameScreen(activity.entrecallback, meetId, userId, subjectId, role);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a subject's document off the UI thread; openImgTask needs the subject's index in
	 * subjectarray as well as its id.
	 */
	class OpenImgTask extends Thread {
		private boolean myturn;
		private int subjectid;
		private int docindex;
		private int pageindex;
		private double scale;
		private double disx;
		private double disy;

		OpenImgTask(boolean myturn, int subjectid, int docindex, int pageindex, double scale, double disx, double disy) {
			this.myturn = myturn;
			this.subjectid = subjectid;
			this.docindex = docindex;
			this.pageindex = pageindex;
			this.scale = scale;
			this.disx = disx;
			this.disy = disy;
		}

		@Override
		public void run() {
			int obj_position = 0;
			// If several subjects share the id the last one wins, and with none the position stays
			// 0.
			for (int i = 0; i < subjectarray.size(); i++) {
				if (((JSONObject) subjectarray.get(i)).optInt("id") == subjectid) {
					obj_position = i;
				}
			}
			openImgTask(myturn, subjectid, obj_position, docindex, pageindex, scale, disx, disy);
		}
	}

	/**
	 * Queues every page of every paged document for download. The progress bar counts pages over
	 * all documents: code 702 sets the total, and DownManager reports each page by its number.
	 */
	static class PageDownAllThread extends Thread {
		final MeetingRoomActivity activity;

		PageDownAllThread(MeetingRoomActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ArrayList items = new ArrayList();
			try {
				Iterator iter = activity.subjectdoc.values().iterator();
				while (iter.hasNext()) {
					JSONArray docs = (JSONArray) iter.next();
					for (int i = 0; docs != null && i < docs.length(); i++) {
						JSONObject fileobj = docs.optJSONObject(i);
						int pages = fileobj.optInt("pageCount", 0);
						String page_url = fileobj.optString("pageUrl", "");
						// Each document's pages go to its own folder, savepath/meetid/uuid/.
						String filepath = savepath + activity.meetid + "/" + fileobj.optString("uuid", "") + "/";
						for (int n = 1; n <= pages; n++) {
							BookItem item = new BookItem();
							// pageUrl is a String.format pattern that takes the 1-based page
							// number; the last URL segment becomes the local file name.
							item.url = String.format(page_url, n);
							item.name = item.url.substring(item.url.lastIndexOf("/") + 1);
							item.path = filepath + item.name;
							item.docname = fileobj.optString("name", "");
							items.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The total is sent before any task is queued, so the progress bar has its maximum
			// before page reports arrive.
			activity.sendmsg(702, items.size());
			for (int i = 0; i < items.size(); i++) {
				BookItem item = (BookItem) items.get(i);
				new File(item.path).getParentFile().mkdirs();
				// Items are numbered from 1 across all documents; this number is the progress
				// value sent with code 701.
				item.index = i + 1;
				item.allsize = items.size();
				activity.downManager.addTask(item);
			}
		}
	}

	/**
	 * Closes the message dialog shown by showDialog.
	 */
	class SlowCloseMsg extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so the dialog is closed through code 23 on the main
			// thread.
			sendmsg(23, "");
		}
	}
}
