/*
 * Queued command of type 5 that holds a received JSON object and, when run, passes it to the
 * meeting view's remark handler; recvRemark must set it before queuing.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

import org.json.JSONObject;

public class RecvRemarkTask extends PageTask {
    private JSONObject res;

    public RecvRemarkTask(MeetingView meetingview) {
        super(meetingview, 5);
    }

    @Override
    public void dotask() {
        if (this.meetingview != null) {
            this.meetingview.recvRemarkTask(this.res);
        }
    }

    public void recvRemark(JSONObject res) {
        this.res = res;
    }
}
