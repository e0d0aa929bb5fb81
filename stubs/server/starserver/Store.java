package starserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import static starserver.StarServer.*;

/** The stand-in server's data: tables of JSON records seeded from seed.json, kept in memory. */
public class Store {
	final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	final Map<String, Long> lastIds = new HashMap<String, Long>();
	final JSONObject settings;
	/** sid -> member id */
	final Map<String, Long> sessions = new HashMap<String, Long>();
	/** mobile -> {code, time, verified} */
	final Map<String, JSONObject> smsCodes = new HashMap<String, JSONObject>();
	/** uploaded pictures by name, served at /app/upload/name */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	Store(JSONObject seed) {
		settings = seed.getJSONObject("settings");
		for (String name : seed.keySet()) {
			JSONArray rows = seed.get(name) instanceof JSONArray ? seed.getJSONArray(name) : new JSONArray();
			for (int i = 0; i < rows.size(); i++) {
				if (name.equals("regions")) region(rows.getJSONObject(i), null);
				else t(name).add(dated(rows.getJSONObject(i), rows.size() - i));
			}
		}
	}

	/**
	 * Seed times are relative: "daysAgo" gives createDate (without it, rows are an hour apart, the first the
	 * oldest), "xxxDaysAgo" gives the time xxx; nested "logs" likewise.
	 */
	private static JSONObject dated(JSONObject o, int age) {
		o.put("createDate", now() - (o.containsKey("daysAgo") ? o.getLongValue("daysAgo") * 86400000L : age * 3600000L));
		for (String k : new ArrayList<String>(o.keySet())) {
			if (!k.endsWith("DaysAgo") && !k.equals("daysAgo")) continue;
			if (k.endsWith("DaysAgo")) o.put(k.substring(0, k.length() - 7), now() - o.getLongValue(k) * 86400000L);
			o.remove(k);
		}
		JSONArray logs = o.getJSONArray("logs");
		for (int i = 0; logs != null && i < logs.size(); i++) dated(logs.getJSONObject(i), logs.size() - i);
		return o;
	}

	/** The region tree of the seed becomes rows with parentId. */
	private void region(JSONObject o, Long parentId) {
		JSONArray children = (JSONArray) o.remove("children");
		o.put("parentId", parentId);
		t("regions").add(o);
		for (int i = 0; children != null && i < children.size(); i++) region(children.getJSONObject(i), o.getLong("id"));
	}

	List<JSONObject> t(String name) {
		if (!tables.containsKey(name)) tables.put(name, new ArrayList<JSONObject>());
		return tables.get(name);
	}

	long nextId(String table) {
		long last = 0;
		if (lastIds.containsKey(table)) last = lastIds.get(table);
		else for (JSONObject o : t(table)) last = Math.max(last, o.getLongValue("id"));
		lastIds.put(table, ++last);
		return last;
	}

	/** Adds the record with a new id and creation time. */
	JSONObject add(String table, JSONObject o) {
		o.put("id", nextId(table));
		o.put("createDate", now());
		t(table).add(o);
		return o;
	}

	JSONObject get(String table, Long id) {
		return id == null ? null : first(table, o -> id.equals(o.getLong("id")));
	}

	/** The record, or a failure saying what is missing. */
	JSONObject need(String table, Long id, String what) {
		JSONObject o = get(table, id);
		if (o == null) throw fail(what + "不存在");
		return o;
	}

	List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : t(table)) if (p.test(o)) out.add(o);
		return out;
	}

	JSONObject first(String table, Predicate<JSONObject> p) {
		List<JSONObject> found = where(table, p);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Records whose field holds the value. */
	List<JSONObject> by(String table, String field, Object value) {
		return where(table, o -> same(o.get(field), value));
	}

	/** The member's record with the field holding the value (their cart, their praise...). */
	JSONObject mine(String table, Object memberId, String field, Object value) {
		return first(table, o -> same(o.get("memberId"), memberId) && same(o.get(field), value));
	}

	static boolean same(Object a, Object b) {
		if (a == null || b == null) return a == b;
		return a instanceof Number || b instanceof Number ? String.valueOf(a).equals(String.valueOf(b)) : Objects.equals(a, b);
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.sort(out, Comparator.comparing((JSONObject o) -> -o.getLongValue("createDate")));
		return out;
	}

	static boolean contains(JSONObject o, String keyword, String... fields) {
		for (String f : fields) if (keyword == null || (o.getString(f) != null && o.getString(f).contains(keyword))) return true;
		return false;
	}

	static JSONObject pick(JSONObject o, String... fields) {
		JSONObject out = new JSONObject(true);
		for (String f : fields) if (o.get(f) != null) out.put(f, o.get(f));
		return out;
	}

	// ---- shared views ----

	/** A member as others see them (author of a topic or review). */
	JSONObject memberBrief(Req q, Long id) {
		JSONObject m = get("members", id);
		return m == null ? null : with(pick(m, "id", "name", "identity"), "headImage", q.url(m.getString("headImage")));
	}

	JSONObject company(Long id) {
		JSONObject c = get("companies", id);
		return c == null ? null : pick(c, "id", "name", "shortAreaName", "phone");
	}

	JSONArray tags(Req q, JSONArray ids) {
		JSONArray a = new JSONArray();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			JSONObject t = get("tags", ids.getLong(i));
			if (t != null) a.add(tag(q, t));
		}
		return a;
	}

	static JSONObject tag(Req q, JSONObject t) {
		return with(pick(t, "id", "name", "type"), "image", q.url(t.getString("image")));
	}

	/** The region's full name, province first ("浙江省杭州市西湖区"). */
	String regionName(Long id) {
		JSONObject r = get("regions", id);
		return r == null ? null : (r.get("parentId") == null ? "" : regionName(r.getLong("parentId"))) + r.getString("name");
	}

	/** Whether the region is, or lies in, the root region. */
	boolean under(Long id, Object root) {
		for (JSONObject r = get("regions", id); r != null; r = get("regions", r.getLong("parentId"))) if (same(r.get("id"), root)) return true;
		return false;
	}

	/** The company serving the region or one of its parents. */
	JSONObject companyOfRegion(Long regionId) {
		return first("companies", c -> under(regionId, c.get("cityId")));
	}

	/** Adds a notice for the member; the app lists them by type and counts the unread. */
	void notify(Long memberId, String type, String title, String content, Object refId) {
		add("notifications", obj("memberId", memberId, "type", type, "title", title, "content", content, "refId", refId, "isRead", false));
	}

	/** The member's points at one company (all companies when null). */
	long points(Long memberId, Long companyId) {
		long sum = 0;
		for (JSONObject p : by("points", "memberId", memberId)) if (companyId == null || same(p.get("companyId"), companyId)) sum += p.getLongValue("point");
		return sum;
	}

	void addPoints(Long memberId, Long companyId, long point, String memo) {
		add("points", obj("memberId", memberId, "companyId", companyId, "point", point, "memo", memo));
	}
}
