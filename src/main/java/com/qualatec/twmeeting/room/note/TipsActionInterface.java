/*
 * Declares one callback that receives a note together with one of its tips.
 */
package com.qualatec.twmeeting.room.note;

public interface TipsActionInterface {
	
	public void showTip( ObjectNote objectnote ,ObjectTip objectTip);
	
}
