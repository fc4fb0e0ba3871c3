/*
 * Checks the audio wire framing from end to end. Frames built by PacketTools go through
 * ByteArrayDecoder on a MINA ProtocolCodecSession in reads of chosen sizes, and each frame it
 * outputs is compared byte for byte and read back with IntByteConvert. One test covers the largest
 * body the two-byte length allows; the other covers frames that arrive split across reads.
 */
package com.qualatec.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Before;
import org.junit.Test;

import com.qualatec.meeting.codec.ByteArrayDecoder;
import com.qualatec.meeting.tools.IntByteConvert;
import com.qualatec.meeting.tools.PacketTools;

/** The audio wire frames: [ver:1][type:1][len:2][body:len] as built, cut out of the stream and read back. */
public class FramingRulesTest {

    /**
     * ProtocolCodecSession queues decoder output in place of a real connection; JUnit makes a new
     * instance per test, so no partial frame carries over between tests.
     */
    private final ProtocolCodecSession session = new ProtocolCodecSession();
    private final ByteArrayDecoder decoder = new ByteArrayDecoder();

    @Before
    public void overTcp() {
        // a TCP session: reads may end anywhere in a frame
        session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
                InetSocketAddress.class, SocketSessionConfig.class, IoBuffer.class));
    }

    /** Feeds the bytes to the decoder in reads of the given sizes; returns the frames it cut out. */
    private List<byte[]> decode(byte[] stream, int... reads) throws Exception {
        int at = 0;
        for (int n : reads) {
            // Each read is a fresh buffer holding the next n bytes, so the decoder has to keep any
            // unfinished frame until later reads complete it.
            decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(stream, at, at + n)), session.getDecoderOutput());
            at += n;
        }
        // The read sizes must add up to the whole stream, so a wrong split fails here and not as a
        // missing frame.
        assertEquals(stream.length, at);
        List<byte[]> frames = new ArrayList<>();
        for (Object o; (o = session.getDecoderOutputQueue().poll()) != null;) {
            IoBuffer b = (IoBuffer) o;
            byte[] f = new byte[b.remaining()];
            b.get(f);
            frames.add(f);
        }
        return frames;
    }

    private static byte[] bytes(byte[] frame, int from, int n) {
        return Arrays.copyOfRange(frame, from, from + n);
    }

    @Test
    public void anAudioFrameIsReadBackWithItsLengthAndTimestampUpTo65535() throws Exception {
        // 65530 bytes of audio plus the 5-byte prefix make a 65535-byte body, the most two length
        // bytes can hold, in a 65539-byte frame.
        for (int size : new int[] { 300, 65530 }) {
            byte[] audio = new byte[size];
            audio[size - 1] = 42;
            byte[] frame = PacketTools.newAudioPack(1, 7, size, 1, 0x01020304, audio);

            List<byte[]> frames = decode(frame, frame.length);

            assertEquals(1, frames.size());
            byte[] got = frames.get(0);
            assertArrayEquals(frame, got);
            // read as ClientHandler reads it
            assertEquals(7, IntByteConvert.byte2int1(bytes(got, 1, 1)));
            // Reading 65535 back, not -1, shows the length is read unsigned.
            assertEquals(size + 5, IntByteConvert.bytes2int2(bytes(got, 2, 2)));
            assertEquals(1, got[4]);
            // 0x01020304 has four different bytes, so any change in byte order would alter it.
            assertEquals(0x01020304, IntByteConvert.bytes2int(bytes(got, 5, 4)));
            assertEquals(42, got[got.length - 1]);
        }
    }

    @Test
    public void framesSplitAcrossReadsComeOutWholeAndInOrder() throws Exception {
        byte[] reg = "101@2".getBytes();
        // Frame sizes: registration 4 + 5 = 9 bytes, audio 4 + 25 = 29, heartbeat 4 + 1 = 5, 43 in
        // all.
        byte[] first = PacketTools.newRegPack(1, 3, reg.length, reg);
        byte[] second = PacketTools.newAudioPack(1, 7, 20, 1, 9, new byte[20]);
        byte[] third = PacketTools.newHeartPack(1, 1, 1, IntByteConvert.int2byte1(0));
        byte[] stream = new byte[first.length + second.length + third.length];
        System.arraycopy(first, 0, stream, 0, first.length);
        System.arraycopy(second, 0, stream, first.length, second.length);
        System.arraycopy(third, 0, stream, first.length + second.length, third.length);

        // a read ending inside a header, one inside a body, one holding the end of one frame and the
        // start of the next
        List<byte[]> frames = decode(stream, 3, 4, first.length - 7 + 10, second.length - 10 + 2, third.length - 2);

        // The reads of 3, 4, 12, 21 and 3 bytes end at offsets 3, 7, 19, 40 and 43: inside the
        // first header, inside its body, 10 bytes into the audio frame and 2 bytes into the
        // heartbeat header.
        assertEquals(3, frames.size());
        assertArrayEquals(first, frames.get(0));
        assertArrayEquals(second, frames.get(1));
        assertArrayEquals(third, frames.get(2));
        assertEquals("101@2", new String(bytes(frames.get(0), 4, reg.length)));
    }
}
