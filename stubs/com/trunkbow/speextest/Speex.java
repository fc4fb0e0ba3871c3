/*
 * Stand-in for the native Speex codec wrapper (com.trunkbow.speextest.Speex), which can't be had
 * here. Hands on to the pure-Java Speex (org.xiph.speex): narrowband (mode 0), 8000 Hz, mono,
 * one frame of 160 samples per encode call.
 */
package com.trunkbow.speextest;

import java.io.StreamCorruptedException;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

public class Speex {

	private static final int MODE_NARROWBAND = 0;
	private static final int QUALITY = 8;
	private static final int SAMPLING_RATE = 8000;
	private static final int CHANNELS = 1;

	private SpeexEncoder encoder;
	private SpeexDecoder decoder;
	private int frameSize;

	public Speex() {
	}

	/**
	 * Opens the encoder and the decoder.
	 */
	public void a() {
		encoder = new SpeexEncoder();
		encoder.init(MODE_NARROWBAND, QUALITY, SAMPLING_RATE, CHANNELS);
		decoder = new SpeexDecoder();
		decoder.init(MODE_NARROWBAND, SAMPLING_RATE, CHANNELS, false);
		frameSize = encoder.getFrameSize();
	}

	public int getFrameSize() {
		return frameSize;
	}

	/**
	 * Encodes one frame from lin[offset..offset+size) (a short read is padded with silence) into
	 * out; returns the bytes written.
	 */
	public int encode(short[] lin, int offset, byte[] out, int size) {
		short[] frame = new short[frameSize];
		System.arraycopy(lin, offset, frame, 0, Math.min(size, frameSize));
		encoder.processData(frame, 0, frameSize);
		return encoder.getProcessedData(out, 0);
	}

	/**
	 * Decodes the size bytes of in (one frame) into lin; returns the samples written.
	 */
	public int decode(byte[] in, short[] lin, int size) {
		try {
			decoder.processData(in, 0, size);
		} catch (StreamCorruptedException e) {
			return 0;
		}
		return decoder.getProcessedData(lin, 0);
	}
}
