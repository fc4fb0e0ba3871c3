/*
 * Queued command of type 2 that captures a target page, a zoom scale, x and y offsets, a publish
 * flag and a reset flag, and later replays them on the meeting view from the manager's runner
 * thread.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

public class ChangePageAndScaleTask extends PageTask {
    private boolean isdopublish;
    private boolean isreset;
    private int pos;
    private double scale;
    private double xdis;
    private double ydis;

    public ChangePageAndScaleTask(MeetingView meetingview) {
        super(meetingview, 2);
    }

    /**
     * Must be called before the task is queued, because dotask reads the fields as they stand.
     */
    public void changPageAndScale(boolean isdopublish, boolean isreset, int pos, double scale, double xdis, double ydis) {
        this.isdopublish = isdopublish;
        this.isreset = isreset;
        this.pos = pos;
        this.scale = scale;
        this.xdis = xdis;
        this.ydis = ydis;
    }

    @Override
    public void dotask() {
        if (this.meetingview != null) {
            this.meetingview.changPageAndScaleTask(this.isdopublish, this.isreset, this.pos, this.scale, this.xdis, this.ydis);
        }
    }
}
