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

	public void messageReceived(IoSession arg0, Object arg1) {
		IoBuffer buffer = (IoBuffer) arg1;
		buffer.limit();
		int i = 1;
		byte[] bLinkId = new byte[i];
		buffer.get(bLinkId);
		byte[] b1 = new byte[i];
		buffer.get(b1);
		int type = IntByteConvert.byte2int1(b1);
		int lenSize = 2;
		byte[] b2 = new byte[lenSize];
		buffer.get(b2);
		int dataLen = IntByteConvert.bytes2int2(b2);
		byte[] b3 = new byte[dataLen];
		buffer.get(b3);
		switch (type) {// 根据TYPE值判断处理方式
		case 2:// 心跳应答
			arg0.setAttribute("keepAlive", System.currentTimeMillis());
			clientManager.notifyClientMetux("C<-S 收到来自服务端的心跳响应");
			break;
		case 4:// 身份注册
			int result = IntByteConvert.byte2int1(b3);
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
			clientManager.notifyClientMetux("身份注册唤醒");
			break;
		case 7:// 音频类型
			if (isRunning() && dataLen >= 5) {
				byte[] stamp = new byte[4];
				System.arraycopy(b3, 1, stamp, 0, stamp.length);
				int timestamp = IntByteConvert.bytes2int(stamp);
				byte[] data = new byte[dataLen - 5];
				System.arraycopy(b3, 5, data, 0, data.length);
				decoder.putData(data, data.length, timestamp);
			}
			break;
		default:
			break;
		}

	}

	public void sessionClosed(IoSession arg0) {
		decoder.setRunning(false);
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

}
