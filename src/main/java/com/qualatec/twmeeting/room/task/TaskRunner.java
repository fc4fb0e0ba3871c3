package com.qualatec.twmeeting.room.task;

class TaskRunner extends Thread {
    final PageTaskManager manager;

    TaskRunner(PageTaskManager manager) {
        this.manager = manager;
    }

    /**
     * The flags are reset on exit, so the next addTask starts a fresh runner. The flags for a run
     * are set by whoever starts it, so a close made before the runner begins still stops it.
     */
    public void run() {
        this.manager.doTaskAll();
        this.manager.isTaskRunning = false;
        this.manager.isTaskCancle = true;
    }
}
