/*
 * Stand-in for the meeting server's audio relay (talk/listen), on MINA's NioSocketAcceptor.
 * Frames are [ver:1][type:1][len:2, big-endian][body:len]. REG (3) "<meetingCode>@<userCode>"
 * joins the session to the meeting and is answered (type 4: 1 ok, 2 unknown meeting, 3 unknown
 * user) after a short delay, since the client only starts waiting after it wrote REG; registered
 * sessions also get a heartbeat answer (type 2) every second. HEART (1) -> type 2. READY (5) marks
 * the session a listener. AUDIO (7) is forwarded unchanged to every other listener of the meeting.
 */
package stubserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

final class AudioRelay extends IoHandlerAdapter {
	private static final String BUF = "buf";
	private static final String MEETING = "meeting";
	private static final String LISTENER = "listener";
	private static final String BEAT = "beat";
	private final Store store;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	AudioRelay(Store store) {
		this.store = store;
	}

	void start(int port) throws Exception {
		acceptor.setReuseAddress(true);
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	int port() {
		return acceptor.getLocalAddress().getPort();
	}

	void stop() {
		timer.shutdownNow();
		acceptor.unbind();
		acceptor.dispose(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		IoBuffer in = (IoBuffer) message;
		IoBuffer buf = (IoBuffer) session.getAttribute(BUF);
		if (buf == null) {
			buf = IoBuffer.allocate(512).setAutoExpand(true);
			session.setAttribute(BUF, buf);
		}
		buf.put(in);
		buf.flip();
		while (buf.remaining() >= 4) {
			int p = buf.position();
			int len = ((buf.get(p + 2) & 0xff) << 8) | (buf.get(p + 3) & 0xff);
			if (buf.remaining() < 4 + len) {
				break;
			}
			byte[] frame = new byte[4 + len];
			buf.get(frame);
			frame(session, frame);
		}
		buf.compact();
	}

	private void frame(IoSession session, byte[] frame) {
		int type = frame[1] & 0xff;
		switch (type) {
		case 1:
			session.write(pack(2, 1));
			break;
		case 3: {
			String body = new String(frame, 4, frame.length - 4, StandardCharsets.UTF_8);
			int at = body.indexOf('@');
			int code;
			Integer meeting = null;
			synchronized (store) {
				meeting = toInt(at < 0 ? body : body.substring(0, at));
				Integer user = toInt(at < 0 ? "" : body.substring(at + 1));
				if (meeting == null || !store.meetings.containsKey(meeting)) {
					code = 2;
				} else if (user == null || !store.users.containsKey(user)) {
					code = 3;
				} else {
					code = 1;
				}
			}
			if (code == 1) {
				session.setAttribute(MEETING, meeting);
			}
			final int reply = code;
			timer.schedule(() -> {
				session.write(pack(4, reply));
			}, 300, TimeUnit.MILLISECONDS);
			if (code == 1 && session.getAttribute(BEAT) == null) {
				ScheduledFuture<?> beat = timer.scheduleAtFixedRate(() -> {
					if (session.isConnected()) {
						session.write(pack(2, 1));
					}
				}, 1, 1, TimeUnit.SECONDS);
				session.setAttribute(BEAT, beat);
			}
			break;
		}
		case 5:
			session.setAttribute(LISTENER, Boolean.TRUE);
			break;
		case 7: {
			Object meeting = session.getAttribute(MEETING);
			if (meeting == null) {
				break;
			}
			for (IoSession other : acceptor.getManagedSessions().values()) {
				if (other != session && meeting.equals(other.getAttribute(MEETING)) && other.getAttribute(LISTENER) != null) {
					other.write(IoBuffer.wrap(frame.clone()));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		ScheduledFuture<?> beat = (ScheduledFuture<?>) session.getAttribute(BEAT);
		if (beat != null) {
			beat.cancel(false);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}

	/** A frame of protocol version 1 with a one-byte body. */
	private static IoBuffer pack(int type, int value) {
		return IoBuffer.wrap(new byte[] { 1, (byte) type, 0, 1, (byte) value });
	}

	private static Integer toInt(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
