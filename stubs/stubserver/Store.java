/*
 * Stand-in for the meeting server's data store: users, meetings, subjects, attachments, polls,
 * notes, signatures and calls, loaded from the JSON seed file and then held in memory. What clients
 * change lasts until the server stops. Also holds the live WebSocket connections (who is in which
 * meeting, who follows the same screen), the last present state and remarks for late joiners, and
 * builds every JSON answer from this data. All access is synchronized on the Store instance.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The constructor reads the seed's users and meetings, with each meeting's subjects, attendees,
 * attachments and polls, and passes every id through seen. As a result newId hands out numbers
 * above the highest seeded id, from one counter shared by all kinds of record. Attachment uuids
 * are name-based UUIDs built from the id, so they come out the same on every run. The JSON
 * builders treat the last subject with status 1 as the current one: roles, the current presenter
 * and the attendee list's subjectId all follow it. An attendee's live status and session count
 * only Conn entries registered through newConn whose meeting is that meeting.
 */
final class Store {
	static final class User {
		int id;
		String name, password, fullName, department;
	}

	static final class Member {
		int userId;
		String role;
	}

	static final class Attachment {
		int id, creator, subjectId;
		String uuid, name, duty;
		List<String> pages; // text of each page; null for a whole file
		byte[] data; // whole file bytes, or the uploaded image
		boolean image;
	}

	static final class Subject {
		int id, meetingId, status, subOrder;
		String content, duty;
		Integer presenter;
		final List<Member> attendees = new ArrayList<>();
		final List<Attachment> attachments = new ArrayList<>();
	}

	static final class Option {
		int id;
		String value;
	}

	static final class Question {
		int id, mandatory, minResults, maxResults;
		String type, title, question;
		final List<Option> options = new ArrayList<>();
	}

	static final class Poll {
		int id, meetingId, status, creatorId, publiced, showResults;
		String name;
		final List<Integer> invited = new ArrayList<>();
		final List<Question> questions = new ArrayList<>();
		final Map<Integer, JsonArray> answers = new LinkedHashMap<>(); // userId -> what was PUT
	}

	static final class Meeting {
		int id, status, creator;
		String name, room, startDate, endDate, passwd;
		boolean needSignature, votable, presentable, autoSync;
		final List<Subject> subjects = new ArrayList<>();
		final List<Poll> polls = new ArrayList<>();
		final Map<Integer, JsonObject> signatures = new LinkedHashMap<>();
		final List<JsonObject> calls = new ArrayList<>();
	}

	/** One WebSocket connection: its session id, who logged in on it and where it is. */
	static final class Conn {
		final int sessionId;
		final Object socket;
		String host = "127.0.0.1";
		User user;
		Meeting meeting;
		Integer screenSubject; // subject followed in same screen, or null
		Conn(int sessionId, Object socket) {
			this.sessionId = sessionId;
			this.socket = socket;
		}
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
	final Map<Integer, Subject> subjects = new LinkedHashMap<>();
	final Map<Integer, Attachment> attachments = new LinkedHashMap<>();
	final Map<Integer, Poll> polls = new LinkedHashMap<>();
	final Map<Integer, JsonObject> notes = new LinkedHashMap<>();
	final Map<String, User> tokens = new LinkedHashMap<>();
	final List<Conn> conns = new ArrayList<>();
	final Map<String, JsonObject> presents = new LinkedHashMap<>(); // "mid/sid" -> present
	final Map<String, String> remarks = new LinkedHashMap<>(); // "mid/attachmentId/page" -> shapeParam
	JsonObject update;
	File seedDir;
	int httpPort;
	private int nextId = 1;
	private int nextSession = 1;

	Store(String seedPath, int httpPort) throws Exception {
		this.httpPort = httpPort;
		File seed = new File(seedPath);
		seedDir = seed.getAbsoluteFile().getParentFile();
		JsonObject root;
		try (Reader r = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : root.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = o.get("id").getAsInt();
			u.name = str(o, "name");
			u.password = str(o, "password");
			u.fullName = str(o, "fullName");
			u.department = str(o, "department");
			users.put(u.id, u);
			seen(u.id);
		}
		for (JsonElement e : root.getAsJsonArray("meetings")) {
			JsonObject o = e.getAsJsonObject();
			Meeting m = new Meeting();
			m.id = o.get("id").getAsInt();
			m.name = str(o, "name");
			m.room = str(o, "room");
			m.startDate = str(o, "startDate");
			m.endDate = str(o, "endDate");
			m.status = num(o, "status");
			m.passwd = str(o, "passwd");
			m.creator = num(o, "creator");
			m.needSignature = bool(o, "needSignature");
			m.votable = bool(o, "votable");
			m.presentable = bool(o, "presentable");
			m.autoSync = bool(o, "autoSync");
			seen(m.id);
			if (o.has("subjects")) {
				for (JsonElement se : o.getAsJsonArray("subjects")) {
					m.subjects.add(loadSubject(m, se.getAsJsonObject()));
				}
			}
			if (o.has("polls")) {
				for (JsonElement pe : o.getAsJsonArray("polls")) {
					m.polls.add(loadPoll(m, pe.getAsJsonObject()));
				}
			}
			meetings.put(m.id, m);
		}
		update = root.has("update") ? root.getAsJsonObject("update") : new JsonObject();
	}

	private Subject loadSubject(Meeting m, JsonObject o) {
		Subject s = new Subject();
		s.id = o.get("id").getAsInt();
		s.meetingId = m.id;
		s.content = str(o, "content");
		s.status = num(o, "status");
		s.subOrder = num(o, "subOrder");
		s.duty = str(o, "duty");
		s.presenter = o.has("presenter") && !o.get("presenter").isJsonNull() ? o.get("presenter").getAsInt() : null;
		seen(s.id);
		if (o.has("attendees")) {
			for (JsonElement ae : o.getAsJsonArray("attendees")) {
				JsonObject a = ae.getAsJsonObject();
				Member mb = new Member();
				mb.userId = a.get("id").getAsInt();
				mb.role = a.has("role") ? a.get("role").getAsString() : "attendee";
				s.attendees.add(mb);
			}
		}
		if (s.presenter != null) {
			setRole(s, s.presenter, "presenter");
		}
		if (o.has("attachments")) {
			for (JsonElement ae : o.getAsJsonArray("attachments")) {
				JsonObject a = ae.getAsJsonObject();
				Attachment at = new Attachment();
				at.id = a.get("id").getAsInt();
				at.name = str(a, "name");
				at.duty = str(a, "duty");
				at.creator = num(a, "creator");
				at.subjectId = s.id;
				at.uuid = UUID.nameUUIDFromBytes(("attachment-" + at.id).getBytes(StandardCharsets.UTF_8)).toString();
				if (a.has("pages")) {
					at.pages = new ArrayList<>();
					for (JsonElement pe : a.getAsJsonArray("pages")) {
						at.pages.add(pe.getAsString());
					}
				} else {
					at.data = str(a, "content").getBytes(StandardCharsets.UTF_8);
				}
				seen(at.id);
				s.attachments.add(at);
				attachments.put(at.id, at);
			}
		}
		subjects.put(s.id, s);
		return s;
	}

	private Poll loadPoll(Meeting m, JsonObject o) {
		Poll p = new Poll();
		p.id = o.get("id").getAsInt();
		p.meetingId = m.id;
		p.name = str(o, "name");
		p.status = num(o, "status");
		p.creatorId = num(o, "creatorId");
		p.publiced = num(o, "publiced");
		p.showResults = num(o, "showResults");
		seen(p.id);
		if (o.has("invited")) {
			for (JsonElement ie : o.getAsJsonArray("invited")) {
				p.invited.add(ie.getAsInt());
			}
		}
		for (JsonElement qe : o.getAsJsonArray("questions")) {
			JsonObject q = qe.getAsJsonObject();
			Question qu = new Question();
			qu.id = q.get("id").getAsInt();
			qu.type = str(q, "type");
			qu.title = str(q, "title");
			qu.question = str(q, "question");
			qu.mandatory = num(q, "mandatory");
			qu.minResults = num(q, "minResults");
			qu.maxResults = num(q, "maxResults");
			seen(qu.id);
			if (q.has("options")) {
				for (JsonElement oe : q.getAsJsonArray("options")) {
					Option op = new Option();
					op.id = oe.getAsJsonObject().get("id").getAsInt();
					op.value = str(oe.getAsJsonObject(), "value");
					seen(op.id);
					qu.options.add(op);
				}
			}
			p.questions.add(qu);
		}
		polls.put(p.id, p);
		return p;
	}

	private void seen(int id) {
		if (id >= nextId) {
			nextId = id + 1;
		}
	}

	int newId() {
		return nextId++;
	}

	Conn newConn(Object socket) {
		Conn c = new Conn(nextSession++, socket);
		conns.add(c);
		return c;
	}

	Conn conn(Object socket) {
		for (Conn c : conns) {
			if (c.socket == socket) {
				return c;
			}
		}
		return null;
	}

	List<Conn> connsIn(Meeting m) {
		List<Conn> l = new ArrayList<>();
		for (Conn c : conns) {
			if (c.meeting == m) {
				l.add(c);
			}
		}
		return l;
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	User byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	/** The subject a client treats as current: the last one with status 1. */
	Subject activeSubject(Meeting m) {
		Subject a = null;
		for (Subject s : m.subjects) {
			if (s.status == 1) {
				a = s;
			}
		}
		return a;
	}

	Member member(Subject s, int userId) {
		for (Member mb : s.attendees) {
			if (mb.userId == userId) {
				return mb;
			}
		}
		return null;
	}

	void setRole(Subject s, int userId, String role) {
		Member mb = member(s, userId);
		if (mb == null) {
			mb = new Member();
			mb.userId = userId;
			s.attendees.add(mb);
		}
		mb.role = role;
	}

	/** Makes userId the subject's presenter; the previous one goes back to attendee. */
	Integer setPresenter(Subject s, int userId) {
		Integer prev = s.presenter;
		if (prev != null && prev != userId) {
			setRole(s, prev, "attendee");
		}
		s.presenter = userId;
		setRole(s, userId, "presenter");
		return prev;
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	// ---------------------------------------------------------------- JSON answers

	String base(String host) {
		return "http://" + host + ":" + httpPort;
	}

	JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("name", u.name);
		o.addProperty("fullName", u.fullName);
		o.addProperty("depName", u.department);
		return o;
	}

	/** An attendee as the room reads it, with its live status in meeting m. */
	JsonObject attendeeJson(Meeting m, User u, String role, Integer subjectId) {
		JsonObject o = userJson(u);
		o.addProperty("role", role);
		int n = 0;
		int session = -1;
		for (Conn c : connsIn(m)) {
			if (c.user == u) {
				if (n == 0) {
					session = c.sessionId;
				}
				n++;
			}
		}
		o.addProperty("status", n > 0 ? 1 : 0);
		o.addProperty("usernumber", n);
		if (session != -1) {
			o.addProperty("sessionId", session);
		}
		if (subjectId != null) {
			o.addProperty("subjectId", subjectId);
		}
		return o;
	}

	/** The user's role in the current subject, or attendee. */
	String roleOf(Meeting m, int userId) {
		Subject s = activeSubject(m);
		Member mb = s == null ? null : member(s, userId);
		return mb == null ? "attendee" : mb.role;
	}

	JsonArray meetingAttendees(Meeting m) {
		Set<Integer> ids = new LinkedHashSet<>();
		ids.add(m.creator);
		for (Subject s : m.subjects) {
			for (Member mb : s.attendees) {
				ids.add(mb.userId);
			}
		}
		for (Conn c : connsIn(m)) {
			ids.add(c.user.id);
		}
		Subject a = activeSubject(m);
		JsonArray arr = new JsonArray();
		for (Integer id : ids) {
			User u = users.get(id);
			if (u != null) {
				arr.add(attendeeJson(m, u, roleOf(m, id), a == null ? null : a.id));
			}
		}
		return arr;
	}

	JsonObject meetingJson(Meeting m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("name", m.name);
		o.addProperty("status", m.status);
		JsonObject room = new JsonObject();
		room.addProperty("name", m.room);
		o.add("room", room);
		o.addProperty("startDate", m.startDate);
		o.addProperty("endDate", m.endDate);
		// Only whether there is a password is told: the list shows a lock, entry asks for it.
		o.addProperty("passwd", m.passwd.isEmpty() ? "" : "******");
		User cr = users.get(m.creator);
		JsonObject creator = new JsonObject();
		creator.addProperty("id", m.creator);
		creator.addProperty("fullName", cr == null ? "" : cr.fullName);
		o.add("creator", creator);
		o.addProperty("needSignature", m.needSignature);
		o.addProperty("votable", m.votable);
		o.addProperty("presentable", m.presentable);
		o.addProperty("autoSync", m.autoSync);
		Subject a = activeSubject(m);
		JsonObject cp = new JsonObject();
		if (a != null && a.presenter != null && users.containsKey(a.presenter)) {
			cp.addProperty("id", a.presenter);
			cp.addProperty("fullName", users.get(a.presenter).fullName);
		}
		o.add("currentPresenter", cp);
		o.addProperty("subject", a == null ? "" : a.content);
		return o;
	}

	JsonObject attachmentJson(Attachment a, String host) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("uuid", a.uuid);
		o.addProperty("name", a.name);
		o.addProperty("subjectId", a.subjectId);
		String b = base(host);
		o.addProperty("url", a.data == null ? "" : b + "/file/" + a.id + "/"
				+ URLEncoder.encode(a.name, StandardCharsets.UTF_8).replace("+", "%20"));
		o.addProperty("pageUrl", pageCount(a) == 0 ? "" : b + "/doc/" + a.id + "/page_%d." + pageExt(a));
		o.addProperty("pageCount", pageCount(a));
		o.addProperty("status", 0);
		o.addProperty("duty", a.duty);
		o.addProperty("creator", a.creator);
		return o;
	}

	static int pageCount(Attachment a) {
		return a.pages != null ? a.pages.size() : a.image ? 1 : 0;
	}

	static String pageExt(Attachment a) {
		return a.image ? ext(a.name) : "png";
	}

	static String ext(String name) {
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1).toLowerCase();
	}

	JsonArray subjectAttendees(Subject s) {
		Meeting m = meetings.get(s.meetingId);
		JsonArray arr = new JsonArray();
		for (Member mb : s.attendees) {
			User u = users.get(mb.userId);
			if (u != null) {
				arr.add(attendeeJson(m, u, mb.role, s.id));
			}
		}
		return arr;
	}

	JsonArray subjectAttachments(Subject s, String host) {
		JsonArray arr = new JsonArray();
		for (Attachment a : s.attachments) {
			arr.add(attachmentJson(a, host));
		}
		return arr;
	}

	JsonObject subjectJson(Subject s, String host) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s.id);
		o.addProperty("meetingId", s.meetingId);
		o.addProperty("content", s.content);
		o.addProperty("status", s.status);
		o.addProperty("subOrder", s.subOrder);
		o.addProperty("duty", s.duty);
		User p = s.presenter == null ? null : users.get(s.presenter);
		if (p == null) {
			o.add("presenter", JsonNull.INSTANCE);
		} else {
			JsonObject po = userJson(p);
			po.addProperty("role", "presenter");
			o.add("presenter", po);
		}
		o.add("attendees", subjectAttendees(s));
		o.add("attachments", subjectAttachments(s, host));
		return o;
	}

	JsonObject pollJson(Poll p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("meetingId", p.meetingId);
		o.addProperty("name", p.name);
		o.addProperty("status", p.status);
		o.addProperty("creatorId", p.creatorId);
		o.addProperty("publiced", p.publiced);
		o.addProperty("showResults", p.showResults);
		JsonArray answers = new JsonArray();
		Set<Integer> ids = new LinkedHashSet<>(p.invited);
		ids.addAll(p.answers.keySet());
		for (Integer uid : ids) {
			JsonObject a = new JsonObject();
			a.addProperty("userId", uid);
			// 0: invited, not answered yet; 2: answered (the app lets only status < 2 enter).
			a.addProperty("status", p.answers.containsKey(uid) ? 2 : 0);
			answers.add(a);
		}
		o.add("answers", answers);
		JsonArray qs = new JsonArray();
		int order = 1;
		for (Question q : p.questions) {
			JsonObject qo = new JsonObject();
			qo.addProperty("id", q.id);
			qo.addProperty("type", q.type);
			qo.addProperty("title", q.title);
			qo.addProperty("question", q.question);
			qo.addProperty("orderIndex", order++);
			qo.addProperty("mandatory", q.mandatory);
			qo.addProperty("minResults", q.minResults);
			qo.addProperty("maxResults", q.maxResults);
			JsonArray ops = new JsonArray();
			for (Option op : q.options) {
				JsonObject oo = new JsonObject();
				oo.addProperty("id", op.id);
				oo.addProperty("value", op.value);
				oo.addProperty("selected", 0);
				ops.add(oo);
			}
			qo.add("options", ops);
			qs.add(qo);
		}
		o.add("questions", qs);
		return o;
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static int num(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	static boolean bool(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
	}
}
