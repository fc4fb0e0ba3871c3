/*
 * Splits the incoming byte stream into frames with a 4-byte header. The header is two bytes that
 * are skipped, then a two-byte body length read through IntByteConvert.bytes2int2. Each complete
 * frame, header included, is copied into a new buffer and written downstream. A partial frame is
 * left for CumulativeProtocolDecoder to keep until more bytes arrive.
 */
package com.qualatec.meeting.codec;

import com.qualatec.meeting.tools.IntByteConvert;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 文件名：ByteArrayDecoder.java 描述：解码器，将运输格式的字节码进行解码，获得真正的字节码序列
 */

public class ByteArrayDecoder extends CumulativeProtocolDecoder
{

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.CumulativeProtocolDecoder#doDecode(org.apache.mina.core.session.IoSession, org.apache.mina.core.buffer.IoBuffer, org.apache.mina.filter.codec.ProtocolDecoderOutput)
     */
    
    @Override
    public boolean doDecode(IoSession session, IoBuffer in,
            ProtocolDecoderOutput out)
    {
        boolean parsed = false;
        // Needs at least the 4-byte header; a zero length is a whole frame.
        if (in.remaining() >= 4)
        { //在IoBuffer中可(remaining)读取的字节数不少于4
            in.mark();//在当前的位置经行标记

            //跳过前两个字节
            byte[] byte1 = new byte[1]; 
            byte[] byte2 = new byte[1]; 
            
            in.get(byte1); 
            in.get(byte2); 
            
            //读取真正的长度
            byte[] result = new byte[2];
            in.get(result);
            // The length counts only the body after the header, so a frame takes len+4 bytes. For
            // example, len 20 needs 20 bytes still remaining here, and 24 bytes are emitted.
            int len = IntByteConvert.bytes2int2(result);

            if (in.remaining() < len)
            { //如果实际长度<len个字节
                // Rewinding to the mark and returning false makes the base class keep these bytes
                // and call again once more data is appended.
                in.reset(); //回滚到行头的第一个字节
            }
            else
            {
                // The rewind puts the position back before the header, so the copied frame keeps
                // its 4 header bytes.
                in.reset();//回滚到行头的第一个字节

                byte[] body = new byte[len+4];
                in.get(body, 0, len+4); // 获取所有数据
                IoBuffer buffer = IoBuffer.allocate(len+4); //分配新的缓冲区
                buffer.put(body);//将数据放入Buffer中
                buffer.flip();
                out.write(buffer);//将分配的子缓冲区进行输出
                
                buffer.free(); //释放缓冲区
                
                //如果IoBuffer中仍然有数据可读取,则继续进行操作
                if (in.remaining() > 0)
                {
                    // Returning true asks the base class to call doDecode again on the leftover
                    // bytes. When the buffer is used up exactly, false ends the loop.
                    parsed = true;
                }
            }
        }
        return parsed;
    }

}
