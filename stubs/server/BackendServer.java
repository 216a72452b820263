/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement on the
 * JDK's HTTP server. It serves every path that RequestClient calls, answers {code, message, data}
 * as the client reads them, and keeps users, tokens, records, favourites, likes, comments,
 * pictures and feedback in memory while it runs. Its knowledge categories, articles, questions,
 * crowdfunding items and web pages come from seed.json beside it. It sends no SMS: it prints the
 * code.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=server.BackendServer -Dexec.args=PORT (127.0.0.1).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each request goes through the synchronized serve, so one thread at a time touches all the
 * in-memory maps. Paths under /files/ return stored upload bytes, and paths under
 * /index.php/api/app/ wrap a seed page in HTML. Any other path is parsed by params and passed to
 * answer with the /index.php/api/ prefix removed. answer returns the data field or throws Refusal,
 * whose code and message replace the default 1000 reply; any other exception sends its text with
 * status 500. Calls handled before signedIn need no login. The rest need a uid and a token equal
 * to that user's current token, and a token replaced by a later login gives code 1100 instead of
 * 1001. A code must be requested before it is checked, and checkCode removes it once it matches,
 * so each code works only once. The single counter nextId numbers users, comments and stored files
 * alike. Record versions let getrecord return only the records written after the version the
 * client sends.
 */
public class BackendServer {

	/** A request's answer other than success. */
	static class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User {
		String uid, phone, password, token, nickname = "", avatar = "", signature = "", birthday = "",
				auntStartTime = "", thirdParty;
		int menstrualCycle, auntCycle;
		final Set<String> replacedTokens = new HashSet<String>();
		final Map<String, JSONObject> records = new TreeMap<String, JSONObject>();
		int recordVersion;

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("uid", uid).put("phone", phone == null ? "" : phone).put("token", token)
					.put("nickname", nickname).put("avatar", avatar).put("signature", signature)
					.put("birthday", birthday).put("auntStartTime", auntStartTime)
					.put("menstrualCycle", menstrualCycle).put("auntCycle", auntCycle);
		}
	}

	static class Comment {
		String cid, tid, uid, content, pic, addtime;
		final Set<String> likes = new HashSet<String>();
	}

	private final HttpServer http;
	private final String base;
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
	/** Articles and questions by topic id; the two kinds share one id space. */
	private final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> questions = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	private final Set<String> favourites = new HashSet<String>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final JSONArray crowdfunding;
	private final JSONObject pages;
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final List<String> temperatures = new ArrayList<String>();
	private int nextId = 1000;

	public BackendServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		JSONObject seed = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("seed.json")), "UTF-8"));
		JSONArray list = seed.getJSONArray("categories");
		for (int i = 0; i < list.length(); i++)
			categories.put(list.getJSONObject(i).getString("node_id"), list.getJSONObject(i));
		list = seed.getJSONArray("articles");
		for (int i = 0; i < list.length(); i++)
			articles.put(list.getJSONObject(i).getString("topic_id"), list.getJSONObject(i));
		list = seed.getJSONArray("questions");
		for (int i = 0; i < list.length(); i++)
			questions.put(list.getJSONObject(i).getString("topic_id"), list.getJSONObject(i));
		crowdfunding = seed.getJSONArray("crowdfunding");
		pages = seed.getJSONObject("pages");
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("Backend replacement on " + server.getBaseUrl());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The address to give the app as its server: http://127.0.0.1:PORT. */
	public String getBaseUrl() {
		return base;
	}

	/** The last code "sent" to a phone for a purpose (0 register, 1 reset, 2 bind, login). */
	public synchronized String lastCode(String phone, String type) {
		return codes.get(phone + "/" + type);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		try {
			if (path.startsWith("/files/")) {
				answer = files.get(path.substring("/files/".length()));
				type = "image/jpeg";
				if (answer == null) {
					status = 404;
					answer = new byte[0];
				}
			} else if (path.startsWith("/index.php/api/app/")) {
				// The web pages that Settings opens: user guide, about us and terms, per goal.
				String page = pages.optString(path.substring("/index.php/api/app/".length()), null);
				type = "text/html; charset=UTF-8";
				if (page == null)
					status = 404;
				answer = ("<html><head><meta charset=\"utf-8\"></head><body>" + (page == null ? "" : page)
						+ "</body></html>").getBytes("UTF-8");
			} else {
				Map<String, Object> params = params(exchange);
				JSONObject response = new JSONObject().put("code", "1000").put("message", "成功");
				try {
					Object data = answer(path.replaceFirst("^/index\\.php/api/", ""), params, response);
					if (data != null)
						response.put("data", data);
				} catch (Refusal refusal) {
					response.put("code", refusal.code).put("message", refusal.getMessage());
				}
				answer = response.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private Object answer(String call, Map<String, Object> p, JSONObject response) throws Exception {
		if (call.equals("apiuser/getcode"))
			return sendCode(text(p, "phone"), "login", response);
		if (call.equals("apinewuser/getcode")) {
			String phone = text(p, "phone"), type = text(p, "type");
			User owner = byPhone(phone);
			if (type.equals("0") && owner != null)
				throw new Refusal("1001", "该手机号已注册");
			if (type.equals("1") && owner == null)
				throw new Refusal("1001", "该手机号未注册");
			if (type.equals("2") && owner != null)
				throw new Refusal("1001", "该手机号已绑定");
			return sendCode(phone, type, response);
		}
		if (call.equals("apiuser/login")) {
			String phone = text(p, "phone");
			checkCode(phone, "login", text(p, "code"));
			User user = byPhone(phone);
			if (user == null) {
				user = newUser();
				user.phone = phone;
			}
			return login(user);
		}
		if (call.equals("apinewuser/signup")) {
			String phone = text(p, "phone");
			if (byPhone(phone) != null)
				throw new Refusal("1001", "该手机号已注册");
			checkCode(phone, "0", text(p, "code"));
			User user = newUser();
			user.phone = phone;
			user.password = text(p, "password");
			return login(user);
		}
		if (call.equals("apinewuser/login")) {
			User user = byPhone(text(p, "phone"));
			if (user == null || user.password == null || !user.password.equals(text(p, "password")))
				throw new Refusal("1001", "手机号或密码错误");
			return login(user);
		}
		if (call.equals("apinewuser/findpass")) {
			String phone = text(p, "phone");
			User user = byPhone(phone);
			if (user == null)
				throw new Refusal("1001", "该手机号未注册");
			checkCode(phone, "1", text(p, "code"));
			user.password = text(p, "newpassword");
			return login(user);
		}
		if (call.equals("apinewuser/thirdlogin")) {
			String key = text(p, "platform") + "/" + text(p, "openid");
			User user = null;
			for (User known : users.values())
				if (key.equals(known.thirdParty))
					user = known;
			if (user == null) {
				user = newUser();
				user.thirdParty = key;
				user.nickname = text(p, "username");
				user.avatar = text(p, "avatar");
			}
			return login(user);
		}
		if (call.equals("apitopic/getcounts")) {
			JSONArray list = new JSONArray();
			for (JSONObject category : categories.values()) {
				int count = 0;
				for (JSONObject article : articles.values())
					if (article.getString("category").equals(category.getString("node_id")))
						count++;
				list.put(new JSONObject(category.toString()).put("num", count));
			}
			return list;
		}
		if (call.equals("apitopic/getcategory")) {
			JSONArray list = new JSONArray();
			for (JSONObject article : articles.values())
				if (article.getString("category").equals(text(p, "category")))
					list.put(articleRow(article));
			return page(list, p);
		}
		if (call.equals("apitopic/getindex")) {
			JSONArray list = new JSONArray();
			for (JSONObject article : articles.values()) {
				JSONArray statuses = article.getJSONArray("status");
				for (int i = 0; i < statuses.length(); i++)
					if (statuses.getString(i).equals(text(p, "status"))
							&& article.getString("type").equals(text(p, "type")))
						list.put(articleRow(article).put("cname", categories.get(article.getString("category"))
								.getString("name")).put("start", article.getString("start")));
			}
			return list;
		}
		if (call.equals("apitopic/getdetail")) {
			JSONObject article = articles.get(text(p, "tid"));
			if (article == null)
				throw new Refusal("1002", "文章不存在");
			article.put("views", article.getInt("views") + 1);
			return withMarks(new JSONObject(article.toString()), (String) p.get("uid"));
		}
		if (call.equals("apitopic/gettoday")) {
			if (questions.isEmpty())
				throw new Refusal("1001", "暂无话题");
			// The day's question, chosen by the date so that it changes from day to day.
			List<JSONObject> all = new ArrayList<JSONObject>(questions.values());
			return questionRow(all.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % all.size()));
		}
		if (call.equals("apitopic/getallquestion")) {
			JSONArray list = new JSONArray();
			for (JSONObject question : questions.values())
				list.put(questionRow(question));
			return page(list, p);
		}
		if (call.equals("apitopic/questiondetail")) {
			JSONObject question = questions.get(text(p, "tid"));
			if (question == null)
				throw new Refusal("1002", "话题不存在");
			String uid = (String) p.get("uid");
			JSONObject detail = withMarks(questionRow(question), uid);
			JSONArray list = new JSONArray();
			for (Comment comment : comments.values()) {
				if (comment.tid.equals(question.getString("topic_id"))) {
					User author = users.get(comment.uid);
					list.put(new JSONObject().put("cid", comment.cid).put("uid", comment.uid)
							.put("content", comment.content).put("avatar", author.avatar)
							.put("nickname", author.nickname).put("addtime", comment.addtime)
							.put("likes", comment.likes.size()).put("like", comment.likes.contains(uid) ? 1 : 0)
							.put("pic", comment.pic));
				}
			}
			detail.put("icon", question.getJSONArray("icon").optString(0, ""));
			return detail.put("commentlist", page(list, p));
		}
		if (call.startsWith("apitopic/getcrowdfunding")) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < crowdfunding.length(); i++) {
				JSONObject item = crowdfunding.getJSONObject(i);
				if (item.getString("app").equals(text(p, "app")))
					list.put(item);
			}
			return list;
		}
		if (call.equals("quateren/settemperature")) {
			temperatures.add(new JSONObject(text(p, "data")).getString("tmp"));
			return null;
		}

		User user = signedIn(p);
		if (call.equals("apinewuser/changepass")) {
			if (user.password != null && !user.password.equals(text(p, "oldpassword")))
				throw new Refusal("1001", "原密码错误");
			user.password = text(p, "newpassword");
			return null;
		}
		if (call.equals("apiuser/changeinfo")) {
			user.nickname = orKeep(p, "nickname", user.nickname);
			user.birthday = orKeep(p, "birthday", user.birthday);
			user.signature = orKeep(p, "signature", user.signature);
			user.auntStartTime = orKeep(p, "auntStartTime", user.auntStartTime);
			user.menstrualCycle = Integer.parseInt(orKeep(p, "menstrualCycle", "" + user.menstrualCycle));
			user.auntCycle = Integer.parseInt(orKeep(p, "auntCycle", "" + user.auntCycle));
			return null;
		}
		if (call.equals("apiuser/uploadimg")) {
			user.avatar = keepFile(p.get("avatar"));
			return new JSONObject().put("url", user.avatar);
		}
		if (call.equals("apinewuser/binduser")) {
			String phone = text(p, "phone");
			User owner = byPhone(phone);
			if (owner != null && owner != user)
				throw new Refusal("1001", "该手机号已绑定");
			checkCode(phone, "2", text(p, "code"));
			user.phone = phone;
			user.password = text(p, "password");
			return null;
		}
		if (call.equals("apinewuser/logout")) {
			user.token = null;
			return null;
		}
		if (call.equals("apiuser/updaterecord")) {
			JSONArray list = new JSONArray(text(p, "record"));
			user.recordVersion++;
			for (int i = 0; i < list.length(); i++) {
				JSONObject record = list.getJSONObject(i);
				user.records.put(record.getString("recordDate"),
						record.put("userid", user.uid).put("version", user.recordVersion));
			}
			return new JSONObject().put("version", user.recordVersion);
		}
		if (call.equals("apiuser/getrecord")) {
			int since = Integer.parseInt(text(p, "version"));
			JSONArray list = new JSONArray();
			for (JSONObject record : user.records.values())
				if (record.getInt("version") > since)
					list.put(record);
			return list;
		}
		if (call.equals("apiuser/feedback")) {
			if (text(p, "content").trim().isEmpty())
				throw new Refusal("1002", "内容不能为空");
			JSONArray pictures = new JSONArray();
			for (int i = 1; p.get("pic" + i) != null; i++)
				pictures.put(keepFile(p.get("pic" + i)));
			feedback.add(new JSONObject().put("uid", user.uid).put("email", text(p, "email"))
					.put("content", text(p, "content")).put("pics", pictures));
			return null;
		}
		if (call.equals("apiuser/collect") || call.equals("apiuser/delcollect")) {
			String key = user.uid + "/" + topic(text(p, "tid")).getString("topic_id");
			if (call.equals("apiuser/delcollect"))
				favourites.remove(key);
			else
				favourites.add(key);
			return null;
		}
		if (call.equals("apiuser/like") || call.equals("apiuser/delike")) {
			JSONObject topic = topic(text(p, "tid"));
			Set<String> by = likers(topic.getString("topic_id"));
			if (call.endsWith("delike"))
				by.remove(user.uid);
			else
				by.add(user.uid);
			topic.put("likes", by.size());
			return null;
		}
		if (call.equals("apiuser/getcollect")) {
			JSONArray list = new JSONArray();
			boolean wantArticles = text(p, "type").equals("2");
			for (JSONObject topic : (wantArticles ? articles : questions).values())
				if (favourites.contains(user.uid + "/" + topic.getString("topic_id")))
					list.put(wantArticles ? articleRow(topic) : questionRow(topic));
			return list;
		}
		if (call.equals("apiuser/commentquestion")) {
			JSONObject question = questions.get(text(p, "tid"));
			if (question == null)
				throw new Refusal("1002", "话题不存在");
			Comment comment = new Comment();
			comment.cid = String.valueOf(nextId++);
			comment.tid = question.getString("topic_id");
			comment.uid = user.uid;
			comment.content = text(p, "content");
			comment.pic = p.get("pic") instanceof byte[] ? keepFile(p.get("pic")) : "";
			comment.addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			comments.put(comment.cid, comment);
			return new JSONObject().put("cid", comment.cid).put("pic", comment.pic);
		}
		if (call.equals("apiuser/delcomment")) {
			Comment comment = comments.get(text(p, "cid"));
			if (comment == null || !comment.uid.equals(user.uid))
				throw new Refusal("1001", "只能删除自己的评论");
			comments.remove(comment.cid);
			return null;
		}
		if (call.equals("apiuser/likecomment") || call.equals("apiuser/delikecomment")) {
			Comment comment = comments.get(text(p, "cid"));
			if (comment == null)
				throw new Refusal("1002", "评论不存在");
			if (call.endsWith("delikecomment"))
				comment.likes.remove(user.uid);
			else
				comment.likes.add(user.uid);
			return null;
		}
		throw new Refusal("1002", "未知接口 " + call);
	}

	private Object sendCode(String phone, String type, JSONObject response) throws JSONException {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + type, code);
		System.out.println("SMS to " + phone + " (" + type + "): " + code);
		response.put("message", "验证码已发送");
		return null;
	}

	private void checkCode(String phone, String type, String code) throws Refusal {
		if (!code.equals(codes.get(phone + "/" + type)))
			throw new Refusal("1001", "验证码错误");
		codes.remove(phone + "/" + type);
	}

	private User newUser() {
		User user = new User();
		user.uid = String.valueOf(nextId++);
		users.put(user.uid, user);
		return user;
	}

	private JSONObject login(User user) throws JSONException {
		if (user.token != null)
			user.replacedTokens.add(user.token);
		user.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		return user.toJson();
	}

	private User byPhone(String phone) {
		for (User user : users.values())
			if (phone.equals(user.phone))
				return user;
		return null;
	}

	private User signedIn(Map<String, Object> p) throws Refusal {
		User user = users.get(p.get("uid"));
		Object token = p.get("token");
		if (user == null || token == null)
			throw new Refusal("1001", "请先登录");
		if (user.replacedTokens.contains(token))
			throw new Refusal("1100", "您的账号已在别处登录");
		if (!token.equals(user.token))
			throw new Refusal("1001", "登录信息无效");
		return user;
	}

	private JSONObject topic(String tid) throws Refusal {
		JSONObject topic = articles.containsKey(tid) ? articles.get(tid) : questions.get(tid);
		if (topic == null)
			throw new Refusal("1002", "内容不存在");
		return topic;
	}

	private Set<String> likers(String tid) {
		if (!likes.containsKey(tid))
			likes.put(tid, new HashSet<String>());
		return likes.get(tid);
	}

	private JSONObject withMarks(JSONObject topic, String uid) throws JSONException {
		String tid = topic.getString("topic_id");
		return topic.put("collect", favourites.contains(uid + "/" + tid) ? 1 : 0)
				.put("like", likers(tid).contains(uid) ? 1 : 0);
	}

	private static JSONObject articleRow(JSONObject article) throws JSONException {
		return new JSONObject().put("topic_id", article.getString("topic_id")).put("title", article.getString("title"))
				.put("icon", article.getString("icon")).put("views", article.getInt("views"));
	}

	private JSONObject questionRow(JSONObject question) throws JSONException {
		int count = 0;
		for (Comment comment : comments.values())
			if (comment.tid.equals(question.getString("topic_id")))
				count++;
		return new JSONObject(question.toString()).put("comments", count);
	}

	private static JSONArray page(JSONArray list, Map<String, Object> p) throws Exception {
		int start = Integer.parseInt(orKeep(p, "start", "0"));
		int count = Integer.parseInt(orKeep(p, "count", "" + list.length()));
		JSONArray page = new JSONArray();
		for (int i = start; i < list.length() && i < start + count; i++)
			page.put(list.get(i));
		return page;
	}

	private String keepFile(Object upload) throws Refusal {
		if (!(upload instanceof byte[]))
			throw new Refusal("1002", "没有图片");
		String name = (nextId++) + ".jpg";
		files.put(name, (byte[]) upload);
		return base + "/files/" + name;
	}

	private static String text(Map<String, Object> p, String name) throws Refusal {
		Object value = p.get(name);
		if (!(value instanceof String))
			throw new Refusal("1002", "缺少参数 " + name);
		return (String) value;
	}

	private static String orKeep(Map<String, Object> p, String name, String kept) {
		Object value = p.get(name);
		return value instanceof String && !value.equals("null") ? (String) value : kept;
	}

	/** Query, form and multipart fields: text as String, files as byte[]. */
	private static Map<String, Object> params(HttpExchange exchange) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		decodeForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("ISO-8859-1");
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), at);
				int next = indexOf(body, boundary, at + boundary.length);
				if (headEnd < 0 || next < 0)
					break;
				String head = new String(body, at, headEnd - at, "UTF-8");
				String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				byte[] value = new byte[next - 2 - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, value, 0, value.length);
				params.put(name, head.contains("filename=") ? value : new String(value, "UTF-8"));
				at = next;
			}
		} else {
			decodeForm(new String(body, "UTF-8"), params);
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, Object> params) throws IOException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
