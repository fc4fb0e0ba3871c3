package com.qualatec.meeting;

import com.qualatec.meeting.tools.IntByteConvert;
import com.qualatec.meeting.tools.PacketTools;

import java.util.TimerTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;

/**
 * Runs on the Timer thread and reads and writes ClientManager's connection fields directly,
 * without taking mutex.
 */
class ClientManager$RemindTask extends TimerTask {
    final ClientManager clientManager;

    ClientManager$RemindTask(ClientManager manager)
    {
        super();
        clientManager = manager;
    }
    
    public void run() {
 
        // If there is no live session, the beat is skipped and the timer keeps running.
        if(clientManager.session != null && clientManager.session.isConnected())
        {
        	byte[] spto = IntByteConvert.int2byte1(0);
            byte[] requestPacket = PacketTools.newHeartPack(1, 
            		1, spto.length, spto);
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
