/*
 * Static helpers shared by the activities. They cover turning the keep-screen-on window flag on or
 * off and showing at most one forced-logout dialog at a time. They also delete the app cache
 * directory on external storage recursively.
 */
package com.qualatec.twmeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class MeetUtil
{
	/**
	 * True from when the logout dialog is shown until it is dismissed; while true, further calls
	 * do nothing.
	 */
	public static boolean ishowlogout=false;
	
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	private static final String savepath=Environment.getExternalStorageDirectory().getPath()+"/.twmeeting/";
	
	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory; a null listing is skipped.
	 */
	private static void doDelete(File f){
		if(f.exists() && f!=null){
			if (f.isDirectory()){
				File[] files=f.listFiles();
				if (files != null) for (File temp : files) {
					doDelete(temp);
				}
			}
			f.delete();
		}
	}

	
	/**
	 * 控制屏幕的休眠
	 */
	public static void setKeepScreen(Window window, boolean isKeep)
	{
		if (isKeep)
		{
			WindowManager.LayoutParams params = window.getAttributes();
			// OR adds only the keep-screen-on bit and leaves the other flags as they were.
			params.flags = params.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			window.setAttributes(params);
		}
		else
		{
			WindowManager.LayoutParams params = window.getAttributes();
			// AND with the inverted bit clears only that flag.
			params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			window.setAttributes(params);
		}
	}

    /**
     * 强制退出登录
     */
    public static void showLogoutDialog(Context context,final ControlCallBack callback)
    {
        if (!ishowlogout)
        {
            ishowlogout=true;
            String name="";
            name=context.getString(R.string.exit_notice) ;
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.text_tips)).setMessage(name).create();
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.text_ok), new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface arg0, int arg1)
                {
                    // Cancel also dismisses the dialog, so the dismiss listener below runs after
                    // this button as well.
                    arg0.cancel();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public final void onDismiss(DialogInterface di)
                {
                    // Any dismissal, including back, frees the guard and reports false to the
                    // callback.
                    ishowlogout=false;
  			      if(callback!=null){
			    	  callback.callback_logout(false);
			      }
                }
            });
            dialog.show();
        }
    }

    public static void truncateCache(){
    	//直接清除相关目录的文件
    	doDelete(new File(MeetUtil.savepath));
    }

}
