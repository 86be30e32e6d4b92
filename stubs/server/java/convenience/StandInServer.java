// Stands in for the platform's "convenience" server, which can't be had (see the class comment below).
package convenience;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Stands in for the platform's "convenience" server (shared/server-api.md): data in memory, loaded
 * fresh from convenience/seed.json; answers the app's form and multipart POSTs under /convenience/,
 * also proxy-style (absolute URL in the request line), and serves the pictures and the APK.
 */
public class StandInServer {

	/** The server's data, plain, for tests to look at. */
	public static class Data {
		public List<Map<String, Object>> users, orders, bills, mall, tasks, records;
		public Map<String, Object> version;
		public List<Map<String, String>> feedback = new ArrayList<>(), exchanges = new ArrayList<>();
		public Map<String, byte[]> uploads = new HashMap<>();
	}

	static final Gson GSON = new Gson();
	static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"), NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	public final Data data;
	public final int port;
	final NanoHTTPD http;
	final Random random = new Random();

	/** Loads fresh seed data, serves on a free 127.0.0.1 port and points http.proxyHost/Port at it. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer(0, true);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port));
		return s;
	}

	/** Runs the server alone on the port given (default 8099). */
	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099, false);
		System.out.println("convenience stand-in server on 127.0.0.1:" + s.port);
	}

	StandInServer(int port, boolean daemon) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("/convenience/seed.json")) {
			data = GSON.fromJson(new InputStreamReader(in, UTF_8), Data.class);
		}
		LocalDate today = LocalDate.now();
		for (Map<String, Object> m : join(data.bills, data.records)) {
			m.put("createtime", today.minusDays(Long.parseLong(s(m.remove("daysAgo")))) + " " + m.remove("time"));
		}
		for (Map<String, Object> u : data.users) {
			if (u.containsKey("signedDaysAgo")) {
				u.put("lastSign", today.minusDays(Long.parseLong(s(u.remove("signedDaysAgo")))).toString());
			}
		}
		for (Map<String, Object> o : data.orders) {
			o.putIfAbsent("status", "0");
			o.putIfAbsent("bid", "");
			o.putIfAbsent("quickType", "0");
			o.putIfAbsent("remarks", "");
			o.put("orderNum", "8800" + o.get("orderId"));
			o.put("phone", o.get("number"));
			int n = 0;
			for (Object c : o.containsKey("childList") ? (List<?>) o.get("childList") : List.of()) {
				n += Integer.parseInt(s(((Map<?, ?>) c).get("commodityNum")));
			}
			o.put("counts", String.valueOf(Math.max(n, 1)));
		}
		http = new NanoHTTPD("127.0.0.1", port) {
			@Override
			public Response serve(IHTTPSession session) {
				return StandInServer.this.serve(session);
			}
		};
		http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
		this.port = http.getListeningPort();
	}

	public void stop() {
		http.stop();
	}

	synchronized NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
		String path = session.getUri().replaceFirst("^\\w+://[^/]*", "").replaceAll("/+", "/");
		try {
			if (session.getMethod() == NanoHTTPD.Method.GET) {
				return file(path);
			}
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			body(session, p, files);
			Object answer = answer(path.replaceFirst("^/convenience/", ""), p, files,
					"http://" + session.getHeaders().get("host") + "/convenience/");
			if (answer == null) {
				return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no " + path);
			}
			return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json; charset=utf-8", GSON.toJson(answer));
		} catch (Exception e) {
			e.printStackTrace();
			return NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	NanoHTTPD.Response file(String path) throws IOException {
		byte[] b = data.uploads.get(path);
		if (b == null) {
			try (InputStream in = StandInServer.class.getResourceAsStream(path)) {
				if (in == null) {
					return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no " + path);
				}
				b = in.readAllBytes();
			}
		}
		String mime = path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: path.endsWith(".png") ? "image/png" : "image/jpeg";
		return NanoHTTPD.newFixedLengthResponse(Status.OK, mime, new ByteArrayInputStream(b), b.length);
	}

	/** Reads form fields (urlencoded or multipart, UTF-8) into p and uploaded files into files. */
	static void body(NanoHTTPD.IHTTPSession session, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		byte[] b = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
		new DataInputStream(session.getInputStream()).readFully(b);
		String type = session.getHeaders().getOrDefault("content-type", "");
		Matcher bm = BOUNDARY.matcher(type);
		if (type.startsWith("multipart/") && bm.find()) {
			for (String part : new String(b, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = NAME.matcher(part);
				if (h < 0 || !n.find() || n.start() > h) {
					continue;
				}
				byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					files.put(n.group(1), v);
				} else {
					p.put(n.group(1), new String(v, UTF_8));
				}
			}
		} else {
			for (String kv : new String(b, UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
		}
	}

	Object answer(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
		String today = LocalDate.now().toString();
		Map<String, Object> u = find(data.users, "bid", p.getOrDefault("bid", p.get("userId")));
		Map<String, Object> named = find(data.users, "name", p.get("userName"));
		switch (path) {
		case "phoneBM/login":
			if (named == null) {
				return msg(3);
			}
			if (!s(named.get("password")).equals(p.get("password"))) {
				return msg(1);
			}
			return "1".equals(named.get("approved")) ? msg(0, "user", view(named)) : msg(2);
		case "phoneBM/register":
			if (named != null) {
				return msg(2);
			}
			if (!s(p.get("userName")).matches("\\w{7,16}") || !s(p.get("password")).matches("\\w{7,16}")
					|| !s(p.get("type")).matches("[123]")) {
				return msg(1);
			}
			Map<String, Object> n = new LinkedHashMap<>(p);
			int bid = data.users.stream().mapToInt(x -> Integer.parseInt(s(x.get("bid")))).max().orElse(0) + 1;
			n.put("bid", String.valueOf(bid));
			n.put("name", p.get("userName"));
			n.put("contactnumber", p.get("contactNum"));
			n.put("businesshours", p.get("businessHours"));
			n.put("lat", p.get("latitude"));
			n.put("lng", p.get("longitude"));
			n.put("approved", "0");
			n.put("reason", "0");
			for (String k : new String[] { "integral", "balance", "countday" }) {
				n.put(k, "0");
			}
			data.users.add(n);
			return msg(0);
		case "phoneBM/repeat":
			return msg(named == null ? 0 : 1);
		case "phoneBM/repeatNum":
			return msg(find(data.users, "contactnumber", p.get("contactNum")) == null ? 0 : 1);
		case "phoneBM/user_myImg":
			byte[] img = files.get("image");
			if (img == null || img.length == 0) {
				return msg(2);
			}
			String name = "upload/" + (data.uploads.size() + 1) + ".jpg";
			data.uploads.put("/convenience/" + name, img);
			return msg(1, "img", base + name);
		case "phoneBM/getUpdate":
			if (named == null) {
				return msg(1);
			}
			named.put("code", String.format("%06d", random.nextInt(1000000)));
			System.out.println("(SMS to " + named.get("contactnumber") + ": 验证码 " + named.get("code") + ")");
			return msg(0, "code", named.get("code"));
		case "phoneBM/changePwd":
			if (named == null || !s(p.get("password")).matches("\\w{7,16}") || !s(p.get("code")).equals(named.get("code"))) {
				return msg(1);
			}
			named.put("password", p.get("password"));
			return msg(0);
		case "phoneBM/queryBus":
			return u == null ? msg(1) : Map.of("user", view(u));
		case "phoneBM/Sign":
			if (u == null) {
				return msg(2);
			}
			if (today.equals(u.get("lastSign"))) {
				return msg(1);
			}
			int streak = streak(u);
			credit(u, "签到", streak > 5 ? 30 : (streak + 1) * 5, "1");
			u.put("countday", String.valueOf(streak + 1));
			u.put("lastSign", today);
			return msg(0, "countDay", u.get("countday"), "integral", u.get("integral"));
		case "phoneBM/Switch":
			if (u == null || !s(p.get("operatingstate")).matches("[01]")) {
				return msg(0);
			}
			u.put("reason", p.get("operatingstate"));
			return msg(1);
		case "phoneOrder/queryRobOrder":
			List<Map<String, Object>> rob = new ArrayList<>();
			for (Map<String, Object> o : page(filter(data.orders,
					o -> u != null && "0".equals(o.get("status")) && s(o.get("kind")).equals(p.get("type"))), p)) {
				Map<String, Object> c = new LinkedHashMap<>(o);
				c.put("distance", String.valueOf(metres(u, o)));
				rob.add(c);
			}
			return Map.of("orderList", rob);
		case "phoneOrder/robOrder":
			Map<String, Object> o = find(data.orders, "orderId", p.get("orderId"));
			if (u == null || o == null || !s(o.get("kind")).equals("3".equals(u.get("type")) ? "0" : "1")) {
				return msg(1);
			}
			if (!"0".equals(o.get("status"))) {
				return msg(u.get("bid").equals(o.get("bid")) ? 1 : 2);
			}
			o.put("status", "1");
			o.put("bid", u.get("bid"));
			return msg(0);
		case "phoneOrder/queryMyOrder":
			return Map.of("orderList", page(filter(data.orders,
					x -> s(x.get("bid")).equals(p.get("bid")) && s(x.get("status")).equals(p.get("status"))), p));
		case "phoneOrder/bmCancelOrder":
			Map<String, Object> c = find(data.orders, "orderId", p.get("orderId"));
			if (c == null || !"1".equals(c.get("status"))) {
				return msg(1);
			}
			c.put("status", "4");
			return msg(0);
		case "phoneTransaction/queryBill":
			String t = s(p.get("type"));
			return page(bills(p, b -> (t.isEmpty() || (t.equals("3") ? "1".equals(b.get("status")) : t.equals(b.get("type"))))
					&& (s(p.get("paytype")).isEmpty() || p.get("paytype").equals(b.get("paytype")))), p);
		case "phoneTransaction/billStatistics":
			List<Map<String, Object>> range = bills(p, b -> true);
			return Map.of("sell", sum(range, "0", null), "op", sum(range, "0", "0"), "cod", sum(range, "0", "1"),
					"mention", sum(range, "1", null));
		case "phonePublic/getVersion":
			return Map.of("address", base + data.version.get("apk"), "number", data.version.get("number"), "name",
					data.version.get("name"));
		case "phonePublic/feedback":
			if (s(p.get("content")).isEmpty()) {
				return msg(1);
			}
			p.put("createtime", now());
			data.feedback.add(p);
			return msg(0);
		case "phonePublic/querymall":
			List<Map<String, Object>> mall = new ArrayList<>();
			for (Map<String, Object> m : data.mall) {
				Map<String, Object> v = new LinkedHashMap<>(m);
				v.put("picture", base + m.get("picture"));
				mall.add(v);
			}
			return Map.of("mallList", mall);
		case "phonePublic/exchange":
			Map<String, Object> m = find(data.mall, "id", p.get("mid"));
			if (u == null || m == null || s(p.get("address")).isEmpty() || s(p.get("contact")).isEmpty()
					|| s(p.get("number")).isEmpty()) {
				return msg(1);
			}
			int cost = Integer.parseInt(s(m.get("integral")));
			if (Integer.parseInt(s(u.get("integral"))) < cost) {
				return msg(2);
			}
			credit(u, "兑换" + m.get("name"), -cost, "");
			data.exchanges.add(p);
			return msg(0, "integral", u.get("integral"));
		case "phonePublic/share":
			if (u == null || done(u, "2") >= 3) {
				return msg(1);
			}
			credit(u, "分享", 5, "2");
			return msg(0, "integral", u.get("integral"));
		case "phonePublic/queryTask":
			List<Map<String, Object>> tasks = new ArrayList<>();
			for (Map<String, Object> k : data.tasks) {
				Map<String, Object> v = new LinkedHashMap<>(k);
				v.put("ed", String.valueOf(u == null ? 0 : done(u, s(k.get("id")))));
				tasks.add(v);
			}
			return Map.of("taskList", tasks);
		case "phonePublic/queryRecord":
			List<Map<String, Object>> mine = newestFirst(filter(data.records, r -> s(r.get("bid")).equals(p.get("bid"))));
			TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
			mine.forEach(r -> months.add(s(r.get("createtime")).substring(0, 7)));
			String month = s(p.get("page")).isEmpty() ? (months.isEmpty() ? "-" : months.first()) : p.get("page");
			String next = months.higher(month);
			return Map.of("logList", filter(mine, r -> s(r.get("createtime")).startsWith(month)), "page",
					next == null ? "-1" : next);
		}
		return null;
	}

	/** The user as login and queryBus show it: sign "1" when signed today, countday the running streak. */
	static Map<String, Object> view(Map<String, Object> u) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String k : "bid name type nickname integral balance reason full reduce number address contact contactnumber businesshours"
				.split(" ")) {
			v.put(k, s(u.get(k)));
		}
		v.put("sign", LocalDate.now().toString().equals(u.get("lastSign")) ? "1" : "0");
		v.put("countday", String.valueOf(streak(u)));
		return v;
	}

	/** Consecutive days signed up to yesterday or today, 0 once a day is missed. */
	static int streak(Map<String, Object> u) {
		LocalDate t = LocalDate.now();
		String last = s(u.get("lastSign"));
		return last.equals(t.toString()) || last.equals(t.minusDays(1).toString()) ? Integer.parseInt(s(u.get("countday"))) : 0;
	}

	void credit(Map<String, Object> u, String content, int points, String task) {
		u.put("integral", String.valueOf(Integer.parseInt(s(u.get("integral"))) + points));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("bid", u.get("bid"));
		r.put("createtime", now());
		r.put("content", content);
		r.put("integral", String.valueOf(points));
		r.put("task", task);
		data.records.add(r);
	}

	/** How often the user did the task today. */
	long done(Map<String, Object> u, String task) {
		String today = LocalDate.now().toString();
		return data.records.stream().filter(r -> u.get("bid").equals(r.get("bid")) && task.equals(r.get("task"))
				&& s(r.get("createtime")).startsWith(today)).count();
	}

	List<Map<String, Object>> bills(Map<String, String> p, Predicate<Map<String, Object>> more) {
		return newestFirst(filter(data.bills, b -> {
			String day = s(b.get("createtime")).substring(0, 10);
			return s(b.get("bid")).equals(p.get("bid")) && (s(p.get("mindate")).isEmpty() || day.compareTo(p.get("mindate")) >= 0)
					&& (s(p.get("maxdate")).isEmpty() || day.compareTo(p.get("maxdate")) <= 0) && more.test(b);
		}));
	}

	static String sum(List<Map<String, Object>> bills, String type, String paytype) {
		double d = 0;
		for (Map<String, Object> b : bills) {
			if (type.equals(b.get("type")) && (paytype == null || paytype.equals(b.get("paytype")))) {
				d += Double.parseDouble(s(b.get("money")));
			}
		}
		return String.format("%.2f", d);
	}

	static long metres(Map<String, Object> a, Map<String, Object> b) {
		double la = Math.toRadians(d(a.get("lat"))), lb = Math.toRadians(d(b.get("lat")));
		double cos = Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(Math.toRadians(d(b.get("lng")) - d(a.get("lng"))));
		return Math.round(6371000 * Math.acos(Math.min(1, cos)));
	}

	static double d(Object o) {
		return s(o).isEmpty() ? 0 : Double.parseDouble(s(o));
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> l, Map<String, String> p) {
		int n = s(p.get("page")).isEmpty() ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
		return new ArrayList<>(l.subList(Math.min(l.size(), (n - 1) * 10), Math.min(l.size(), n * 10)));
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> keep) {
		return l.stream().filter(keep).collect(Collectors.toList());
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		l.sort(Comparator.comparing((Map<String, Object> x) -> s(x.get("createtime"))).reversed());
		return l;
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
		for (Map<String, Object> m : l) {
			if (value != null && value.equals(s(m.get(key)))) {
				return m;
			}
		}
		return null;
	}

	static Map<String, Object> msg(int message, Object... more) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("message", String.valueOf(message));
		for (int i = 0; i < more.length; i += 2) {
			m.put((String) more[i], more[i + 1]);
		}
		return m;
	}

	@SafeVarargs
	static List<Map<String, Object>> join(List<Map<String, Object>>... lists) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (List<Map<String, Object>> l : lists) {
			all.addAll(l);
		}
		return all;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}
}
