/*
 * Stand-in for the meeting server's HTTP side (JDK com.sun.net.httpserver): the REST API under
 * /api (meetings, subjects, documents, attendees, polls and answers, notes, calls, signatures), the
 * document upload URL (multipart), page images rendered from the document's page text (or the
 * uploaded image), whole files, the update files under /android/upgrade/ and the console's poll
 * result and signature pages. REST calls need a valid X-meeting-authtoken (401 without one).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

final class HttpApi implements HttpHandler {
	private final Store store;

	/** One answer: status code, body and its content type. */
	private static final class Reply {
		final int code;
		final byte[] body;
		final String type;
		Reply(int code, byte[] body, String type) {
			this.code = code;
			this.body = body;
			this.type = type;
		}
	}

	HttpApi(Store store) {
		this.store = store;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (store) {
				r = route(ex, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = status(500);
		}
		try {
			boolean gzip = r.type.startsWith("application/json") && r.body.length > 0
					&& String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
			byte[] out = r.body;
			if (gzip) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
					gz.write(out);
				}
				out = bo.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			}
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex, byte[] body) throws Exception {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		String[] p = path.split("/");
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1";
		} else if (host.lastIndexOf(':') > host.lastIndexOf(']')) {
			host = host.substring(0, host.lastIndexOf(':'));
		}
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/android/upgrade/") && p.length == 4) {
			return upgrade(URLDecoder.decode(p[3], StandardCharsets.UTF_8));
		}
		if (path.equals("/console/poll/result")) {
			Store.Poll poll = store.polls.get(toInt(query.get("id")));
			return poll == null ? status(404) : html(pollResult(poll));
		}
		if (path.equals("/console/signature.html")) {
			Store.User u = store.byToken(query.get("X-meeting-authtoken"));
			Store.Meeting m = store.meetings.get(toInt(query.get("mid")));
			return u == null ? status(401) : m == null ? status(404) : html(signatures(m));
		}
		if (path.equals("/upload") && method.equals("POST")) {
			return upload(ex, body, host);
		}
		String token = ex.getRequestHeaders().getFirst("X-meeting-authtoken");
		if (token == null) {
			token = ex.getRequestHeaders().getFirst("meeting-token");
		}
		Store.User u = store.byToken(token);
		if (u == null) {
			return status(401);
		}
		if (p.length == 4 && p[1].equals("doc")) {
			return page(store.attachments.get(toInt(p[2])), p[3]);
		}
		if (p.length == 4 && p[1].equals("file")) {
			Store.Attachment a = store.attachments.get(toInt(p[2]));
			return a == null || a.data == null ? status(404) : new Reply(200, a.data, contentType(a.name));
		}
		if (p.length < 3 || !p[1].equals("api")) {
			return status(404);
		}
		switch (p[2]) {
		case "meeting":
			return meeting(method, p, body, u, host);
		case "subject": {
			Store.Subject s = p.length == 5 ? store.subjects.get(toInt(p[3])) : null;
			if (s == null || !method.equals("GET")) {
				return status(404);
			}
			JsonObject o = new JsonObject();
			if (p[4].equals("doc")) {
				o.add("attachments", store.subjectAttachments(s, host));
			} else if (p[4].equals("attendee")) {
				o.add("attendees", store.subjectAttendees(s));
			} else {
				return status(404);
			}
			return json(o);
		}
		case "poll": {
			Store.Poll poll = p.length == 5 && p[4].equals("r") ? store.polls.get(toInt(p[3])) : null;
			if (poll == null || !method.equals("PUT")) {
				return status(404);
			}
			if (poll.status != 1) {
				return status(403);
			}
			poll.answers.put(u.id, JsonParser.parseString(text(body)).getAsJsonArray());
			JsonObject o = new JsonObject();
			o.addProperty("status", 200);
			o.addProperty("pollId", poll.id);
			return json(o);
		}
		case "note":
			return note(method, p, body, u);
		default:
			return status(404);
		}
	}

	private Reply meeting(String method, String[] p, byte[] body, Store.User u, String host) {
		if (p.length == 3) {
			if (method.equals("GET")) {
				JsonArray list = new JsonArray();
				for (Store.Meeting m : store.meetings.values()) {
					list.add(store.meetingJson(m));
				}
				JsonObject o = new JsonObject();
				o.add("meetings", list);
				return json(o);
			}
			if (!method.equals("POST")) {
				return status(405);
			}
			// A quick meeting: the creator presents its one subject, named after the meeting.
			JsonObject b = JsonParser.parseString(text(body)).getAsJsonObject();
			if (Store.str(b, "name").trim().isEmpty()) {
				return status(400);
			}
			Store.Meeting m = new Store.Meeting();
			m.id = store.newId();
			m.name = Store.str(b, "name").trim();
			m.room = "";
			m.startDate = Store.now();
			m.endDate = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L));
			m.passwd = Store.str(b, "passwd");
			m.creator = u.id;
			m.presentable = true;
			Store.Subject s = new Store.Subject();
			s.id = store.newId();
			s.meetingId = m.id;
			s.content = m.name;
			s.status = 1;
			s.subOrder = 1;
			s.duty = u.fullName;
			store.setPresenter(s, u.id);
			m.subjects.add(s);
			store.subjects.put(s.id, s);
			store.meetings.put(m.id, m);
			return json(store.meetingJson(m));
		}
		Store.Meeting m = p.length == 5 ? store.meetings.get(toInt(p[3])) : null;
		if (m == null) {
			return status(404);
		}
		JsonObject o = new JsonObject();
		switch (p[4] + " " + method) {
		case "subject GET": {
			JsonArray list = new JsonArray();
			for (Store.Subject s : m.subjects) {
				list.add(store.subjectJson(s, host));
			}
			o.add("subjects", list);
			return json(o);
		}
		case "poll GET": {
			JsonArray list = new JsonArray();
			for (Store.Poll poll : m.polls) {
				list.add(store.pollJson(poll));
			}
			o.add("polls", list);
			return json(o);
		}
		case "call POST": {
			JsonObject b = JsonParser.parseString(text(body)).getAsJsonObject();
			JsonObject call = new JsonObject();
			call.addProperty("id", store.newId());
			call.addProperty("userId", u.id);
			call.addProperty("fullName", u.fullName);
			call.addProperty("name", Store.str(b, "name"));
			call.addProperty("date", Store.now());
			m.calls.add(call);
			o.addProperty("status", 200);
			o.addProperty("id", call.get("id").getAsInt());
			return json(o);
		}
		case "sign POST": {
			JsonObject b = JsonParser.parseString(text(body)).getAsJsonObject();
			JsonObject sign = new JsonObject();
			sign.addProperty("userId", u.id);
			sign.addProperty("fullName", u.fullName);
			sign.addProperty("signature", Store.str(b, "signature"));
			sign.addProperty("date", Store.str(b, "date"));
			m.signatures.put(u.id, sign);
			o.addProperty("status", 200);
			o.addProperty("meetingId", m.id);
			o.addProperty("userId", u.id);
			o.addProperty("date", Store.str(b, "date"));
			return json(o);
		}
		default:
			return status(404);
		}
	}

	/** POST /note, PUT /note/{id}, GET /note/doc/{docId} (or /note/doc/{userId}/{docId}). */
	private Reply note(String method, String[] p, byte[] body, Store.User u) {
		if (method.equals("GET") && p.length >= 5 && p[3].equals("doc")) {
			String docId = p[p.length - 1];
			JsonArray list = new JsonArray();
			for (JsonObject n : store.notes.values()) {
				if (Store.num(n, "creatorId") == u.id && Store.str(n, "docId").equals(docId)) {
					list.add(n);
				}
			}
			JsonObject o = new JsonObject();
			o.add("notes", list);
			return json(o);
		}
		JsonObject n = JsonParser.parseString(text(body)).getAsJsonObject();
		Integer id = null;
		if (method.equals("PUT") && p.length == 4) {
			id = toInt(p[3]);
		} else if (method.equals("POST") && p.length == 3) {
			id = n.has("id") ? toInt(Store.str(n, "id")) : null;
			if (id == null || !store.notes.containsKey(id)) {
				// One note per user, document page and type: a save replaces the page's note.
				id = null;
				for (JsonObject o : store.notes.values()) {
					if (Store.num(o, "creatorId") == u.id && Store.str(o, "docId").equals(Store.str(n, "docId"))
							&& Store.str(o, "pageNo").equals(Store.str(n, "pageNo"))
							&& Store.str(o, "noteType").equals(Store.str(n, "noteType"))) {
						id = Store.num(o, "id");
					}
				}
			}
		} else {
			return status(404);
		}
		JsonObject old = id == null ? null : store.notes.get(id);
		if (old != null && Store.num(old, "creatorId") != u.id) {
			return status(403);
		}
		if (method.equals("PUT") && old == null) {
			return status(404);
		}
		if (id == null) {
			id = store.newId();
		}
		n.addProperty("id", id);
		n.addProperty("creatorId", u.id);
		if (old != null && old.has("createDate")) {
			n.add("createDate", old.get("createDate"));
		}
		store.notes.put(id, n);
		return json(n);
	}

	private Reply upload(HttpExchange ex, byte[] body, String host) {
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int bi = ct.indexOf("boundary=");
		if (bi < 0) {
			return status(400);
		}
		String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		Map<String, String> fields = new HashMap<>();
		String fileName = null;
		byte[] data = null;
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 2 > body.length || body[start] == '-') {
				break;
			}
			start += 2;
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = hdrEnd < 0 ? -1 : indexOf(body, delim, hdrEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(body, hdrEnd + 4, next);
			String name = headerParam(headers, "name");
			String fn = headerParam(headers, "filename");
			if (fn != null) {
				fileName = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1);
				data = part;
			} else if (name != null) {
				fields.put(name, new String(part, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
		String token = fields.get("X-meeting-authtoken");
		Store.User u = store.byToken(token != null ? token : ex.getRequestHeaders().getFirst("X-meeting-authtoken"));
		if (u == null) {
			return status(401);
		}
		Store.Meeting m = store.meetings.get(toInt(fields.get("mid")));
		if (m == null || data == null || fileName == null || fileName.isEmpty()) {
			return status(400);
		}
		Store.Subject s = store.subjects.get(toInt(fields.get("subjectId")));
		if (s == null || s.meetingId != m.id) {
			s = store.activeSubject(m);
		}
		if (s == null) {
			return status(400);
		}
		Store.Attachment a = new Store.Attachment();
		a.id = store.newId();
		a.uuid = UUID.randomUUID().toString();
		a.name = fileName;
		a.creator = u.id;
		a.duty = u.fullName;
		a.subjectId = s.id;
		a.data = data;
		a.image = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(Store.ext(fileName));
		s.attachments.add(a);
		store.attachments.put(a.id, a);
		JsonObject o = new JsonObject();
		o.addProperty("status", 200);
		o.add("attachment", store.attachmentJson(a, host));
		return json(o);
	}

	/** page_<n>.<ext>: the uploaded image for page 1 of an image, else page n rendered. */
	private Reply page(Store.Attachment a, String file) throws IOException {
		if (a == null || !file.startsWith("page_") || file.indexOf('.') < 0) {
			return status(404);
		}
		Integer n = toInt(file.substring(5, file.indexOf('.')));
		if (n == null || n < 1 || n > Store.pageCount(a)) {
			return status(404);
		}
		if (a.image) {
			return new Reply(200, a.data, contentType(a.name));
		}
		return new Reply(200, render(a.name, a.pages.get(n - 1), n, a.pages.size()), "image/png");
	}

	/** A white page with the document name, the page's text in black and the page number. */
	static byte[] render(String title, String text, int page, int pages) throws IOException {
		int w = 800;
		int h = 1130;
		int margin = 60;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
		int y = margin + 30;
		g.drawString(title, margin, y);
		y += 20;
		g.drawLine(margin, y, w - margin, y);
		y += 50;
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
		FontMetrics fm = g.getFontMetrics();
		for (String line : wrap(text, fm, w - 2 * margin)) {
			if (y > h - margin - 60) {
				break;
			}
			g.drawString(line, margin, y);
			y += fm.getHeight() + 6;
		}
		String num = page + " / " + pages;
		g.drawString(num, (w - fm.stringWidth(num)) / 2, h - margin);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	private static List<String> wrap(String text, FontMetrics fm, int width) {
		List<String> lines = new ArrayList<>();
		for (String para : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				String next = line.length() == 0 ? word : line + " " + word;
				if (fm.stringWidth(next) <= width) {
					line.setLength(0);
					line.append(next);
					continue;
				}
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				for (char ch : word.toCharArray()) {
					if (fm.stringWidth(line.toString() + ch) > width) {
						lines.add(line.toString());
						line.setLength(0);
					}
					line.append(ch);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	private Reply upgrade(String file) throws IOException {
		JsonObject up = store.update;
		if (file.equals("ver.json")) {
			JsonObject v = new JsonObject();
			v.addProperty("verCode", Store.str(up, "verCode"));
			v.addProperty("verName", Store.str(up, "verName"));
			v.addProperty("forceUpdateTag", Store.str(up, "forceUpdateTag"));
			v.addProperty("apkname", Store.str(up, "apkname"));
			JsonArray a = new JsonArray();
			a.add(v);
			return new Reply(200, a.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		}
		if (file.equals("update_log.json")) {
			JsonArray a = new JsonArray();
			if (up.has("log")) {
				for (JsonElement e : up.getAsJsonArray("log")) {
					JsonObject o = new JsonObject();
					o.addProperty("update_point", e.getAsString());
					a.add(o);
				}
			}
			return new Reply(200, a.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		}
		if (file.equals(Store.str(up, "apkname"))) {
			File apk = new File(store.seedDir, up.has("apkFile") ? Store.str(up, "apkFile") : file);
			if (apk.isFile()) {
				return new Reply(200, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
			}
		}
		return status(404);
	}

	private String pollResult(Store.Poll poll) {
		StringBuilder sb = new StringBuilder("<h2>").append(esc(poll.name)).append("</h2><p>")
				.append(poll.answers.size()).append(" answered</p>");
		for (Store.Question q : poll.questions) {
			sb.append("<h3>").append(esc(q.title)).append("</h3><p>").append(esc(q.question)).append("</p><ul>");
			Map<String, Integer> counts = new java.util.LinkedHashMap<>();
			for (Store.Option op : q.options) {
				counts.put(String.valueOf(op.id), 0);
			}
			int ratings = 0;
			int sum = 0;
			for (JsonArray arr : poll.answers.values()) {
				for (JsonElement e : arr) {
					JsonObject a = e.getAsJsonObject();
					if (Store.num(a, "questionId") != q.id) {
						continue;
					}
					String key = a.has("optionId") ? Store.str(a, "optionId") : Store.str(a, "value");
					if (q.type.equals("rating")) {
						ratings++;
						sum += Store.num(a, "value");
					} else if (q.type.equals("text")) {
						sb.append("<li>").append(esc(key)).append("</li>");
					} else {
						counts.merge(key, 1, Integer::sum);
					}
				}
			}
			if (q.type.equals("rating")) {
				sb.append("<li>").append(ratings).append(" ratings, average ")
						.append(ratings == 0 ? "-" : String.format("%.1f", (double) sum / ratings)).append("</li>");
			}
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				String label = e.getKey();
				for (Store.Option op : q.options) {
					if (String.valueOf(op.id).equals(label)) {
						label = op.value;
					}
				}
				sb.append("<li>").append(esc(label)).append(": ").append(e.getValue()).append("</li>");
			}
			sb.append("</ul>");
		}
		return sb.toString();
	}

	private String signatures(Store.Meeting m) {
		StringBuilder sb = new StringBuilder("<h2>").append(esc(m.name)).append("</h2>");
		for (JsonElement e : store.meetingAttendees(m)) {
			JsonObject a = e.getAsJsonObject();
			JsonObject sign = m.signatures.get(Store.num(a, "id"));
			sb.append("<p>").append(esc(Store.str(a, "fullName"))).append(" (").append(esc(Store.str(a, "depName"))).append("): ");
			if (sign == null) {
				sb.append("not signed");
			} else {
				sb.append(esc(Store.str(sign, "date"))).append("<br><img src=\"data:image/jpeg;base64,")
						.append(Store.str(sign, "signature").replaceAll("\\s", "")).append("\">");
			}
			sb.append("</p>");
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- helpers

	private static Reply json(JsonElement o) {
		return new Reply(200, o.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	private static Reply status(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("status", code);
		return new Reply(code, o.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	private static Reply html(String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>";
		return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String text(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	private static String contentType(String name) {
		String t = URLConnection.guessContentTypeFromName(name);
		return t == null ? "application/octet-stream" : t;
	}

	private static Integer toInt(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String headerParam(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					String v = part.substring(key.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
