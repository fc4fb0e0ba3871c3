/*
 * Shows a reconnect dialog after a session is lost and logs in again with the credentials stored
 * on the shared SocketManager. showLogoutDialog points the socket callback at this manager, shows
 * the dialog and posts message 0; onConnect posts it too. StHandler turns message 0 into doLogin,
 * 1 into showMsg and 2 into doLoginSuccess. A "login/res" event updates the dialog text and, on
 * status 200, closes it, and dismissing the dialog reports the result to the caller's
 * ControlCallBack.
 */
package com.qualatec.twmeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Message;

import com.qualatec.twmeeting.socketio.SocketManager;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ReconnectManager {
    Context context;
	/**
	 * Keeps showLogoutDialog from running again while its dialog is open; the dismiss listener
	 * resets it.
	 */
	boolean ishowlogout=false;
	/**
	 * Value passed to ControlCallBack on dismiss; only doLoginSuccess sets it true.
	 */
	boolean isreconnected = false;
	private String serialNo = "";
	private String netInfo = "";
	private String agent;
    public ReconnectManager(Context ctx) {
		context=ctx;
		// One dialog is reused: showLogoutDialog configures it and showMsg replaces its text.
		messageDialog=new AlertDialog.Builder(context).create();
		agent = getAgent();
		serialNo = StaticDefine.loadUuid(context.getApplicationContext());
		netInfo = StaticDefine.getNetWork(context.getApplicationContext());
    }
	/**
	 * StHandler keeps only a weak reference to this manager.
	 */
	private StHandler mHandler = new StHandler(this);
	
	
	final void doLogin() {
		try{
			SocketManager manage = SocketManager.getInstance();
			// With no open connection nothing is sent; a later onConnect posts message 0 again.
			if(manage.isconnected())
			{
				String un=manage.username;
				String pwd=manage.password;
				sendmsg(1, context.getString(R.string.alert_reconnect_login));
				// The reply comes back as the "login/res" event handled in callback.on.
				manage.doLogin(callback, un, pwd, serialNo, netInfo,agent);
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	final void doLoginSuccess() {
		isreconnected=true;
		// Dismissing runs the listener from showLogoutDialog, which reports true.
		messageDialog.dismiss();
	}

	/**
	 * Builds "android <release>; <lang>-<country>;[ brand model]<build id>;<hardware>;
	 * <versionCode>; <versionName>", with the country lowercased and no separator before the build
	 * id.
	 */
	private String getAgent() {
		StringBuilder sb = new StringBuilder();
		sb.append("android ");
		String version = Build.VERSION.RELEASE;
		if (version.length() > 0) {
			// A release string not starting with a digit is replaced by the codename.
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
				sb.append(country.toLowerCase());
			}
		} else {
			sb.append("en");
		}
		sb.append(";");

		// Brand and model are added only on final releases, where CODENAME is "REL".
		if ("REL".equals(Build.VERSION.CODENAME)) {
			final String model = Build.MODEL;
			final String brand = Build.BRAND;
			if (brand.length() > 0) {
				sb.append(" ").append(brand);
			}
			if (model.length() > 0) {
				sb.append(" ").append(model);
			}
		}
		final String id = Build.ID;
		if (id.length() > 0) {
			sb.append(id);
		}
		sb.append(";");
		sb.append(Build.HARDWARE);
		sb.append("; ");

		// If the package lookup fails, the string ends with "<hardware>; ".
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append(info.versionCode);
			sb.append("; ");
			sb.append(info.versionName);
		}catch(Exception e){
		}
		return sb.toString();
	}


	private IOCallback callback=new IOCallback() {
		@Override
		public void onMessage(JSONObject json, IOAcknowledge ack) {
			try {
				String message = "Server said:" + json.toString(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMessage(String data, IOAcknowledge ack) {
			String message = "Server said: " + data;
		}

		@Override
		public void onError(SocketIOException socketIOException) {
		}

		@Override
		public void onDisconnect() {
		}

		@Override
		public void onConnect() {
			// Each connection posts message 0, so a login is attempted on every reconnect.
			sendmsg(0, "");
		}

		@Override
		public void on(String event, IOAcknowledge ack, Object... args) {
			String message = "Server triggered event '" + event + "'";
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					String a = "Server triggered arg :" + args[i].toString();
				}
			}
			if( event.equals("login/res")) {
				// Only a reply with exactly one argument is handled, and it is cast to JSONObject.
				if(args!=null && args.length==1)
				{
					JSONObject jsobj=(JSONObject)args[0];
					int status = jsobj.optInt("status");
					// Only status 200 stores the token and user object, shows success, then posts
					// message 2 to close the dialog; any other status shows the failure text and
					// leaves the dialog open.
					if(status==HttpStatus.SC_OK) {
						String authtoken = jsobj.optString("authtoken", "");
						SocketManager.getInstance().authtoken=authtoken;
						SocketManager.getInstance().setUserObject(jsobj);
						sendmsg(1, context.getString(R.string.alert_reconnect_success));
						sendmsg(2,"");
					}
					else
					{
						sendmsg(1,context.getString(R.string.alert_reconnect_fail));
					}
				}
			}
		}
	};
	/**
	 * Socket callbacks post here, so dialog and login work runs on the looper of the thread that
	 * created this manager.
	 */
	final void sendmsg(int type, Object msg) {
		Message m = new Message();
		m.what = type;
		m.obj = msg;
		mHandler.sendMessage(m);
	}


	private AlertDialog messageDialog;

	final void showMsg(String msg){
		messageDialog.setMessage(msg);
		messageDialog.show();
	}

    public void showLogoutDialog(final ControlCallBack back) {
    	if(ishowlogout==false) {
			isreconnected = false;
			// Routes socket events to this manager's callback from now on.
			SocketManager.getInstance().setCallBack(callback);
			ishowlogout = true;
			String statusMessage=messageDialog.getContext().getString(R.string.alert_logout);
			messageDialog.setTitle(messageDialog.getContext().getString(R.string.alert_reconnect));
			messageDialog.setMessage(statusMessage);
			messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, messageDialog.getContext().getString(R.string.alert_reconnect_relogin), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The relogin button closes the dialog with isreconnected false, so the caller
					// gets false.
					isreconnected=false;
					dialog.cancel();
				}
			});
			messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												   public void onDismiss(DialogInterface dialog) {
													   ishowlogout = false;
													   if (back != null) {
														   back.callback_logout(isreconnected);
													   }
												   }
											   }
			);
			messageDialog.show();
			// Tries a login at once in case the socket is already connected.
			sendmsg(0,"");
		}
    }
	
}
