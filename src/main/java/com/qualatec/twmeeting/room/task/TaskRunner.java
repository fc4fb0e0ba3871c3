package com.qualatec.twmeeting.room.task;

class TaskRunner extends Thread {
    final PageTaskManager manager;

    TaskRunner(PageTaskManager manager) {
        this.manager = manager;
    }

    /**
     * The flags are reset on exit, so the next addTask starts a fresh runner. Clearing the cancel
     * flag at start lets a runner started after close keep running.
     */
    public void run() {
        this.manager.isTaskRunning = true;
        this.manager.isTaskCancle = false;
        this.manager.doTaskAll();
        this.manager.isTaskRunning = false;
        this.manager.isTaskCancle = true;
        String str = this.manager.TAG;
    }
}
