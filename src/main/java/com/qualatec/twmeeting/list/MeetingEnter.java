/*
 * Receives the reply JSON of a created meeting so its owner can enter it.
 */
package com.qualatec.twmeeting.list;

public interface MeetingEnter {
	void doEnter(String jsondata);
}
