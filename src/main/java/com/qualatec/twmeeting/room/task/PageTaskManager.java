/*
 * Moves page commands from any calling thread onto one background runner. Each public request
 * wraps its arguments in a task, appends it to a synchronized list and wakes the runner, which
 * removes tasks from the head and runs them in arrival order. While the list is empty, the runner
 * waits on the lock object's monitor. Either close or a task that throws ends the runner, and the
 * next request then starts a new one.
 */
package com.qualatec.twmeeting.room.task;

import com.qualatec.twmeeting.room.MeetingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class PageTaskManager {
    private MeetingView meetingview;
    private List taskList;
    boolean isTaskCancle = false;
    boolean isTaskRunning = false;
    private Lock lock = new ReentrantLock();
    String TAG = "yywview1";

    public PageTaskManager(MeetingView v) {
        this.meetingview = v;
        this.taskList = Collections.synchronizedList(new ArrayList());
        if (!this.isTaskRunning) {
            this.isTaskRunning = true;
            new TaskRunner(this).start();
        }
    }

    /**
     * Restarts the runner if the previous one has exited, clearing the cancel flag first so the
     * new loop does not stop at once; the notify afterwards wakes a runner that is waiting.
     */
    private void addTask(TaskInterface t) {
        this.taskList.add(t);
        if (!this.isTaskRunning) {
            this.isTaskRunning = true;
            this.isTaskCancle = false;
            new TaskRunner(this).start();
        }
        wakeTask();
    }

    /**
     * Runs on the runner thread and executes tasks one at a time in FIFO order. An exception from
     * a task reaches the outer catch and ends the loop. Tasks still queued when the loop ends stay
     * in the list for the next runner.
     */
    final void doTaskAll() {
        try {
            do {
                if (this.taskList.size() > 0) {
                    TaskInterface task = (TaskInterface) this.taskList.remove(0);
                    task.dotask();
                } else {
                    synchronized (this.lock) {
                        try {
                            // Checked again under the lock, so a task or close that arrives in
                            // between is not missed.
                            while (this.taskList.size() == 0 && !this.isTaskCancle) {
                                this.lock.wait();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } while (!this.isTaskCancle);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void wakeTask() {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    public void changPage(int pos) {
        ChangePageTask task = new ChangePageTask(this.meetingview);
        task.changPage(pos);
        addTask(task);
    }

    public void changPageAndScale(boolean isdopublish, boolean isreset, int pos, double scale, double xdis, double ydis) {
        ChangePageAndScaleTask task = new ChangePageAndScaleTask(this.meetingview);
        task.changPageAndScale(isdopublish, isreset, pos, scale, xdis, ydis);
        addTask(task);
    }

    public void close() {
        this.isTaskCancle = true;
        wakeTask();
    }

    public void pageDown() {
        addTask(new PageDownTask(this.meetingview));
    }

    public void pageUp() {
        addTask(new PageUpTask(this.meetingview));
    }

    public void recvRemark(JSONObject res) {
        RecvRemarkTask task = new RecvRemarkTask(this.meetingview);
        task.recvRemark(res);
        addTask(task);
    }
}
