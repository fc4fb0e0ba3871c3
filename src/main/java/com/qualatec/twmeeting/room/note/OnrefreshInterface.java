/*
 * A callback that NoteView.makePage invokes after each redraw request.
 */
package com.qualatec.twmeeting.room.note;

public interface OnrefreshInterface {
	/**
	 * 更新接口
	 */
	public void onRefresh();
}
