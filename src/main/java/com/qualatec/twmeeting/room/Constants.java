/*
 * Numeric codes for a versioned packet protocol: the packet types, the result codes carried inside
 * them, and the text for a ready or not-ready state.
 */
package com.qualatec.twmeeting.room;

public class Constants {
	public static final int PROTOCOL_VER = 1;
	/**
	 * Request and response pairs take consecutive values: heartbeat 1/2, register 3/4, ready 5/6.
	 * Audio data is 7 and has no response.
	 */
	public static final int PACKET_HEART_REQ = 1;
	public static final int PACKET_HEART_RES = 2;
	public static final int PACKET_REG_REQ = 3;
	public static final int PACKET_REG_RES = 4;
	public static final int PACKET_READY_REQ = 5;
	public static final int PACKET_READY_RES = 6;
	public static final int PACKET_AUDIO_DATA = 7;
	
	/**
	 * Inside heartbeat and ready packets, 0 marks a request and 1 marks a response.
	 */
	public static final int HEART_RES = 1;
	public static final int HEART_REQ = 0;
	
	/**
	 * Registration results: 1 is success, and 2 to 4 say which part of the registration was
	 * rejected.
	 */
	public static final int REG_SUCCESS = 1;
	public static final int MEETINGCODE_ERROR = 2;
	public static final int USERCODE_ERROR = 3;
	public static final int REG_INFO_ERROR = 4;
	
	public static final int SPEEX = 1;
	
	public static final int READY_REQ = 0;
	public static final int READY_RES = 1;
	
	public static final String READY = "READY";
	public static final String UNREADY = "UNREADY";
	
}
