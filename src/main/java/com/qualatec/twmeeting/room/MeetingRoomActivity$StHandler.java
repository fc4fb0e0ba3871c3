package com.qualatec.twmeeting.room;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.comment.RemarkObj;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Runs every UI change for the meeting room on the handler's thread. Background tasks and
 * callbacks post here by message code instead of touching views.
 */
class MeetingRoomActivity$StHandler extends Handler {

	/**
	 * Weak, so queued messages do not keep a finished activity in memory.
	 */
	WeakReference mActivity;

	MeetingRoomActivity$StHandler(MeetingRoomActivity activity) {
		mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		MeetingRoomActivity activity = (MeetingRoomActivity) mActivity.get();
		if (activity == null)
			return;
		// Once exit has started, pending messages are dropped instead of updating a closing
		// screen.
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
				// The text must contain a '#'. The first two '#'-separated parts are passed
				// separately.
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
				activity.showInputDialog(activity.getString(R.string.changename),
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
				activity.doChangeMeetingSubjectStatus((MeetingRoomActivity$commObj) msg.obj);
				break;
			case 33:
				activity.doChangeMeetingPollStatus((MeetingRoomActivity$commObj) msg.obj);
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
				// The same-screen prompt is offered only when the screen is not already shared and
				// the meeting was not auto-started.
				if (!activity.issamescreen && !activity.autoStart)
					activity.showSameScreenDialog();
				break;
			case 105:
				activity.showErrLong(msg.obj.toString());
				break;
			case 106:
				// draw the sound level samples as vertical bars
				double[] buffer = (double[]) msg.obj;
				// Each sample becomes a one-pixel-wide column from y = 40 - sample*10, truncated,
				// down to 40. A sample of 2.5 gives a bar from 15 to 40.
				activity.canvas.drawColor(Color.parseColor("#363E45"));
				float[] fb = new float[buffer.length];
				for (int i = 0; i < buffer.length; i++) {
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
			case 701:
				String pars = msg.obj.toString();
				try {
					int max = activity.progressBar1.getMax();
					int value = Integer.valueOf(pars);
					// Percent of the bar maximum, capped at 100: max 200 and value 50 give 25. A
					// zero max yields NaN or infinity, which rounds to 0 or is capped at 100.
					int progress = Math.round((float)value/max*100);
					if(progress>100)
						progress = 100;
					activity.textView_progress.setText("资料进度："+progress+"%");
					activity.progressBar1.setProgress(value);
					// Reaching 100 hides both the progress text and the bar.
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
				activity.rongyunLogin();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
