package de.brasatia.host.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Data and per-script logic of the stand-in for the app's web service (see WebServiceStandIn),
 * for running and testing the app here. Tables are lists of rows (column name to value), loaded
 * from seed.json; what the app sends is kept in further tables so that later queries return it.
 * Every public entry point is synchronized on this store.
 */
@SuppressWarnings("unchecked")
final class StandInStore {
	static final String ZERO_DATETIME = "0000-00-00 00:00:00";

	private static final String SEED = "/de/brasatia/host/server/seed.json";
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern DATE_TIME = Pattern.compile(
			"(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");
	private static final Pattern TODAY = Pattern.compile("TODAY([+-]\\d+)?(.*)");
	/** Lines of one order arrive one request each; a gap longer than this starts a new order. */
	private static final long ORDER_GAP_SECONDS = 60;

	// Reply columns: "name" text, "name#" integer, "name~" decimal.
	private static final String BRANCH_DETAILS = "id#,customers_id#,branches_number,iln_number,company,company_2,"
			+ "address_addon,street,postcode,city,country,phone,fax,email,web,comment,date_last_change,lon~,lat~";
	private static final String CALENDAR = "id#,visits_datetime,visit_period,visit_branche_id#,visit_branche_number,"
			+ "visit_branche,visit_person_salutation,visit_person,visit_subject,visit_reason,reminder_date,user_id#,"
			+ "made_on_tab#,tab_updated#,tab_cal_id,entry_date,deleted#,deleted_user#,deleted_date";

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();

	/** Reloads the seed and forgets everything kept. */
	synchronized void reset() {
		tables.clear();
		uploads.clear();
		images.clear();
		try (InputStream in = StandInStore.class.getResourceAsStream(SEED)) {
			if (in == null) {
				throw new IllegalStateException("seed resource missing: " + SEED);
			}
			JSONObject seed = (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (Object table : seed.keySet()) {
				if (seed.get(table) instanceof JSONArray) {
					for (Object row : (JSONArray) seed.get(table)) {
						Map<String, Object> copy = new LinkedHashMap<>();
						((JSONObject) row).forEach((k, v) -> copy.put((String) k, resolveToday(v)));
						rows((String) table).add(copy);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ParseException e) {
			throw new IllegalStateException("seed.json: " + e, e);
		}
		for (Map<String, Object> p : rows("products")) {
			addImage("products", text(p.get("image")));
		}
		for (Map<String, Object> m : rows("messages")) {
			for (String name : text(m.get("images")).split(";")) {
				addImage("message_images", name.trim());
			}
		}
		for (Map<String, Object> b : rows("branches")) {
			addImage("branch_images", text(b.get("image")));
		}
	}

	/** The live rows of a table (created empty when unknown). */
	synchronized List<Map<String, Object>> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** The live map of uploaded files, file name to bytes. */
	synchronized Map<String, byte[]> uploads() {
		return uploads;
	}

	synchronized void keepUpload(String fileName, byte[] data) {
		uploads.put(fileName, data);
	}

	/**
	 * Bytes for GET folder/name, or null. Branch images are asked for by branch number
	 * (company_2, or branches_number).
	 */
	synchronized byte[] image(String folder, String name) {
		if (folder.equals("branch_images")) {
			Map<String, Object> branch = branchByNumber(name);
			return branch == null ? null : images.get("branch_images/" + text(branch.get("image")));
		}
		return images.get(folder + "/" + name);
	}

	/**
	 * Answers one web-service call: the rows of the reply, or null for an unknown script.
	 */
	synchronized JSONArray call(String script, Map<String, String> p) {
		if (script.equals("login.php")) {
			Map<String, Object> user = user(p.getOrDefault("username", p.get("auth_username")),
					p.getOrDefault("password", p.get("auth_password")));
			return user == null ? new JSONArray() : reply(pick(user,
					"userId#=id,firstname,lastname,email,user_type"));
		}
		Map<String, Object> user = user(p.get("auth_username"), p.get("auth_password"));
		String module = p.getOrDefault("module", "");
		switch (script) {
		case "daily_status.php":
			return user == null || !module.equals("getDailyStatusList") ? new JSONArray()
					: select("daily_statuses", r -> intOf(r.get("active")) == 1, null,
							"id#,daily_status_name,allow_date#,allow_time#,active#");
		case "branches.php":
			return user == null ? new JSONArray() : branches(module, p);
		case "settings.php":
			return user == null || !module.equals("version") ? new JSONArray()
					: select("settings", r -> text(r.get("key")).equals("version"), null, "value");
		case "users.php":
			if (user == null || !module.equals("updateUsersOpenVisits")) {
				return new JSONArray();
			}
			user.put("open_visits", (long) intOf(p.get("open_visits")));
			user.put("open_visits_date", now());
			return reply(row("affected", 1L));
		case "sales_products.php":
			return user == null ? new JSONArray() : salesProducts(module, user);
		case "branches_visits.php":
			return user == null || !module.equals("branches_visits") ? new JSONArray() : branchesVisits(user);
		case "visit_messenger.php":
			return user == null || !module.equals("getList") ? new JSONArray()
					: select("messages", r -> intOf(r.get("active")) == 1
							&& (intOf(r.get("user_id")) == 0 || intOf(r.get("user_id")) == intOf(user.get("id")))
							&& (intOf(r.get("group_id")) == 0 || intOf(r.get("group_id")) == intOf(user.get("group_id"))),
							null, "id#,user_id#,group_id#,message_subject,message_text,images,message_created,active#");
		case "calendar.php":
			return user == null ? new JSONArray() : calendar(module, p, user);
		case "customer_internal_setting.php":
			return user == null || !module.equals("getList") ? new JSONArray()
					: select("customer_settings", r -> true, null, "customers_id#,key,value");
		case "daily_start.php":
		case "daily_status_report.php":
		case "insert_visit.php":
		case "calendar_insert.php":
		case "sales_orders.php":
		case "debug_log.php":
			return reply(row("id", user == null ? 0L : keep(script, p, user)));
		default:
			return null;
		}
	}

	private JSONArray branches(String module, Map<String, String> p) {
		switch (module) {
		case "getBranchesNames":
			return select("branches", r -> true, Comparator.comparing(r -> text(r.get("company_2"))),
					"id#,company_2,company,street,postcode,city");
		case "getBrancheCompany_2FromName":
			return select("branches", r -> sameText(r.get("company"), p.get("company"))
					&& sameText(r.get("street"), p.get("street")), null, "company_2");
		case "getBrancheFromNumber": {
			String number = text(p.get("branches_number")).trim();
			return select("branches", r -> !number.isEmpty() && (sameText(r.get("company_2"), number)
					|| sameText(r.get("branches_number"), number)), null, "id#");
		}
		case "getLastVisit": {
			int brancheId = intOf(p.get("branche_id"));
			Map<String, Object> last = null;
			for (Map<String, Object> v : rows("visits")) {
				if (intOf(v.get("branche_id")) == brancheId && brancheId != 0
						&& (last == null || visitTime(v).compareTo(visitTime(last)) >= 0)) {
					last = v;
				}
			}
			return reply(last == null ? row("visit_date", "", "username", "")
					: row("visit_date", visitTime(last).substring(0, 10), "username", text(last.get("username"))));
		}
		case "getLocationData":
			return select("branches", r -> true, null,
					"id#,customers_id#,company,company_2,street,postcode,city,phone,lat~,lon~");
		case "":
			// the call with only the id: one branch with all its details
			return p.containsKey("id") ? select("branches", r -> intOf(r.get("id")) == intOf(p.get("id"))
					&& intOf(p.get("id")) != 0, null, BRANCH_DETAILS) : new JSONArray();
		default:
			return new JSONArray();
		}
	}

	private JSONArray salesProducts(String module, Map<String, Object> user) {
		if (module.equals("getProducts")) {
			return select("products", r -> intOf(r.get("active")) == 1 && intOf(r.get("deleted")) == 0, null,
					"id#,articelno,ean,description,image,vpe#,active#,deleted#");
		}
		if (!module.equals("lastOrders")) {
			return new JSONArray();
		}
		// one reply row per order (its lines share order_no), newest first
		Map<Long, JSONObject> orders = new LinkedHashMap<>();
		for (Map<String, Object> line : rows("orders")) {
			if (intOf(line.get("auth_user_id")) != intOf(user.get("id"))) {
				continue;
			}
			JSONObject order = orders.get((long) intOf(line.get("order_no")));
			if (order == null) {
				order = pick(line, "id#=order_no,branche_id#,branche_number,company,update_date,send_date");
				orders.put((long) intOf(line.get("order_no")), order);
			} else if (text(line.get("send_date")).compareTo((String) order.get("send_date")) > 0) {
				order.put("send_date", text(line.get("send_date")));
			}
		}
		JSONArray result = new JSONArray();
		orders.values().forEach(o -> result.add(0, o));
		return result;
	}

	private JSONArray branchesVisits(Map<String, Object> user) {
		JSONArray result = new JSONArray();
		for (Map<String, Object> v : rows("visits")) {
			if (intOf(v.get("auth_user_id")) != intOf(user.get("id"))) {
				continue;
			}
			JSONObject out = pick(v, "id#,branche_id#,branche_number,company,transmitted");
			out.put("visit_with_rl", intOf(v.get("visit_with_rl")) == 1 ? 1L : 0L);
			// the user's next planned visit of this branch after this visit
			String next = ZERO_DATETIME;
			for (Map<String, Object> c : rows("calendar")) {
				String when = text(c.get("visits_datetime"));
				if (intOf(c.get("user_id")) == intOf(user.get("id")) && intOf(c.get("deleted")) == 0
						&& intOf(c.get("visit_branche_id")) == intOf(v.get("branche_id"))
						&& when.compareTo(text(v.get("transmitted"))) > 0
						&& (next.equals(ZERO_DATETIME) || when.compareTo(next) < 0)) {
					next = when;
				}
			}
			out.put("next_visit", next);
			result.add(0, out);
		}
		return result;
	}

	private JSONArray calendar(String module, Map<String, String> p, Map<String, Object> user) {
		int userId = intOf(user.get("id"));
		Comparator<Map<String, Object>> byTime = Comparator.comparing(r -> text(r.get("visits_datetime")));
		switch (module) {
		case "getCalendarList": {
			int id = intOf(p.get("id"));
			return select("calendar", r -> intOf(r.get("user_id")) == userId && intOf(r.get("deleted")) == 0
					&& (id == 0 || intOf(r.get("id")) == id), byTime, CALENDAR);
		}
		case "getUpdatedItems":
			return select("calendar", r -> intOf(r.get("user_id")) == userId && intOf(r.get("tab_updated")) == 0,
					byTime, CALENDAR);
		case "setUpdatedItems": {
			long affected = 0;
			for (Map<String, Object> r : rows("calendar")) {
				if (intOf(r.get("user_id")) == userId && intOf(r.get("id")) == intOf(p.get("id"))) {
					r.put("tab_updated", 1L);
					affected++;
				}
			}
			return reply(row("affected", affected));
		}
		case "getTodayOpenItems": {
			String today = LocalDate.now().toString();
			return select("calendar", r -> intOf(r.get("user_id")) == userId && intOf(r.get("deleted")) == 0
					&& text(r.get("visits_datetime")).startsWith(today), byTime, CALENDAR);
		}
		default:
			return new JSONArray();
		}
	}

	/** Keeps what an insert script sent, normalised, and returns the new id. */
	private long keep(String script, Map<String, String> p, Map<String, Object> user) {
		Map<String, Object> r = new LinkedHashMap<>(p);
		r.remove("auth_username");
		r.remove("auth_password");
		r.remove("module");
		r.put("auth_user_id", user.get("id"));
		String table;
		switch (script) {
		case "daily_start.php":
			table = "daily_starts";
			r.put("start_time", dateTime(r.get("start_time")));
			r.put("user_id", user.get("id"));
			r.put("username", user.get("username"));
			break;
		case "daily_status_report.php":
			table = "daily_status_reports";
			r.put("status_date", date(r.get("status_date")));
			r.put("time_start", time(r.get("time_start")));
			r.put("time_end", time(r.get("time_end")));
			break;
		case "insert_visit.php":
			table = "visits";
			for (String key : new String[] { "visit_start", "visit_end" }) {
				r.put(key, dateTime(r.get(key)));
			}
			r.put("transmitted", r.containsKey("transmitted") ? dateTime(r.get("transmitted")) : now());
			r.put("visit_date", date(r.get("visit_date")));
			break;
		case "calendar_insert.php":
			table = "calendar";
			for (String key : new String[] { "visits_datetime", "reminder_date", "entry_date", "deleted_date" }) {
				r.put(key, dateTime(r.get(key)));
			}
			r.put("user_id", user.get("id"));
			if (!text(r.get("tab_cal_id")).matches("\\d+")) {
				r.put("tab_cal_id", "0");
			}
			break;
		case "sales_orders.php":
			table = "orders";
			r.put("update_date", now());
			r.put("send_date", ZERO_DATETIME);
			r.put("order_no", orderNo(r));
			break;
		default:
			table = "debug_log";
			r.put("created", now());
		}
		long id = 1;
		for (Map<String, Object> old : rows(table)) {
			id = Math.max(id, intOf(old.get("id")) + 1L);
		}
		r.put("id", id);
		rows(table).add(r);
		return id;
	}

	/**
	 * The app sends an order as one line per product, all in a row: a line joins the user's
	 * previous order if it is for the same branch, its product is not yet in that order and it
	 * comes within ORDER_GAP_SECONDS; otherwise it starts a new order.
	 */
	private long orderNo(Map<String, Object> line) {
		long highest = 0;
		Map<String, Object> previous = null;
		for (Map<String, Object> o : rows("orders")) {
			highest = Math.max(highest, intOf(o.get("order_no")));
			if (intOf(o.get("auth_user_id")) == intOf(line.get("auth_user_id"))) {
				previous = o;
			}
		}
		if (previous != null && intOf(previous.get("branche_id")) == intOf(line.get("branche_id"))
				&& text(previous.get("branche_number")).equals(text(line.get("branche_number")))
				&& LocalDateTime.parse(text(previous.get("update_date")), DATETIME).plusSeconds(ORDER_GAP_SECONDS)
						.isAfter(LocalDateTime.now())) {
			long no = intOf(previous.get("order_no"));
			boolean repeated = rows("orders").stream().anyMatch(o -> intOf(o.get("order_no")) == no
					&& text(o.get("product_id")).equals(text(line.get("product_id"))));
			if (!repeated) {
				return no;
			}
		}
		return highest + 1;
	}

	// ---- helpers ----

	private Map<String, Object> user(String username, String passwordMd5) {
		if (username == null || passwordMd5 == null || username.isEmpty()) {
			return null;
		}
		for (Map<String, Object> u : rows("users")) {
			if (text(u.get("username")).equals(username) && text(u.get("password_md5")).equalsIgnoreCase(passwordMd5)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> branchByNumber(String number) {
		for (Map<String, Object> b : rows("branches")) {
			if (!number.isEmpty() && (text(b.get("company_2")).equals(number)
					|| text(b.get("branches_number")).equals(number))) {
				return b;
			}
		}
		return null;
	}

	/** visit_date and transmitted of a kept visit, for ordering; starts with "yyyy-MM-dd". */
	private static String visitTime(Map<String, Object> visit) {
		String day = text(visit.get("visit_date"));
		String transmitted = text(visit.get("transmitted"));
		return (day.isEmpty() ? transmitted.substring(0, Math.min(10, transmitted.length())) : day) + " " + transmitted;
	}

	private JSONArray select(String table, java.util.function.Predicate<Map<String, Object>> where,
			Comparator<Map<String, Object>> order, String columns) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> r : rows(table)) {
			if (where.test(r)) {
				found.add(r);
			}
		}
		if (order != null) {
			found.sort(order);
		}
		JSONArray result = new JSONArray();
		found.forEach(r -> result.add(pick(r, columns)));
		return result;
	}

	/** A reply row of the given columns ("out#=source" renames), never null. */
	private static JSONObject pick(Map<String, Object> row, String columns) {
		JSONObject out = new JSONObject();
		for (String column : columns.split(",")) {
			String[] names = column.split("=");
			String name = names[0].replaceAll("[#~]$", "");
			Object value = row.get(names.length > 1 ? names[1] : name);
			if (names[0].endsWith("#")) {
				out.put(name, (long) intOf(value));
			} else if (names[0].endsWith("~")) {
				out.put(name, value == null ? null : doubleOf(value)); // not yet stored: null, as SQL gives it
			} else {
				out.put(name, text(value));
			}
		}
		return out;
	}

	private static JSONObject row(Object... keyValues) {
		JSONObject out = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			out.put(keyValues[i], keyValues[i + 1]);
		}
		return out;
	}

	private static JSONArray reply(JSONObject row) {
		JSONArray result = new JSONArray();
		result.add(row);
		return result;
	}

	static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	static int intOf(Object value) {
		try {
			return (int) Double.parseDouble(text(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double doubleOf(Object value) {
		try {
			return Double.parseDouble(text(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean sameText(Object a, String b) {
		return b != null && unescape(text(a)).equalsIgnoreCase(unescape(b));
	}

	/** Compares names as typed: trimmed, SQL quote escapes undone. */
	private static String unescape(String s) {
		return s.trim().replace("\\'", "'").replace("''", "'").replace("\\\\", "\\");
	}

	static String now() {
		return LocalDateTime.now().format(DATETIME);
	}

	/** "yyyy-MM-dd HH:mm:ss" from padded or non-padded input, "NOW()" or "NULL"/"" (zero date). */
	static String dateTime(Object value) {
		String s = text(value).trim();
		if (s.equalsIgnoreCase("NOW()")) {
			return now();
		}
		Matcher m = DATE_TIME.matcher(s);
		if (m.matches()) {
			return String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), num(m.group(2)), num(m.group(3)),
					num(m.group(4)), num(m.group(5)), num(m.group(6)));
		}
		return s.isEmpty() || s.equalsIgnoreCase("NULL") ? ZERO_DATETIME : s;
	}

	/** "yyyy-MM-dd" from padded or non-padded input, "" for none. */
	static String date(Object value) {
		String s = text(value).trim();
		Matcher m = DATE_TIME.matcher(s);
		if (m.matches()) {
			return String.format("%s-%02d-%02d", m.group(1), num(m.group(2)), num(m.group(3)));
		}
		return s.equalsIgnoreCase("NULL") ? "" : s;
	}

	/** "HH:mm:ss" from "8:5:00" and the like, "" for none. */
	static String time(Object value) {
		String s = text(value).trim();
		Matcher m = TIME.matcher(s);
		if (m.matches()) {
			return String.format("%02d:%02d:%02d", num(m.group(1)), num(m.group(2)), num(m.group(3)));
		}
		return s.equalsIgnoreCase("NULL") ? "" : s;
	}

	private static int num(String digits) {
		return digits == null ? 0 : Integer.parseInt(digits);
	}

	/** Seed values "TODAY", "TODAY+3 14:30:00", "TODAY-1 ..." become real dates. */
	private static Object resolveToday(Object value) {
		if (value instanceof String) {
			Matcher m = TODAY.matcher((String) value);
			if (m.matches()) {
				long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
				return LocalDate.now().plusDays(days) + m.group(2);
			}
		}
		return value;
	}

	/** A small generated image (PNG, or JPEG for .jpg/.jpeg names), coloured after the name. */
	private void addImage(String folder, String name) {
		if (name.isEmpty()) {
			return;
		}
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int colour = name.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, (x + y) % 8 < 4 ? colour : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String lower = name.toLowerCase();
		try {
			ImageIO.write(image, lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : "png", bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		images.put(folder + "/" + name, bytes.toByteArray());
	}
}
