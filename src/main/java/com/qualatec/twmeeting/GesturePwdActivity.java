/*
 * Shows a nine-point gesture screen whose prompt text comes from flags in the "GUE_PWD"
 * preferences, and routes the user to MeetingActivity when they reset the gesture, switch user, or
 * turn gestures off in settings. On create it builds the views, runs an update check without a
 * hint, loads the serial number for the about dialog and builds the bitmap cache. The settings
 * button opens SeetingsActivity with request code 8. Its result marks the configuration as
 * changed, so the next onResume call to resetSocket re-applies the server address even when the
 * socket is still connected.
 */
package com.qualatec.twmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.twmeeting.cache.GlobalBitmapCache;
import com.qualatec.twmeeting.config.SeetingsActivity;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.update.CheckUpdate;
import com.qualatec.update.Constants;
import com.qualatec.update.UpdateSystem;
import com.umeng.a.a_2;

/**
 * 
 * 手势进入会议系统
 *
 */
public class GesturePwdActivity extends Activity implements CheckUpdate
{
    private ImageButton about_btn;

    /**
     * Created lazily on the first about tap and then reused; each later tap toggles it between
     * shown and cancelled.
     */
    private AboutDialog aboutDialog;

    private ImageButton set_btn;

    private LinearLayout layout_main;

    private LinearLayout layout_nine;

    //** 操作提示文本 */
    TextView showInfo;

    /**
     * Read from IS_SET_FIRST only while IS_SET is false; true means the first drawing was saved
     * and the prompt asks for it again.
     */
    boolean isSetFirst = false;
	// 配置参数是否改变
	boolean configchanged = false;
	
    /** 进入手势密码管理 */
    private TextView forgetpasswd;

    /** 使用其他用户登录 */
    private TextView anotheruser;

    NinePointLineView ninePointView;

    /**
     * Created during construction on the main thread, so runnables posted to it run there after
     * the current lifecycle callback returns.
     */
    private Handler handler = new Handler();
    
    /**
     * Empty until onCreate loads it; it is only read when the about dialog is shown.
     */
    private String serialNo="";

    /**
     * 创建关于对话框
     */
    private void createAboutDialog()
    {
        if (aboutDialog == null)
        {
            aboutDialog = new AboutDialog(this, R.style.dialog);
        }
    }

    /**
     * Sets usefesture to true and clears every key in GUE_PWD, including IS_SET, so
     * MainActivity.startLoad routes to MeetingActivity rather than back here until a gesture is
     * set again.
     */
    final void forgetPasswd()
    {
        SharedPreferences preferences = getSharedPreferences("meeting_3.1.xml", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("usefesture", true);
        editor.commit();

        SharedPreferences _gesturePasswords = this.getSharedPreferences("GUE_PWD", MODE_PRIVATE);
        Editor _editor = _gesturePasswords.edit();
        _editor.clear();
        _editor.commit();

        Intent intent = new Intent();
        intent.setClass(GesturePwdActivity.this, MeetingActivity.class);
        GesturePwdActivity.this.startActivity(intent);
        GesturePwdActivity.this.finish();

    }

    /**
     * Same navigation as forgetPasswd, but both preference files are left untouched.
     */
    final void loginAnotherUser()
    {
        Intent intent = new Intent();
        intent.setClass(GesturePwdActivity.this, MeetingActivity.class);
        GesturePwdActivity.this.startActivity(intent);
        GesturePwdActivity.this.finish();
    }

    /**
     * StaticDefine.init runs first so that the server ip and port read next reflect any settings
     * change; they are captured as finals at this moment.
     */
    private void resetSocket()
    {
        StaticDefine.init(this);
        final String ip = StaticDefine.serverip;
        final String port = StaticDefine.serverport;
        // The socket callback is cleared on every resume, whether or not a reconnect follows.
        SocketManager.getInstance().setCallBack(null);
        // A reconnect is queued when settings changed or the socket is down; otherwise the
        // existing connection is kept.
        if (configchanged || !SocketManager.getInstance().isconnected()) {
            handler.post(new Runnable() {
                public void run() {
                	 // The flag is reset inside the posted runnable, so a second resume before it
                	 // runs still sees the change.
                	 configchanged=false;
                     SocketManager.getInstance().setConfig(ip, port);
                }
            });
        }
    }

	@Override
	public void checkupdate(boolean ishint) {
		  /* 设置服务 */
        StaticDefine.init(this);
        Constants.SERVER_URL ="http://"+ StaticDefine.serverupdateip + ":" + StaticDefine.serverupdateport + "/android/";
        new UpdateSystem(this).doUpdate(ishint);
	}

    /**
     * With IS_SET true it shows the login prompt. Otherwise IS_SET_FIRST picks between the
     * first-draw prompt and the draw-again prompt. Missing keys read as false, so an empty file
     * gives the first-draw prompt.
     */
    public void getSetPwd()
    {
        SharedPreferences setpwd = getSharedPreferences("GUE_PWD", MODE_PRIVATE);
        boolean setFlag = setpwd.getBoolean("IS_SET", false);
        if (!setFlag)
        {
            isSetFirst = setpwd.getBoolean("IS_SET_FIRST", false);
            if (!isSetFirst)
            {
                showInfo.setText(getResources().getString(R.string.gesture_draw_pattern));
                // Same file as setpwd; any partial setup data is discarded so drawing starts from
                // scratch.
                SharedPreferences sf = this.getSharedPreferences("GUE_PWD", MODE_PRIVATE);
                Editor editor = sf.edit();
                editor.clear();
                editor.commit();
            }
            else
            {
                showInfo.setText(getResources().getString(R.string.gesture_draw_pattern_twice));
            }
            // Checked last, so the mismatch message overrides whichever setup prompt was set
            // above.
            boolean secondError = setpwd.getBoolean("SECOND_ERROR", false);
            if (secondError)
            {
                showInfo.setText(getResources().getString(R.string.gesture_not_same));
            }
        }
        else
        {
            showInfo.setText(getResources().getString(R.string.gesture_login_draw_pattern));
        }

    }

    /**
     * showInfo must be assigned before the getSetPwd call at the end, since getSetPwd writes the
     * prompt into it.
     */
    public void init()
    {
        layout_main = (LinearLayout) findViewById(R.id.layout_main);

        // The pattern view is built in code and placed inside the layout_nine container.
        ninePointView = new NinePointLineView(this);

        layout_nine = (LinearLayout) findViewById(R.id.layout_nine);

        layout_nine.addView(ninePointView);

        showInfo = (TextView) findViewById(R.id.showInfo);

        forgetpasswd = (TextView) findViewById(R.id.forgetpassword);
        forgetpasswd.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                forgetPasswd();
            }

        });

        anotheruser = (TextView) findViewById(R.id.logininotherface);
        anotheruser.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                loginAnotherUser();
            }

        });

        about_btn = (ImageButton) findViewById(R.id.about_btn);
        about_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        showAboutManagerDialog();
			}
		});
        set_btn = (ImageButton) findViewById(R.id.set_btn);
        set_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	            Intent intent = new Intent(GesturePwdActivity.this, SeetingsActivity.class);
	            // Request code 8 is the value onActivityResult matches.
	            startActivityForResult(intent, 8);
			}
		});
        getSetPwd();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including cancel, is treated as a possible configuration change; data
		// is not read.
		if (8==requestCode) {
			configchanged = true;
			SharedPreferences preferences = getSharedPreferences("meeting_3.1.xml", MODE_PRIVATE);
			boolean usefesture = preferences.getBoolean("usefesture", false);
			// If gestures were turned off in settings, this screen is left for MeetingActivity.
			if (!usefesture) {
				loginAnotherUser();
			}
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window rejects it with an
        // exception.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        MeetUtil.setKeepScreen(getWindow(), true);
        init();
        checkupdate(false);
        serialNo = StaticDefine.loadUuid(getApplicationContext());
        GlobalBitmapCache.builderCache();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the screen and deletes the cache directory; returning true keeps the
        // default back handling from also running.
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            MeetUtil.truncateCache();
            processed = true;
        } else
        {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onActivityResult runs before onResume, so a return from settings reaches resetSocket
        // with configchanged already true.
        resetSocket();
        a_2.b(this);
    }

    /**
     * Consumes the enter key and hides the soft keyboard; all other keys pass through unhandled.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
            	//隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0 );
                }
                handled = true;
            }
            return handled;
        }
    };

    	
	/**
	 * Toggles the dialog: it shows it with the serial number if hidden, and cancels it if showing.
	 * The listeners are reattached on every call.
	 */
	public void showAboutManagerDialog()
	{
		if (aboutDialog == null)
		{
			createAboutDialog();
		}

		if (!aboutDialog.isShowing())
		{
			aboutDialog.show();
			aboutDialog.setUI(serialNo);
		}
		else
		{
			aboutDialog.cancel();
		}
		aboutDialog.setCanceledOnTouchOutside(true);
		aboutDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Menu key down cancels the dialog; returning false still lets the dialog process
				// the key.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					dialog.cancel();
				}
				return false;
			}
		});
	}

}
