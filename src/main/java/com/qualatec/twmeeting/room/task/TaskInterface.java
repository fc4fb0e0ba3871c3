/*
 * Contract for queued commands: run the work, and report a type number.
 */
package com.qualatec.twmeeting.room.task;

public interface TaskInterface {
    void dotask();

    int gettype();
}
