/*
 * Receives audio from the Encoder and Decoder threads, either as encoded bytes tagged ENCODED or
 * as decoded samples tagged DECODED. getMaxSize sets their queue capacity.
 */
package com.qualatec.meeting.recorder;

public interface Consumer {

	int ENCODED = 1;
	int DECODED = 2;
	public void putData(int timestamp, byte[] data, int size, int type);
	public void putData(int timestamp, short[] data, int size, int type);

	public boolean isRunning();
	public void notifyClientMutex(String msg);
	public int getMaxSize();
	public void setRunning(boolean isRunning);
}
