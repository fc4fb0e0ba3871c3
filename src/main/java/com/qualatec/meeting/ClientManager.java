/*
 * Streams meeting audio over one TCP session to an audio server using MINA. run() connects and
 * registers, waits until the caller marks it running, then either records and sends encoded frames
 * or plays queued audio. Producers hand chunks in through putData, which queues them in the
 * waitSend or waitPlay ring buffer, and the run thread drains those queues. One mutex is the
 * monitor for every wait and notify, so setRunning, setSend, setNeedExit, notifyClientMutex and
 * putData can wake the blocked worker. A timer task sends heartbeats and tears the link down when
 * one cannot be written, so the next loop pass reconnects.
 */
package com.qualatec.meeting;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.qualatec.meeting.codec.ByteArrayCodecFactory;
import com.qualatec.meeting.recorder.Consumer;
import com.qualatec.meeting.recorder.PcmRecorder;
import com.qualatec.meeting.tools.AudioConfig;
import com.qualatec.meeting.tools.IntByteConvert;
import com.qualatec.meeting.tools.PacketTools;
import com.qualatec.meeting.tools.RingBuffer;
import com.qualatec.twmeeting.StaticDefine;
import com.qualatec.twmeeting.room.Config;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ClientManager implements Consumer, Runnable
{
     private static final String TAG = ClientManager.class.getSimpleName();
     /**
      * Shared monitor for every wait and notify here; notify wakes only one waiter.
      */
     private final Object mutex = new Object();
     private volatile boolean isRunning;
     private volatile boolean isNeedExit;
     public static final int WAIT = 0;
     public static final int RECORDING = 1;
     public static final int PLAY = 2;
     /**
      * Chooses what run does once the session is ready: WAIT does nothing that pass, RECORDING
      * captures and sends, and PLAY plays queued audio.
      */
     private int clientMode = WAIT;

     public void setClientMode(int clientMode)
     {
         this.clientMode = clientMode;
     }

     //...............音频采集部分，自定义的录音类，向服务器端发送音频包段使用..............

     private PcmRecorder recorder = null;
     /**
      * Only a true value wakes a thread blocked on mutex, such as run waiting for isRunning or a
      * drain loop waiting for data; false just lets those loops end at their next check.
      */
     public void setRunning(boolean isRun){
         synchronized (mutex){
           this.isRunning = isRun;
           if(this.isRunning)
               mutex.notify();
          }
     }
     public boolean isRunning(){
         synchronized (mutex) {
              return this.isRunning;
         }
     }
     /**
      * Wakes one thread blocked on mutex without changing any flag, which can end the wait in
      * stopPcmRecorder.
      */
     public void notifyClientMutex(String s) {
     	   synchronized (mutex) {
               mutex.notify();
           }
     }
     /**
      * Only a true value wakes a waiter; run checks isNeedExit at the top of each pass, so exit
      * takes effect after the current pass ends.
      */
     public void setNeedExit(boolean isExit){
         synchronized (mutex) {
              this.isNeedExit = isExit;
              if(this.isNeedExit)
            	  mutex.notify();
          }
     }
     public boolean isNeedExit(){
         synchronized (mutex) {
             return this.isNeedExit;
        }
     }
    //...............音频采集部分，自定义的录音类，向服务器端发送音频包段使用..............

    //...............音频播放部分，用于音频播放使用..............
    IoSession session = null;
    SocketConnector connector = null;

    public int getMaxSize()
    {
    	return maxAudioSize;
    }

    /**
     * 音频采集与播放使用的参数，初始化时由AudioConfig加载实际值
     */
    private int samplingRate = 8000;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int channelInMono = AudioFormat.CHANNEL_IN_MONO;
    private int channelOutMono = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int maxAudioSize = 150;
	/**
	 * Timeout in milliseconds for the connect wait, each write and the registration reply;
	 * replaced by AudioConfig in the constructor.
	 */
	int waitTime = 3000;
    
    /**
     * 是否连接上了服务器。与服务器连接失败时会反复尝试连接几次。
     */
    protected boolean isLink = false; //一级连接状态，true表示连接上，不用反复尝试连接，否则反复连接
    protected boolean isSend = false; //是否可以发送音频数据
    /**
     * Encoded frames waiting to be sent, bounded by maxAudioSize.
     */
    private RingBuffer waitSend = null;
    private RingBuffer waitPlay = null;
    /**
     * A null value means no heartbeat is scheduled; doInit starts one only then, and RemindTask
     * clears it after a failed beat.
     */
    Timer timer = null;

    /**
     * Recreated by every linkServer call and used by startAudioTrack and stopAudioTrack, so those
     * need a prior connection attempt.
     */
    private ClientHandler clientHandler = null;
    MeetingRoomActivity activity;
    public android.os.Handler mHandler = null;
    public ClientManager(MeetingRoomActivity a, android.os.Handler h )
    {
        activity = a;
        mHandler = h;
        loadAudioConfig();
    }

    /**
     * Returns at once if the current session is still connected; otherwise drops the old link and
     * retries until linkServer succeeds. After three failed attempts in a row, each followed by
     * releaseAll and a 100 ms pause, it notifies the activity, posts message 105 and gives up with
     * isLink false. Once connected it writes a registration packet, waits for the reply flag and
     * starts the heartbeat if none runs.
     */
    private void doInit()
    {
    	int failCount = 0;
        if(session != null)
        {
        	if(session.isConnected())
        		return;
        }
        releaseAll();
        while(!isLink)
        {
        	if(failCount>=3)
        	{
        		activity.notifyMutex();
        		sendMsg(105, "语音服务器断开连接");
        		break;
        	}           
            isLink = firstToServer();
            if(isLink == false)
            {
            	releaseAll();
            	++failCount;
            	doSleep(100);
            	
            	continue;
            }
            // A successful connect leaves isLink true, so the loop ends after this pass whatever
            // the registration outcome.
            failCount = 0;
         	if(session == null || !session.isConnected())
        		continue;
        	// Both codes must be set before run starts; a null code becomes the text null in the
        	// string.
        	String reg = meetingCodeStr+"@"+userCodeStr;
        	byte[] registry = reg.getBytes();
        	byte[] regPacket = PacketTools.newRegPack(1, 3, 
        			registry.length, registry);
        	IoBuffer buffer = IoBuffer.allocate(regPacket.length);
			buffer.put(regPacket, 0, regPacket.length);
	        buffer.flip();
	        WriteFuture future = session.write(buffer);
	        buffer.free();
	        
	        // If the registration is not written within waitTime, the reply wait and heartbeat are
	        // skipped and run stops unless isSend has been set by then.
	        future.awaitUninterruptibly(waitTime);
	        if(future.isWritten())
	        {
	        	// 等待服务器对注册的应答
	        	synchronized (mutex) {
                    try {
                         // Skipped when the reply already came; otherwise it ends on a notify of
                         // mutex, for example setSend or setRunning(true), or after waitTime.
                         if(!isSend)
                             mutex.wait(waitTime);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                }
	        	// RemindTask nulls timer after a failed beat, so a later reconnect starts a fresh
	        	// heartbeat.
	        	if(timer == null)
	        		sendHeart();
	        }
        	failCount = 0; 
        } 
    }

    /**
     * An interrupt only cuts the pause short.
     */
    private void doSleep(long timeSlp)
    {
    	try {
    		 Thread.sleep(timeSlp);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 连接服务器，连接成功返回true，否则返回false
     */
    private boolean firstToServer()
    {
        return linkServer();
    }

    //...............音频播放部分，用于音频播放使用...............

    private boolean initAudioTrack() {
        // Uses the smallest buffer the platform allows for this rate and format, creates a
        // streaming track at full left and right volume and starts it, so playData's writes play
        // at once.
        bufferSize = AudioTrack.getMinBufferSize(samplingRate,
                channelOutMono, audioFormat);
        audioTrack = new AudioTrack(streamType, samplingRate,
                channelOutMono, audioFormat, bufferSize,
                AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(1.0f,
                1.0f);
        audioTrack.play();
        return true;
    }
    private AudioTrack audioTrack = null;
    private int bufferSize = 0;

    /**
     * 连接服务器，返回true表示一级连接成功，这时是否二级连接成功由isSend决定。
     */
    private boolean linkServer()
    {
    	
    	// Each call builds a new connector and handler; doInit calls releaseAll before and after
    	// failed attempts so the previous connector is disposed first.
    	boolean res = false;
        // Create TCP/IP connection 
		connector = new NioSocketConnector();
		// 设置连接服务器的超时时间
		connector.setConnectTimeoutMillis(10000);
        // 配置日志过滤器，需要在实际连接之前配置
        connector.getFilterChain().addLast("logger", new LoggingFilter());
        // 配置传输协议：这里使用字节数组编解码
        connector.getFilterChain().addLast(
                "mycoder",
                new ProtocolCodecFilter(new ByteArrayCodecFactory()));
      
        connector.getSessionConfig()
                .setUseReadOperation(true);
        // 关闭Nagle算法，即TCP_NODELAY参数为true，减少小包发送的时延
        connector.getSessionConfig()
                .setTcpNoDelay(true);
      
        //设置IoHandler
        clientHandler = new ClientHandler(this, mHandler);
        connector.setHandler(clientHandler);
      
        String ip = StaticDefine.audioserverip;
    	try {
            // Now connect to server
            InetAddress address = InetAddress.getByName(ip);
            // An unresolvable host falls through to return false.
            int iport = Integer.parseInt(StaticDefine.audioserverport);
            ConnectFuture future =  connector.connect(new InetSocketAddress(address, iport));
            // Wait until the connection attempt is finished. 
            future.awaitUninterruptibly(waitTime);
            
            // Only a completed connection stores the session; a timeout or refused connect returns
            // false.
            if(future.isConnected())
            {
           	 session = future.getSession(); 
           	 return true; 	
            }
            else 
            	return false;
        } catch (RuntimeIoException e) { 
             return false;
        } catch (UnknownHostException e1) {
        }
    	return res;
    }
	
    /**
     * 加载音频采集系统中的配置参数
     */
	private void loadAudioConfig() {
		// Overrides each field default with AudioConfig values, then sizes waitSend from the
		// loaded maxAudioSize, so the buffers must be created last.
		samplingRate = AudioConfig.getSamplingRate();
		audioSource = AudioConfig.getAudioSource();
		streamType = AudioConfig.getStreamType();
		channelInMono = AudioConfig.getChannelInMono();
		channelOutMono = AudioConfig.getChannelOutMono();
		audioFormat = AudioConfig.getAudioFormat();
		waitTime = AudioConfig.getWaitTime();
		maxAudioSize = AudioConfig.getMaxAudioSize();
		waitSend = new RingBuffer(maxAudioSize);
	    waitPlay = new RingBuffer(100);
	}
/**
 * One chunk queued for playback; putData replaces a 320-element array with a copy sized exactly to
 * size, and playData writes the first size samples of sprocessed.
 */
class DecodedData {
    final ClientManager clientManager;
    int size;
    byte[] processed;
    int ts;
    short[] sprocessed;

    DecodedData(ClientManager manager)
    {
        super();
        clientManager = manager;
        processed = new byte[320];
        sprocessed = new short[320];
    }
}

	/**
	 * Drains waitPlay into the track until the queue is empty or running is cleared, skipping null
	 * entries; the blocking write on a streaming track paces this loop to playback speed.
	 */
	private synchronized void playData() {

    	DecodedData p = null;    	
    	while(waitPlay.size()>0 && isRunning())
    	{
    		p = (DecodedData) waitPlay.remove();
    		if(p!=null)
    		audioTrack.write(p.sprocessed, 0, p.size);
    	}
    }
	
	/**
	 * Closes the session immediately, disposes the connector and clears both link flags so the
	 * next doInit reconnects from scratch; the heartbeat timer is left running.
	 */
	private void releaseAll()
	{
		if(session != null)
        {
            session.close(true);
            session = null;
        }
        if(connector != null)
        {
            connector.dispose();
            connector = null;
        }
        isLink = false;
        isSend = false;
	}

/**
 * One captured frame waiting to be sent; its ts goes into the audio packet.
 */
class EncodedData {
    final ClientManager clientManager;
    byte[] processed;
    int size;
    int ts;

    EncodedData(ClientManager manager)
    {
        super();
        clientManager = manager;
        processed = new byte[320];
    }
}

    private EncodedData eData;

    /**
     * Records whether the server accepted registration and always wakes a waiter, which ends
     * doInit's reply wait early.
     */
    public void setSend(boolean isStart)
    {
    	synchronized (mutex) {
    		this.isSend = isStart;
    		mutex.notify();
		}
    }

	private String meetingCodeStr;
	private String userCodeStr;

	public String getMeetingCodeStr() {
		return meetingCodeStr;
	}
	public String getUserCodeStr() {
		return userCodeStr;
	}
	public void setMeetingCodeStr(String meetingCodeStr) {
		this.meetingCodeStr = meetingCodeStr;
	}
	public void setUserCodeStr(String userCodeStr) {
		this.userCodeStr = userCodeStr;
	}
	
	//...............音频播放部分，用于音频播放使用...............

    @Override
    public void run() {
		// Each pass reconnects if needed, then blocks until isRunning is true, calling
		// activity.notifyMutex before every wait. Without both a link and an accepted registration
		// it resets to WAIT with running false and leaves the loop, ending the thread after
		// teardown.
		while(!isNeedExit()){

            //---------先连接 获取SocketSession----------
            doInit();

            if(isLink && isSend)
            {
                synchronized (mutex) {
				    while(!isRunning)
				    {
				    	try 
				    	{
				    		activity.notifyMutex();
				    		mutex.wait();
				    	} catch (InterruptedException e) {
				    		e.printStackTrace();
				    	}
				    }
                }
            }
            else
            {
                setClientMode(ClientManager.WAIT);
                setRunning(false);
                break;
            }
            // clientMode is read only after running is set, so callers set the mode before
            // setRunning(true).
            switch(clientMode)
            {
                case ClientManager.WAIT:{
            		break;
            	}
                case ClientManager.RECORDING:
                {
                    // Capture runs on its own thread and feeds putData; this thread only sends.
                    startPcmRecorder();

                    //---------从缓存区中取数据发送----------
                	while (isRunning()) {
                    	if(waitSend.size()>0)
                    	{
		                    // A send failure drops the link; after the recorder stops, the next
		                    // outer pass reconnects through doInit.
		                    if(!tcpSend())
		                    {
		                    	releaseAll();
		                    	
		                    	break;
		                    }
                    	}
                    	else
                    	{
	                        synchronized (mutex) {
	                            try {
	                                 // Rechecked under the lock because putData notifies only when
	                                 // the queue goes from empty to one entry; a frame added just
	                                 // before waiting would otherwise leave this thread asleep.
	                                 if(waitSend.size()==0)
	                                     mutex.wait();
	                             } catch (InterruptedException e) {
	                                 e.printStackTrace();
	                            }
	                        }
                    	}
                    }
                    // Also runs after a send failure; its final flush then ends at once because
                    // tcpSend fails without a session.
                    stopPcmRecorder();
                    break;
                }
                case ClientManager.PLAY:{
                    startAudioTrack();

                    
                    //发送准备OK请求
                    boolean ready = readyRequest();
                    //---------音频数据：从播放缓存区中取数据，写入AudioTrack进行播放----------
                    while (isRunning()) {
                    	
                    	// A failed ready request or a lost session ends playback, and the outer
                    	// loop reconnects.
                    	if(!ready||session == null ||!session.isConnected())
                    	{
                    		releaseAll();
                    		break;
                    	}
                    	if(waitPlay.size()>0)
                    	{
                    		playData();
                    	}
                    	else
                    	{                        
                    		synchronized (mutex) {
                                try {
                                     // Same recheck as in recording, for the same empty-to-one
                                     // notify rule.
                                     if(waitPlay.size()==0)
                                         mutex.wait();
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                }
                            }
                    	}
                    }
                    stopAudioTrack();
                    break;
                }
            }
        }
        // The heartbeat stops only when the loop ends, since releaseAll does not cancel it.
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        releaseAll();
    }
/**
 * Heartbeat run every KEEP_ALIVE period; beats are skipped while no session is connected. A beat
 * not written within waitTime cancels the timer and closes the session and connector like
 * releaseAll, so the next doInit reconnects and schedules a new timer.
 */
class RemindTask extends TimerTask {
    final ClientManager clientManager;

    RemindTask(ClientManager manager)
    {
        super();
        clientManager = manager;
    }
    
    public void run() {
 
        if(clientManager.session != null && clientManager.session.isConnected())
        {
        	byte[] payload = IntByteConvert.int2byte1(0);
            byte[] requestPacket = PacketTools.newHeartPack(1, 
            		1, payload.length, payload);
            IoBuffer buffer = IoBuffer.allocate(requestPacket.length);
            buffer.put(requestPacket, 0, requestPacket.length);
            buffer.flip();
            WriteFuture future = clientManager.session.write(buffer);
            buffer.free();
            future.awaitUninterruptibly(clientManager.waitTime);
            if(future.isWritten())
            {
            }
            else
            {
                // 心跳发送失败，停止心跳并释放连接
                if(clientManager.timer != null)
                {
                    clientManager.timer.cancel();
                    clientManager.timer = null;
                 }
                 if(clientManager.session != null)
                 {
                       clientManager.session.close(true);
                       clientManager.session = null;
                 }
                 if(clientManager.connector != null)
                 {
                       clientManager.connector.dispose();
                       clientManager.connector = null;
                 }
                 clientManager.isLink = false;
                 clientManager.isSend = false;
            }
        }
    }
}

    public void sendHeart()
    {
    	// The first beat is sent immediately, then one every delay milliseconds; callers check
    	// that timer is null first, as doInit does.
    	long delay = Config.getLong("KEEP_ALIVE");
    	timer = new Timer();
	    timer.schedule(new RemindTask(this), 0, delay);

    }
    /**
     * With no connected session it returns false and leaves the queue untouched; an empty remove
     * counts as success. The packet carries the frame's size, timestamp and bytes, and true means
     * the write finished within waitTime.
     */
    private boolean tcpSend()
    {
    	if(session != null && session.isConnected())
        {
	    	eData = (EncodedData) waitSend.remove();
	    	if(eData ==  null)
	    		return true;
	    	
	        byte[] audioPacket = PacketTools.newAudioPack(1, 
	        		7, eData.size, 1, eData.ts, eData.processed); 
	        IoBuffer buffer = IoBuffer.allocate(audioPacket.length);
			buffer.put(audioPacket, 0, audioPacket.length);
	        buffer.flip();
	        WriteFuture future = session.write(buffer);
	
	        buffer.free();
		    System.out.println( "发送结束："+System.currentTimeMillis() + ",  timestamp="+eData.ts); 
	        future.awaitUninterruptibly(waitTime);
	        if(future.isWritten())
	        {
        		return true;
	        }
        }
    	return false;
    }
    /**
     * Releases any previous track first so at most one exists; the handler is marked running only
     * after the new track starts.
     */
    private void startAudioTrack() {
        stopAudioTrack();
        if(!initAudioTrack()) {
        	
        }
        else
        {
        	clientHandler.setRunning(true);
        }
    }

    /**
     * Clears the handler's running flag before releasing the track; flush discards unplayed data
     * before stop.
     */
    private void stopAudioTrack() {
        clientHandler.setRunning(false);
        if(audioTrack != null) {
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void startPcmRecorder()
    {
        // A new recorder and thread are created for each recording pass, using the loaded source,
        // rate, channel and format.
        recorder = new PcmRecorder(this, audioSource, samplingRate, channelInMono, audioFormat, mHandler);

        recorder.setRunning(true);
        new Thread(recorder).start();
    }

    private void stopPcmRecorder()
    {
       // Stops the recorder, then blocks on mutex until a notify such as notifyClientMutex
       // arrives, before flushing the rest of waitSend; the flush stops at the first failed send.
       synchronized (mutex) {
            if(recorder != null) { recorder.stop(); 
            	try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
               }
            	
            recorder = null;
            }

	        // 把缓存区中剩余的数据发送出去
	        while (waitSend.size()>0) {
				if(!tcpSend())
				{
					break;
				}
			}
       }
    }
    
	/**
	 * Copies data into a new entry so the caller can reuse its buffer. ENCODED frames go to
	 * waitSend and DECODED chunks to waitPlay; at the maxAudioSize limit one entry is removed
	 * before adding, so with 150 queued the size stays 150. Only the change from empty to one
	 * entry notifies, since the drain loops wait only on an empty queue.
	 */
	@Override
	public void putData(int ts, byte[] data, int size, int format) {
	    switch (format)
	    {
	        case Consumer.ENCODED:
	        {
	            EncodedData wData = new EncodedData(this);
	            wData.ts = ts;
	            wData.size = size;
	            wData.processed = new byte[size];
	            System.arraycopy(data, 0, wData.processed, 0, size);
	             if(waitSend.size()>=maxAudioSize)
	                waitSend.remove();
	             waitSend.add(wData);
	             if(1 == waitSend.size() )
	             {
	                 synchronized (mutex) {
	                         mutex.notify();
	                 }
	            }
	        }
	        break;

	        case Consumer.DECODED:
	        {
	            DecodedData wData = new DecodedData(this);
	            wData.ts = ts;
	            wData.size = size;
	            wData.processed = new byte[size];
	            System.arraycopy(data, 0, wData.processed, 0, size);
	            
	            if(waitPlay.size()>=maxAudioSize)
	                waitPlay.remove();
	             waitPlay.add(wData);
	             if(1 == waitPlay.size() )
	             {
	                 synchronized (mutex) {
	                     mutex.notify();
	                 }
	            }
	        }
	        break;
	    }

	}
	@Override
	public void putData(int ts, short[] data, int size, int format) {
	  
        // Queues samples for playData with a fixed limit of 100, waitPlay's capacity, and the same
        // empty-to-one notify rule.
        DecodedData wData = new DecodedData(this);
        wData.ts = ts;
        wData.size = size;
        wData.sprocessed = new short[size];
        System.arraycopy(data, 0, wData.sprocessed, 0, size);
        
        if(waitPlay.size()>=100)
            waitPlay.remove();
         waitPlay.add(wData);
         if(1 == waitPlay.size() )
         {
             synchronized (mutex) {
                 mutex.notify();
             }
        }
    
		
	}
	
	/**
	 * 发送准备OK
	 */
	public boolean readyRequest()
	{
		// False when no session is connected or the write is not confirmed within waitTime; the
		// PLAY loop ends on false.
		boolean flag = true;
        if(session != null && session.isConnected())
	    {
	    	//发送准备OK命令
	        byte[] payload = IntByteConvert.int2byte1(0);
	        byte[] requestPacket = PacketTools.newReadyPack(1, 
	        		5, payload.length, payload);
	     
	    	
	        IoBuffer buffer = IoBuffer.allocate(requestPacket.length);
			buffer.put(requestPacket, 0, requestPacket.length);
	        buffer.flip();
	        WriteFuture future = session.write(buffer);
	        buffer.free();
	    
		    future.awaitUninterruptibly(waitTime);
            if(future.isWritten())
            {

            }
            else
            {
            	flag = false;
            }
		}
		else
			flag =  false;
		return flag;
	}
    /**
     * 通过mHandler发送消息
     */
    private void sendMsg(int what, Object obj)
    {
    	// With no handler the message is dropped.
    	if(mHandler == null)
    		return;
    	 android.os.Message msg = new android.os.Message();
         msg.what = what;
         msg.obj = obj;
         mHandler.sendMessage(msg);
    }
}
