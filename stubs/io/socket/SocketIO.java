/*
 * Stand-in for the socket.io Java client's SocketIO (io.socket), which can't be had here.
 * Transport: one WebSocket (Java-WebSocket) to the host, port and path of the http URL given to
 * connect (http://ip:port/meeting -> ws://ip:port/meeting). Each event travels both ways as one
 * text frame {"name":"<event>","args":[<json>...]}. Only the members the app calls.
 * Like a socket.io client, a connection the server drops is opened again (tried each second,
 * quietly, until it opens or disconnect is called); onConnect tells when it is back.
 */
package io.socket;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIO {

	/** Kept for the app's call only: the stand-in speaks plain ws://. */
	private static SSLContext defaultSSLContext;

	private final Object lock = new Object();
	private WebSocketClient client;
	private IOCallback callback;
	private boolean open;
	private boolean closedByUser;
	/** Set while a dropped connection is being opened again. */
	private boolean reconnecting;
	/** Frames emitted before the socket opened; sent once it does. */
	private final List<String> pending = new ArrayList<String>();

	public SocketIO() {
	}

	public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
		defaultSSLContext = sslContext;
	}

	public void connect(String url, IOCallback callback) throws MalformedURLException {
		URL http = new URL(url);
		URI ws;
		try {
			// The scheme is always ws, so an https URL is also opened as plain ws, unlike the
			// socket.io client, which uses TLS for https.
			ws = new URI("ws", null, http.getHost(), http.getPort(), http.getPath(), http.getQuery(), null);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
		this.callback = callback;
		client = new Connection(ws);
		client.connect();
	}

	public void disconnect() {
		synchronized (lock) {
			closedByUser = true;
			pending.clear();
		}
		if (client != null) {
			client.close();
		}
	}

	public boolean isConnected() {
		synchronized (lock) {
			return open;
		}
	}

	public void emit(String event, Object... args) {
		String frame;
		try {
			JSONArray array = new JSONArray();
			if (args != null) {
				for (Object arg : args) {
					array.put(arg);
				}
			}
			frame = new JSONObject().put("name", event).put("args", array).toString();
		} catch (JSONException e) {
			callback.onError(new SocketIOException("can't emit " + event, e));
			return;
		}
		synchronized (lock) {
			if (!open) {
				if (!closedByUser) {
					pending.add(frame);
				}
				return;
			}
		}
		try {
			client.send(frame);
		} catch (RuntimeException e) {
			callback.onError(new SocketIOException("can't emit " + event, e));
		}
	}

	private void reconnectLater(final URI uri) {
		Thread retry = new Thread("socket.io reconnect") {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				WebSocketClient next;
				synchronized (lock) {
					if (closedByUser) {
						return;
					}
					next = client = new Connection(uri);
				}
				next.connect();
			}
		};
		retry.setDaemon(true);
		retry.start();
	}

	private class Connection extends WebSocketClient {

		private Exception failure;

		Connection(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			List<String> queued;
			synchronized (lock) {
				if (closedByUser) {
					close();
					return;
				}
				reconnecting = false;
				open = true;
				queued = new ArrayList<String>(pending);
				pending.clear();
			}
			for (String frame : queued) {
				send(frame);
			}
			callback.onConnect();
		}

		@Override
		public void onMessage(String text) {
			String name;
			Object[] args;
			try {
				JSONObject frame = new JSONObject(text);
				name = frame.getString("name");
				JSONArray array = frame.optJSONArray("args");
				args = new Object[array == null ? 0 : array.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = array.get(i);
				}
			} catch (JSONException e) {
				callback.onError(new SocketIOException("bad frame from " + getURI(), e));
				return;
			}
			// Every frame reaches on() as an event with a null acknowledgement. This stub never
			// calls onMessage, which the socket.io client uses for plain message and JSON packets.
			callback.on(name, null, args);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			boolean wasOpen;
			boolean byUser;
			boolean retry;
			synchronized (lock) {
				wasOpen = open;
				byUser = closedByUser;
				open = false;
				pending.clear();
				retry = !byUser && (wasOpen || reconnecting);
				reconnecting = retry;
			}
			if (retry) {
				reconnectLater(getURI());
			}
			if (wasOpen) {
				callback.onDisconnect();
			} else if (!byUser && !retry) {
				callback.onError(new SocketIOException("can't connect to " + getURI() + ": "
						+ (failure != null ? failure.getMessage() : reason), failure));
			}
		}

		@Override
		public void onError(Exception ex) {
			// Before the socket opens, onClose follows and reports the failure once.
			if (isConnected()) {
				callback.onError(new SocketIOException("connection to " + getURI() + " failed", ex));
			} else {
				failure = ex;
			}
		}
	}
}
