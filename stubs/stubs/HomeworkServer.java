// Stand-in for the app's own server, which can't be had: a plain JDK HTTP server keeping users, posts, comments,
// notes, quotas, shares and messages in memory. Run: java stubs/stubs/HomeworkServer.java 8080
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class HomeworkServer {
	static final long HOUR = 3600000L, DAY = 86400000L;

	static class U { int id, balance = 20, credit = 10, money = 1; String name, offer; }
	static class P { long id, time, sq; int target, reward; U u; String title, grade, subject, tag, photo; List<U> friends = new ArrayList<U>(); }
	static class C { long id, post, replyTo, time; U u; String content, image; }
	static class N { long id, qid, post, created, updated; int status; U u; }

	private final HttpServer server;
	private final Map<Integer, U> users = new HashMap<Integer, U>();
	private final Map<String, U> byName = new HashMap<String, U>();
	private final List<P> posts = new ArrayList<P>();
	private final List<C> comments = new ArrayList<C>();
	private final Map<Long, N> notes = new HashMap<Long, N>();
	private final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	private int nextUser = 1001;
	private long nextPost = 5001, nextComment = 1, nextNote = 1;

	private HomeworkServer(HttpServer server) {
		this.server = server;
		server.createContext("/", this::handle);
		server.start();
	}

	public static HomeworkServer start(int port) {
		try {
			return new HomeworkServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		InetSocketAddress a = server.getAddress();
		String h = a.getAddress().getHostAddress();
		return "http://" + (a.getAddress() instanceof Inet6Address ? "[" + h + "]" : h) + ":" + a.getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] a) {
		System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).url());
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		int status = 200;
		String out;
		try {
			out = route(x.getRequestURI().getPath().replaceAll("/+$", ""), params(x));
			if (out == null) {
				status = 404;
				out = env(404, null, "未知接口");
			}
		} catch (Exception e) {
			status = 500;
			out = env(500, null, String.valueOf(e));
		}
		byte[] b = out.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private String route(String path, Map<String, String> p) {
		long now = System.currentTimeMillis(), today = now - (now + TimeZone.getDefault().getOffset(now)) % DAY;
		U u = users.get((int) num(p.get("user_id")));
		if (path.equals("/user/login")) {
			String name = p.get("name") == null ? "" : p.get("name").trim();
			if (name.isEmpty()) return env(2, null, "请输入名字");
			u = byName.get(name);
			if (u == null) {
				u = new U();
				u.id = nextUser++;
				u.name = name;
				users.put(u.id, u);
				byName.put(name, u);
			}
			return env(0, userJson(u), "登录成功");
		}
		if (path.equals("/answer/get_student_homework_remain"))
			return u == null ? "{\"status\":5,\"msg\":\"请先登录\",\"data\":{}}"
					: "{\"status\":0,\"msg\":\"ok\",\"data\":{\"homework_remain\":" + Math.max(0, 5 - count(u, today, 3)) + "}}";
		if (path.equals("/post/get_seek_help_info")) {
			int left = Math.max(0, 3 - count(u, today, 1));
			return env(0, "{\"seek_help_info\":{\"available\":" + (u != null) + ",\"tips_type\":" + (left > 0 ? 1 : 2)
					+ ",\"teacher_text\":" + q(left > 0 ? "(免费" + left + "次)" : "(需付费)") + "}}", "ok");
		}
		if (path.equals("/post/comments") || path.equals("/post/comments_by_post")) {
			long post = num(p.get("post_id")), type = num(p.get("type"));
			boolean asc = path.endsWith("by_post");
			long ref = num(p.get(asc ? "latest_comment_id" : "oldest_comment_id"));
			List<C> l = new ArrayList<C>();
			for (C c : comments)
				if (c.post == post && (type != 2 || (asc ? c.id > ref : c.id < ref))) l.add(c);
			if (!asc) Collections.reverse(l);
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < l.size() && i < 10; i++) sb.append(i > 0 ? "," : "").append(commentJson(l.get(i)));
			return env(0, sb + "]", "ok");
		}
		if (path.equals("/share/report")) {
			shares.add(p);
			int n = 0;
			for (Map<String, String> s : shares)
				if (Objects.equals(s.get("target_url"), p.get("target_url"))) n++;
			return env(0, "{\"share_count\":" + n + "}", "ok");
		}
		if (!Arrays.asList("/user/info", "/post/submit", "/post/submit_search", "/post/reply", "/note/sync", "/message/pull").contains(path))
			return null;
		if (u == null) return env(5, null, "请先登录");
		if (path.equals("/user/info")) return env(0, userJson(u), "ok");
		if (path.startsWith("/post/submit")) {
			int target = (int) num(p.get("target")), reward = Math.max(0, (int) num(p.get("reward")));
			if (count(u, now - HOUR, 0) > 10) return env(12, null, "发帖过于频繁，账号已被封禁");
			if (reward > u.balance) return env(15, null, "积分不足");
			if (target == 3 && count(u, today, 3) >= 5) return env(16, null, "作业批改次数已用完");
			// the pay tip's offer holds for the post it was made for, sent again as it was with a
			// choice: state 1 pays in credit, 2 in money
			String offer = target + "|" + reward + "|" + p.get("grade") + "|" + p.get("subject") + "|" + p.get("title") + "|" + image(p) + p.get("image_search_id");
			String state = String.valueOf(p.get("state"));
			if (target != 2 && target != 3 && count(u, today, 1) >= 3) {
				if (!offer.equals(u.offer) || !state.equals("1") && !state.equals("2")) {
					u.offer = offer;
					return env(24, "{\"credit_balance\":" + u.credit + ",\"money_balance\":" + u.money
							+ ",\"credit_cost\":10,\"money_cost\":1,\"type\":3}", "今日免费次数已用完");
				}
				u.offer = null;
				if (state.equals("1")) {
					if (u.credit < 10) return env(15, null, "积分不足");
					u.credit -= 10;
				} else {
					if (u.money < 1) return env(6, null, "余额不足");
					u.money -= 1;
				}
			}
			u.balance -= reward;
			P q = new P();
			q.id = nextPost++;
			q.u = u;
			q.time = now;
			q.target = target;
			q.reward = reward;
			q.title = p.get("title");
			q.grade = p.get("grade");
			q.subject = p.get("subject");
			q.tag = p.get("filtered_tag");
			q.sq = num(p.get("image_search_id"));
			q.photo = image(p);
			for (String s : String.valueOf(p.get("seek_help")).split("#")) {
				U f = users.get((int) num(s));
				if (f != null && f != u) q.friends.add(f);
			}
			posts.add(q);
			return env(0, "{\"post_id\":" + q.id + "}", "提交成功");
		}
		if (path.equals("/post/reply")) {
			long post = num(p.get("post_id"));
			boolean found = false;
			for (P q : posts) found |= q.id == post;
			if (!found) return env(8, null, "帖子不存在");
			C c = new C();
			c.id = nextComment++;
			c.post = post;
			c.u = u;
			c.time = now;
			c.replyTo = num(p.get("reply_to"));
			c.content = p.get("content");
			c.image = image(p);
			comments.add(c);
			return env(0, "{\"reply_id\":" + c.id + "}", "回复成功");
		}
		if (path.equals("/note/sync")) {
			boolean add = num(p.get("type")) == 0;
			N n;
			if (add) {
				n = new N();
				n.id = nextNote++;
				n.u = u;
				n.qid = num(p.get("question_id"));
				n.post = num(p.get("post_id"));
				n.created = now / 1000;
				notes.put(n.id, n);
			} else {
				n = notes.get(num(p.get("note_id")));
				if (n == null || n.u != u) return env(7, null, "笔记不存在");
				n.status = 1;
			}
			n.updated = now / 1000;
			return env(0, "{\"note_id\":" + n.id + ",\"create_time\":" + n.created + ",\"update_time\":" + n.updated
					+ ",\"status\":" + n.status + "}", add ? "已加入错题本" : "已移出错题本");
		}
		long since = num(p.get("since"));
		StringBuilder sb = new StringBuilder("[");
		for (P q : posts) {
			boolean fresh = false;
			for (C c : comments) fresh |= c.post == q.id && c.u != u && c.time > since;
			if (q.u == u && fresh) sb.append(sb.length() > 1 ? "," : "").append("{\"post_id\":" + q.id + ",\"comment_num\":"
					+ replies(q.id) + ",\"post\":" + postJson(q) + "}");
		}
		return env(0, sb + "]", "ok");
	}

	// Posts of u since the time: kind 0 all, 1 the ones under the free quota (not spam or homework), else that target.
	private int count(U u, long since, int kind) {
		int n = 0;
		for (P p : posts)
			if (p.u == u && p.time >= since && (kind == 0 || (kind == 1 ? p.target != 2 && p.target != 3 : p.target == kind))) n++;
		return n;
	}

	private int replies(long post) {
		int n = 0;
		for (C c : comments) if (c.post == post) n++;
		return n;
	}

	private static String image(Map<String, String> p) {
		String i = p.get("image");
		return i == null || i.isEmpty() ? "" : "data:image/jpeg;base64," + i.replace(' ', '+').replaceAll("\\s", "");
	}

	private static String userRef(U u) {
		return "{\"user_id\":" + u.id + ",\"user_name\":" + q(u.name) + "}";
	}

	private static String userJson(U u) {
		return "{\"user_id\":" + u.id + ",\"user_name\":" + q(u.name) + ",\"account_balance\":" + u.balance + ",\"user_type\":10}";
	}

	private String postJson(P p) {
		StringBuilder f = new StringBuilder();
		for (U u : p.friends) f.append(f.length() > 0 ? "," : "").append(userRef(u));
		return "{\"post_id\":" + p.id + ",\"user\":" + userRef(p.u) + ",\"question_information\":" + q(p.title) + ",\"grade\":"
				+ q(p.grade) + ",\"subject\":" + q(p.subject) + ",\"rewards\":" + p.reward + ",\"post_target\":" + p.target
				+ ",\"filtered_tag\":" + q(p.tag) + ",\"replys_count\":" + replies(p.id) + ",\"submit_time\":" + p.time
				+ ",\"search_result_question_id\":" + p.sq + ",\"photo_url\":" + q(p.photo) + ",\"refered_friends\":[" + f + "]}";
	}

	private static String commentJson(C c) {
		return "{\"comment_id\":" + c.id + ",\"post_id\":" + c.post + ",\"content\":" + q(c.content) + ",\"create_time\":"
				+ c.time / 1000 + ",\"accept_status\":0,\"reply_to\":" + c.replyTo + ",\"image_url\":" + q(c.image)
				+ ",\"user\":" + userRef(c.u) + "}";
	}

	private static String env(int code, String data, String msg) {
		return "[" + code + "," + (data == null ? "null" : data) + "," + q(msg) + "]";
	}

	static String q(String s) {
		if (s == null) return "null";
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, String> params(HttpExchange x) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
		String query = x.getRequestURI().getRawQuery();
		Map<String, String> m = new HashMap<String, String>();
		for (String s : ((query == null ? "" : query) + "&" + bo.toString("UTF-8")).split("&")) {
			if (s.isEmpty()) continue;
			int i = s.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? s : s.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), "UTF-8"));
		}
		return m;
	}
}
