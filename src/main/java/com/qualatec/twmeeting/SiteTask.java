/*
 * Background task that holds the splash for about one second and then, on the main thread, calls
 * startLoad on the MainActivity if it is still reachable.
 */
package com.qualatec.twmeeting;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class SiteTask extends AsyncTask<String, Integer, Integer>
{
	/**
	 * A weak reference, so a running task does not keep a finished activity alive.
	 */
	private WeakReference activityWeakReference;

	public SiteTask(MainActivity activity)
	{
		activityWeakReference = new WeakReference<MainActivity>(activity);

	}

	@Override
	protected Integer doInBackground(String... arg0)
	{
		try
		{
			// 只需要这一个时间就好
			long showtimes = System.nanoTime();
			Thread.sleep(100L); // 让启动页多显示一些时间
			// The remaining wait is 1000 ms minus the time elapsed; after a 100 ms sleep nt is
			// about 900, so the total is about one second.
			long nt = 1000L - (System.nanoTime() - showtimes) / 1000000L;
			if (nt >= 0L && nt < 1000L)
			{
				Thread.sleep(nt);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void onPostExecute(Integer res)
	{
		MainActivity a = (MainActivity) activityWeakReference.get();
        //等待再执行后续
        if (a != null) {
            a.startLoad();
        }
	}

}
