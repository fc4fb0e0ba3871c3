/*
 * Parses frames arriving on a MINA client session and dispatches them by type. Heartbeat replies
 * and registration results update the ClientManager and wake whatever waits on it. Audio frames go
 * to a Decoder that runs on its own thread from construction until the session closes. Audio is
 * forwarded only after setRunning(true).
 */
package com.qualatec.meeting;

import android.os.Handler;

import com.qualatec.meeting.player.Decoder;
import com.qualatec.meeting.tools.IntByteConvert;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ClientHandler extends IoHandlerAdapter {

	private Decoder decoder = null;
	private ClientManager clientManager = null;
	/**
	 * Audio frames are dropped until this is set to true.
	 */
	private boolean isRunning = false;

	// 构造函数解码开始线程
	public ClientHandler(ClientManager clientManager, Handler mHandler) {
		// 初始化
		this.clientManager = clientManager;
		decoder = new Decoder(clientManager, this.clientManager.mHandler);
		Thread t_decoder = new Thread(decoder);
		decoder.setRunning(true);
		t_decoder.start();
	}

	// 异常
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.close(true);
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Frame layout: a 1-byte link id (read, then ignored), a 1-byte type, a 2-byte body length,
	 * then a body of that length.
	 */
	public void messageReceived(IoSession session, Object message) {
		IoBuffer buffer = (IoBuffer) message;
		buffer.limit();
		int i = 1;
		byte[] bLinkId = new byte[i];
		buffer.get(bLinkId);
		byte[] typeBytes = new byte[i];
		buffer.get(typeBytes);
		int type = IntByteConvert.byte2int1(typeBytes);
		int lenSize = 2;
		byte[] lenBytes = new byte[lenSize];
		buffer.get(lenBytes);
		int dataLen = IntByteConvert.bytes2int2(lenBytes);
		byte[] body = new byte[dataLen];
		buffer.get(body);
		switch (type) {// 根据TYPE值判断处理方式
		case 2:// 心跳应答
			session.setAttribute("keepAlive", System.currentTimeMillis());
			clientManager.notifyClientMutex("C<-S 收到来自服务端的心跳响应");
			break;
		case 4:// 身份注册
			int result = IntByteConvert.byte2int1(body);
			// Result 1 enables sending and 2 to 4 disable it; any other value leaves the flag
			// unchanged, but the waiter is still woken.
			switch (result) {
			case 1:// 成功
				clientManager.setSend(true);
				break;
			case 2:// 失败
				clientManager.setSend(false);
				break;
			case 3:// 失败
				clientManager.setSend(false);
				break;
			case 4:// 失败
				clientManager.setSend(false);
				break;
			default:
				break;
			}
			clientManager.notifyClientMutex("身份注册唤醒");
			break;
		case 7:// 音频类型
			// Byte 0 of the body is skipped, bytes 1 to 4 hold the timestamp and the rest is
			// payload. For example, dataLen 165 gives a 160-byte payload.
			if (isRunning() && dataLen >= 5) {
				byte[] stamp = new byte[4];
				System.arraycopy(body, 1, stamp, 0, stamp.length);
				int timestamp = IntByteConvert.bytes2int(stamp);
				byte[] data = new byte[dataLen - 5];
				System.arraycopy(body, 5, data, 0, data.length);
				decoder.putData(data, data.length, timestamp);
			}
			break;
		default:
			break;
		}

	}

	public void sessionClosed(IoSession session) {
		// Stops the decoder thread that the constructor started.
		decoder.setRunning(false);
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

}
