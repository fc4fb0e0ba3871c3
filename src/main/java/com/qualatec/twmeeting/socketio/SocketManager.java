/*
 * Wraps one Socket.IO connection and a background HTTP request queue for the meeting client. Each
 * socket request builds a JSON payload stamped with a fresh request id and, for most requests, the
 * authtoken field. It stores the caller's IOCallback as the only receiver and then emits a named
 * event. SmCallback is registered with every new connection and forwards all socket events to
 * whichever callback was stored last, so a newer request's callback replaces the earlier one. REST
 * calls become HttpTask objects that are queued under the manager's lock and run one at a time on
 * a DoAllThread, which reports results through HttpActionCallback. setConfig or reconnected must
 * run before any emit, because they create the socket.
 */
package com.qualatec.twmeeting.socketio;

import com.qualatec.twmeeting.room.comment.CommentArray;
import com.qualatec.twmeeting.util.HttpActionCallback;
import com.qualatec.twmeeting.util.NetUtil;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; every screen shares the same socket, callback slot, user and meeting state through
 * getInstance.
 */
public class SocketManager 
{
	/**
	 * Default endpoints; setConfig rewrites all four, and setUserObject can also replace apiurl.
	 */
	private static String serverurl="http://192.168.31.203:8080/meeting";
	private static String apiurl="http://192.168.31.203:8082/api";
	private static String resulturl="http://192.168.31.203:8082/poll/result?id=";
	private static String consoleurl="http://192.168.31.203:8082/console"; 
	public static final int ACTION_GET=0;  
	public static final int ACTION_PUT=1;
	public static final int ACTION_POST=2;
	public static final int ACTION_DELETE=3;
	/**
	 * Static counter; starting at 999 makes the first id from makeid equal 1000.
	 */
	private static int requuid=999;
	private static SocketManager socketmanager=null;
	/**
	 * Null until setConfig or reconnected runs, so every do* method throws NullPointerException if
	 * called before that.
	 */
	public static SocketIO socket=null;
	/**
	 * Single receiver slot read by SmCallback at event time; each request overwrites it.
	 */
	IOCallback mycallback=null;
	/**
	 * Set true by addTask before it starts a worker, and cleared by doall inside the lock once the
	 * queue is found empty.
	 */
	private boolean isTaskRunning=false;
	public boolean haserror=false;//如果长链接发生崩溃，那么认为此时连接故障
	/**
	 * Holds HttpTask objects in FIFO order; doall removes from index 0.
	 */
	private ArrayList taskList=new ArrayList();//任务队列，这种任务的特点是可重复执行，并且可以返回结果
	private JSONObject userObject;
	private JSONObject meetObject;
	public String username;
	public String password;
	public String authtoken;
	/**
	 * 长连接的系统回调，把事件转发给当前设置的回调函数，回调函数需要判断是否是自己要的返回结果
	 */
	private IOCallback syscallback=new SmCallback(this);
		
	/**
	 * Appends under the lock, then starts a worker only when no worker is flagged running;
	 * otherwise the running worker picks the task up in its loop.
	 */
	public void addTask(HttpTask task)
	{
		synchronized (this) {
			taskList.add(task);	
		}
		if(!isTaskRunning) {
			isTaskRunning=true;
			new DoAllThread(this).start();
		}
	}
	/**
	 * Sets haserror even for a deliberate disconnect; the socket object is kept, so isconnected
	 * then reports the library's own state.
	 */
	public void disconnected(){
		try {
			if(socket!=null) socket.disconnect();
			haserror=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replies on the subscribe response channel and always sends the role "presenter".
	 */
	public void doApproveRes(IOCallback callback, int meetingId, int approverId,
			int approvedId, int subjectId) {
		mycallback=callback;
		JSONObject openobj=this.getApproveRes(meetingId,approverId,approvedId,subjectId);
		socket.emit("meeting/present/subscribe/res", openobj);
	}
	public void doChangePollStatusReq(IOCallback callback, int meetingId,
			int pollId, int pollStatus) {
		mycallback=callback;
		JSONObject openobj=this.getPollStatusReq(meetingId,pollId,pollStatus);
		socket.emit("meeting/poll/status/req",openobj);
	}
	public void doChangeStatusReq(IOCallback callback, int meetingId, int meetingStatus) {
		mycallback=callback;
		JSONObject openobj=this.getStatusReq(meetingId, meetingStatus);
		socket.emit("meeting/status/req",openobj);
	}
	public void doChangeSubjectStatusReq(IOCallback callback, int meetingId,
			int subjectId, int subjectStatus) {
		mycallback=callback;
		JSONObject openobj=this.getSubjectStatusReq(meetingId, subjectId, subjectStatus);
		socket.emit("meeting/subject/status/req",openobj);
	}
	public void doEnterMeeting(IOCallback callback, int meetingId, String passwd)
	{
		mycallback=callback;
		JSONObject openobj=this.getEnterMeetingReq(meetingId,passwd);
		socket.emit("meeting/enter/req", openobj);
	}
	
	/**
	 * Reuses the enter payload with a null password, so the passwd key is left out.
	 */
	public void doLeaveMeeting(IOCallback callback, int meetingId)
	{
		mycallback=callback;
		JSONObject openobj=this.getEnterMeetingReq(meetingId,null);
		socket.emit("meeting/leave/req", openobj);
	}
	/**
	 * 和服务器建立了连接后调用这个方法，登录一个用户
	 */
	public void doLogin(IOCallback callback,String username,String password,String serialNo,String netInfo,String userAgent)
	{
		mycallback=callback;
		this.username=username;
		this.password=password;
		JSONObject openobj=this.getLoginReq(username,password,serialNo,netInfo,userAgent);		
		socket.emit("login/req", openobj);
	}
	/**
	 * Sends only the request id and authtoken.
	 */
	public void doLogout(IOCallback callback)
	{
		mycallback=callback;
		JSONObject openobj=this.getMeetingReq();		
		socket.emit("logout/req", openobj);
	}
	public void doMeetingAttachments(IOCallback callback, int meetingId)
	{
		mycallback=callback;
		JSONObject openobj=this.getEnterMeetingReq(meetingId,null);
		socket.emit("meeting/attachments/req", openobj);
	}
	/**
	 * 请求发布一个 present
	 * @param callback
	 * @param meetingId
	 * @param subjectId
	 * @param presentObj
	 */
	public void doPublish(IOCallback callback, int meetingId, int subjectId,   JSONObject presentObj) {
		mycallback=callback;
		JSONObject openobj=this.getPublishReq(meetingId,subjectId,presentObj);
		socket.emit("meeting/present/publish", openobj);
	}
	public void doRemark(IOCallback callback, int meetingId, int subjectId, JSONObject presentObj,CommentArray comment) {
		mycallback=callback;
		JSONObject openobj=this.getRemarkReq(meetingId,subjectId,presentObj,comment);
		socket.emit("meeting/remark", openobj);
	}
	/**
	 * 同屏
	 * @param callback
	 * @param meetingId
	 * @param userId
	 * @param subjectId
	 * @param audience
	 */
	public void doSameScreen(IOCallback callback, int meetingId, String userId, String subjectId,String audience) {
		mycallback=callback;
		JSONObject openobj=this.getSameScreenReq(meetingId,userId,subjectId,audience);
		socket.emit("meeting/present/subscribe/req", openobj);
	}
	
	/**
	 * Emits the same event as doPublish, but the payload carries the object under "time" instead
	 * of "present".
	 */
	public void doTimePublish(IOCallback callback, int meetingId, int subjectId,JSONObject timeObj) {
		mycallback=callback;
		JSONObject openobj=this.getTimeReq(meetingId,subjectId,timeObj);
		socket.emit("meeting/present/publish", openobj);
	}
	
	/**
	 * Builds the same payload as doSameScreen and sends it on the unsubscribe response channel.
	 */
	public void doUnSameScreen(IOCallback callback, int meetingId, String userId,
			String subjectId, String audience) {
		mycallback=callback;
		JSONObject openobj=this.getSameScreenReq(meetingId,userId,subjectId,audience);
		socket.emit("meeting/present/unsubscribe/res", openobj);
	}
	/**
	 * With mycallback null, SmCallback forwards nothing until another method sets a callback.
	 */
	public void doack(){
		mycallback=null;
		JSONObject  openobj=this.getCaptchaReq();
		socket.emit("captcha/req", openobj);
	}
	

	private JSONObject getCaptchaReq() {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Returns the id placed in the payload so the caller can match the reply; if the counter last
	 * gave 1004, this sends and returns 1005.
	 */
	public int getMeeting(IOCallback callback)
	{
		mycallback=callback;
		JSONObject res=this.getMeetingReq();
		socket.emit("meeting/getMeetings/req", res);	
		return res.optInt("id");
	}
	/**
	 * The REST helpers read apiurl when they are called, so a base URL set later by setUserObject
	 * applies only to later calls. start() only queues the task.
	 */
	public void getMeetingList(HttpActionCallback callback)
	{
		String url=apiurl+"/meeting";
		new HttpTask(this,callback,url,null,null,HttpTask.GET).start();
	}
	public void getMeetingPoll(HttpActionCallback callback,String meetingid)
	{
		String url=apiurl+"/meeting/"+meetingid+"/poll";
		new HttpTask(this,callback,url,null,null,HttpTask.GET).start();
	}
	
	public void getMeetingSubjects(HttpActionCallback callback,String meetingid)
	{
		String url=apiurl+"/meeting/"+meetingid+"/subject";
		new HttpTask(this,callback,url,null,null,HttpTask.GET).start();
	}
	public void getMeetingSubjectsDoc(HttpActionCallback callback,int subjectId)
	{
		String url=apiurl+"/subject/"+subjectId+"/doc";
		new HttpTask(this,callback,url,null,String.valueOf(subjectId),HttpTask.GET).start();
	}
	public void getMeetingSubjectsUser(HttpActionCallback callback,int subjectId)
	{
		String url=apiurl+"/subject/"+subjectId+"/attendee";
		new HttpTask(this,callback,url,null,String.valueOf(subjectId),HttpTask.GET).start();
	}
	public void putPollQuestion(HttpActionCallback callback,String pollQuestionId,String body)
	{
		String url=apiurl+"/poll/"+pollQuestionId+"/r";
		new HttpTask(this,callback,url,null,body,HttpTask.PUT).start();
	}
	public void postCreateMeeting(HttpActionCallback callback,String body)
	{
		String url=apiurl+"/meeting";
		new HttpTask(this,callback,url,null,body,HttpTask.POST).start();
	}
	public void postCreateNote(HttpActionCallback callback,String body)
	{
		String url=apiurl+"/note";
		new HttpTask(this,callback,url,null,body,HttpTask.POST).start();
	}
	public void putCreateNote(HttpActionCallback callback,String body,int noteid)
	{
		String url=apiurl+"/note/"+noteid;
		new HttpTask(this,callback,url,null,body,HttpTask.PUT).start();
	}
	public void getCreateNote(HttpActionCallback callback,String userid,int docid)
	{
		String url=new StringBuffer().append(apiurl).append("/note/doc/"+userid+"/"+docid).toString();
		new HttpTask(this,callback,url,null,null,HttpTask.GET).start();
	}
	public void getCreateNoteAll(HttpActionCallback callback,String userid)
	{
		String url=new StringBuffer().append(apiurl).append("/note/doc/"+userid).toString();
		new HttpTask(this,callback,url,null,null,HttpTask.GET).start();
	}
	
	/**
	 * When no meeting is set, nothing is queued and the callback is never called.
	 */
	public void postOrderMM(HttpActionCallback callback,String body)
	 {
		if(this.meetObject!=null){
		String url=new StringBuffer().append(apiurl).append("/meeting/"+this.meetObject.optString("id")+"/call").toString();
		new HttpTask(this,callback,url,null,body,HttpTask.POST).start();}
	 }
	 
	 /**
	  * Same guard as postOrderMM: it needs meetObject to supply the meeting id.
	  */
	 public void postSignName(HttpActionCallback callback,String body){
		 if(this.meetObject!=null){
		String url=new StringBuffer().append(apiurl).append("/meeting/"+this.meetObject.optString("id")+"/sign").toString();
		new HttpTask(this,callback,url,null,body,HttpTask.POST).start();}
	 }
	 
	/**
	 * Shared by enter, leave and attachments requests; passwd is added only when non-null.
	 */
	private JSONObject getEnterMeetingReq(int meetingId,String passwd) {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			if(passwd!=null) res.put("passwd",passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * 递增的请求序号，作为每次请求（非服务端主动广播）的唯一标识
	 * @return 新的请求序号
	 */
	private int makeid()
	{
		requuid++;
		return requuid;
	}
	/**
	 * Pads to two digits and uppercases: 10 gives "a", then "0a", then "0A"; 255 gives "FF"; 256
	 * gives "100", with no padding needed.
	 */
	private String getHex(int value)
	{
		String res=Integer.toHexString(value);
		if(res.length()==1) res="0"+res;
		return res.toUpperCase();
	}
	/**
	 * The captcha field is always sent as an empty string.
	 */
	private JSONObject getLoginReq(String user,String passwd,String serialNo,String netInfo,String userAgent)
	{
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("user", user);
			res.put("passwd", passwd);
			res.put("captcha", "");
			res.put("serialNo", serialNo);
			res.put("netInfo", netInfo);
			res.put("userAgent", userAgent);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getApproveRes(int meetingId,int approverId,int approvedId, int subjectId) {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("meetingId", meetingId);
			res.put("approverId", approverId);
			res.put("approvedId", approvedId);
			res.put("subjectId", subjectId);
			res.put("role", "presenter");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getPollStatusReq(int meetingId, int pollId,
			int pollStatus) {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("pollStatus", pollStatus);
			res.put("pollId", pollId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getMeetingReq()
	{
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getSubjectStatusReq(int meetingId, int subjectId,
			int subjectStatus) {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("subjectId", subjectId);
			res.put("subjectStatus", subjectStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getStatusReq(int meetingId, int meetingStatus) {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("meetingStatus", meetingStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getPublishReq(int meetingId,int subjectId,JSONObject presentObj) 
	{
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("subjectId", subjectId);
			res.put("present", presentObj);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getTimeReq(int meetingId,int subjectId,JSONObject presentObj) 
	{
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("subjectId", subjectId);
			res.put("time", presentObj);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Copies layout fields from presentObj with opt defaults, so a missing int key becomes 0 and a
	 * missing fullscreen becomes false. presentObj and comment must be non-null or a
	 * NullPointerException escapes, because only JSONException is caught.
	 */
	public JSONObject getRemarkReq(int meetingId,int subjectId,JSONObject presentObj,CommentArray comment)
	{
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("subjectId", subjectId);
			res.put("attachmentId", presentObj.optInt("attachmentId"));
			res.put("presenterId", presentObj.optInt("presenterId"));
			res.put("x", presentObj.optInt("x"));
			res.put("y", presentObj.optInt("y"));
			res.put("w", presentObj.optInt("w"));
			res.put("h", presentObj.optInt("h"));
			res.put("currentPage", presentObj.optInt("currentPage"));
			res.put("fullscreen", presentObj.optBoolean("fullscreen"));
			res.put("scale", presentObj.optDouble("scale"));
			res.put("shapeType", "nouse");
			res.put("penColor", "nouse");
			res.put("penSize", 0);
			res.put("shapeParam", comment.getJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	private JSONObject getSameScreenReq(int meetingId,String userId,String subjectId,String role) {
		JSONObject res=new JSONObject();
		try {
			res.put("id", this.makeid());
			res.put("authtoken", this.authtoken);
			res.put("meetingId", meetingId);
			res.put("subjectId", subjectId);
			res.put("userId", userId);	
			res.put("role", role);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private SocketManager()
	{
	}
	/**
	 * The first caller creates the instance; later callers share it along with all its fields.
	 */
	public static SocketManager getInstance(){
		if(socketmanager==null){
			socketmanager=new SocketManager();
		}
		return socketmanager;
	}
	/**
	 * 依次执行队列中的任务，队列为空时结束，执行结果通过回调返回。
	 */
	final void doall()
	{
		while(true)
		{
			HttpTask task=null;
			synchronized (this) {
				if(taskList.size()>0) {
					task=(HttpTask) taskList.remove(0);		
				} else {
					isTaskRunning=false;
					return ;
				}			
			}
			task.run();
		}
	}
	/**
	 * Initialising with null key and trust managers picks the platform defaults. The context
	 * becomes the default factory for both HttpsURLConnection and SocketIO; failures are only
	 * printed.
	 */
	private void setSSL(SocketIO sio)
	{
		try { 
			SSLContext ctx=SSLContext.getInstance("SSL");
			ctx.init(null, null, new SecureRandom());  
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory()); 
			SocketIO.setDefaultSSLSocketFactory(ctx);
		} catch (Exception e) {
				e.printStackTrace(); 
			}  
	}
	public JSONObject getUserObject() {
		return userObject;
	}
	/**
	 * A successful login clears haserror, and apiBaseUri replaces apiurl when it is present;
	 * otherwise the current value stays.
	 */
	public void setUserObject(JSONObject userObject) {
		this.userObject = userObject;
		this.haserror=false;
		apiurl=userObject.optString("apiBaseUri",apiurl);
	}
	public JSONObject getMeetObject() {
		return meetObject;
	}
	public void setMeetObject(JSONObject meetObject) {
		this.meetObject = meetObject;
	}
	public void setCallBack(IOCallback cb)
	{
		mycallback=cb;
	}
	/**
	 * Always swaps in a fresh SocketIO and reuses syscallback, so forwarding to mycallback
	 * continues. Unlike setConfig, it does not call setSSL.
	 */
	public void reconnected(){
		try {
			if(socket==null){
				socket = new SocketIO();
			}else {
				socket.disconnect();
				socket = new SocketIO();
			}
			socket.connect(serverurl,syscallback);
		} catch (MalformedURLException e) {
			haserror=true;
			e.printStackTrace();
		}
	}
	/**
	 * Needs meetObject to be set; a null meeting throws NullPointerException.
	 */
	public String getCardInfoUrl(){
		return consoleurl+"/signature.html?X-meeting-authtoken="+this.authtoken+"&mid="+this.meetObject.optString("id");
	}
	public String getResultUrl(JSONObject poll){
		return resulturl+poll.optString("id");
	}
	public void setConfig(String ip,String port)
	{
		String tmpserver="http://"+ip+":"+port;
		apiurl="http://"+ip+":8082/api";
		serverurl=tmpserver+"/meeting";
		resulturl="http://"+ip+":80/console/poll/result?id=";
		consoleurl="http://"+ip+":80/console";
		try {
			if(socket==null){
				socket = new SocketIO();
			}else {
			    socket.disconnect();
				socket = new SocketIO();
			}
			setSSL(socket);
			socket.connect(serverurl,syscallback);
		} catch (MalformedURLException e) {
			haserror=true;
			e.printStackTrace();
		}

	}
	/**
	 * 返回是否已经和服务器建立了长连接
	 */
	public boolean isconnected(){
		if(socket==null) return false;
		return socket.isConnected();
	}
}
/**
 * Worker thread that drains the shared queue and exits when it is empty.
 */
class DoAllThread extends Thread
{
	final SocketManager manager;
	 DoAllThread(SocketManager sm)
	{
		manager=sm;
	}
	public void run()
	{
		manager.doall();
	}
}
/**
 * One queued REST call; the list constructor argument is not stored.
 */
class HttpTask
{
	final SocketManager manager;
	
	/**
	 * Values match SocketManager's ACTION_GET, ACTION_PUT and ACTION_POST constants (0, 1, 2).
	 */
	public static int GET=0;
	public static int PUT=1;
	public static int POST=2;
	private int action=0;
	private HttpActionCallback callback;
	private String url;
	private String putString;
	public HttpTask(SocketManager sm,HttpActionCallback cb,String url,List list,String putString,int action)
	{
		manager=sm;
		this.action=GET;
		this.callback=cb;
		this.url=url;
		this.putString=putString;
		this.action=action;
	}
	
	/**
	 * Any Throwable, including runtime errors, goes to onHttpActionError with its message, which
	 * may be null.
	 */
	private void doActionPost() {
		try
		{
			String res=NetUtil.dohttppost(this.url, manager.authtoken, this.putString);
			callback.onHttpActionVal(res);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			callback.onHttpActionError(e.getMessage());
		}
	}

	private void doActionPut() {
		try
		{
			String res=NetUtil.dohttpput(this.url, manager.authtoken, this.putString);
			callback.onHttpActionVal(res);		
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			callback.onHttpActionError(e.getMessage());
		}
	}

	/**
	 * Tries up to 10 times. A non-200 code retries at once with no delay, while a 200 whose body
	 * fails to parse as JSON waits one second first. After three 500 responses and then a valid
	 * 200, count is 3 at the break and onHttpActionVal fires once. After ten failures count
	 * reaches 10, res is cleared, and the last status code is reported as the error text.
	 */
	private void doActionGet() 
	{
		try {
			String res=null;
			NetUtil.GetRes getres=null;
			int count=0;
			int max=10;
			// 最多请求10次，直到返回200且内容是合法的JSON
			while(count<max) {
				getres=NetUtil.dohttpget(this.url, manager.authtoken);
				res=getres.content;
				if(getres.code==HttpStatus.SC_OK){
					try{
						JSONObject tmp=new JSONObject(res);
						if(res!=null) callback.onHttpActionVal(res);
						break;
					}catch(Exception eee){
						eee.printStackTrace();
						Thread.sleep(1000);
					}		
				}
			    count++;
			}
			if(count>=max) res=null;
			if(res==null) callback.onHttpActionError(""+getres.code);
		}catch(Throwable eee){
			eee.printStackTrace();
			callback.onHttpActionError(eee.getMessage());
		}	
	}	
	/**
	 * Only queues; the request runs later on the worker thread, and the callback fires there.
	 */
	public void start()
	{
		manager.addTask(this);
	}
	/**
	 * An action code that matches none of the branches, including ACTION_DELETE, does nothing, and
	 * the callback is never called.
	 */
	public void run()
	{
		if(this.action==GET) doActionGet();
		else if(PUT==this.action) doActionPut();
		else if(POST==this.action) doActionPost();
		else if(SocketManager.ACTION_DELETE==this.action) {;}
	}
}
/**
 * Reads manager.mycallback on every event, so a callback set after connecting still receives later
 * events.
 */
class SmCallback implements IOCallback
{
	final SocketManager manager;
	public SmCallback(SocketManager sm)
	{
		manager=sm;
	}
	/**
	 * haserror is set before forwarding, so the listener already sees the failure flag.
	 */
	@Override
	public void onDisconnect() 
	{
		manager.haserror=true;
		if(manager.mycallback!=null) manager.mycallback.onDisconnect();		
	}

	@Override
	public void onConnect() {
		if(manager.mycallback!=null) manager.mycallback.onConnect();		
	}

	/**
	 * Events are dropped silently while no callback is set.
	 */
	@Override
	public void onMessage(String data, IOAcknowledge ack) {
		if(manager.mycallback!=null) manager.mycallback.onMessage(data, ack);		
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		if(manager.mycallback!=null) manager.mycallback.onMessage(json, ack);		
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {
		if(manager.mycallback!=null) manager.mycallback.on(event, ack, args);		
	}

	/**
	 * Socket errors mark the connection as failed, just as a disconnect does.
	 */
	@Override
	public void onError(SocketIOException cause) {
		manager.haserror=true;
		if(manager.mycallback!=null) manager.mycallback.onError(cause);		
	}
	
}
