/*
 * One method passes the dialog's boolean result to the implementer.
 */
package com.qualatec.twmeeting;

/**
 * Answer of the logout / reconnect dialog.
 */
public interface ControlCallBack {
	void callback_logout(boolean ok);
}
