/*
 * Writes each outgoing message unchanged and flushes it at once. No header is added here, so the
 * message must already carry the 4-byte frame header that ByteArrayDecoder expects.
 */
package com.qualatec.meeting.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 文件名：ByteArrayEncoder.java 描述：编码器：将真正的字节码序列以运输格式输出
 */

public class ByteArrayEncoder extends ProtocolEncoderAdapter
{

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolEncoderAdapter#encode(org.apache.mina.core.session.IoSession, java.lang.Object, org.apache.mina.filter.codec.ProtocolEncoderOutput)
     */

    @Override
    public void encode(IoSession session, Object message,
            ProtocolEncoderOutput out)
    {
        out.write(message);
        out.flush();
    }

}
