/*
 * Runs on the looper of the thread that built the dialog and passes message 0, carrying the parsed
 * polls reply, to initAdapter; other codes do nothing.
 */
package com.qualatec.twmeeting.room.vote;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class VoteManagerHandler extends Handler {
	WeakReference mActivity;

	VoteManagerHandler(VoteManagerDialog vpdialog) {
		mActivity = new WeakReference(vpdialog);
	}

	public void handleMessage(Message msg) {
		VoteManagerDialog parent = (VoteManagerDialog) mActivity.get();
		try {
			switch (msg.what) {
			case 0:
				parent.initAdapter((JSONObject) msg.obj);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
