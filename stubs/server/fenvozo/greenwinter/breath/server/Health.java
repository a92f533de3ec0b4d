/*
 * Replacement for the app's backend, which can't be had: weather and breath index, exercise
 * records, exercise and drug reminders, nutrition assessment, meal plans and the food list.
 */
package fenvozo.greenwinter.breath.server;

import static fenvozo.greenwinter.breath.server.AppServer.code;
import static fenvozo.greenwinter.breath.server.AppServer.obj;
import static fenvozo.greenwinter.breath.server.AppServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenvozo.greenwinter.breath.server.AppServer.Req;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Health {
	private static JsonObject weather, questions;
	private static final List<JsonObject> foods = new ArrayList<>();

	private static final class Record {
		final Set<LocalDate> days = new HashSet<>();
		long millis, openedAt = -1;
		int number;
	}

	private record Assessment(String result, String suggest) {}

	private static final Map<Integer, Record> records = new HashMap<>();
	private static final Map<Integer, Assessment> assessments = new HashMap<>();
	private static final Map<Integer, Map<String, Integer>> exReminders = new HashMap<>(); // id -> row, uid under "uid"
	private static final Map<Integer, DrugReminder> drugReminders = new HashMap<>();
	private static int nextExId = 1, nextDrugId = 1;
	static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "weekday"};

	private record DrugReminder(int id, int uid, int isopen, List<String> times, List<String> drugs, String startdate) {}

	private Health() {}

	static void load() throws IOException {
		weather = read("weather.json");
		questions = read("questions.json");
		for (JsonElement f : read("foods.json").getAsJsonArray("foods")) foods.add(f.getAsJsonObject());
	}

	private static JsonObject read(String name) throws IOException {
		return JsonParser.parseString(Files.readString(AppServer.DATA.resolve(name))).getAsJsonObject();
	}

	// ---- weather ----

	private static JsonObject reading(JsonArray cycle, LocalDate date) {
		return cycle.get(Math.floorMod(date.toEpochDay(), cycle.size())).getAsJsonObject();
	}

	/** Mean of the daily mean temperatures over the n days ending today. */
	private static String average(JsonArray cycle, LocalDate today, int n) {
		double sum = 0;
		for (int k = 0; k < n; k++) {
			JsonObject d = reading(cycle, today.minusDays(k));
			sum += (d.get("max").getAsInt() + d.get("min").getAsInt()) / 2.0;
		}
		return String.format(Locale.ROOT, "%.1f", sum / n);
	}

	static JsonObject weather(Req r) {
		String city = r.s("city") == null ? "" : r.s("city").trim();
		JsonObject cities = weather.getAsJsonObject("cities");
		if (city.endsWith("市")) city = city.substring(0, city.length() - 1);
		if (city.isEmpty() || !cities.has(city)) return code(-3);
		JsonArray cycle = cities.getAsJsonArray(city);
		LocalDate today = AppServer.nowTime().toLocalDate();
		JsonObject d = reading(cycle, today);
		int cur = d.get("cur").getAsInt(), img = d.get("img").getAsInt(), humidity = d.get("humidity").getAsInt();
		int pm25 = d.get("pm25").getAsInt(), power = Integer.parseInt(d.get("win_power").getAsString().replaceAll("\\D", ""));
		// Breath index 0-100: fine particles, dry or damp air, cold or heat, strong wind and rain, snow, fog,
		// sand or haze (codes 3 and up) lower it.
		int index = 100 - Math.min(50, pm25 / 4) - Math.max(0, 30 - humidity) - Math.max(0, humidity - 80)
				- 2 * Math.max(0, 5 - cur) - 2 * Math.max(0, cur - 30) - (power >= 5 ? 5 : 0)
				- (img >= 3 ? 10 : 0);
		index = Math.max(0, Math.min(100, index));
		String suggest = index >= 80 ? "空气清新，适合户外呼吸训练。" : index >= 60 ? "空气尚可，可适量户外活动，注意保暖。"
				: index >= 40 ? "空气质量一般，建议减少户外活动，在室内进行呼吸训练。" : "空气质量较差，请避免外出，外出时佩戴口罩。";
		String quality = pm25 <= 35 ? "优" : pm25 <= 75 ? "良" : pm25 <= 115 ? "轻度污染" : pm25 <= 150 ? "中度污染"
				: pm25 <= 250 ? "重度污染" : "严重污染";
		JsonArray future = new JsonArray();
		String[] weeknames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
		for (int k = 0; k < 7; k++) {
			LocalDate date = today.plusDays(k);
			JsonObject f = reading(cycle, date);
			future.add(obj("weekname", weeknames[date.getDayOfWeek().getValue() - 1],
					"day_info", weather.getAsJsonObject("phenomena").get(f.get("img").getAsString()).getAsString(),
					"day_info_img", f.get("img").getAsInt(), "day_temperature", f.get("max").getAsString()));
		}
		return ok("weatherdata", obj("cur_temperature", String.valueOf(cur), "max_temperature", d.get("max").getAsString(),
				"min_temperature", d.get("min").getAsString(), "weather_img", img, "spiroindex", String.valueOf(index),
				"four_days_average_temperature", average(cycle, today, 4), "week_average_temperature", average(cycle, today, 7),
				"month_average_temperature", average(cycle, today, 30), "humidity", String.valueOf(humidity),
				"wind_direct", d.get("wind_direct").getAsString(), "win_power", d.get("win_power").getAsString(),
				"suggest", suggest, "futureweather", future, "atmosphericpressure", d.get("pressure").getAsString(),
				"pm25", String.valueOf(pm25), "pm25_quality", quality, "pm10", d.get("pm10").getAsString(),
				"ziwaixian", d.get("uv").getAsString()));
	}

	// ---- exercise record ----

	static JsonObject getrecord(Req r) {
		Record rec = records.get(r.user.uid);
		if (rec == null) return code(-2);
		return ok("info", obj("stat_day", String.valueOf(rec.days.size()),
				"stat_time", String.format(Locale.ROOT, "%.1f", rec.millis / 3_600_000.0), "stat_number", String.valueOf(rec.number)));
	}

	static JsonObject updaterecord(Req r) {
		String stat = r.s("stat");
		if (!"0".equals(stat) && !"1".equals(stat)) return code(-2);
		Record rec = records.computeIfAbsent(r.user.uid, k -> new Record());
		long now = AppServer.now();
		if (stat.equals("0")) {
			if (rec.openedAt < 0) rec.openedAt = now;
		} else if (rec.openedAt >= 0) {
			rec.millis += now - rec.openedAt;
			rec.number++;
			rec.days.add(AppServer.nowTime().toLocalDate());
			rec.openedAt = -1;
		}
		return code(0);
	}

	// ---- exercise reminders ----

	static JsonObject exList(Req r) {
		List<JsonObject> rows = exReminders.entrySet().stream()
				.filter(e -> e.getValue().get("uid") == r.user.uid)
				.sorted(Comparator.comparing((Map.Entry<Integer, Map<String, Integer>> e) -> e.getValue().get("time"))
						.thenComparing(Map.Entry::getKey))
				.map(e -> {
					JsonObject row = obj("exercisereminder_id", e.getKey(), "time", e.getValue().get("time"));
					for (String day : DAYS) row.addProperty(day, e.getValue().get(day));
					return row;
				}).collect(Collectors.toList());
		return ok("list", rows);
	}

	/** add (rbcode -2 bad params) or edit (-2 not found, -3 bad params). */
	static JsonObject exSave(Req r, boolean edit) {
		Map<String, Integer> row = new HashMap<>();
		Integer time = r.i("time");
		boolean bad = time == null || time < 0 || time >= 24 * 3600;
		for (String day : DAYS) {
			Integer flag = r.i(day);
			bad |= flag == null || flag < 0 || flag > 1;
			row.put(day, flag);
		}
		Integer id = edit ? r.i("exercisereminder_id") : Integer.valueOf(nextExId);
		if (edit && (id == null || !exReminders.containsKey(id) || exReminders.get(id).get("uid") != r.user.uid))
			return code(-2);
		if (bad) return code(edit ? -3 : -2);
		row.put("time", time);
		row.put("uid", r.user.uid);
		exReminders.put(id, row);
		if (!edit) nextExId++;
		return code(0);
	}

	static JsonObject exDel(Req r) {
		Integer id = r.i("exercisereminder_id");
		if (id == null) return code(-3);
		Map<String, Integer> row = exReminders.get(id);
		if (row == null || row.get("uid") != r.user.uid) return code(-2);
		exReminders.remove(id);
		return code(0);
	}

	// ---- drug reminders ----
	// Row: drugreminder_id, isopen 0/1, times ["HH:mm"], drugs [name], startdate "yyyy-MM-dd". add takes times and
	// drugs comma-joined, startdate and isopen; edit also drugreminder_id; del drugreminder_id. -2: bad params, or a
	// reminder not found or not the user's.

	static JsonObject drugList(Req r) {
		List<JsonObject> rows = drugReminders.values().stream().filter(d -> d.uid == r.user.uid)
				.sorted(Comparator.comparingInt(DrugReminder::id))
				.map(d -> obj("drugreminder_id", d.id, "isopen", d.isopen, "times", d.times, "drugs", d.drugs, "startdate", d.startdate))
				.collect(Collectors.toList());
		return ok("list", rows);
	}

	private static List<String> split(String s) {
		return s == null ? List.of() : Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty())
				.collect(Collectors.toList());
	}

	/** A calendar date written yyyy-MM-dd. */
	private static boolean isDate(String s) {
		try {
			return s != null && LocalDate.parse(s).toString().equals(s);
		} catch (java.time.format.DateTimeParseException e) {
			return false;
		}
	}

	/** add and edit: rbcode -2 for bad params or (edit) a reminder not found or not the user's. */
	static JsonObject drugSave(Req r, boolean edit) {
		List<String> times = split(r.s("times")).stream().map(t -> t.length() == 4 ? "0" + t : t).collect(Collectors.toList());
		List<String> drugs = split(r.s("drugs"));
		String isopen = r.s("isopen"), startdate = r.s("startdate");
		Integer id = edit ? r.i("drugreminder_id") : Integer.valueOf(nextDrugId);
		if (times.isEmpty() || drugs.isEmpty() || !("0".equals(isopen) || "1".equals(isopen)) || id == null
				|| !times.stream().allMatch(t -> t.matches("([01]\\d|2[0-3]):[0-5]\\d")) || !isDate(startdate))
			return code(-2);
		if (edit && (!drugReminders.containsKey(id) || drugReminders.get(id).uid != r.user.uid)) return code(-2);
		drugReminders.put(id, new DrugReminder(id, r.user.uid, Integer.parseInt(isopen), times, drugs, startdate));
		if (!edit) nextDrugId++;
		return code(0);
	}

	static JsonObject drugDel(Req r) {
		Integer id = r.i("drugreminder_id");
		if (id == null || !drugReminders.containsKey(id) || drugReminders.get(id).uid != r.user.uid) return code(-2);
		drugReminders.remove(id);
		return code(0);
	}

	// ---- nutrition assessment ----

	static JsonObject getquestion(Req r) {
		JsonArray list = new JsonArray();
		JsonArray qs = questions.getAsJsonArray("questions");
		for (int k = 0; k < qs.size(); k++) {
			JsonArray answers = new JsonArray();
			for (JsonElement a : qs.get(k).getAsJsonObject().getAsJsonArray("answers")) answers.add(a.getAsJsonArray().get(0));
			list.add(obj("question_id", k + 1, "question", qs.get(k).getAsJsonObject().get("question").getAsString(), "answer", answers));
		}
		return ok("list", list);
	}

	static JsonObject result(Req r) {
		Integer height = r.i("height"), weight = r.i("weight");
		String sex = r.s("sex"), answers = r.s("answers");
		JsonArray qs = questions.getAsJsonArray("questions");
		if (height == null || weight == null || height < 0 || height > 300 || weight < 0 || weight > 300
				|| !("男".equals(sex) || "女".equals(sex)) || answers == null) return code(-2);
		String[] pairs = answers.split(";");
		if (pairs.length != qs.size()) return code(-2);
		int score = 0;
		boolean[] seen = new boolean[qs.size()];
		for (String pair : pairs) {
			String[] po = pair.trim().split(",");
			if (po.length != 2 || !po[0].trim().matches("\\d{1,3}") || !po[1].trim().matches("\\d{1,3}")) return code(-2);
			int pos = Integer.parseInt(po[0].trim()), opt = Integer.parseInt(po[1].trim());
			if (pos < 1 || pos > qs.size() || seen[pos - 1]) return code(-2);
			JsonArray options = qs.get(pos - 1).getAsJsonObject().getAsJsonArray("answers");
			if (opt >= options.size()) return code(-2);
			seen[pos - 1] = true;
			score += options.get(opt).getAsJsonArray().get(1).getAsInt();
		}
		if (height > 0) {
			double bmi = weight / Math.pow(height / 100.0, 2);
			score += bmi < 19 ? 0 : bmi < 21 ? 1 : bmi < 23 ? 2 : 3;
		}
		for (JsonElement e : questions.getAsJsonArray("results")) {
			JsonObject res = e.getAsJsonObject();
			if (score >= res.get("min").getAsInt()) {
				Assessment a = new Assessment(res.get("result").getAsString(), res.get("suggest").getAsString());
				assessments.put(r.user.uid, a);
				return ok("result", a.result, "suggest", a.suggest);
			}
		}
		return code(-2);
	}

	static JsonObject getstatusinfo(Req r) {
		Assessment a = assessments.get(r.user.uid);
		return a == null ? code(-2) : ok("result", a.result, "suggest", a.suggest);
	}

	// ---- meals and foods ----

	private static int n(JsonObject food, String key) {
		return food.get(key).getAsInt();
	}

	/**
	 * Three days of meals from the latest assessment: each meal takes foods of fixed types (0 meat/egg/
	 * fish/milk, 1 vegetable, 2 fruit), ranked for the result (malnourished: protein and energy first;
	 * at risk: protein first; good: least fat first) and rotated by day and meal so the plan varies.
	 */
	static JsonObject mealrec(Req r) {
		Assessment a = assessments.get(r.user.uid);
		if (a == null) return code(-2);
		Comparator<JsonObject> rank = a.result.equals("营养不良")
				? Comparator.comparingInt((JsonObject f) -> -(n(f, "protein") * 10 + n(f, "heatquantity")))
				: a.result.equals("营养不良风险") ? Comparator.comparingInt((JsonObject f) -> -n(f, "protein"))
				: Comparator.comparingInt((JsonObject f) -> n(f, "fat"));
		List<List<JsonObject>> byType = new ArrayList<>();
		for (int t = 0; t < 3; t++) {
			int type = t;
			byType.add(foods.stream().filter(f -> n(f, "type") == type)
					.sorted(rank.thenComparingInt(f -> n(f, "food_id"))).collect(Collectors.toList()));
		}
		int[][] mealTypes = {{0, 2, 1}, {0, 1, 1}, {0, 1, 2}};
		String[] meals = {"breakfast", "lunch", "dinner"}, days = {"todayrec", "tomorrowrec", "thedayaftertomorrowrec"};
		JsonObject answer = code(0);
		for (int d = 0; d < 3; d++) {
			JsonObject day = new JsonObject();
			for (int m = 0; m < 3; m++) {
				JsonArray meal = new JsonArray();
				int[] used = new int[3];
				for (int type : mealTypes[m]) {
					List<JsonObject> pool = byType.get(type);
					// Best-ranked half of each type, rotated by day and meal.
					int half = Math.max(1, pool.size() / 2);
					JsonObject f = pool.get((d * 3 + m + used[type]++) % half);
					meal.add(obj("food_id", n(f, "food_id"), "food_name", f.get("food_name").getAsString(),
							"food_des", f.get("food_des").getAsString(), "cover", r.url("img/" + f.get("cover").getAsString())));
				}
				day.add(meals[m], meal);
			}
			answer.add(days[d], day);
		}
		return answer;
	}

	static JsonObject dietList(Req r) {
		Integer page = r.i("page"), type = r.i("food_type"), protein = r.i("proteinorder"), fat = r.i("fatorder");
		String search = r.s("searchcont") == null ? "" : r.s("searchcont").trim();
		Comparator<JsonObject> order = Comparator.comparingInt(f -> 0);
		if (protein != null && protein == 1) order = order.thenComparingInt(f -> -n(f, "protein"));
		if (fat != null && fat == 1) order = order.thenComparingInt(f -> -n(f, "fat"));
		List<JsonObject> hits = foods.stream()
				.filter(f -> type == null || type < 0 || n(f, "type") == type)
				.filter(f -> f.get("food_name").getAsString().contains(search))
				.sorted(order.thenComparingInt(f -> n(f, "food_id"))).collect(Collectors.toList());
		int p = page == null || page < 1 ? 1 : page;
		List<JsonObject> rows = hits.stream().skip((long) (p - 1) * AppServer.PAGE).limit(AppServer.PAGE)
				.map(f -> obj("food_id", n(f, "food_id"), "food_name", f.get("food_name").getAsString(),
						"comp_carbohydrate", f.get("carbohydrate").getAsString(), "comp_fat", f.get("fat").getAsString(),
						"comp_protein", f.get("protein").getAsString(), "comp_vitaminD", f.get("vitaminD").getAsString(),
						"cover", r.url("img/" + f.get("cover").getAsString())))
				.collect(Collectors.toList());
		return ok("last_food_id", rows.isEmpty() ? 0 : rows.get(rows.size() - 1).get("food_id").getAsInt(),
				"totalpages", (hits.size() + AppServer.PAGE - 1) / AppServer.PAGE, "list", rows);
	}

	static JsonObject dietDetail(Req r) {
		Integer id = r.i("food_id");
		if (id == null) return code(-2);
		for (JsonObject f : foods) {
			if (n(f, "food_id") != id) continue;
			JsonObject info = obj("food_name", f.get("food_name").getAsString());
			for (String k : new String[] {"protein", "fat", "carbohydrate", "vitaminD", "heatquantity", "iron", "magnesium",
					"inorganicsalts", "calcium", "phosphorus"})
				info.addProperty("comp_" + k, n(f, k));
			return ok("info", info);
		}
		return code(-3);
	}
}
