/*
 * Replacement for the app's backend, which can't be had: patient classroom articles, favourites,
 * and the patient community's posts and replies.
 */
package fenvozo.greenwinter.breath.server;

import static fenvozo.greenwinter.breath.server.AppServer.code;
import static fenvozo.greenwinter.breath.server.AppServer.obj;
import static fenvozo.greenwinter.breath.server.AppServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenvozo.greenwinter.breath.server.AppServer.Req;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Community {
	private static final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
	private static final Map<Integer, List<Integer>> faves = new HashMap<>(); // uid -> article ids, oldest first

	private static final class Post {
		int id, uid, views;
		String subject, cont, addtime;
		List<String> atts;
		final List<Reply> replies = new ArrayList<>();
	}

	private record Reply(int id, int uid, String cont, String addtime) {}

	private static final Map<Integer, Post> posts = new LinkedHashMap<>();
	private static int nextPostId = 1, nextReplyId = 1;

	private Community() {}

	static void load() throws IOException {
		JsonObject file = JsonParser.parseString(Files.readString(AppServer.DATA.resolve("articles.json"))).getAsJsonObject();
		for (JsonElement e : file.getAsJsonArray("articles"))
			articles.put(e.getAsJsonObject().get("patientclass_id").getAsInt(), e.getAsJsonObject());
	}

	/** One page of rows plus totalpages and the cursor key holding the last row's id. */
	private static <T> JsonObject page(Req r, List<T> all, String cursor, Function<T, JsonObject> row) {
		Integer page = r.i("page");
		int p = page == null || page < 1 ? 1 : page;
		List<JsonObject> rows = all.stream().skip((long) (p - 1) * AppServer.PAGE).limit(AppServer.PAGE).map(row)
				.collect(Collectors.toList());
		String idKey = cursor.substring(5);
		return ok("totalpages", (all.size() + AppServer.PAGE - 1) / AppServer.PAGE,
				cursor, rows.isEmpty() ? 0 : rows.get(rows.size() - 1).get(idKey).getAsInt(), "list", rows);
	}

	// ---- classroom and favourites ----

	private static JsonObject articleRow(Req r, JsonObject a) {
		return obj("patientclass_id", a.get("patientclass_id").getAsInt(), "subject", a.get("subject").getAsString(),
				"adstract", a.get("adstract").getAsString(), "pubtime", a.get("pubtime").getAsString(),
				"cover", r.url(a.get("cover").getAsString().isEmpty() ? "" : "img/" + a.get("cover").getAsString()),
				"views", a.get("views").getAsInt());
	}

	static JsonObject classList(Req r) {
		String search = r.s("searchcont") == null ? "" : r.s("searchcont").trim();
		List<JsonObject> hits = articles.values().stream()
				.filter(a -> a.get("subject").getAsString().contains(search) || a.get("adstract").getAsString().contains(search))
				.sorted(Comparator.comparing((JsonObject a) -> a.get("pubtime").getAsString())
						.thenComparingInt(a -> a.get("patientclass_id").getAsInt()).reversed())
				.collect(Collectors.toList());
		return page(r, hits, "last_patientclass_id", a -> articleRow(r, a));
	}

	static JsonObject classDetail(Req r) {
		Integer id = r.i("patientclass_id");
		if (id == null) return code(-2);
		JsonObject a = articles.get(id);
		if (a == null) return code(-3);
		a.addProperty("views", a.get("views").getAsInt() + 1);
		JsonObject info = articleRow(r, a);
		info.addProperty("cont", a.get("cont").getAsString());
		return ok("info", info);
	}

	static JsonObject faveList(Req r) {
		List<Integer> ids = new ArrayList<>(faves.getOrDefault(r.user.uid, List.of()));
		java.util.Collections.reverse(ids);
		return page(r, ids, "last_patientclass_id", id -> articleRow(r, articles.get(id)));
	}

	static JsonObject faveAdd(Req r) {
		Integer bid = r.i("bid");
		if (bid == null || !"0".equals(r.s("favetype")) || !articles.containsKey(bid)) return code(-2);
		List<Integer> mine = faves.computeIfAbsent(r.user.uid, k -> new ArrayList<>());
		if (mine.contains(bid)) return code(-3);
		mine.add(bid);
		return code(0);
	}

	static JsonObject faveDel(Req r) {
		Integer bid = r.i("bid");
		if (bid == null || !"0".equals(r.s("favetype"))) return code(-2);
		return faves.getOrDefault(r.user.uid, new ArrayList<>()).remove(bid) ? code(0) : code(-3);
	}

	// ---- community ----

	private static JsonObject postRow(Req r, Post p) {
		Accounts.User u = Accounts.byUid.get(p.uid);
		return obj("patientcomm_id", p.id, "uid", p.uid, "realname", Accounts.displayName(u), "header", u.header,
				"subject", p.subject, "cont", p.cont, "addtime", p.addtime, "views", p.views, "atts", p.atts);
	}

	static JsonObject postList(Req r) {
		Integer seltype = r.i("seltype"), uid = r.i("uid"), ordertype = r.i("ordertype");
		String search = r.s("searchcont") == null ? "" : r.s("searchcont").trim();
		Comparator<Post> order = ordertype != null && ordertype == 1
				? Comparator.comparingInt((Post p) -> p.views).thenComparingInt(p -> p.id) : Comparator.comparingInt(p -> p.id);
		List<Post> hits = posts.values().stream()
				.filter(p -> seltype == null || seltype == 0 || seltype == 1 && p.uid == r.user.uid
						|| seltype == 2 && uid != null && p.uid == uid)
				.filter(p -> p.subject.contains(search) || p.cont.contains(search))
				.sorted(order.reversed()).collect(Collectors.toList());
		return page(r, hits, "last_patientcomm_id", p -> postRow(r, p));
	}

	static JsonObject postDetail(Req r) {
		Integer id = r.i("patientcomm_id");
		Post p = id == null ? null : posts.get(id);
		if (p == null) return code(-2);
		p.views++;
		return ok("info", postRow(r, p));
	}

	static JsonObject replyList(Req r) {
		Integer id = r.i("patientcomm_id");
		Post p = id == null ? null : posts.get(id);
		if (p == null) return code(-2);
		List<JsonObject> rows = new ArrayList<>();
		for (Reply c : p.replies) {
			Accounts.User u = Accounts.byUid.get(c.uid);
			rows.add(obj("creply_id", c.id, "patientcomm_id", p.id, "uid", c.uid, "realname", Accounts.displayName(u),
					"header", u.header, "cont", c.cont, "addtime", c.addtime, "atts", List.of()));
		}
		return ok("lastcreply_id", p.replies.isEmpty() ? 0 : p.replies.get(p.replies.size() - 1).id,
				"totalpages", p.replies.isEmpty() ? 0 : 1, "list", rows);
	}

	static JsonObject reply(Req r) {
		Integer id = r.i("patientcomm_id");
		Post p = id == null ? null : posts.get(id);
		if (p == null) return code(-2);
		String cont = r.s("cont");
		if (cont == null || cont.trim().isEmpty()) return code(-3);
		p.replies.add(new Reply(nextReplyId++, r.user.uid, cont.trim(), AppServer.stamp()));
		return code(0);
	}

	static JsonObject postAdd(Req r) {
		String cont = r.s("cont"), subject = r.s("subject"), atts = r.s("atts");
		if (cont == null || cont.trim().isEmpty()) return code(-2);
		Post p = new Post();
		p.id = nextPostId++;
		p.uid = r.user.uid;
		p.subject = subject == null ? "" : subject.trim();
		p.cont = cont.trim();
		p.addtime = AppServer.stamp();
		p.atts = atts == null ? List.of() : Arrays.stream(atts.split(",")).map(String::trim).filter(s -> !s.isEmpty())
				.collect(Collectors.toList());
		posts.put(p.id, p);
		return code(0);
	}

	static JsonObject postDel(Req r) {
		Integer id = r.i("patientcomm_id");
		Post p = id == null ? null : posts.get(id);
		if (p == null) return code(-2);
		if (p.uid != r.user.uid) return code(-3);
		posts.remove(id);
		return code(0);
	}
}
