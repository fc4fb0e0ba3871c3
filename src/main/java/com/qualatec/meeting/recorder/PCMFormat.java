/*
 * Pairs each Android PCM encoding constant with its bytes per frame: 1 for 8-bit and 2 for 16-bit.
 * Dividing a byte count by getBytesPerFrame therefore gives a frame count.
 */
package com.qualatec.meeting.recorder;

import android.media.AudioFormat;

public enum PCMFormat {
	PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT), PCM_16BIT(2,
			AudioFormat.ENCODING_PCM_16BIT);

	private int bytesPerFrame;
	private int audioFormat;

	private PCMFormat(int bytesPerFrame, int audioFormat) {
		this.bytesPerFrame = bytesPerFrame;
		this.audioFormat = audioFormat;
	}

	public final int getAudioFormat() {
		return audioFormat;
	}

	public final int getBytesPerFrame() {
		return bytesPerFrame;
	}

	/**
	 * The setters change the shared enum constant, so every user of that constant in the process
	 * sees the change.
	 */
	public final void setAudioFormat(int audioFormat) {
		this.audioFormat = audioFormat;
	}

	public final void setBytesPerFrame(int bytesPerFrame) {
		this.bytesPerFrame = bytesPerFrame;
	}

}
