/*
 * Runs a background loop that takes queued Speex packets, decodes them to 16-bit samples and hands
 * those to a Consumer tagged DECODED. It also posts a 160-point FFT of each frame to a Handler as
 * message 106. putData runs on the producing thread and run on the decoding thread, and the two
 * share only the RingBuffer. setRunning(true) must come before the thread starts, or run returns
 * at once.
 */
package com.qualatec.meeting.player;

import android.os.Handler;
import android.os.Message;

import ca.uol.aig.fftpack.RealDoubleFFT;

import com.qualatec.meeting.pojo.AudioData;
import com.qualatec.meeting.recorder.Consumer;
import com.qualatec.meeting.tools.RingBuffer;
import com.trunkbow.speextest.Speex;

public class Decoder implements Runnable {

	private static final String TAG = Decoder.class.getSimpleName();

	/**
	 * 是否在解码
	 */
	private volatile boolean isRunning;


	private volatile int leftSize = 0;

	private Speex speex = null;

	private Handler mHandler = null;



	private int maxSize = 150;
	
	private RingBuffer waitDecode = null;

	private Consumer consumer;
	
	public Decoder(Consumer consumer, Handler handler){
		this.consumer = consumer;
		this.mHandler = handler;
		// Queue capacity comes from the consumer, so the default 150 is replaced before the
		// RingBuffer is sized.
		this.maxSize = this.consumer.getMaxSize();
		this.waitDecode = new RingBuffer(maxSize);

		speex = new Speex();
		speex.a();
	}
	
	/**
	 * 发送消息
	 * @param what 消息类型
	 * @param obj 消息内容
	 */
	private void sendMsg(int what, Object obj){
		if(mHandler != null){
			Message m = new Message();
			m .what = what;
			m.obj = obj;
			mHandler.sendMessage(m);
		}
	}
	
	public boolean isIdle(){
		return leftSize == 0;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void putData(byte[] src, int size, int timestamp){
		AudioData audioData = new AudioData();
		audioData.setSize(size);
		byte[] temp = new byte[size];
		// Copying the first size bytes keeps the queued packet independent of later writes into
		// src.
		System.arraycopy(src, 0, temp, 0, size);
		audioData.setData(temp);
		audioData.setTimestampInt(timestamp);
		// When the queue is already at maxSize, one entry is removed to make room before the new
		// packet is added.
		if(this.waitDecode.size() >= maxSize){
			this.waitDecode.remove();
		}
		this.waitDecode.add(audioData);
	}
	
	@Override
	public void run() {
		while(this.isRunning()){
			if(this.waitDecode.size() > 0){
				AudioData data = (AudioData)this.waitDecode.remove();
				// Gives speex.decode 1024 shorts of output room; frameSize is the number of
				// samples it reports filling.
				short[] temp = new short[1024];
				if(data != null){
					int frameSize = speex.decode(data.getData(), temp, data.getSize());
					if(frameSize > 0){
						double[] toTransform = new double[160];  
						RealDoubleFFT fft = new RealDoubleFFT(160);  
			            this.consumer.putData(data.getTimestampInt(), temp, frameSize, Consumer.DECODED);
			            
			            // 转换成频域
			            for(int i = 0; i < temp.length && i < frameSize; i++){
			            	// Samples are scaled by 1/2000 before the transform, so a sample of
			            	// 1000 becomes 0.5.
			            	toTransform[i] = temp[i]/2000.0;
			            }
			            
			            // fft.ft transforms the array in place, so the array posted with message
			            // 106 holds frequency-domain values.
			            fft.ft(toTransform);
			            
			            sendMsg(106, toTransform);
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
