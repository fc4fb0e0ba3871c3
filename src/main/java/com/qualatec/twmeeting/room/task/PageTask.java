/*
 * Base for the queued page commands: it holds the meeting view each command acts on and the fixed
 * type number its subclass passes in.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

public abstract class PageTask implements TaskInterface {
    private int type = 0;
    protected MeetingView meetingview;

    public PageTask(MeetingView meetingview, int type) {
        this.meetingview = meetingview;
        this.type = type;
    }

    @Override
    public abstract void dotask();

    @Override
    public int gettype() {
        return this.type;
    }
}
