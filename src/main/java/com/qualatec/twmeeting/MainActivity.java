/*
 * Splash screen that shows a launch image sized to the display, then opens the next screen after
 * about a second. On create it clears unfinished gesture setup data. On the first resume it starts
 * SiteTask, whose completion calls startLoad. startLoad opens GesturePwdActivity only when
 * gestures are enabled and a gesture is set, otherwise MeetingActivity, and finishes the splash.
 */
package com.qualatec.twmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;

import com.qualatec.twmeeting.cache.CacheImagwView;

public class MainActivity extends Activity
{

    /** 启动画面 */
    private CacheImagwView main_theme;

    /**
     * Kept so onDestroy can cancel it if the splash closes before the delay ends.
     */
    private SiteTask sitetask;

    /**
     * Makes load start SiteTask only once, even though onResume runs on every return to the
     * foreground.
     */
    private Boolean isfirst = true;

    /**
     * When usefesture is true but IS_SET is false, the whole GUE_PWD file is cleared so an
     * interrupted setup begins again at the first drawing.
     */
    private void checkReset() {
        SharedPreferences preferences = getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE);
        boolean usefesture = preferences.getBoolean("usefesture", false);

        SharedPreferences pwd = getSharedPreferences("GUE_PWD", MODE_PRIVATE);
        boolean setFlag = pwd.getBoolean("IS_SET", false);
        //开启了手势但手势密码未设置成功时，这里做一次重置
        if (usefesture) {
        	if (!setFlag) {
        		SharedPreferences sf = this.getSharedPreferences("GUE_PWD", Context.MODE_PRIVATE);
        		Editor editor = sf.edit();
        		editor.clear();
        		editor.commit();
			}
		}
    }

    private void init()
    {

    }

    private void load()
    {
        if (isfirst)
        {
            // 第一次
            isfirst = false;
            sitetask = new SiteTask(this);
            sitetask.execute();
        }
    }

    /**
     * Called from SiteTask.onPostExecute on the main thread.
     */
    final void startLoad()
    {
        Intent intent = new Intent();

        //判断是否显示手势画面
        SharedPreferences preferences = getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE);
        boolean usefesture = preferences.getBoolean("usefesture", false);
        SharedPreferences userpasswordsp = this.getSharedPreferences("GUE_PWD", MODE_PRIVATE);
        boolean setFlag = userpasswordsp.getBoolean("IS_SET", false);
        // Both flags are required; an enabled gesture with no saved pattern goes to
        // MeetingActivity.
        if(usefesture && setFlag){
        	intent.setClass(MainActivity.this, GesturePwdActivity.class);
        } else {
        	intent.setClass(MainActivity.this, MeetingActivity.class);
        }
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度（像素）
        int viewheight = 0;
        int viewwidth = 0;
        // 横屏计算宽度大小
        if (screenWidth > screenHeight)
        {
            viewheight = Math.min(screenWidth, screenHeight);
            viewwidth = (int) (1.03 * viewheight);
        }
        else
        {
            // 竖屏计算高度大小
            viewwidth = Math.min(screenWidth, screenHeight);
            viewheight = screenHeight;
        }
        main_theme = new CacheImagwView(getApplicationContext());
        if (screenWidth > screenHeight)
        {
            LayoutParams para_mt = new LayoutParams(viewwidth, viewheight);
            main_theme.setLayoutParams(para_mt);
        }
        else
        {
            LayoutParams para_mt = new LayoutParams(viewwidth, LayoutParams.MATCH_PARENT);
            main_theme.setLayoutParams(para_mt);
        }
        // CENTER_CROP fills the view while keeping the image aspect ratio and crops whatever
        // overflows.
        main_theme.setScaleType(ScaleType.CENTER_CROP);
        main_theme.setImageDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.main_theme_land));
        LayoutParams param = new LayoutParams(viewwidth, viewheight);
        setContentView(main_theme, param);
        // Runs before the first onResume, so startLoad later reads the preferences after any
        // reset.
        checkReset();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (sitetask != null)
            {
                // Cancelling interrupts the sleep in doInBackground, and AsyncTask then skips
                // onPostExecute, so no navigation follows a destroyed splash.
                sitetask.cancel(true);
                sitetask = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press is consumed so the splash cannot be left early; repeat events go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        load();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
