// Stand-in for the app's backend, which cannot be had: a small replacement server (see the class comment).
package com.garvalin.mobilejet.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替代服务器: 代替拿不到的应用后台 (平台接口 /api, 生鲜采购 /rycg, 便民服务 /bmfw, 物业 /property), 供本机运行和测试.
 * 协议同 net/HttpConn: GET 地址或 POST 表单 (urlencoded / multipart) 带 action, 按 action 分派 (同名 action 在不同接口
 * 地址上不同时, 按 "接口地址 action" 登记); /rycg/res/, /rycg/, /bmfw/ 下的 GET 取本目录 files/ 里的文件.
 * 数据来自 seed.json 和各模块的种子文件 (类路径, 否则源码目录). 各模块的 action 在各自的类里登记, 用户和会话共用 {@link Users}.
 * 启动: java -cp <本类>:<gson> [-Dmobilejet.server=http://host:port] com.garvalin.mobilejet.stubserver.StubServer
 */
public class StubServer {

	static final URI SERVER = URI.create(System.getProperty("mobilejet.server", "http://127.0.0.1:8580"));
	static final String SRC_DIR = "stubs/server/com/garvalin/mobilejet/stubserver";
	static final String[] FILE_ROOTS = { "/rycg/res/", "/rycg/", "/bmfw/" };
	static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

	interface Action {
		Object run(Map<String, String> p, String base);
	}

	static class Node {
		String id;
		String name;
		List<Node> list;
	}

	static class Greeting {
		int hour;
		String text;
	}

	/** 说明页 (info.php 的一项): 标题和一段文字 */
	static class Info {
		String title;
		String text;
	}

	static class Seed {
		List<Greeting> greetings;
		String splash;
		List<Users.User> users;
		List<Node> regions;
		JsonObject config;
	}

	final Gson gson = new Gson();
	final Users users = new Users();
	/** 运行时上传的文件 (如头像), 按文件名同 files/ 里的文件一样提供 */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	/** 按路径登记的网页; 回复 null 时为 404 */
	private final Map<String, Action> pages = new HashMap<String, Action>();
	Seed seed;
	private HttpServer server;
	/** 最近一次接口请求地址里的参数 (没有时为 null) */
	public volatile String lastQuery;

	public static void main(String[] args) {
		start(SERVER.getPort() < 0 ? 80 : SERVER.getPort());
		System.out.println("stub server on " + SERVER);
	}

	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer();
			s.seed = s.seed("seed.json", Seed.class);
			s.users.addAll(s.seed.users);
			s.on("System.launch", s::launch);
			s.on("Region.getList", s::regionList);
			s.on("System.getConfig", s::config);
			new UserActions(s);
			new BmfwActions(s);
			new HotelActions(s);
			new RycgActions(s);
			new FamilySrvActions(s);
			s.page("/v1/redirect.php", FeedbackPage::page);
			s.server = HttpServer.create(new InetSocketAddress(SERVER.getHost(), port), 0);
			for (String path : new String[] { "/api", "/rycg/api", "/bmfw/api", "/property" }) {
				s.server.createContext(path, s::api);
			}
			for (String path : FILE_ROOTS) {
				s.server.createContext(path, s::file);
			}
			for (Map.Entry<String, Action> e : s.pages.entrySet()) {
				s.server.createContext(e.getKey(), ex -> s.page(ex, e.getValue()));
			}
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** 最近发给 mobile 的短信验证码 (也打印在控制台); 没有时为 null */
	public String smsCode(String mobile) {
		return users.code(mobile);
	}

	/** 登记 action, 不论接口地址 */
	void on(String action, Action a) {
		if (actions.put(action, a) != null) {
			throw new IllegalStateException("action registered twice: " + action);
		}
	}

	/** 登记 path 上的网页 (HTML) */
	void page(String path, Action a) {
		pages.put(path, a);
	}

	/** 登记 path 上的说明页: show 所指的一项; 没有时 404 */
	void infoPages(String path, Map<String, Info> info) {
		page(path, (p, base) -> {
			Info i = info.get(p.get("show"));
			return i == null ? null : html(i.title, "<p>" + i.text + "</p>");
		});
	}

	/** 网页: 标题 (也作大标题) 和 body 里的 HTML */
	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
				+ "</body></html>";
	}

	/** 登记只在 endpoint (如 "/bmfw/api") 上的 action */
	void on(String endpoint, String action, Action a) {
		on(endpoint + " " + action, a);
	}

	/** 类路径或源码目录里的种子文件 */
	<T> T seed(String name, Class<T> type) {
		try {
			return gson.fromJson(new String(Objects.requireNonNull(read(name), name + " not found"), StandardCharsets.UTF_8), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- actions ----

	/** System.launch: 按时段的问候语和开屏图片地址 */
	private Object launch(Map<String, String> p, String base) {
		int hour = LocalTime.now().getHour();
		String greeting = null;
		for (Greeting g : seed.greetings) {
			if (g.hour <= hour) {
				greeting = g.text;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("greeting", greeting);
		o.addProperty("splash", base + seed.splash);
		return o;
	}

	/** Region.getList: name 或 id 指定的地区的下级 (id 为 0 或都不给时为省份), get_sub_list=0 时不带下下级 */
	private Object regionList(Map<String, String> p, String base) {
		final String name = p.get("name");
		final String id = p.get("id");
		List<Node> nodes = seed.regions;
		if (name != null && name.length() > 0) {
			nodes = children(find(seed.regions, n -> name.equals(n.name)));
		} else if (id != null && id.length() > 0 && !"0".equals(id)) {
			nodes = children(find(seed.regions, n -> id.equals(n.id)));
		}
		boolean sub = !"0".equals(p.get("get_sub_list"));
		JsonArray out = new JsonArray();
		for (Node n : nodes) {
			JsonObject o = region(n);
			JsonArray list = new JsonArray();
			for (Node c : sub ? children(n) : Collections.<Node>emptyList()) {
				list.add(region(c));
			}
			o.add("list", list);
			out.add(o);
		}
		return out;
	}

	/**
	 * System.getConfig: 种子配置, 公告前加 area_id 所指地区名, 图片换成本服务器的绝对地址;
	 * 只在请求的 version 比种子的旧时带升级包 archive
	 */
	private Object config(Map<String, String> p, String base) {
		final String areaId = p.get("area_id");
		JsonObject c = seed.config.deepCopy();
		if (!older(p.get("version"), c.get("version").getAsString())) {
			c.remove("archive");
		}
		Node area = find(seed.regions, n -> n.id.equals(areaId));
		if (area != null) {
			c.addProperty("notice", area.name + "：" + c.get("notice").getAsString());
		}
		for (String key : new String[] { "ads", "bundles" }) {
			for (JsonElement e : c.getAsJsonArray(key)) {
				JsonObject link = e.getAsJsonObject();
				link.addProperty("image", base + link.get("image").getAsString());
			}
		}
		return c;
	}

	/** 版本号 a 比 b 旧 (按点分的各段数字比较) */
	static boolean older(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- regions ----

	private static JsonObject region(Node n) {
		JsonObject o = new JsonObject();
		o.addProperty("", n.id);
		o.addProperty("name", n.name);
		return o;
	}

	private static List<Node> children(Node n) {
		return n == null || n.list == null ? Collections.<Node>emptyList() : n.list;
	}

	static Node find(List<Node> nodes, Predicate<Node> test) {
		for (Node n : nodes) {
			if (test.test(n)) {
				return n;
			}
			Node found = find(children(n), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- http ----

	private void api(HttpExchange ex) throws IOException {
		lastQuery = ex.getRequestURI().getRawQuery();
		Map<String, String> p = params(ex);
		Action action = actions.get(ex.getHttpContext().getPath() + " " + p.get("action"));
		if (action == null) {
			action = actions.get(p.get("action"));
		}
		if (action == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("unknown action: " + p.get("action")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		users.serving(ex.getRemoteAddress().getAddress().getHostAddress(), p.get("user_id"));
		try {
			Object reply = action.run(p, base(ex));
			String text = reply instanceof String ? (String) reply : gson.toJson(reply);
			send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 回复里的地址前缀: 客户端请求的主机 */
	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : SERVER.getAuthority());
	}

	private void page(HttpExchange ex, Action a) throws IOException {
		Object html = a.run(params(ex), base(ex));
		if (html == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		for (String root : FILE_ROOTS) {
			if (path.startsWith(root)) {
				path = path.substring(root.length());
				break;
			}
		}
		byte[] data = uploads.containsKey(path) ? uploads.get(path) : path.contains("..") ? null : read("files/" + path);
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", data);
		}
	}

	/** 地址参数加上表单参数 (urlencoded 或 multipart) */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseQuery(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : raw.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher m = PART_NAME.matcher(part);
				if (head < 0 || !m.find() || m.start() > head) {
					continue;
				}
				// 文件部分原样保留 (每字节一个字符, ISO-8859-1)
				String value = part.substring(head + 4, part.length() - 2);
				p.put(utf8(m.group(1)), part.substring(0, head).contains("filename=") ? value : utf8(value));
			}
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static String utf8(String latin1) {
		return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private static void parseQuery(String query, Map<String, String> p) {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** 类路径上的文件, 否则源码目录 (工程根目录下运行时) 里的文件; 都没有时为 null */
	static byte[] read(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		if (in != null) {
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		}
		File f = new File(SRC_DIR, name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}
