package starserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static starserver.StarServer.*;

/** Log-in, registration, SMS codes, passwords and the member's own pages (MemberService). */
class AccountApi {
	private static final Random RANDOM = new Random();
	private static final long SMS_VALID = 10 * 60000L;

	static void register(StarServer s) {
		final Store db = s.db;

		s.on("/login/login.jhtm", q -> {
			String name = q.need("name", "请输入用户名"), password = q.need("password", "请输入密码");
			JSONObject m = db.first("members", o -> name.equals(o.getString("name")) || name.equals(o.getString("mobile")));
			if (m == null || !password.equals(m.getString("password"))) throw fail("用户名或密码错误");
			m.put("imei", q.s("imei"));
			return login(q, m);
		});
		s.on("/login/auto_login.jhtm", q -> {
			JSONObject m = q.me(), session = q.json("session");
			return with(ok(), "session", session(q, m, session.getString("sid"), session.getString("key")), "member", self(q, m, false, false));
		});

		s.on("/smsauthcode/getSmsAuthCode.jhtm", q -> {
			String mobile = mobile(q.s("mobileNo")), code = String.format("%06d", RANDOM.nextInt(1000000));
			if ("Y".equalsIgnoreCase(q.s("chkMobileExist")) && byMobile(db, mobile) != null) throw fail("该手机号已注册");
			db.smsCodes.put(mobile, obj("code", code, "time", now()));
			JSONObject sms = db.add("smsCodes", obj("mobile", mobile, "code", code));
			System.out.println("[SMS] " + mobile + ": 您的验证码是 " + code + "，10分钟内有效。");
			return data(obj("id", sms.get("id"), "countDown", 60));
		});
		s.on("/smsauthcode/verifySmsAuthCode.jhtm", q -> {
			checkCode(db, mobile(q.s("mobileNo")), q.s("smsAuthCode")).put("verified", now());
			return ok();
		});

		s.on("/member/mobileregister.jhtm", q -> {
			String mobile = mobile(q.s("mobileNo")), password = password(q.s("password"));
			if (byMobile(db, mobile) != null) throw fail("该手机号已注册");
			checkCode(db, mobile, q.s("smsAuthCode"));
			String name = q.s("username") != null ? q.s("username") : "星友" + mobile.substring(7);
			if (db.first("members", o -> name.equals(o.getString("name"))) != null) throw fail("该用户名已被使用");
			JSONObject company = db.get("companies", q.lng("companyId"));
			JSONObject city = db.first("regions", o -> o.getString("cityCode") != null && o.getString("cityCode").equals(q.s("cityCode")));
			if (company == null && city != null) company = db.companyOfRegion(city.getLong("id"));
			JSONObject m = db.add("members", obj("name", name, "mobile", mobile, "password", password, "role", "member",
					"registeCompanyId", company == null ? null : company.get("id"), "imei", q.s("imei"), "registerChannel", q.s("registerChannel")));
			db.smsCodes.remove(mobile);
			for (JSONObject msg : db.where("sysMessages", o -> o.getBooleanValue("toNewMembers")))
				db.notify(m.getLong("id"), "sysMessage", msg.getString("title"), msg.getString("summary"), msg.getLong("id"));
			return login(q, m);
		});

		s.on("/password/resetviaapp.jhtm", q -> {
			q.me().put("password", password(q.s("newPassword")));
			return ok();
		});
		s.on("/password/find.jhtm", q -> Raw.html(FIND_PAGE));
		s.on("/password/find_submit.jhtm", q -> {
			String mobile = mobile(q.s("mobileNo")), password = password(q.s("newPassword"));
			JSONObject m = byMobile(db, mobile);
			if (m == null) throw fail("该手机号未注册");
			checkCode(db, mobile, q.s("smsAuthCode"));
			m.put("password", password);
			db.smsCodes.remove(mobile);
			return ok();
		});

		// ---- MemberService ----
		s.on("/member/info.jhtm", q -> data(self(q, q.me(), q.bool("withPoints"), q.bool("allCompanys"))));
		s.on("/member/change_username.jhtm", q -> {
			JSONObject m = q.me();
			String name = q.need("username", "请输入用户名");
			if (m.getBooleanValue("userNameChanged")) throw fail("用户名仅能修改一次");
			if (db.first("members", o -> name.equals(o.getString("name")) && o != m) != null) throw fail("该用户名已被使用");
			with(m, "name", name, "userNameChanged", true);
			return ok();
		});
		s.on("/member/change_field.jhtm", q -> {
			JSONObject m = q.me();
			String field = q.need("field", "参数错误: 缺少field"), value = q.s("value");
			if ("identity".equals(field) && db.first("identities", o -> o.getString("code").equals(value)) == null) throw fail("身份不存在");
			if (!field.matches("identity|gender|birthday|headImage")) throw fail("不能修改该项: " + field);
			try {
				m.put(field, "birthday".equals(field) && value != null ? new java.text.SimpleDateFormat("yyyy-MM-dd").parse(value).getTime() : value);
			} catch (java.text.ParseException e) {
				throw fail("生日格式应为 yyyy-MM-dd");
			}
			return data(self(q, m, false, false));
		});
		s.on("/member/member_identities.jhtm", q -> {
			q.me();
			return data(map(db.t("identities"), o -> Store.pick(o, "code", "name")));
		});
		s.on("/member/checkininfo.jhtm", q -> checkin(q, q.me(), false));
		s.on("/member/checkin.jhtm", q -> checkin(q, q.me(), true));
		s.on("/member/checkin.htm", q -> Raw.html(CHECKIN_PAGE));
		s.on("/member/member_point_list.jhtm", q -> {
			JSONObject m = q.me();
			Long companyId = q.lng("companyId") != null && q.lng("companyId") > 0 ? q.lng("companyId") : null;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			long balance = 0;
			for (JSONObject p : db.by("points", "memberId", m.get("id"))) {
				if (companyId != null && !Store.same(p.get("companyId"), companyId)) continue;
				balance += p.getLongValue("point");
				JSONObject c = db.get("companies", p.getLong("companyId"));
				rows.add(0, obj("id", p.getString("id"), "createDate", fmt(p.getLong("createDate"), "yyyy-MM-dd HH:mm"),
						"point", (p.getLongValue("point") > 0 ? "+" : "") + p.getLongValue("point"), "balance", String.valueOf(balance),
						"memo", p.getString("memo"), "companyName", c == null ? null : c.getString("name")));
			}
			return page(q, rows, r -> r);
		});
		s.on("/member/member_point.jhtm", q -> with(ok(), "point", db.points(q.me().getLong("id"), q.lng("companyId"))));
		s.on("/member/changemobileno.jhtm", q -> {
			JSONObject m = q.me(), other = byMobile(db, mobile(q.s("mobileNo"))), c = db.smsCodes.get(q.s("mobileNo"));
			if (q.s("oldMobileNo") != null && !q.s("oldMobileNo").equals(m.getString("mobile"))) throw fail("原手机号不正确");
			if (other != null && other != m) throw fail("该手机号已被其他账号绑定");
			if (c == null || c.getLong("verified") == null || now() - c.getLongValue("verified") > SMS_VALID) throw fail("请先验证新手机号的校验码");
			m.put("mobile", q.s("mobileNo"));
			db.smsCodes.remove(q.s("mobileNo"));
			return ok();
		});
	}

	static JSONObject byMobile(Store db, String mobile) {
		return db.first("members", o -> mobile.equals(o.getString("mobile")));
	}

	static String mobile(String s) {
		if (s == null || !s.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
		return s;
	}

	static String password(String s) {
		if (s == null || s.length() < 6) throw fail("密码至少6位");
		return s;
	}

	static JSONObject checkCode(Store db, String mobile, String code) {
		JSONObject c = db.smsCodes.get(mobile);
		if (c == null || code == null || !code.equals(c.getString("code"))) throw fail("验证码错误");
		if (now() - c.getLongValue("time") > SMS_VALID) throw fail("验证码已过期，请重新获取");
		return c;
	}

	/** A new session for the member, answered as LoginResponse / RegisteResponse. */
	static JSONObject login(Req q, JSONObject m) {
		String sid = UUID.randomUUID().toString().replace("-", ""), key = UUID.randomUUID().toString().replace("-", "");
		q.db.sessions.put(sid, m.getLong("id"));
		return with(ok(), "session", session(q, m, sid, key), "member", self(q, m, false, false));
	}

	static JSONObject session(Req q, JSONObject m, String sid, String key) {
		JSONObject c = q.db.get("companies", m.getLong("registeCompanyId")), cart = q.db.first("carts", o -> Store.same(o.get("memberId"), m.get("id")));
		return obj("uid", m.getLong("id"), "sid", sid, "key", key, "uname", m.getString("name"),
				"regCompanyId", c == null ? null : c.get("id"), "regCompanyName", c == null ? null : c.get("shortAreaName"),
				"cartId", cart == null ? null : cart.get("id"), "cartToken", cart == null ? null : cart.get("cartToken"));
	}

	/** The member as they see themselves (Member); companys with their points when withPoints. */
	static JSONObject self(Req q, JSONObject m, boolean withPoints, boolean allCompanys) {
		Store db = q.db;
		JSONArray companys = new JSONArray();
		for (JSONObject c : withPoints ? db.t("companies") : new ArrayList<JSONObject>())
			if (allCompanys || db.mine("points", m.get("id"), "companyId", c.get("id")) != null)
				companys.add(obj("id", c.getLong("id"), "company", db.company(c.getLong("id")), "point", db.points(m.getLong("id"), c.getLong("id"))));
		return with(Store.pick(m, "id", "name", "mobile", "identity", "gender", "birthday", "praise"), "headImage", q.url(m.getString("headImage")),
				"userNameChanged", m.getBooleanValue("userNameChanged"), "isApproved", m.getBooleanValue("isApproved"),
				"registeCompany", db.company(m.getLong("registeCompanyId")), "experienceAllValue", exp(db, m),
				"tags", db.tags(q, m.getJSONArray("tagIds")), "companys", companys);
	}

	static int exp(Store db, JSONObject m) {
		int sum = m.getIntValue("exp");
		for (JSONObject c : db.by("checkins", "memberId", m.get("id"))) sum += c.getIntValue("exp");
		return sum;
	}

	/** Check-in state; with doIt, checks in for today first. Exp: 5 on the first day, +1 a day in a row, at most 10. */
	static JSONObject checkin(Req q, JSONObject m, boolean doIt) {
		Store db = q.db;
		long today = dayStart(now()), day = 86400000L;
		boolean done = db.mine("checkins", m.get("id"), "day", today) != null;
		if (doIt && done) throw fail("今天已经签到过了");
		int streak = 0;
		for (long d = done ? today : today - day; db.mine("checkins", m.get("id"), "day", d) != null; d -= day) streak++;
		if (doIt) {
			db.add("checkins", obj("memberId", m.getLong("id"), "day", today, "exp", Math.min(5 + streak, 10)));
			done = true;
			streak++;
		}
		return with(ok(), "expTotalValue", exp(db, m), "todayCheckined", done, "lastingDays", streak,
				"todayExpValue", Math.min(5 + (done ? streak - 1 : streak), 10), "tomorrowExpValue", Math.min(5 + (done ? streak : streak + 1), 10),
				"checkinurl", q.base + "/member/checkin.htm");
	}

	static final String SCRIPT = "<script>function show(t){document.getElementById('m').innerText=t;}"
			+ "function post(u,b,f){var x=new XMLHttpRequest();x.open('POST',u);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
			+ "x.onload=function(){var r=JSON.parse(x.responseText);show(r.status.succeed==1?f(r):r.status.error_desc);};x.send(b);}";

	static final String CHECKIN_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>每日签到</title></head><body>"
			+ "<h3>每日签到</h3><button onclick='go()'>立即签到</button><p id='m'></p>" + SCRIPT
			+ "function go(){if(!window.cordova)return show('请在星管家App中签到');cordova.exec(function(s){post('checkin.jhtm','session='+encodeURIComponent(s),"
			+ "function(r){return '已连续签到'+r.lastingDays+'天，经验值'+r.expTotalValue;});},null,'MyCordovaPlugin','getSession',[]);}</script></body></html>";

	static final String FIND_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>找回密码</title></head><body><h3>找回密码</h3><form id='f'>"
			+ "<input name='mobileNo' placeholder='手机号'><button type='button' onclick='code()'>获取验证码</button><br><input name='smsAuthCode' placeholder='验证码'>"
			+ "<br><input name='newPassword' type='password' placeholder='新密码'><br><button type='button' onclick='send()'>确定</button></form><p id='m'></p>" + SCRIPT
			+ "function v(n){return n+'='+encodeURIComponent(document.getElementById('f')[n].value);}function done(){return '操作成功';}"
			+ "function code(){post('../smsauthcode/getSmsAuthCode.jhtm',v('mobileNo'),done);}"
			+ "function send(){post('find_submit.jhtm',v('mobileNo')+'&'+v('smsAuthCode')+'&'+v('newPassword'),done);}</script></body></html>";
}
