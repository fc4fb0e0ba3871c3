/*
 * One method receives the returned value, the other the error text.
 */
package com.qualatec.twmeeting.util;

/**
 * Result of a REST task run by SocketManager; called on its worker thread.
 */
public interface HttpActionCallback {
	void onHttpActionVal(String val);

	void onHttpActionError(String err);
}
