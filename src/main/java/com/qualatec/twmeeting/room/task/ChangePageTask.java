/*
 * Queued command of type 1 that stores a page position through changPage and, when run, asks the
 * meeting view to switch to it.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

public class ChangePageTask extends PageTask {
    private int pos;

    public ChangePageTask(MeetingView meetingview) {
        super(meetingview, 1);
    }

    public void changPage(int pos) {
        this.pos = pos;
    }

    @Override
    public void dotask() {
        if (this.meetingview != null) {
            this.meetingview.changPageTask(this.pos);
        }
    }
}
