/*
 * Runs the login screen: it loads the saved account, makes sure the socket connection to the
 * configured meeting server is up, sends the login and reacts to the server's reply. All state
 * changes go through sendmsg into StHandler, so socket callbacks reach the views on the activity's
 * own thread. The usual path is: onResume posts message 3, which calls resetSocket; a live
 * connection then posts 5, which enables the button and may auto-login. The button posts 0, which
 * calls doLogin. A "login/res" event then posts 2, which opens the meeting list, or 6, which shows
 * an error. Returning from settings sets configchanged, so the next check reconfigures the socket
 * even when it is connected.
 */
package com.qualatec.twmeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.twmeeting.cache.GlobalBitmapCache;
import com.qualatec.twmeeting.config.SeetingsActivity;
import com.qualatec.twmeeting.list.MeetingListActivity;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.update.CheckUpdate;
import com.qualatec.update.Constants;
import com.qualatec.update.UpdateSystem;
import com.umeng.a.a_2;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MeetingActivity extends Activity implements CheckUpdate {

	private EditText user_editor;
	private EditText passwd_editor;
	private Button about_btn ;
	private ImageView imageViewLeft;  
	private  LinearLayout layout_left;	

	Button login_btn;

	/**
	 * Whether the password is stored; getPref and doLogin load it from preferences, and onPause
	 * writes it back through savePref.
	 */
	boolean issavepasswd = true;

	/**
	 * Starts true and only becomes accurate once checkAutoLogin reads the intent; until then
	 * onPause skips saving preferences.
	 */
	private boolean isautologin = true;

	TextView msgview;

	private AboutDialog aboutDialog;;
	/**
	 * Filled once in onCreate and sent with every login together with serialNo and netInfo.
	 */
	private String agent;	
	private String serialNo = "";
	private String netInfo = "";
	/**
	 * Set after the settings screen returns; it forces resetSocket to hand a new address to
	 * SocketManager, and is cleared inside that posted runnable.
	 */
	boolean configchanged =false;

	/**
	 * Message codes: 0 login, 1 error toast, 2 login succeeded, 3 recheck server, 4 disconnected,
	 * 5 connected, 6 login error. The activity is held only weakly, so pending messages do not
	 * keep it reachable.
	 */
	static class StHandler extends Handler{
		
		WeakReference<MeetingActivity> mActivity; 
		
		StHandler(MeetingActivity activity){ 
		mActivity = new WeakReference<MeetingActivity>(activity);
		} 
		
		public void handleMessage(Message msg) {
			MeetingActivity theActivity = mActivity.get();
			try {
				switch (msg.what) {
				case 0:
					theActivity.doLogin(false);					
					break;
				case 1:
					theActivity.showErr(msg.obj.toString());
					break;
				case 2:
					theActivity.msgview.setText("");
					theActivity.login_btn.setEnabled(true);
					theActivity.loadMeetingList();
					break;
				case 3:
					theActivity.msgview.setText(theActivity.getString(R.string.mettingInitSuccess));
					theActivity.resetSocket();
					break;
				case 4:
					String info = msg.obj.toString();
					theActivity.msgview.setText(info);
					theActivity.login_btn.setEnabled(false);
					break;
				case 5:
					theActivity.msgview.setText(theActivity.getString(R.string.mettingServerConnected));
					theActivity.login_btn.setEnabled(true);
					theActivity.checkAutoLogin();
					break;
				case 6:
					theActivity.showErr(msg.obj.toString());
					theActivity.login_btn.setEnabled(true);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writing false back into the intent stops later reconnects (each posting message 5 again)
	 * from repeating the automatic login.
	 */
	final void checkAutoLogin(){
		isautologin = this.getIntent().getBooleanExtra("autologin", false);
		if (isautologin) {
			this.getIntent().putExtra("autologin", false);
			login_btn.setEnabled(false);
			doLogin(true);
		}
	}
	
	/**
	 * Returns false when usefesture is on (default true) but no gesture password is stored under
	 * GUE_PWD; the dialog then decides where to go next.
	 */
	private boolean checkIfSaveGesture() {

		boolean usegesture = getSharedPreferences("meeting_3.1.xml", 0)
				.getBoolean("usefesture", true);
		boolean hasSetPwd = getSharedPreferences("GUE_PWD", 0).getBoolean(
				"IS_SET", false);
		// 如果使用手势密码，但是没有设置
		if (usegesture && !hasSetPwd) {
			showAskIfGesture();
			return false;
		}

		return true;
	}

	private void createAboutDialog() {

		if (aboutDialog == null) {
			aboutDialog = new AboutDialog(this, R.style.AboutDialogStyle);
		}

	}

	/**
	 * The result is asynchronous and arrives as the "login/res" event in mycallback. If one
	 * reconnect attempt fails, message 1 shows the error and message 3 restarts the server check.
	 * An automatic login sends the stored password, not the field's text.
	 */
	final void doLogin(boolean isauto) {

		try {
			SocketManager sockmgr = SocketManager.getInstance();
			if (!sockmgr.isconnected()) {
				sockmgr.reconnected();
			}

			if (!sockmgr.isconnected()) {
				sendmsg(1, this.getString(R.string.mettingServerError));
				sendmsg(3, this.getString(R.string.mettingServerCheck));
			} else {
				String username = user_editor.getText().toString();
				String passwd = passwd_editor.getText().toString();

				if (isauto) {
					SharedPreferences msetting = getSharedPreferences(
							"meeting_3.1.xml", 0);
					issavepasswd = msetting.getBoolean("issavepasswd", true);
					passwd = msetting.getString("passwd",
							this.getString(R.string.defaultPwd));
				}

				sockmgr.doLogin(mycallback, username, passwd, this.serialNo,
						this.netInfo, this.agent);

				a_2.a(this, "ev_login");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds "android <release>; <lang>-<country>; <brand> <model><id>;<hardware>; <versionCode>;
	 * <versionName>", for example "android 4.4; zh-cn; ..." for a 4.4 release under a
	 * Chinese-China locale.
	 */
	private String getAgent() {
		StringBuilder sb = new StringBuilder();

		sb.append("android ");

		String version = Build.VERSION.RELEASE;
		// An empty release string becomes "1.0", and one not starting with a digit is replaced by
		// the codename.
		if (version.length() > 0) {
			if (Character.isDigit(version.charAt(0)))
				sb.append(version);
			else
				sb.append(Build.VERSION.CODENAME);
		} else {
			sb.append("1.0");
		}

		sb.append("; ");

		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		if (language != null) {
			sb.append(language);
			String country = l.getCountry();
			if (country != null) {
				sb.append("-");
				sb.append(country.toLowerCase(Locale.getDefault()));
			}
		} else {
			sb.append("en");
		}

		sb.append(";");

		// Brand and model appear only on builds whose codename is "REL"; Build.ID is always
		// appended, directly after the model with no separator.
		if ("REL".equals(Build.VERSION.CODENAME)) {
			final String model = Build.MODEL;
			String brand = Build.BRAND;
			if (brand.length() > 0) {
				sb.append(" ");
				sb.append(brand);
			}

			if (model.length() > 0) {
				sb.append(" ");
				sb.append(model);
			}
		}
		final String id = Build.ID;
		if (id.length() > 0) {
			sb.append(id);
		}

		sb.append(";");
		sb.append(Build.HARDWARE);

		sb.append("; ");

		// If package info cannot be read, the string ends with the trailing "; ".
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			sb.append(info.versionCode);
			sb.append("; ");
			sb.append(info.versionName);
		} catch (Exception e) {
			// 版本信息可选，取不到时忽略
		}

		return sb.toString();
	}

	/**
	 * Missing values fall back to the default user and password resources. The password field is
	 * left empty when saving is off, even if a password is stored.
	 */
	private void getPref() {
		SharedPreferences mconf = getSharedPreferences("meeting_3.1.xml", 0);
		issavepasswd = mconf.getBoolean("issavepasswd", true);

		String username = mconf.getString("user",this.getString(R.string.defaultuser));
		String passwd = mconf.getString("passwd",this.getString(R.string.defaultPwd));

		this.user_editor.setText(username);
		if(issavepasswd){
			this.passwd_editor.setText(passwd);
		}
		else{
			this.passwd_editor.setText("");
		}
	}

	/**
	 * Opens the list and finishes this screen only when the gesture check passes; otherwise
	 * showAskIfGesture takes over.
	 */
	final void loadMeetingList() {
		if (checkIfSaveGesture()) 
		{
			// 进入
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(MeetingActivity.this, MeetingListActivity.class);
			MeetingActivity.this.startActivity(intent);
			MeetingActivity.this.finish();
		}

	}

	private void loginGesturePwd() {

		Intent intent = new Intent();
		intent.setClass(MeetingActivity.this, GesturePwdActivity.class);
		MeetingActivity.this.startActivity(intent);
		MeetingActivity.this.finish();
	}

	/**
	 * The callback is registered before the connection test, so later connect and error events
	 * reach this activity. When already connected with unchanged settings, message 5 is posted
	 * directly. Otherwise setConfig runs on a later handler turn.
	 */
	final void resetSocket() {
		StaticDefine.init(this);
		final String serverip = StaticDefine.serverip;
		final String serverport = StaticDefine.serverport;

		SocketManager.getInstance().setCallBack(mycallback);
		
		if (!configchanged && SocketManager.getInstance().isconnected()) {
			sendmsg(5, this.getString(R.string.mettingServerConnected));
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					configchanged = false;
					SocketManager.getInstance().setConfig(serverip, serverport);
				}
			});
		}
	}

	/**
	 * The user name is always saved. The password is saved only when issave is true; otherwise it
	 * is removed and the field cleared. commit writes the file synchronously.
	 */
	private void savePref(boolean issave) {
		SharedPreferences mconf = getSharedPreferences("meeting_3.1.xml", 0);
		Editor editor = mconf.edit();
		String username = user_editor.getText().toString();
		String passwd = passwd_editor.getText().toString();

		editor.putString("user", username);
		if (issave) {
			editor.putString("passwd", passwd);
		} else {
			this.passwd_editor.setText("");
			editor.remove("passwd");
		}
		editor.putBoolean("issavepasswd", issave);

		editor.commit();
	}

	/**
	 * The only route for UI updates, so it can be called from socket callbacks on any thread.
	 */
	final void sendmsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Confirming stores usefesture true and leaves for GesturePwdActivity. Cancelling stores false
	 * and calls loadMeetingList again, which now passes checkIfSaveGesture.
	 */
	private void showAskIfGesture() {

		Builder builder = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否设置手势密码")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						getSharedPreferences("meeting_3.1.xml", 0).edit()
								.putBoolean("usefesture", true).commit();
						Intent intent = new Intent();
						intent.setClass(MeetingActivity.this,
								GesturePwdActivity.class);
						MeetingActivity.this.startActivity(intent);
						MeetingActivity.this.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						getSharedPreferences("meeting_3.1.xml", 0).edit()
								.putBoolean("usefesture", false).commit();

						loadMeetingList();
					}
				});

		Dialog dlg = builder.create();

		dlg.show();
	}

	/**
	 * The toast is centred, using half of its default offsets.
	 */
	final void showErr(String info) {
		Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
				toast.getYOffset() / 2);
		toast.show();
	}

	@Override
	public void checkupdate(boolean once) {
		StaticDefine.init(this);
		Constants.SERVER_URL = "http://" + StaticDefine.serverupdateip
				+ ":" + StaticDefine.serverupdateport + "/android/";
		UpdateSystem update = new UpdateSystem(this);
		update.doUpdate(once);
	}

	/**
	 * getPref must run before the checkbox is set so that it shows the loaded issavepasswd. The
	 * login button stays disabled until message 5 reports a connection.
	 */
	public void init() {
		user_editor = (EditText) findViewById(R.id.login_edit_account);
		passwd_editor = (EditText) findViewById(R.id.login_edit_pwd);

		user_editor.setOnKeyListener(onKey);
		passwd_editor.setOnKeyListener(onKey);
		
		imageViewLeft = (ImageView) findViewById(R.id.backgroud_left_image);
		imageViewLeft.setImageDrawable(getApplicationContext().getResources().
				getDrawable(R.drawable.left_logo_image));
		
		layout_left = (LinearLayout) findViewById(R.id.backgroud_left_layout);
		layout_left.setBackgroundDrawable(getApplicationContext()
				.getResources().getDrawable(R.drawable.back_left_layout_image));
		
		msgview = (TextView) findViewById(R.id.login_msg_view);
		
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled to stop repeated submits; messages 5 and 6 enable it again, and success
				// finishes the activity.
				login_btn.setEnabled(false);
				sendmsg(0, "");	
			}
		});
		
		about_btn = (Button) findViewById(R.id.login_about);
		about_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAboutManagerDialog();		
			}
		});
			
		msgview.setText("");
		login_btn.setEnabled(false);

		/** 箭头 跳转界面 */
		Button set = (Button) findViewById(R.id.setting_enter);
		set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeetingActivity.this,
						SeetingsActivity.class);
				// Request code 8 is the one onActivityResult handles.
				MeetingActivity.this.startActivityForResult(intent, 8);
			}
		});

		getPref();

		CheckBox rpwd = (CheckBox) findViewById(R.id.login_chk_rmpwd);
		rpwd.setChecked(issavepasswd);
		rpwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				issavepasswd = arg1;
			}
		});
		
		// With the checkbox hidden, issavepasswd keeps the value loaded from preferences.
		rpwd.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 8:
			configchanged = true;
			boolean usegesture = getSharedPreferences("meeting_3.1.xml", 0)
					.getBoolean("usefesture", false);
			boolean hasSetPwd = getSharedPreferences("GUE_PWD", 0).getBoolean(
					"IS_SET", false);
			// 已启用并设置了手势密码，进入手势密码登录
			if (usegesture && hasSetPwd) {
				loginGesturePwd();
			}

			break;
		}
	}
	
	/**
	 * Only connect, disconnect, error and the "login/res" event change state; the message handlers
	 * just build strings.
	 */
	private  IOCallback  mycallback = new IOCallback() {

		@Override
		public void onDisconnect() {
			sendmsg(4, MeetingActivity.this.getString(R.string.mettingServerDisConnected));
		}

		@Override
		public void onConnect() {		
			sendmsg(5, MeetingActivity.this.getString(R.string.mettingServerConnected));
		}

		@Override
		public void onMessage(String data, IOAcknowledge ack) {
			String message = "Server said: " + data;
		}

		@Override
		public void onMessage(JSONObject json, IOAcknowledge ack) {
			try {
				String message = "Server said:" + json.toString(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(SocketIOException socketIOException) {
			socketIOException.printStackTrace();
			sendmsg(4, MeetingActivity.this.getString(R.string.mettingServerDisConnected));
		}

		@Override
		public void on(String event, IOAcknowledge ack, Object... args) {
			String message = "Server triggered event '" + event + "'";
			if (args != null) {
				for (int j = 0; j < args.length; j++) {
					String arg_message = "Server triggered arg :"
							+ args[j].toString();
				}
			}

			// Only a reply carrying exactly one argument is handled, and that argument is cast to
			// JSONObject.
			if (event.equals("login/res") && args != null && args.length == 1) {
				
				JSONObject loginres = (JSONObject) args[0];
				// optInt yields 0 when status is missing, which falls through to the generic
				// response-error message.
				int status = loginres.optInt("status");
				// On 200 the auth token (empty if absent) and the whole reply are stored on
				// SocketManager before message 2 opens the list.
				if (status == HttpStatus.SC_OK) {
					// 登录成功
					String token = loginres.optString("authtoken", "");
					SocketManager.getInstance().authtoken = token ;
					SocketManager.getInstance().setUserObject(loginres);
					//上报统计数据
					a_2.a(MeetingActivity.this, "ev_login_success");
					sendmsg(2, MeetingActivity.this.getString(R.string.mettingLoginSuccess));
				} else {
					// 506 posts the password-error string; 507 to 509 post the user-name error;
					// 405 and 406 post fixed device messages; any other code posts the generic
					// error.
					if (status == 506) {
						// 密码错误
						sendmsg(6, MeetingActivity.this.getString(R.string.mettingLoginPwdError));
					} else if (status == 507 || status ==508|| status == 509) {
						// 用户名错误
						sendmsg(6, MeetingActivity.this.getString(R.string.mettingUserNameError));
					}else if (status ==405) {
						// 没权限
						sendmsg(6, "设备权限不足！");
					}
					else if (status ==406) {
						// 被锁定了
						sendmsg(6, "设备已经锁定，请联系管理员解锁！");
					}				
					else {
						
						sendmsg(6, MeetingActivity.this.getString(R.string.mettingLoginResponError));
					}
					
					
					a_2.a(MeetingActivity.this, "ev_login_fail");
				}
			}

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_account_manager_activity);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//禁止屏幕休眠
		MeetUtil.setKeepScreen(this.getWindow(), true);
		
		init();
		checkupdate(false);
		login_btn.setEnabled(false);
		this.agent = this.getAgent();
		this.serialNo = StaticDefine.loadUuid(this.getApplicationContext());
		this.netInfo = StaticDefine.getNetWork(this.getApplicationContext());	
		
		GlobalBitmapCache.builderCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aboutDialog != null) {
			aboutDialog.free();
		}
		
		GlobalBitmapCache.clearCaches();
	}

	/**
	 * Back finishes the screen, truncates the cache and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();			
			MeetUtil.truncateCache();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Preferences are saved only when this start was not an automatic login.
	 */
	protected void onPause() {
		super.onPause();
		if (!isautologin) {
			savePref(issavepasswd);
		}
		a_2.a(this);
	}

	/**
	 * Every return to the screen disables login and restarts the server check through message 3.
	 */
	protected void onResume() {
		super.onResume();
		a_2.b(this);
		this.login_btn.setEnabled(false);
		sendmsg(3, this.getString(R.string.mettingServerCheck));
	}

	/**
	 * Toggles the dialog; setUI is called after show. The key listener is set again on each call;
	 * it cancels on a menu key press and returns false, so the key is still processed normally.
	 */
	public void showAboutManagerDialog() {

		if (aboutDialog == null) {
			createAboutDialog();
		}

		if (aboutDialog.isShowing()) {
			aboutDialog.cancel();
		} else {
			aboutDialog.show();
			aboutDialog.setUI(serialNo);
		}

		aboutDialog.setCanceledOnTouchOutside(true);

		
		aboutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.cancel();
				}
				return false;
			}
		});
	}
	
	/**
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity.
	 */
	private StHandler mHandler = new StHandler(this);
	
	
	/**
	 * Enter hides the soft keyboard if it is active and is always consumed, so it never reaches
	 * the edit fields.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener(){
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean consumed = false;
			 if (keyCode == KeyEvent.KEYCODE_ENTER) {
		            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
		            if (imm.isActive()) { 
		                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		            }
		            consumed = true ;
		        }
			return consumed;
		}	
	};

}
