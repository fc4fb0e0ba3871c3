/*
 * Stand-in for the analytics SDK's agent class (com.umeng.a.a_2), which can't be had here:
 * a(Context) marks a screen paused, b(Context) resumed, a(Context, String) counts an event.
 * It only logs.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class a_2 {

	private static final String TAG = "analytics";

	public static void a(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void b(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void a(Context context, String event) {
		Log.d(TAG, "event " + event + " in " + context.getClass().getSimpleName());
	}
}
