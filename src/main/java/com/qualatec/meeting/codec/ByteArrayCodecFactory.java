/*
 * Supplies MINA with one ByteArrayEncoder and one ByteArrayDecoder, both created in the
 * constructor. Both getters ignore the session and return those same instances, so every session
 * using this factory shares them.
 */
package com.qualatec.meeting.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 文件名：ByteArrayCodecFactory.java 描述：编码解码工厂类实例，配置编码解码类
 */

public class ByteArrayCodecFactory implements ProtocolCodecFactory
{

    private ByteArrayEncoder encoder;
    
    private ByteArrayDecoder decoder;
    
    /**
     * Sharing is possible because neither codec class declares fields of its own, so no
     * per-connection data lives in these instances.
     */
    public ByteArrayCodecFactory()
    {
    	this.encoder = new ByteArrayEncoder();
    	this.decoder = new ByteArrayDecoder();
    }
    
    
    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getDecoder(org.apache.mina.core.session.IoSession)
     */

    @Override
    public ProtocolDecoder getDecoder(IoSession session)
    {
        return decoder;
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getEncoder(org.apache.mina.core.session.IoSession)
     */

    @Override
    public ProtocolEncoder getEncoder(IoSession session)
    {
        return encoder;
    }

}
