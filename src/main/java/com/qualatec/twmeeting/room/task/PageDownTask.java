/*
 * Queued command of type 3 that carries no data and, when run, calls the meeting view's page-down
 * handler.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

public class PageDownTask extends PageTask {
    public PageDownTask(MeetingView meetingview) {
        super(meetingview, 3);
    }

    @Override
    public void dotask() {
        if (this.meetingview != null) {
            this.meetingview.pageDownTask();
        }
    }
}
