/*
 * Queued command of type 4 that carries no data and, when run, calls the meeting view's page-up
 * handler.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

public class PageUpTask extends PageTask {
    public PageUpTask(MeetingView meetingview) {
        super(meetingview, 4);
    }

    @Override
    public void dotask() {
        if (this.meetingview != null) {
            this.meetingview.pageUpTask();
        }
    }
}
