/*
 * Serializable base class holding two string codes, meetingCode and userCode, that subclasses such
 * as AudioData inherit. Both stay null when the no-argument constructor is used.
 */
package com.qualatec.meeting.pojo;

import java.io.Serializable;

public class BaseData implements Serializable{
	
	private static final long serialVersionUID = -7901064778401260480L;

	/**
	 * Package-private, so classes in com.qualatec.meeting.pojo can read and assign it without the
	 * accessors.
	 */
	String meetingCode;
	
	String userCode;
	
	
	public BaseData(){
		super();
	}
	
	public BaseData(String meetingCode, String userCode){
		super();
		this.meetingCode = meetingCode;
		this.userCode = userCode;
	}

	public String getMeetingCode() {
		return meetingCode;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setMeetingCode(String meetingCode) {
		this.meetingCode = meetingCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

}
