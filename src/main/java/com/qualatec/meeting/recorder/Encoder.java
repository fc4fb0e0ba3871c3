/*
 * Runs a background loop that takes queued PCM blocks, Speex-encodes each one into bytes and hands
 * the result to a Consumer tagged ENCODED. PcmRecorder feeds it through putData from the recording
 * thread, while run drains the same RingBuffer on its own thread. The queue is capped at the
 * consumer's getMaxSize, and run exits once it sees setRunning(false).
 */
package com.qualatec.meeting.recorder;

import com.qualatec.meeting.pojo.AudioData;
import com.qualatec.meeting.tools.RingBuffer;
import com.trunkbow.speextest.Speex;

public class Encoder implements Runnable{

	private static final String TAG = Encoder.class.getSimpleName();

	/**
	 * 是否在编码
	 */
	private volatile boolean isRunning;

	private volatile int leftSize = 0;

	private Speex speex = null;

	// Data packet size taken by one frame of speex
	private int frameSize = 0;

	private int maxSize = 150;

	private RingBuffer waitEncode = null;

	private Consumer consumer;
	
	public Encoder(Consumer consumer){
		this.consumer = consumer;
		this.maxSize = this.consumer.getMaxSize();
		this.waitEncode = new RingBuffer(maxSize);
		speex = new Speex();
		speex.a();
		frameSize = speex.getFrameSize();
	}

	public boolean isIdle(){
		return leftSize == 0;
	}

	public boolean isRunning() {
		return isRunning;
	}
	
	public void putData(short[] src, int size, int timestamp){
		AudioData audioData = new AudioData();
		audioData.setSize(size);
		short[] temp = new short[size];
		// The copy is needed because PcmRecorder passes its single tempBuffer, which the next read
		// overwrites.
		System.arraycopy(src, 0, temp, 0, size);
		audioData.setSdata(temp);
		audioData.setTimestampInt(timestamp);
		if(this.waitEncode.size() >= maxSize){
			this.waitEncode.remove();
		}
		this.waitEncode.add(audioData);
	}

	@Override
	public void run() {
		while(this.isRunning()){
			if(this.waitEncode.size() > 0){
				// 取出待编码的音频
				AudioData data = (AudioData)this.waitEncode.remove();
				// Gives encode 1024 bytes of output room; only the first dstFrame bytes are valid,
				// and that count goes to the consumer with the buffer.
				byte[] temp = new byte[1024];
				if(data != null){
					int dstFrame = speex.encode(data.getSdata(), 0, temp, data.getSize());

					// A result of zero or less means nothing was produced, and the block is
					// dropped.
					if(dstFrame > 0){
						this.consumer.putData(data.getTimestampInt(), temp, dstFrame, Consumer.ENCODED);
					}
				}
			}else{
				try {
					// An empty queue is polled every 5 ms instead of blocking.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setIdle(){
		leftSize = 0;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

}
