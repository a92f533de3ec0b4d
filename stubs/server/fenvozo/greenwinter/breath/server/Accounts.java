/*
 * Replacement for the app's backend, which can't be had: accounts (SMS codes, register, login
 * sessions, password reset), profile, feedback and the version record.
 */
package fenvozo.greenwinter.breath.server;

import static fenvozo.greenwinter.breath.server.AppServer.code;
import static fenvozo.greenwinter.breath.server.AppServer.obj;
import static fenvozo.greenwinter.breath.server.AppServer.ok;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenvozo.greenwinter.breath.server.AppServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

final class Accounts {
	static final long CODE_VALID = 10 * 60_000L, RESEND_WAIT = 60_000L;

	static final class User {
		final int uid;
		final String phone;
		String salt, hash;
		String realname = "", country = "", header = "";
		int gender, height, weight, religion = -1;

		User(int uid, String phone) {
			this.uid = uid;
			this.phone = phone;
		}
	}

	private record Code(String code, long sentAt) {}

	private static final Map<String, User> byPhone = new HashMap<>();
	static final Map<Integer, User> byUid = new HashMap<>();
	private static final Map<String, Integer> sessions = new HashMap<>();
	private static final Map<String, Code> codes = new HashMap<>();
	private static final List<String> feedback = new ArrayList<>();
	private static JsonObject version;

	private Accounts() {}

	static void load() throws IOException {
		version = JsonParser.parseString(Files.readString(AppServer.DATA.resolve("version.json"))).getAsJsonObject();
	}

	static User session(String sid) {
		synchronized (AppServer.LOCK) {
			Integer uid = sid == null ? null : sessions.get(sid);
			return uid == null ? null : byUid.get(uid);
		}
	}

	static JsonObject sendcode(Req r) {
		String phone = r.s("username"), type = r.s("type");
		if (phone == null || !phone.matches("\\d{11}") || !("0".equals(type) || "1".equals(type))) return code(-1);
		if (type.equals("0") == byPhone.containsKey(phone)) return code(type.equals("0") ? -3 : -4);
		Code last = codes.get(phone);
		long now = AppServer.now();
		if (last != null && now - last.sentAt < RESEND_WAIT) return code(-2);
		String c = String.format("%06d", AppServer.RND.nextInt(1_000_000));
		codes.put(phone, new Code(c, now));
		AppServer.recordCode(phone, c);
		System.out.println("sendcode " + phone + " type=" + type + " code=" + c);
		return code(0);
	}

	/** 0 the phone's latest code matches, 1 none sent or expired, 2 wrong code. */
	private static int check(String phone, String authcode) {
		Code c = codes.get(phone);
		if (c == null || c.code == null || AppServer.now() - c.sentAt > CODE_VALID) return 1;
		return c.code.equals(authcode.trim()) ? 0 : 2;
	}

	/** A used code no longer checks, but its send time still holds back the next code. */
	private static void consume(String phone) {
		codes.put(phone, new Code(null, codes.get(phone).sentAt));
	}

	static JsonObject verifycode(Req r) {
		String phone = r.s("username"), authcode = r.s("authcode");
		if (phone == null || authcode == null) return code(-1);
		int c = check(phone, authcode);
		return code(c == 0 ? 0 : c == 1 ? -2 : -3);
	}

	static JsonObject register(Req r) {
		String phone = r.s("username"), authcode = r.s("authcode"), password = r.s("password");
		if (phone == null || !phone.matches("\\d{11}") || authcode == null || password == null || password.isEmpty()) return code(-2);
		if (byPhone.containsKey(phone)) return code(-4);
		int c = check(phone, authcode);
		if (c != 0) return code(c == 1 ? -3 : -1);
		consume(phone);
		User u = new User(byUid.size() + 1, phone);
		setPassword(u, password);
		byPhone.put(phone, u);
		byUid.put(u.uid, u);
		return code(0);
	}

	static JsonObject login(Req r) {
		String phone = r.s("username"), password = r.s("password");
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) return code(-1);
		User u = byPhone.get(phone);
		if (u == null || !u.hash.equals(hash(u.salt, password))) return code(-2);
		byte[] b = new byte[16];
		AppServer.RND.nextBytes(b);
		String sid = HexFormat.of().formatHex(b);
		sessions.put(sid, u.uid);
		r.ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		return code(0);
	}

	static JsonObject forgotpassword(Req r) {
		String phone = r.s("username"), authcode = r.s("authcode"), password = r.s("newpassword");
		User u = phone == null ? null : byPhone.get(phone);
		if (u == null || authcode == null || password == null || password.isEmpty()) return code(-2);
		int c = check(phone, authcode);
		if (c != 0) return code(c == 1 ? -3 : -1);
		consume(phone);
		setPassword(u, password);
		return code(0);
	}

	static JsonObject loginout(Req r) {
		if (r.sid != null) sessions.remove(r.sid);
		return code(0);
	}

	private static void setPassword(User u, String password) {
		byte[] salt = new byte[16];
		AppServer.RND.nextBytes(salt);
		u.salt = HexFormat.of().formatHex(salt);
		u.hash = hash(u.salt, password);
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The author name a post or reply shows: the nickname, or the masked phone when none is set. */
	static String displayName(User u) {
		return u.realname.isEmpty() ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.realname;
	}

	static JsonObject getinfo(Req r) {
		User u = r.user;
		return ok("info", obj("realname", u.realname, "gender", u.gender, "height", u.height, "weight", u.weight,
				"religion", u.religion, "country", u.country, "header", u.header));
	}

	static JsonObject saveinfo(Req r) {
		User u = r.user;
		Integer ptype = r.i("ptype");
		if (ptype == null) return code(-2);
		String[] keys = {"realname", "gender", "height", "weight", "religion", "country", "header"};
		if (ptype < 0 || ptype >= keys.length) return code(-2);
		String v = r.s(keys[ptype]);
		Integer n = r.i(keys[ptype]);
		switch (ptype) {
		case 0:
			if (v == null || v.trim().isEmpty()) return code(-2);
			u.realname = v.trim();
			break;
		case 1:
			if (n == null || n < 1 || n > 2) return code(-2);
			u.gender = n;
			break;
		case 2:
		case 3:
			if (n == null || n < 0 || n > 300) return code(-2);
			if (ptype == 2) u.height = n; else u.weight = n;
			break;
		case 4:
			if (n == null || n < 0 || n > 4) return code(-2);
			u.religion = n;
			break;
		case 5:
			if (v == null || v.trim().isEmpty()) return code(-2);
			u.country = v.trim();
			break;
		default:
			if (v == null) return code(-2);
			u.header = v.trim();
		}
		return code(0);
	}

	static JsonObject feedback(Req r) {
		String cont = r.s("cont");
		if (cont == null || cont.trim().isEmpty()) return code(-2);
		feedback.add(AppServer.stamp() + " " + r.user.phone + ": " + cont.trim());
		AppServer.recordFeedback(r.user.phone, cont.trim());
		System.out.println("feedback " + r.user.phone + ": " + cont.trim());
		return code(0);
	}

	static JsonObject version(Req r) {
		String held = version.get("version").getAsString(), apk = version.get("apk").getAsString();
		String sent = r.s("version") == null ? "" : r.s("version");
		return ok("url", r.url(apk.isEmpty() ? "" : "apk/" + apk), "needupdate", compare(held, sent) > 0 ? 1 : 0);
	}

	/** Compares dotted versions number by number ("" and non-numbers count as 0). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int d = Integer.compare(num(x, k), num(y, k));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String[] parts, int k) {
		return k < parts.length && parts[k].trim().matches("\\d{1,9}") ? Integer.parseInt(parts[k].trim()) : 0;
	}
}
