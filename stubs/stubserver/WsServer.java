/*
 * Stand-in for the meeting server's socket endpoint (ws://host:port/meeting), which the app's
 * io.socket client talks to. Each event is one text frame {"name":"<event>","args":[<json>]} both
 * ways. Serves login, the meeting list, entering/leaving a meeting, same screen (join, control
 * requests, presenter changes, present/remark relay with the last state kept for late joiners) and
 * the meeting, subject and poll status changes. A closed connection counts as leaving.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class WsServer extends WebSocketServer {
	private final Store store;
	volatile Exception failure; // why the server could not start (e.g. port in use)
	private volatile boolean started;
	/**
	 * The library's selector thread sets a connection back to read only once it has written what
	 * was queued, so a frame that another thread queues just then waits for the next send. Frames
	 * still queued are asked to be written again every 100 ms.
	 */
	private final Timer flusher = new Timer("WsServer flusher", true);

	WsServer(Store store, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true); // a restart on the same port binds while old connections linger
		this.store = store;
	}

	@Override
	public void onOpen(WebSocket ws, ClientHandshake handshake) {
		synchronized (store) {
			Store.Conn c = store.newConn(ws);
			String host = handshake.getFieldValue("Host");
			if (host != null && !host.isEmpty()) {
				int i = host.lastIndexOf(':');
				c.host = i > host.lastIndexOf(']') ? host.substring(0, i) : host;
			}
		}
	}

	@Override
	public void onClose(WebSocket ws, int code, String reason, boolean remote) {
		synchronized (store) {
			Store.Conn c = store.conn(ws);
			if (c != null) {
				leave(c);
				store.conns.remove(c);
			}
		}
	}

	@Override
	public void onError(WebSocket ws, Exception ex) {
		if (ws == null) {
			failure = ex;
		}
		System.err.println("ws: " + ex);
	}

	/** Whether the listening socket is bound yet (it is bound on the server's own thread). */
	boolean bound() {
		return started;
	}

	@Override
	public void onStart() {
		started = true;
		flusher.schedule(new TimerTask() {
			@Override
			public void run() {
				for (WebSocket ws : getConnections()) {
					if (ws.hasBufferedData()) {
						onWriteDemand(ws);
					}
				}
			}
		}, 100, 100);
	}

	@Override
	public void stop(int timeout, String closeMessage) throws InterruptedException {
		flusher.cancel();
		super.stop(timeout, closeMessage);
	}

	@Override
	public void onMessage(WebSocket ws, String text) {
		synchronized (store) {
			Store.Conn c = store.conn(ws);
			if (c == null) {
				return;
			}
			try {
				JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
				String name = frame.get("name").getAsString();
				JsonArray args = frame.has("args") ? frame.getAsJsonArray("args") : new JsonArray();
				JsonObject a = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
				handle(c, name, a);
			} catch (Exception e) {
				System.err.println("ws: bad frame " + text + ": " + e);
			}
		}
	}

	private void handle(Store.Conn c, String name, JsonObject a) {
		Store.User u = store.byToken(Store.str(a, "authtoken"));
		if (u == null) {
			u = c.user;
		}
		JsonObject r = new JsonObject();
		if (a.has("id")) {
			r.add("id", a.get("id"));
		}
		switch (name) {
		case "login/req": {
			Store.User lu = store.userByName(Store.str(a, "user"));
			if (lu == null) {
				r.addProperty("status", 507);
			} else if (!lu.password.equals(Store.str(a, "passwd"))) {
				r.addProperty("status", 506);
			} else {
				c.user = lu;
				r.addProperty("status", 200);
				r.addProperty("authtoken", store.newToken(lu));
				r.addProperty("apiBaseUri", store.base(c.host) + "/api");
				r.addProperty("docUploadUrl", store.base(c.host) + "/upload");
				r.add("user", store.userJson(lu));
			}
			send(c, "login/res", r);
			return;
		}
		case "meeting/getMeetings/req": {
			r.addProperty("status", u == null ? 401 : 200);
			JsonArray list = new JsonArray();
			if (u != null) {
				for (Store.Meeting m : store.meetings.values()) {
					list.add(store.meetingJson(m));
				}
			}
			r.add("meetings", list);
			send(c, "meeting/getMeetings/res", r);
			return;
		}
		default:
			break;
		}
		if (u == null) {
			if (name.endsWith("/req")) {
				r.addProperty("status", 401);
				send(c, name.replace("/req", "/res"), r);
			}
			return;
		}
		c.user = u;
		Store.Meeting m = store.meetings.get(Store.num(a, "meetingId"));
		if (m == null) {
			m = c.meeting;
		}
		switch (name) {
		case "meeting/enter/req":
			if (m == null) {
				r.addProperty("status", 404);
			} else if (!m.passwd.isEmpty() && m.creator != u.id && !m.passwd.equals(Store.str(a, "passwd"))) {
				r.addProperty("status", 401);
			} else {
				if (c.meeting != null) {
					leave(c);
				}
				c.meeting = m;
				r.addProperty("status", 200);
				r.addProperty("meetingId", m.id);
				r.add("attendees", store.meetingAttendees(m));
				r.addProperty("userId", u.id);
				r.addProperty("sessionId", c.sessionId);
				send(c, "meeting/enter/res", r);
				Store.Subject s = store.activeSubject(m);
				JsonObject me = store.attendeeJson(m, u, store.roleOf(m, u.id), s == null ? null : s.id);
				me.addProperty("sessionId", c.sessionId);
				JsonObject st = attendeeStatus(m, me);
				for (Store.Conn o : store.connsIn(m)) {
					if (o != c) {
						send(o, "meeting/attendee/status", st);
					}
				}
				return;
			}
			send(c, "meeting/enter/res", r);
			return;
		case "meeting/leave/req":
			leave(c);
			return;
		case "meeting/attachments/req":
			r.addProperty("status", m == null ? 404 : 200);
			if (m != null) {
				r.addProperty("meetingId", m.id);
			}
			send(c, "meeting/attachments/res", r);
			return;
		default:
			break;
		}
		if (m == null) {
			System.err.println("ws: " + name + " outside a meeting");
			return;
		}
		switch (name) {
		case "meeting/present/subscribe/req": {
			Store.Subject s = subjectOf(m, a);
			if (s == null) {
				r.addProperty("status", "404");
				send(c, "meeting/present/subscribe/res", r);
				return;
			}
			String role = Store.str(a, "role");
			if (role.equals("presenter") && (s.presenter == null || s.presenter != u.id)) {
				// Someone else asks for control: the presenter and the creator are asked.
				JsonObject q = new JsonObject();
				q.addProperty("meetingId", m.id);
				q.addProperty("subjectId", s.id);
				q.addProperty("userId", u.id);
				q.addProperty("fullName", u.fullName);
				for (Store.Conn o : store.connsIn(m)) {
					if (o != c && (o.user.id == m.creator || (s.presenter != null && o.user.id == s.presenter))) {
						send(o, "meeting/present/subscribe/req", q);
					}
				}
				return;
			}
			c.screenSubject = s.id;
			r.addProperty("status", "200");
			r.addProperty("role", role);
			r.addProperty("meetingId", m.id);
			r.addProperty("subjectId", s.id);
			r.addProperty("userId", u.id);
			r.addProperty("approvedId", u.id);
			JsonObject present = store.presents.get(m.id + "/" + s.id);
			r.add("present", present == null ? new JsonObject() : present);
			JsonObject remark = new JsonObject();
			if (present != null) {
				String shapes = store.remarks.get(m.id + "/" + Store.str(present, "attachmentId") + "/" + Store.str(present, "currentPage"));
				remark.addProperty("shapeParam", shapes == null ? "[]" : shapes);
			}
			r.add("remark", remark);
			send(c, "meeting/present/subscribe/res", r);
			return;
		}
		case "meeting/present/subscribe/res": {
			int approved = Store.num(a, "approvedId");
			Store.User nu = store.users.get(approved);
			Store.Subject s = subjectOf(m, a);
			if (nu == null || s == null || (u.id != m.creator && (s.presenter == null || s.presenter != u.id))) {
				System.err.println("ws: presenter change refused for " + a);
				return;
			}
			Integer prev = store.setPresenter(s, approved);
			JsonArray list = new JsonArray();
			list.add(store.attendeeJson(m, nu, "presenter", s.id));
			if (prev != null && prev != approved && store.users.containsKey(prev)) {
				list.add(store.attendeeJson(m, store.users.get(prev), "attendee", s.id));
			}
			JsonObject st = new JsonObject();
			st.addProperty("meetingId", m.id);
			st.add("attendee", list);
			for (Store.Conn o : store.connsIn(m)) {
				send(o, "meeting/attendee/status", st);
			}
			return;
		}
		case "meeting/present/unsubscribe/res":
			c.screenSubject = null;
			return;
		case "meeting/present/publish":
		case "meeting/remark": {
			if (name.equals("meeting/remark")) {
				store.remarks.put(m.id + "/" + Store.str(a, "attachmentId") + "/" + Store.str(a, "currentPage"), Store.str(a, "shapeParam"));
			} else if (a.has("present") && a.get("present").isJsonObject()) {
				store.presents.put(m.id + "/" + Store.num(a, "subjectId"), a.getAsJsonObject("present"));
			}
			JsonObject relay = a.deepCopy();
			relay.remove("authtoken");
			for (Store.Conn o : store.connsIn(m)) {
				if (o != c && o.screenSubject != null) {
					send(o, name, relay);
				}
			}
			return;
		}
		case "meeting/status/req": {
			m.status = Store.num(a, "meetingStatus");
			r.addProperty("status", 200);
			r.addProperty("meetingId", m.id);
			r.addProperty("meetingStatus", m.status);
			broadcast(m, "meeting/status/res", r);
			return;
		}
		case "meeting/subject/status/req": {
			Store.Subject s = subjectOf(m, a);
			if (s == null) {
				r.addProperty("status", 404);
				send(c, "meeting/subject/status/res", r);
				return;
			}
			s.status = Store.num(a, "subjectStatus");
			if (s.status == 1) {
				for (Store.Subject o : m.subjects) {
					if (o != s && o.status != 0) {
						o.status = 2;
					}
				}
			}
			r.addProperty("meetingId", m.id);
			r.addProperty("subjectId", s.id);
			r.addProperty("subjectStatus", s.status);
			r.addProperty("status", 200);
			r.add("subject", store.subjectJson(s, c.host));
			broadcast(m, "meeting/subject/status/res", r);
			return;
		}
		case "meeting/poll/status/req": {
			Store.Poll p = store.polls.get(Store.num(a, "pollId"));
			if (p == null || p.meetingId != m.id) {
				r.addProperty("status", 404);
				send(c, "meeting/poll/status/res", r);
				return;
			}
			p.status = Store.num(a, "pollStatus");
			r.addProperty("status", 200);
			r.addProperty("meetingId", m.id);
			r.addProperty("pollId", p.id);
			r.addProperty("pollStatus", p.status);
			broadcast(m, "meeting/poll/status/res", r);
			return;
		}
		default:
			System.err.println("ws: unknown event " + name);
		}
	}

	private Store.Subject subjectOf(Store.Meeting m, JsonObject a) {
		Store.Subject s = store.subjects.get(Store.num(a, "subjectId"));
		return s != null && s.meetingId == m.id ? s : null;
	}

	private static JsonObject attendeeStatus(Store.Meeting m, JsonObject entry) {
		JsonObject st = new JsonObject();
		st.addProperty("meetingId", m.id);
		JsonArray list = new JsonArray();
		list.add(entry);
		st.add("attendee", list);
		return st;
	}

	/** Takes the connection out of its meeting and tells the others (status 0 for its session). */
	private void leave(Store.Conn c) {
		Store.Meeting m = c.meeting;
		if (m == null) {
			return;
		}
		c.meeting = null;
		c.screenSubject = null;
		Store.Subject s = store.activeSubject(m);
		JsonObject me = store.attendeeJson(m, c.user, store.roleOf(m, c.user.id), s == null ? null : s.id);
		me.addProperty("status", 0);
		me.addProperty("sessionId", c.sessionId);
		broadcast(m, "meeting/attendee/status", attendeeStatus(m, me));
	}

	private void broadcast(Store.Meeting m, String name, JsonObject arg) {
		for (Store.Conn o : store.connsIn(m)) {
			send(o, name, arg);
		}
	}

	private static void send(Store.Conn c, String name, JsonObject arg) {
		JsonObject f = new JsonObject();
		f.addProperty("name", name);
		JsonArray args = new JsonArray();
		args.add((JsonElement) arg);
		f.add("args", args);
		WebSocket ws = (WebSocket) c.socket;
		if (ws.isOpen()) {
			ws.send(f.toString());
		}
	}
}
