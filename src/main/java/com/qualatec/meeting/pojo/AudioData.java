/*
 * Holds one audio packet as either encoded bytes (data) or PCM samples (sdata), together with a
 * size and an integer timestamp. The byte-array constructor parses a received packet: one coder
 * byte, a four-byte timestamp, then the payload. The other constructors and the setters fill
 * fields directly and leave the parsed byte forms null.
 */
package com.qualatec.meeting.pojo;

import com.qualatec.meeting.tools.IntByteConvert;

public class AudioData extends BaseData{

	private static final long serialVersionUID = 305187311914296665L;

	/**
	 * 4个字节，时间戳
	 */
	private byte[] timestamp = null;
	private int timestampInt = 0;
	
	/**
	 * n字节，数据包
	 */
	private byte[] data = null;
	
	private short[] sdata = null;

	/**
	 * Number of valid elements in data or sdata, which can be fewer than the array length.
	 */
	private int size = 0;

	/**
	 * 1个字节，标记编解码
	 */
	private byte[] coder = null;
	
	private int coderInt = 0;
	
	private byte[] unpackData = null;
	
	
	public AudioData(){
		super();
	}
	
	/**
	 * Parses the layout coder(1) | timestamp(4) | payload. For example, a 25-byte array gives the
	 * coder from byte 0, the timestamp from bytes 1 to 4, and a 20-byte payload from offset 5 with
	 * size 20.
	 */
	public AudioData(byte[] destData){
		super();
		this.unpackData = destData;
		// A null array, or one of 5 bytes or fewer, is kept only as unpackData and leaves every
		// parsed field at null or 0.
		if(destData != null && destData.length > 5){
			byte[] coder = new byte[1]; 
			System.arraycopy(destData, 0, coder, 0, 1);
			this.coder = coder;
			this.coderInt = IntByteConvert.byte2int1(this.coder);
			byte[] timestamp = new byte[4]; 
			System.arraycopy(destData, 1, timestamp, 0, 4);
			this.timestamp = timestamp;
			this.timestampInt = IntByteConvert.bytes2int(this.timestamp);
			byte[] data = new byte[destData.length - 5]; 
			System.arraycopy(destData, 5, data, 0, data.length);
			this.data = data;
			this.size = destData.length - 5;
		}
	}
	
	public AudioData(byte[] audioData, int size, int timestamp){
		super();
		// Stores the caller's array itself without copying, so later changes by the caller show
		// through.
		this.data = audioData;
		this.size = size;
		this.timestampInt = timestamp;
	}
	
	public AudioData(short[] audioData, int size, int timestamp){
		super();
		this.sdata = audioData;
		this.size = size;
		this.timestampInt = timestamp;
	}

	public byte[] getCoder() {
		return coder;
	}
	
	public int getCoderInt() {
		return coderInt;
	}

	public byte[] getData() {
		return data;
	}
	
	public short[] getSdata() {
		return sdata;
	}

	public int getSize() {
		return size;
	}

	public byte[] getTimestamp() {
		return timestamp;
	}
	
	public int getTimestampInt(){
		return this.timestampInt;
	}

	public byte[] getUnpackData() {
		return unpackData;
	}

	public void setCoder(byte[] coder) {
		this.coder = coder;
	}
	
	public void setCoderInt(int coderInt) {
		this.coderInt = coderInt;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void setSdata(short[] sdata) {
		this.sdata = sdata;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTimestamp(byte[] timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setTimestampInt(int timestamp){
		this.timestampInt = timestamp;
	}


	public void setUnpackData(byte[] unpackData) {
		this.unpackData = unpackData;
	}

}
