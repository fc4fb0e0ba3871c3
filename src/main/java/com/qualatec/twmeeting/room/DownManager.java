/*
 * Queues page download tasks and runs them on a cached thread pool. addTask skips duplicate paths
 * and, if no round is running, starts downAll on the pool. downAll starts one worker and blocks on
 * lock until threadsrun drops back to 0. The worker takes items from the head of taskList and
 * downloads each with up to three tries. Progress and completion go to the external handler as
 * Message codes 701, 9 and 702. taskList is guarded by synchronized(this), while the flags are
 * read without locking.
 */
package com.qualatec.twmeeting.room;

import android.os.Handler;
import android.os.Message;

import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownManager {
	/**
	 * A FIFO of BookItem: items are added at the tail and removed from index 0, always under
	 * synchronized(this).
	 */
	private ArrayList taskList;
	private boolean isTaskCancle=false;
	private boolean isTaskRunning=false;
	private ExecutorService cachedThreadPool;
	boolean iswaiting=false;
	Lock lock;
	Handler handler;
	/**
	 * Number of live workers. downAll increments it before starting each worker, each worker
	 * decrements it when it exits, and the wait in downAll ends at 0.
	 */
	int threadsrun=0;
	private DownHandler mHandler ;

	private MeetingView meetingview;
	public DownManager(MeetingView meetingview) {
		mHandler=new DownHandler(this);
		this.meetingview = meetingview;
		// 第一步创建锁对象
		this.lock = new ReentrantLock();
		taskList = new ArrayList();
		cachedThreadPool = Executors.newCachedThreadPool();
	}
	/**
	 * Sends the path to the external handler as what 7. sendMsg drops it if setHandler has not
	 * been called.
	 */
	final void callHandler(String path){
		sendMsg(handler, 7, path);
	}
	
	/**
	 * The progress message is sent even if all three tries failed. For example, index 5 of allsize
	 * 5 sends code 9 with "docname\n[5/5]", and index 3 of 5 sends code 701 with "3".
	 */
	private void dodown(BookItem item) {
        // 最多尝试下载3次
        for(int i=0;i<3;i++){
        	if(downfile(item)){
        		break;
        	}
        }
		String message=item.docname+"\n["+item.index+"/"+item.allsize+"]";
		//图片全部下载完毕
		if(item.index==(item.allsize)){
			sendMsg(handler,9,message);
		}else{
			sendMsg(handler,701,String.valueOf(item.index));
		}
	}

	/**
	 * Runs one download round on a pool thread and returns only after the worker has finished and
	 * the end-of-round messages are sent.
	 */
	final void downAll(){
        try {
        	threadsrun = 0;
        	int threadnum=0;
			isTaskRunning=true;
			isTaskCancle=false;
            // With threadnum starting at 0, the loop body runs once, so each round has a single
            // worker, numbered 0.
            while (threadnum <=0) {
        		// Counted before the worker starts, so its decrement cannot come first or be lost.
        		threadsrun++;
            	startDownloadThread( threadnum);
                //执行间隔为200毫秒
                Thread.sleep(200);
                threadnum++;
            }
			// Waits until the worker has decremented threadsrun to 0. The worker notifies on this
			// same lock; the count is checked while holding it, so that notify cannot be missed.
	            //获得锁
			synchronized(lock) {
				while(threadsrun>0){
				    lock.wait();	
				}
			}
			
			// Clearing both flags lets the next addTask start a new round, and it ends any
			// cancellation so that tasks can be queued again.
			isTaskRunning=false;
			isTaskCancle=false;


			//图片全部下载完毕
			sendMsg(handler,9,"");
			sendMsg(handler,702,String.valueOf(0));
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A file that already exists and is not empty counts as done, with no network call. If
	 * saveImageFromUrl throws anything, the partial file is deleted and false is returned, so
	 * dodown tries again.
	 */
	private boolean downfile(BookItem item) {
		File bmpfile= new File(item.path);
		if (!bmpfile.exists() || bmpfile.length()==0) {
			try{ 
				String relpath = item.url;
				
				NetUtil.saveImageFromUrl(null, relpath, item.path, null, 7, SocketManager.getInstance().authtoken);

				notifyBitmapDownload();
			}catch (Throwable e) {
		        e.printStackTrace();
		        bmpfile.delete();
		        return false;
			}
		}
		return true;
	}

	private void notifyBitmapDownload() {
		if(meetingview!=null)
			meetingview.notifyBitmapDownload();
	}

	

	/**
	 * Returns false when the round is cancelled or the queue is empty, which ends the worker loop.
	 * Only the removal from the queue is locked; the download runs outside the lock.
	 */
	final boolean runOneTask(int threadnum) {
		if (isTaskCancle) {
			return false;
		}
		BookItem bd=null;
		synchronized (this) {
			if(taskList.size()==0){
				//如果列表为空，则返回false
				return false;
			}
			bd = (BookItem) taskList.remove(0);
		}
		if (bd != null) {
			dodown(bd);
		}
		return true;
	}

	/**
	 * Builds a fresh Message with the code in what and the text in obj. Nothing is sent when the
	 * handler is null.
	 */
	private void sendMsg(Handler handler,int msgtype,String info){
		if(handler!=null){
			Message msg=new Message();
			msg.what=msgtype;
			msg.obj=info;
			handler.sendMessage(msg);
		}
	}
	private void startDownloadThread(final int threadnum) {
		cachedThreadPool.execute(new Runnable() {
		    public void run() {
		    	// The worker keeps taking tasks until it is cancelled or runOneTask returns false.
		    	// An exception thrown by a task also ends the loop, because it is swallowed and
		    	// the loop falls through to break.
		    	while(!iscancled()){
		    		try{
		    			if(runOneTask( threadnum)){
		    				continue;
		    			}
		    		}catch(Exception e){
		    		}
		    		break;
            	}
        		threadsrun--;
        		// Only the worker that brings the count to 0 wakes downAll; the notify happens
        		// under lock, the same monitor downAll waits on.
        		if(threadsrun==0){
        			 //如果等于0，唤醒等待的线程
        			synchronized(lock) {
    				    lock.notifyAll();
    				}
        		}
            }
		});
	}

	/**
	 * Ignored while a cancellation is pending, and ignored when an item with the same path is
	 * already queued. isTaskRunning is set before the round actually starts, so a second addTask
	 * in the meantime does not launch another downAll.
	 */
	public void addTask(BookItem item) {
		if (isTaskCancle){
			return;
		}
		if(isInTask(item)){
			return;
		}
		//将任一任务加入到任务列表，即被读线程扫描到
		synchronized (this) {
			taskList.add(item);
		}
		if(!isTaskRunning){
			isTaskRunning=true;
			cachedThreadPool.execute(new Runnable() {
			    public void run() {
			    	downAll();
		       }
			});
		}
	}
	public void cancleDownload(){
		synchronized (this) {
			taskList.clear();
		}
		// Only a running download is cancelled; when idle, later addTask calls must still start one.
		isTaskCancle=isTaskRunning;
	}
	/**
	 * Matches on path with equals, so two BookItem objects for the same file count as the same
	 * task.
	 */
	public boolean isInTask(BookItem item) {
		synchronized (this) {
			Iterator iterator = taskList.iterator();
			while (iterator.hasNext()) {
				BookItem tempitem = (BookItem)iterator.next();
				if(tempitem.path.equals(item.path)){
					return true;
				}
			}
		}
		return false;
	
	}
	public boolean iscancled() {
		return isTaskCancle;
	}
	/**
	 * Removes every queued item whose path matches, not only the first one. An item already taken
	 * by the worker is not affected.
	 */
	public void removeTask(BookItem item) {
		synchronized (this) {
			Iterator iterator = taskList.iterator();
			while (iterator.hasNext()) {
				BookItem tempitem = (BookItem)iterator.next();
				if(tempitem.path.equals(item.path)){
					iterator.remove();
				}
			}
		}
	}
	public void setHandler(Handler handler) {
		this.handler=handler;
	}

}
