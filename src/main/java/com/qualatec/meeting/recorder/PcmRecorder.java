/*
 * Captures microphone PCM with AudioRecord on its own thread. Each block read is fed to an
 * Encoder, and a 160-point FFT of it is posted to a Handler as message 106. The constructor starts
 * the Encoder thread at once, and run records while isRunning is true, so setRunning(true) must
 * precede starting the recorder thread. When the loop ends, by stop() or a read error, run
 * releases the recorder, stops the Encoder and calls notifyClientMutex on the consumer.
 */
package com.qualatec.meeting.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import ca.uol.aig.fftpack.RealDoubleFFT;

public class PcmRecorder implements Runnable{

	private static final int DEFAULT_SAMPLING_RATE = 8000;

	private static final String TAG = PcmRecorder.class.getSimpleName();

	/**
	 * 是否正在录音
	 */
	private volatile boolean isRunning;

	/**
	 * 录音器
	 */
	private AudioRecord audioRecord = null;

	/**
	 * 音频的缓冲区
	 */
	private short[] tempBuffer;

	public Handler mHandler = null;

	/**
	 * Sets both the number of samples requested per read and the FFT length, so each read asks for
	 * at most 160 samples whatever the AudioRecord buffer size is.
	 */
	private int audioBufferSize = 160;

	private int bufferSize = 0;
	private int bufferRead = 0;
	
	private Consumer consumer;
	/**
	 * 编码器，实现Runnable接口
	 */
	private Encoder encoder = null;
	/**
	 * 录音采样率
	 */
	private int samplingRate = DEFAULT_SAMPLING_RATE;

	/**
	 * 音频来源，默认是麦克风
	 */
	private int audioSource = MediaRecorder.AudioSource.MIC;

	/**
	 * 声道数，默认单声道
	 */
	private int channelInMono = AudioFormat.CHANNEL_IN_MONO;

	/**
	 * 音频格式，默认16bit
	 */
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	public PcmRecorder(Consumer consumer, int audioSource, int samplingRate, int channel,
			int format, Handler handler) {
		this.consumer = consumer;
		this.audioSource = audioSource;
		this.samplingRate = samplingRate;
		this.channelInMono = channel;
		this.audioFormat = format;
		this.mHandler = handler;
		this.encoder = new Encoder(this.consumer);
		Thread encoderThread = new Thread(encoder);
		// Setting the flag before start keeps the Encoder loop from seeing false and exiting
		// immediately.
		this.encoder.setRunning(true);
		encoderThread.start();
	}

	public PcmRecorder(Consumer consumer, Handler handler) {
		this(consumer, MediaRecorder.AudioSource.MIC, DEFAULT_SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, handler);
	}

	/**
	 * 关闭录音器
	 */
	private void releaseRecorder() {
		if (audioRecord != null) {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what 消息类型
	 * @param obj 消息内容
	 */
	private void sendMsg(int what, Object obj) {
		if (mHandler != null) {
			Message m = new Message();
			m.what = what;
			m.obj = obj;
			mHandler.sendMessage(m);
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		// Releasing first covers a second run on the same object, where an earlier AudioRecord may
		// still be held.
		releaseRecorder();
		try {        		  
			// 创建录音器
			bufferSize = AudioRecord.getMinBufferSize(samplingRate, channelInMono, audioFormat);
			tempBuffer = new short[bufferSize];
			
			audioRecord = new AudioRecord(audioSource, samplingRate,
					channelInMono, audioFormat, bufferSize);
			
			audioRecord.startRecording();
			
			// 时间戳
			int timestamp  = 0;
			while(isRunning){

				double[] toTransform = new double[audioBufferSize];  
				RealDoubleFFT fft = new RealDoubleFFT(audioBufferSize);  

				// read asks for up to 160 samples and returns the count read or a negative error
				// code.
				bufferRead = audioRecord.read(tempBuffer, 0, audioBufferSize);

				if (bufferRead > 0) {
					// Encoder copies the samples, so tempBuffer can be overwritten by the next
					// read.
					encoder.putData(tempBuffer, bufferRead, timestamp);
					for(int i = 0; i < toTransform.length && i < bufferRead; i++){
						// Samples are scaled by 1/2000, so 4000 becomes 2.0. When fewer than 160
						// samples are read, the remaining slots stay 0.
						toTransform[i] = tempBuffer[i]/2000.0;
					}
					
					fft.ft(toTransform);
					
					sendMsg(106, toTransform);

				} else if (bufferRead == AudioRecord.ERROR) {
					// The error branches throw so that the catch below ends recording and the
					// cleanup after it still runs.
					throw new IllegalStateException(
							"read() returned AudioRecord.ERROR");
				} else if (bufferRead == AudioRecord.ERROR_BAD_VALUE) {
					throw new IllegalStateException(
							"read() returned AudioRecord.ERROR_BAD_VALUE");
				} else if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
					throw new IllegalStateException(
							"read() returned AudioRecord.ERROR_INVALID_OPERATION");
				}
				// The timestamp counts loop passes, not samples or time, and it also advances when
				// read returns 0.
				timestamp++;

			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		// This cleanup runs after both a normal exit and an exception, since both catches swallow
		// the error.
		releaseRecorder();
		this.encoder.setRunning(false);
		this.consumer.notifyClientMutex("停止音频录制, 唤醒ClientManager继续执行");

	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public void stop() {
		// Only clears the flag, so the loop finishes its current read before exiting and releasing
		// the recorder.
		this.setRunning(false);
	}


}
