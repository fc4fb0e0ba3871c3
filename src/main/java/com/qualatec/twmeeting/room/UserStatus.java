/*
 * Tracks whether a user is online from JSON updates. The user has a set of session ids: a status
 * of 1 adds a session, and 0 removes it. The user counts as online (1) while any session remains,
 * and "status" and "usernumber" are written back into the held JSON object.
 */
package com.qualatec.twmeeting.room;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatus{
	private int uid;
	private JSONObject userObject;
	private int userstatus=0;
	private Vector sessions=new Vector();
	public UserStatus(JSONObject userObject) {
		this.userObject=userObject;
		this.uid=userObject.optInt("id",0);
		setObject(userObject);
	}
	/**
	 * Example: with sessions {4}, addSession(1,7) gives {4,7}, status 1 and usernumber 2, while
	 * addSession(0,9) changes nothing because 9 is not in the set.
	 */
	public void addSession(int status, int sessionId) {
		if(sessions.contains(sessionId)){
			if(status==0)
				sessions.removeElement(sessionId);
		}else{
			if(status==1)
				sessions.add(sessionId);
		}
		if(sessions.size()>0){
			userstatus=1;
		}else{
			userstatus=0;
		}
		try {
			userObject.put("status", userstatus);
			userObject.put("usernumber", sessions.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public Vector getSessions() {
		return sessions;
	}
	public int getStatus() {
		return userstatus;
	}
	public int getUid() {
		return uid;
	}
	public JSONObject getUserObject() {
		return userObject;
	}
	public void setObject(JSONObject object) {
		// Objects with a different id are ignored. A constructor object without an id gets uid 0
		// but compares as -1 here, so its session is not recorded.
		if(object.optInt("id", -1)==this.uid){
			this.userObject=object;
			int status=object.optInt("status",0);
			int sessionId=object.optInt("sessionId", -1);
			if(sessionId!=-1)
				addSession(status,sessionId);
		}
	}

}
