/*
 * Replacement for the app's backend, which can't be had: a plain com.sun.net.httpserver server on
 * 127.0.0.1, https on 443 serving /client/<module>/<action>, /upload.php and /data/<file>, and plain http
 * on 80 serving /data/<file> alone.
 * State lives in memory; seed data is read from stubs/server/data (relative to the project root).
 */
package fenvozo.greenwinter.breath.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point and dispatcher. Robolectric may load this class once per sandbox class loader, so what
 * a test reads or sets across loaders (running flag, last codes, clock offset) goes through system
 * properties; only the loader that bound the port serves.
 */
public final class AppServer {
	static final Path DATA = Paths.get("stubs/server/data");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom RND = new SecureRandom();
	static final Object LOCK = new Object();
	static final int PAGE = 10;
	private static final String RUNNING = "appserver.running", CLOCK = "appserver.clockOffsetMillis", CODE = "appserver.code.";
	private static final String FEEDBACK = "appserver.feedback.", HOLD = "appserver.holdFiles";
	private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private AppServer() {}

	/** Starts the server once per JVM on ports 443 and 80 of the app's host; later calls (from any class loader) do nothing. */
	public static synchronized void start() {
		if (Boolean.getBoolean(RUNNING)) return;
		try {
			Accounts.load();
			Health.load();
			Community.load();
			// Binds where the app's host name resolves (127.0.0.1 through src/test/hosts): https on 443 for
			// everything, plain http on 80 for the files under /data/ alone (pictures, videos, the update).
			InetAddress host = InetAddress.getByName("www.app-server.example");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", AppServer::handle);
			HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 0);
			http.createContext("/data/", AppServer::handle);
			for (HttpServer server : new HttpServer[] {http, https}) {
				server.setExecutor(Executors.newFixedThreadPool(8, r -> {
					Thread t = new Thread(r, "app-server");
					t.setDaemon(true);
					return t;
				}));
				// The dispatcher thread inherits daemon status from the thread that starts it.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
			}
			System.setProperty(RUNNING, "true");
		} catch (IOException | InterruptedException | GeneralSecurityException e) {
			throw new IllegalStateException("app server did not start", e);
		}
	}

	/** The SMS code last "sent" to phone, or null. */
	public static String lastCode(String phone) {
		return System.getProperty(CODE + phone);
	}

	/** The feedback text the user of phone sent last, or null. */
	public static String lastFeedback(String phone) {
		return System.getProperty(FEEDBACK + phone);
	}

	static void recordFeedback(String phone, String cont) {
		System.setProperty(FEEDBACK + phone, cont);
	}

	/** While held, files under /data/ wait (at most 10 s) before they are sent: a slow network for a test. */
	public static void holdFiles(boolean hold) {
		System.setProperty(HOLD, String.valueOf(hold));
	}

	/** Moves the server's clock forward (code expiry, resend wait, exercise durations). */
	public static synchronized void advanceClock(long millis) {
		System.setProperty(CLOCK, String.valueOf(Long.getLong(CLOCK, 0L) + millis));
	}

	static long now() {
		return System.currentTimeMillis() + Long.getLong(CLOCK, 0L);
	}

	/** The server's time, moved on by advanceClock. */
	static LocalDateTime nowTime() {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
	}

	static String stamp() {
		return nowTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	static void recordCode(String phone, String code) {
		System.setProperty(CODE + phone, code);
	}

	/** One request: merged query and form parameters, the session's user (or null), the exchange. */
	static final class Req {
		final Map<String, String> p;
		final Accounts.User user;
		final String sid;
		final String base;
		final HttpExchange ex;

		Req(Map<String, String> p, String sid, String base, HttpExchange ex) {
			this.p = p;
			this.sid = sid;
			this.user = Accounts.session(sid);
			this.base = base;
			this.ex = ex;
		}

		String s(String key) {
			return p.get(key);
		}

		/** The parameter as an int, or null when absent or not an integer. */
		Integer i(String key) {
			String v = p.get(key);
			if (v == null || !v.trim().matches("-?\\d{1,9}")) return null;
			return Integer.valueOf(v.trim());
		}

		String url(String dataPath) {
			return dataPath.isEmpty() ? "" : base + "/data/" + dataPath;
		}
	}

	static JsonObject code(int rbcode) {
		JsonObject o = new JsonObject();
		o.addProperty("rbcode", rbcode);
		return o;
	}

	/** {rbcode: 0, k1: v1, ...}; values are JsonElements or plain objects Gson turns into JSON. */
	static JsonObject ok(Object... kv) {
		return put(code(0), kv);
	}

	/**
	 * The server's TLS key and self-signed certificate for www.app-server.example (data/tls/app-server.p12,
	 * password changeit); the test JVM trusts that same file through javax.net.ssl.trustStore (pom.xml).
	 */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(DATA.resolve("tls/app-server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	static JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	private static JsonObject put(JsonObject o, Object... kv) {
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			o.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "www.app-server.example" : host);
			if (path.startsWith("/data/")) {
				serveFile(ex, path.substring(6));
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			Req r = new Req(params, sid(ex), base, ex);
			JsonObject answer;
			if (path.equals("/upload.php")) {
				answer = upload(r, type, body);
			} else if (path.equals("/client/helpercenter/index")) {
				send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(DATA.resolve("helpercenter.html")));
				return;
			} else if (path.startsWith("/client/")) {
				synchronized (LOCK) {
					answer = dispatch(path.substring(8).replaceAll("/+$", ""), r);
				}
			} else {
				answer = null;
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private static JsonObject dispatch(String action, Req r) {
		switch (action) {
		case "cuser/sendcode": return Accounts.sendcode(r);
		case "cuser/verifycode": return Accounts.verifycode(r);
		case "cuser/register": return Accounts.register(r);
		case "cuser/login": return Accounts.login(r);
		case "cuser/forgotpassword": return Accounts.forgotpassword(r);
		case "cuser/loginout": return Accounts.loginout(r);
		case "web/version": return Accounts.version(r);
		}
		Function<Req, JsonObject> handler = sessionAction(action);
		if (handler == null) return null;
		return r.user == null ? code(-1) : handler.apply(r);
	}

	/** The handler of an action that needs the session, or null for an unknown action. */
	private static Function<Req, JsonObject> sessionAction(String action) {
		switch (action) {
		case "userinfo/getinfo": return Accounts::getinfo;
		case "userinfo/saveinfo": return Accounts::saveinfo;
		case "feedback/add": return Accounts::feedback;
		case "weather/getinfo": return Health::weather;
		case "exerciserecord/getrecord": return Health::getrecord;
		case "exerciserecord/updaterecord": return Health::updaterecord;
		case "exercisereminder/list": return Health::exList;
		case "exercisereminder/add": return q -> Health.exSave(q, false);
		case "exercisereminder/edit": return q -> Health.exSave(q, true);
		case "exercisereminder/del": return Health::exDel;
		case "drugreminder/list": return Health::drugList;
		case "drugreminder/add": return q -> Health.drugSave(q, false);
		case "drugreminder/edit": return q -> Health.drugSave(q, true);
		case "drugreminder/del": return Health::drugDel;
		case "nutritionalstatus/getquestion": return Health::getquestion;
		case "nutritionalstatus/result": return Health::result;
		case "nutritionalstatus/getstatusinfo": return Health::getstatusinfo;
		case "mealrecom/rec": return Health::mealrec;
		case "dietrec/list": return Health::dietList;
		case "dietrec/detail": return Health::dietDetail;
		case "patientclass/list": return Community::classList;
		case "patientclass/detail": return Community::classDetail;
		case "userfave/list": return Community::faveList;
		case "userfave/add": return Community::faveAdd;
		case "userfave/del": return Community::faveDel;
		case "patientcomm/list": return Community::postList;
		case "patientcomm/detail": return Community::postDetail;
		case "patientcomm/replylist": return Community::replyList;
		case "patientcomm/reply": return Community::reply;
		case "patientcomm/add": return Community::postAdd;
		case "patientcomm/del": return Community::postDel;
		default: return null;
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(k, v);
		}
	}

	private static String sid(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
			for (String c : header.split(";")) {
				c = c.trim();
				if (c.startsWith("sid=")) return c.substring(4);
			}
		return null;
	}

	/** upload.php: stores the first file part of a multipart body under a new name. */
	private static JsonObject upload(Req r, String type, byte[] body) {
		Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (r.user == null || m == null || !m.find()) return code(-1);
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int headStart = at + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0 || next < 0 || headEnd > next) break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (fn.find()) {
				String ext = fn.group(1).matches(".*\\.[A-Za-z0-9]{1,5}") ? fn.group(1).replaceAll(".*\\.", ".").toLowerCase() : ".jpg";
				String name = System.currentTimeMillis() + "-" + Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + ext;
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
				if (data.length == 0) return code(-1);
				uploads.put(name, data);
				return ok("fileinfo", obj("src", r.url("upload/" + name)));
			}
			at = next + 2;
		}
		return code(-1);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** /data/<rel>: uploads from memory, everything else from the data directory; Range bytes=N- for the rest from N. */
	private static void serveFile(HttpExchange ex, String rel) throws IOException {
		for (int waited = 0; Boolean.getBoolean(HOLD) && waited < 10_000; waited += 10)
			java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
		byte[] data;
		if (rel.startsWith("upload/")) {
			data = uploads.get(rel.substring(7));
		} else {
			Path f = DATA.resolve(rel).normalize();
			data = f.startsWith(DATA) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ext = rel.replaceAll(".*\\.", "").toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("mp4") ? "video/mp4" : ext.equals("apk") ? "application/vnd.android.package-archive"
				: ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("json") ? "application/json; charset=utf-8"
				: "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (m.matches()) {
			int start = Integer.parseInt(m.group(1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, type, java.util.Arrays.copyOfRange(data, start, data.length));
			return;
		}
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
