package com.qualatec.twmeeting.room.vote;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Holds the dialog weakly so queued messages do not keep it alive. what 0 rebuilds its list, what 1
 * closes it after the submit reply.
 */
class VoteContentHandler extends Handler {
	WeakReference mActivity;

	VoteContentHandler(VoteContentDialog vpdialog) {
		mActivity = new WeakReference(vpdialog);
	}

	public void handleMessage(Message msg) {
		VoteContentDialog parent = (VoteContentDialog) mActivity.get();
		try {
			switch (msg.what) {
			case 0:
				parent.initAdapter((JSONObject) msg.obj);
				break;
			case 1:
				parent.outexit();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
