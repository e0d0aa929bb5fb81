/*
 * Stand-in for the brand's server, which can't be had here: a small working replacement.
 * The JDK's com.sun.net.httpserver and fastjson; listens on 127.0.0.1; every path the app's
 * services call is served under /app (POST form fields or GET query; multipart for the topic
 * photos). Data lives in memory, seeded from stubs/server/seed.json (system property star.seed);
 * what a call saves, changes or deletes, later calls see. SMS codes are written to stdout.
 *
 * MemberService is served at these paths; all need `session`:
 *   /member/info.jhtm               withPoints, allCompanys (true|false, optional)
 *                                   -> SignalDataResponse<Member>: the member with registeCompany, isApproved,
 *                                      experienceAllValue; companys = [AppMemberCompany{id, company, point}]
 *                                      when withPoints (every company when allCompanys, else those with points)
 *   /member/change_username.jhtm    username                          -> StatusResponse (once only)
 *   /member/change_field.jhtm       field (identity|gender|birthday yyyy-MM-dd|headImage), value
 *                                                                      -> SignalDataResponse<Member>
 *   /member/member_identities.jhtm  -                                 -> {status, data:[{code, name}]}
 *   /member/checkininfo.jhtm        -                                 -> {status, expTotalValue, todayCheckined,
 *                                      lastingDays, todayExpValue, tomorrowExpValue, checkinurl}
 *   /member/checkin.jhtm            -  (checks in for today)          -> the same shape as checkininfo
 *   /member/member_point_list.jhtm  companyId, pagination             -> ListResponse<Map<String,String>>,
 *                                      each {id, createDate, point ("+50"/"-30"), balance, memo, companyName}
 *   /member/member_point.jhtm       companyId (optional)              -> PointResponse {status, point}
 *   /member/changemobileno.jhtm     mobileNo (new, verified by SMS code first), oldMobileNo -> StatusResponse
 * The page behind checkinurl is /member/checkin.htm. App update description (AppUpdate.parse):
 * GET /app/update.xml; the download it names is /app/download/star.apk.
 * Also served: /img/<name>.png (seed pictures, drawn on request), /upload/<name> (uploaded topic photos),
 * /share.htm?type=knowledge|topic|bill&id= (the shareUrl pages), /bill/img.png?id= (saveasimg),
 * /product/productdesc.jhtm and productparam.jhtm as HTML, /password/find.jhtm (find-password page)
 * with /password/find_submit.jhtm (mobileNo, smsAuthCode, newPassword), /appdownload/share.htm.
 * Stand-ins for the brand's staff (for trying flows): /backoffice/appoint_status.jhtm (id, status
 * dispatched|completed: completing credits settings.appointPoints) and /backoffice/order_ship.jhtm
 * (sn, shippingName, trackingNo).
 */
package starserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class StarServer {

	/** A handler answers a JSONObject (sent as JSON) or a Raw body. */
	public interface Handler {
		Object handle(Req q) throws Exception;
	}

	/** A non-JSON answer (html, xml, png). */
	public static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		static Raw html(String s) {
			return new Raw("text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A failed call: status succeed 0 with this code and description. */
	public static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	static Fail fail(String desc) {
		return new Fail(null, desc);
	}

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	final Store db;
	private HttpServer http;
	private ExecutorService pool;

	public StarServer(Store db) {
		this.db = db;
		AccountApi.register(this);
		CommunityApi.register(this);
		ShopApi.register(this);
		ServiceApi.register(this);
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StarServer s = start(port);
		System.out.println("Star stand-in server: http://127.0.0.1:" + s.getPort() + "/app");
	}

	/** Starts a server seeded from the seed file; port 0 picks a free port. */
	public static StarServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		StarServer s = new StarServer(new Store(loadSeed()));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newFixedThreadPool(4);
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	static JSONObject loadSeed() throws Exception {
		File f = new File(System.getProperty("star.seed", "stubs/server/seed.json"));
		InputStream in = f.isFile() ? new java.io.FileInputStream(f) : StarServer.class.getResourceAsStream("seed.json");
		if (in == null) in = StarServer.class.getResourceAsStream("/seed.json");
		if (in == null) throw new IllegalStateException("seed file not found: " + f.getAbsolutePath());
		try {
			return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private void serve(HttpExchange ex) {
		Object answer;
		String path = ex.getRequestURI().getPath();
		try {
			if (!path.startsWith("/app/")) throw new Fail("404", "找不到该地址");
			Req q = new Req(db, ex);
			path = path.substring(4);
			Handler h = routes.get(path);
			if (h == null && path.startsWith("/img/")) h = r -> image(r.path.substring(5), null);
			if (h == null && path.startsWith("/upload/")) h = r -> upload(r.path.substring(8));
			if (h == null) throw new Fail("404", "找不到该地址");
			synchronized (db) {
				answer = h.handle(q);
			}
		} catch (Fail f) {
			answer = status(0, f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			answer = status(0, "500", "服务器忙，请稍后再试");
		}
		try {
			Raw raw = answer instanceof Raw ? (Raw) answer
					: new Raw("application/json;charset=UTF-8", JSON.toJSONString(answer,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			ex.sendResponseHeaders(200, raw.body.length);
			ex.getResponseBody().write(raw.body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private Raw upload(String name) {
		byte[] b = db.uploads.get(name);
		if (b == null) throw new Fail("404", "图片不存在");
		return new Raw(name.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	// ---- answers ----

	static JSONObject status(int succeed, String code, String desc) {
		return obj("status", obj("succeed", succeed, "error_code", code, "error_desc", desc));
	}

	static JSONObject ok() {
		return status(1, null, null);
	}

	static JSONObject data(Object d) {
		return with(ok(), "data", d);
	}

	/** The object with more key, value pairs. */
	static JSONObject with(JSONObject o, Object... kv) {
		o.putAll(obj(kv));
		return o;
	}

	/** A JSON object of key, value pairs; null values are left out. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** A ListResponse: the page of `all` that `pagination` asks for, each mapped through view. */
	static <T> JSONObject page(Req q, List<T> all, Function<T, Object> view) {
		JSONObject pg = q.json("pagination");
		int page = pg != null && pg.getIntValue("page") > 0 ? pg.getIntValue("page") : 1;
		int count = pg != null && pg.getIntValue("count") > 0 ? pg.getIntValue("count") : 20;
		int from = Math.min((page - 1) * count, all.size()), to = Math.min(from + count, all.size());
		JSONArray items = new JSONArray();
		for (T t : all.subList(from, to)) items.add(view.apply(t));
		JSONObject r = data(items);
		r.put("paginated", obj("total", all.size(), "count", items.size(), "more", to < all.size() ? 1 : 0));
		return r;
	}

	static <T> JSONArray map(List<T> list, Function<T, Object> view) {
		JSONArray a = new JSONArray();
		for (T t : list) a.add(view.apply(t));
		return a;
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- dates ----

	static long now() {
		return System.currentTimeMillis();
	}

	static String fmt(Long t, String pattern) {
		return t == null ? null : new SimpleDateFormat(pattern).format(new Date(t));
	}

	/** "刚刚", "5分钟前", "3小时前", "2天前" or the date. */
	static String simpleDate(Long t) {
		if (t == null) return null;
		long m = (now() - t) / 60000;
		if (m < 1) return "刚刚";
		if (m < 60) return m + "分钟前";
		if (m < 24 * 60) return (m / 60) + "小时前";
		if (m < 7 * 24 * 60) return (m / 60 / 24) + "天前";
		return fmt(t, "yyyy-MM-dd");
	}

	static long dayStart(long t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// ---- images ----

	/** A PNG: a coloured card with the label and the given lines (seed pictures, the bill image). */
	static Raw image(String label, List<String> lines) throws Exception {
		int h = lines == null ? 240 : 80 + 26 * lines.size();
		BufferedImage im = new BufferedImage(400, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		int c = label.hashCode();
		g.setColor(new Color(120 + (c & 0x7f), 120 + ((c >> 8) & 0x7f), 120 + ((c >> 16) & 0x7f)));
		g.fillRect(0, 0, 400, h);
		try {
			g.setColor(Color.BLACK);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			g.drawString(label, 16, 40);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
			for (int i = 0; lines != null && i < lines.size(); i++) g.drawString(lines.get(i), 16, 80 + 26 * i);
		} catch (Throwable noFonts) {
			// no fonts on this machine: the card stays plain
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return new Raw("image/png", out.toByteArray());
	}

	// ---- the request ----

	/** One request: its params (query string, form body or multipart), files, and the caller. */
	public static class Req {
		final Store db;
		final String path, base;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(Store db, HttpExchange ex) throws Exception {
			this.db = db;
			this.path = ex.getRequestURI().getPath().substring(4);
			String host = ex.getRequestHeaders().getFirst("Host");
			this.base = "http://" + (host != null ? host : "127.0.0.1") + "/app";
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9));
			else form(new String(body, StandardCharsets.UTF_8));
		}

		private void form(String s) throws Exception {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary.replace("\"", "")))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) continue;
				String head = part.substring(0, split), content = part.substring(split + 4);
				if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
				String name = attr(head, "name"), file = attr(head, "filename");
				if (name == null) continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (file != null) files.put(name, bytes);
				else p.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf(" " + key + "=\"");
			if (i < 0) i = head.indexOf(";" + key + "=\"");
			if (i < 0) return null;
			int from = i + key.length() + 3;
			return head.substring(from, head.indexOf('"', from));
		}

		String s(String k) {
			String v = p.get(k);
			return v == null || v.trim().isEmpty() || "null".equals(v) ? null : v.trim();
		}

		String need(String k, String desc) {
			String v = s(k);
			if (v == null) throw fail(desc);
			return v;
		}

		Long lng(String k) {
			try {
				return s(k) == null ? null : Long.valueOf(s(k));
			} catch (NumberFormatException e) {
				throw fail("参数错误: " + k);
			}
		}

		long id(String k) {
			Long v = lng(k);
			if (v == null) throw fail("参数错误: 缺少" + k);
			return v;
		}

		boolean bool(String k) {
			String v = s(k);
			return "true".equalsIgnoreCase(v) || "1".equals(v) || "Y".equalsIgnoreCase(v);
		}

		JSONObject json(String k) {
			String v = s(k);
			if (v == null) return null;
			try {
				return JSON.parseObject(v);
			} catch (Exception e) {
				throw fail("参数格式错误: " + k);
			}
		}

		JSONArray arr(String k) {
			String v = s(k);
			if (v == null) return new JSONArray();
			try {
				return JSON.parseArray(v);
			} catch (Exception e) {
				throw fail("参数格式错误: " + k);
			}
		}

		/** The member the `session` param names, or null. */
		JSONObject member() {
			JSONObject session = json("session");
			if (session == null) return null;
			Long uid = db.sessions.get(session.getString("sid"));
			return uid != null && uid.equals(session.getLong("uid")) ? db.get("members", uid) : null;
		}

		/** The member the session names; a missing or unknown session fails with error_code 100. */
		JSONObject me() {
			JSONObject m = member();
			if (m == null) throw new Fail("100", "会话过期，请重新登录。");
			return m;
		}

		/** The caller's own record of the table, or a failure saying it does not exist. */
		JSONObject own(String table, Long id, String what) {
			JSONObject m = me(), o = db.get(table, id);
			if (o == null || !Store.same(o.get("memberId"), m.get("id"))) throw fail(what + "不存在");
			return o;
		}

		Long uid() {
			JSONObject m = member();
			return m == null ? null : m.getLong("id");
		}

		/** An absolute address for a stored picture path like "img/x.png". */
		String url(String path) {
			if (path == null || path.startsWith("http")) return path;
			return base + "/" + path;
		}

		List<String> urls(List<?> paths) {
			List<String> out = new ArrayList<String>();
			if (paths != null) for (Object o : paths) out.add(url(String.valueOf(o)));
			return out;
		}
	}
}
