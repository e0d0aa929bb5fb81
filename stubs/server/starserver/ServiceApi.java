package starserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static starserver.StarServer.*;

/** Regions, companies, appointments, bills and materials, lottery, anti-fake query, good foremen, app update. */
class ServiceApi {
	static final String[][] APPOINT_STATUS = {{"submitted", "已提交"}, {"dispatched", "已派单"}, {"completed", "已完成"}, {"cancelled", "已取消"}};
	static final String[][] CANCEL_REASONS = {{"infoWrong", "预约信息错误"}, {"pipeWrong", "管路没做好"}, {"time", "业主时间冲突"}, {"other", "其他"}};
	private static final Random RANDOM = new Random();

	static void register(StarServer s) {
		final Store db = s.db;

		// ---- regions, companies, communities ----
		s.on("/area/children.jhtm", q -> {
			Long parent = q.lng("regionId") != null && q.lng("regionId") > 0 ? q.lng("regionId") : null;
			return data(map(db.by("regions", "parentId", parent), r -> region(r)));
		});
		s.on("/area/service_citys.jhtm", q -> {
			String kw = q.s("keyword");
			return with(data(map(db.where("regions", o -> served(db, o) && (kw == null || o.getString("name").contains(kw)
					|| o.getString("pinyin").startsWith(kw.toLowerCase()))), o -> region(o))), "keyword", q.p.get("keyword"));
		});
		s.on("/area/service_city.jhtm", q -> {
			String code = q.s("cityCode"), name = q.s("cityName") == null ? null : q.s("cityName").replace("市", "");
			JSONObject city = db.first("regions", o -> served(db, o)
					&& ((code != null && code.equals(o.getString("cityCode"))) || o.getString("name").replace("市", "").equals(name)));
			return data(city == null ? null : region(city));
		});
		s.on("/company/list.jhtm", q -> data(map(db.t("companies"), c -> db.company(c.getLong("id")))));
		s.on("/company/get_company.jhtm", q -> {
			JSONObject city = db.first("regions", o -> o.getString("cityCode") != null && o.getString("cityCode").equals(q.s("cityCode")));
			JSONObject c = city == null ? null : db.companyOfRegion(city.getLong("id"));
			return data(c == null ? null : db.company(c.getLong("id")));
		});
		s.on("/community/search.jhtm", q -> with(page(q, db.where("communities", c -> Store.contains(c, q.s("keyword"), "name")
				&& (q.lng("regionId") == null || db.under(c.getLong("regionId"), q.lng("regionId")))), c -> c.getString("name")), "keyword", q.p.get("keyword")));

		// ---- appointments ----
		s.on("/appoint/list.jhtm", q -> {
			JSONObject m = q.me();
			String st = q.s("appointStatus");
			return page(q, Store.newestFirst(db.where("appoints", a -> Store.same(a.get("memberId"), m.get("id")) && (q.bool("isSample") ? a.getBooleanValue("isSample")
					: st == null || "all".equals(st) || st.equals(a.getString("status"))))), a -> appoint(q, a));
		});
		s.on("/appoint/view.jhtm", q -> data(appoint(q, q.own("appoints", q.id("id"), "预约"))));
		s.on("/appoint/save.jhtm", q -> {
			JSONObject m = q.me(), in = q.json("appoint");
			if (in == null) throw fail("参数错误: 缺少appoint");
			JSONObject region = db.get("regions", in.getLong("areaId")), company = region == null ? null : db.companyOfRegion(region.getLong("id"));
			if (region == null) throw fail("请选择服务城市");
			if (company == null) throw fail("该城市暂未开通服务");
			JSONObject type = appointType(db, region, in.getString("type"));
			if (type == null) throw fail("请选择预约类型");
			if (in.getLong("appointTime") == null) throw fail("请选择预约时间");
			if (in.getLongValue("appointTime") < dayStart(now())) throw fail("预约时间不能早于今天");
			if (isBlank(in.getString("communityName"))) throw fail("请填写小区名称");
			JSONObject a = db.add("appoints", with(Store.pick(in, "type", "areaId", "communityName", "street", "buildingNo", "buildingSubNo", "roomNo",
					"homeOwner", "homeOwnerPhone", "hasBackfill", "memo", "appointTime"), "typeName", type.get("appointTypeName"), "memberId", m.get("id"),
					"companyId", company.get("id"), "cityCode", q.s("cityCode"), "cityName", q.s("cityName")));
			status(db, a, "submitted", "您的预约已提交，客服将尽快与您确认");
			JSONObject draw = db.first("luckyDraws", d -> d.getBooleanValue("active"));
			return data(with(appoint(q, a), "alertLottery", draw != null, "alertLotteryPic", draw == null ? null : q.url(draw.getString("image"))));
		});
		s.on("/appoint/cancel.jhtm", q -> {
			JSONObject a = q.own("appoints", q.id("appointId"), "预约");
			if (!cancelEnable(a)) throw fail("该预约不能取消");
			String reason = q.need("cancelReason", "请选择取消原因");
			a.put("cancelReason", reason);
			for (String[] r : CANCEL_REASONS) if (r[0].equals(reason)) reason = r[1];
			status(db, a, "cancelled", "取消原因：" + reason);
			return data(appoint(q, a));
		});
		s.on("/appoint/set_sample.jhtm", q -> {
			JSONObject a = q.own("appoints", q.id("id"), "预约");
			if (!"completed".equals(a.getString("status"))) throw fail("服务完成后才能设为样板");
			a.put("isSample", q.bool("isSample"));
			return data(appoint(q, a));
		});
		s.on("/appoint/submit_review.jhtm", q -> {
			JSONObject in = q.json("appoint"), a = q.own("appoints", in == null ? null : in.getLong("id"), "预约");
			if (!"completed".equals(a.getString("status")) || a.getBooleanValue("isReviewed")) throw fail("该预约不能评价");
			if (in.getFloatValue("score") < 1 || in.getFloatValue("score") > 5) throw fail("请为服务打分");
			JSONArray tagIds = new JSONArray();
			for (Object t : in.getJSONArray("tags") != null ? in.getJSONArray("tags") : new JSONArray()) {
				JSONObject tag = db.get("tags", ((JSONObject) t).getLong("id"));
				if (tag == null || !tag.getString("type").startsWith("specialiststar")) throw fail("评价标签不存在");
				tagIds.add(tag.getLong("id"));
			}
			with(a, "score", in.getFloatValue("score"), "tagIds", tagIds, "reviewContent", in.getString("reviewContent"), "isReviewed", true);
			return ok();
		});
		s.on("/backoffice/appoint_status.jhtm", q -> {
			JSONObject a = db.need("appoints", q.id("id"), "预约");
			String to = q.need("status", "请指定状态");
			if (!cancelEnable(a)) throw fail("该预约已结束");
			if (!to.matches("dispatched|completed")) throw fail("状态只能是 dispatched 或 completed");
			List<JSONObject> specialists = db.by("specialists", "companyId", a.get("companyId"));
			if (specialists.isEmpty()) throw fail("该服务中心没有服务专员");
			if (a.get("specialistId") == null) a.put("specialistId", specialists.get(0).get("id"));
			long point = db.settings.getLongValue("appointPoints");
			if ("completed".equals(to)) {
				a.put("completeDate", now());
				db.addPoints(a.getLong("memberId"), a.getLong("companyId"), point, "预约服务完成奖励");
				db.get("members", a.getLong("memberId")).put("isApproved", true);
			}
			status(db, a, to, "completed".equals(to) ? "服务已完成，" + point + "积分已到账"
					: "已安排服务专员" + db.get("specialists", a.getLong("specialistId")).getString("name") + "上门服务");
			return data(appoint(q, a));
		});

		// ---- bills and materials ----
		s.on("/materialcategory/roots.jhtm", q -> data(map(db.t("materialCategories"), c -> with(Store.pick(c, "id", "name"), "image", q.url(c.getString("image"))))));
		s.on("/material/list.jhtm", q -> page(q, db.by("materials", "categoryId", q.id("materialCategoryId")),
				o -> with(Store.pick(o, "id", "sn", "name", "specs", "categoryId"), "image", q.url(o.getString("image")))));
		s.on("/bill/list.jhtm", q -> page(q, Store.newestFirst(db.by("bills", "memberId", q.me().get("id"))), b -> bill(q, b)));
		s.on("/bill/view.jhtm", q -> data(bill(q, q.own("bills", q.id("id"), "清单"))));
		s.on("/bill/create.jhtm", q -> {
			JSONObject b = db.add("bills", fillBill(db, obj("memberId", q.me().get("id")), q.json("bill")));
			return data(bill(q, with(b, "sn", "QD" + fmt(now(), "yyyyMMdd") + b.getLong("id"))));
		});
		s.on("/bill/update.jhtm", q -> {
			JSONObject in = q.json("bill");
			return data(bill(q, fillBill(db, q.own("bills", in == null ? null : in.getLong("id"), "清单"), in).fluentPut("modifyDate", now())));
		});
		s.on("/bill/delete.jhtm", q -> {
			db.t("bills").remove(q.own("bills", q.id("id"), "清单"));
			return ok();
		});
		s.on("/bill/saveasimg.jhtm", q -> with(ok(), "url", q.base + "/bill/img.png?id=" + q.own("bills", q.id("id"), "清单").getLong("id")));
		s.on("/bill/img.png", q -> {
			JSONObject b = db.need("bills", q.id("id"), "清单");
			return image("材料清单 " + b.getString("sn"), billLines(b));
		});

		// ---- lottery ----
		s.on("/lottery/get_unlotteryed_appoint.jhtm", q -> {
			JSONObject a = chance(q);
			return data(a == null ? null : appoint(q, a));
		});
		s.on("/lottery/get_unlotteryed_luckydraw.jhtm", q -> {
			JSONObject a = chance(q), draw = db.first("luckyDraws", d -> d.getBooleanValue("active"));
			return data(a == null || draw == null ? null : with(Store.pick(draw, "id", "title"), "image", q.url(draw.getString("image")),
					"refId", a.get("id"), "chanceSource", "appointComplete"));
		});
		s.on("/lottery/submitLottery1.jhtm", q -> {
			JSONObject m = q.me(), draw = db.need("luckyDraws", q.id("luckyDrawId"), "抽奖活动"), a = db.get("appoints", q.lng("refId"));
			if (!draw.getBooleanValue("active")) throw fail("抽奖活动已结束");
			if (a == null || !Store.same(a.get("memberId"), m.get("id")) || !"completed".equals(a.getString("status")) || a.getBooleanValue("lotteried"))
				throw fail("您没有抽奖机会");
			JSONArray prizes = draw.getJSONArray("prizes");
			int total = 0, pick;
			for (int i = 0; i < prizes.size(); i++) total += prizes.getJSONObject(i).getIntValue("weight");
			pick = RANDOM.nextInt(total);
			JSONObject prize = null;
			for (int i = 0; prize == null; i++) if ((pick -= prizes.getJSONObject(i).getIntValue("weight")) < 0) prize = prizes.getJSONObject(i);
			a.put("lotteried", true);
			return data(lottery(q, db.add("lotteries", obj("memberId", m.get("id"), "luckyDrawId", draw.get("id"), "refId", a.get("id"), "prizeName", prize.get("name"),
					"image", prize.get("image"), "isWin", prize.getBooleanValue("win"), "requireReceiver", prize.getBooleanValue("requireReceiver")))));
		});
		s.on("/lottery/submitreceiver.jhtm", q -> {
			JSONObject m = q.me(), l = db.need("lotteries", q.id("lotteryId"), "中奖记录");
			if (!Store.same(l.get("memberId"), m.get("id")) || !l.getBooleanValue("isWin")) throw fail("中奖记录不存在");
			return data(lottery(q, with(l, "receiverConsignee", q.need("recieverConsignee", "请填写收货人"), "receiverPhone", q.need("receiverPhone", "请填写联系电话"),
					"receiverAddress", q.need("receiverAddress", "请填写收货地址"))));
		});

		// ---- anti-fake query ----
		s.on("/fake_query/query.jhtm", q -> {
			String code = q.need("barCode", "请输入防伪码");
			JSONObject known = db.first("fakeCodes", o -> code.equals(o.getString("barCode")));
			List<JSONObject> before = db.by("fakeQueries", "barCode", code);
			db.add("fakeQueries", obj("barCode", code, "memberId", q.uid()));
			return data(obj("barCode", code, "queryResult", known == null ? "您查询的防伪码不存在，谨防假冒！"
					: "您查询的是" + known.getString("productName") + "正品，该防伪码第" + (before.size() + 1) + "次被查询。" + (before.isEmpty() ? ""
					: "首次查询时间：" + fmt(before.get(0).getLong("createDate"), "yyyy-MM-dd HH:mm") + "，如非本人查询，谨防假冒。")));
		});

		// ---- good foremen ----
		s.on("/good_member/list.jhtm", q -> page(q, foremen(db, q.lng("companyId")), m -> foreman(q, m, false)));
		s.on("/good_member/ranking.jhtm", q -> {
			final long since = now() - ("month".equals(q.s("type")) ? 30 : 7) * 86400000L;
			List<JSONObject> rows = foremen(db, q.lng("companyId"));
			Collections.sort(rows, Comparator.comparing((JSONObject m) -> -db.where("praises", p -> Store.same(p.get("praisedMemberId"), m.get("id"))
					&& p.getLongValue("createDate") >= since).size()).thenComparing(m -> -praise(db, m)));
			JSONObject r = page(q, rows, m -> foreman(q, m, false)), pg = q.json("pagination"), me = q.member();
			// 第 1 页的第一行是提问的工长自己，带着他在这个排名里的名次
			if (rows.contains(me) && (pg == null || pg.getIntValue("page") <= 1)) r.getJSONArray("data").add(0, with(foreman(q, me, false), "goodMemberRanking", rows.indexOf(me) + 1));
			return r;
		});
		s.on("/good_member/search.jhtm", q -> {
			String kw = q.need("keyword", "请输入工长姓名");
			return with(page(q, db.where("members", m -> "foreman".equals(m.getString("role")) && m.getString("name").contains(kw)), m -> foreman(q, m, false)), "keyword", kw);
		});
		s.on("/good_member/view.jhtm", q -> data(foreman(q, db.need("members", q.id("memberId"), "会员"), true)));
		s.on("/good_member/reviews.jhtm", q -> page(q, Store.newestFirst(db.by("memberReviews", "memberId", db.need("members", q.id("memberId"), "会员").get("id"))),
				r -> with(Store.pick(r, "id", "memberId", "content", "createDate"), "simpleCreateDate", simpleDate(r.getLong("createDate")),
						"member", db.memberBrief(q, r.getLong("reviewerId")), "isDeleteEnable", Store.same(q.uid(), r.get("reviewerId")))));
		s.on("/good_member/save.jhtm", q -> {
			JSONObject me = q.me(), m = db.need("members", q.id("memberId"), "会员");
			JSONObject r = db.add("memberReviews", obj("memberId", m.get("id"), "reviewerId", me.get("id"), "content", q.need("content", "请输入评论内容")));
			return data(with(Store.pick(r, "id", "memberId", "content", "createDate"), "simpleCreateDate", simpleDate(r.getLong("createDate")),
					"member", db.memberBrief(q, me.getLong("id")), "isDeleteEnable", true));
		});
		s.on("/good_member/delreview.jhtm", q -> {
			JSONObject me = q.me(), r = db.need("memberReviews", q.id("reviewId"), "评论");
			if (!Store.same(r.get("reviewerId"), me.get("id"))) throw fail("只能删除自己的评论");
			db.t("memberReviews").remove(r);
			return ok();
		});
		s.on("/good_member/praise.jhtm", q -> {
			JSONObject me = q.me(), m = db.need("members", q.id("praisedMemberId"), "会员");
			if (Store.same(me.get("id"), m.get("id"))) throw fail("不能给自己点赞");
			if (db.mine("praises", me.get("id"), "praisedMemberId", m.get("id")) != null) throw fail("您已经赞过了");
			db.add("praises", obj("memberId", me.get("id"), "praisedMemberId", m.get("id")));
			return data(praiseState(db, me, m));
		});
		s.on("/good_member/unpraise.jhtm", q -> {
			JSONObject me = q.me(), m = db.need("members", q.id("praisedMemberId"), "会员"), p = db.mine("praises", me.get("id"), "praisedMemberId", m.get("id"));
			if (p == null) throw fail("您还没有赞过");
			db.t("praises").remove(p);
			return data(praiseState(db, me, m));
		});

		// ---- experience activity results ----
		s.on("/expe_actv_result/list.jhtm", q -> page(q, Store.newestFirst(db.by("expeActvResults", "memberId", q.me().get("id"))),
				r -> with(Store.pick(r, "id", "activityName", "result"), "image", q.url(r.getString("image")), "createDate", fmt(r.getLong("createDate"), "yyyy-MM-dd"))));

		// ---- app update and download ----
		s.on("/update.xml", q -> {
			JSONObject u = db.settings.getJSONObject("appUpdate");
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<oschina>\n<android>\n<versionCode>" + u.getIntValue("versionCode") + "</versionCode>\n<versionName>"
					+ u.getString("versionName") + "</versionName>\n<downloadUrl>" + q.base + "/download/star.apk</downloadUrl>\n<updateLog>"
					+ u.getString("updateLog") + "</updateLog>\n</android>\n</oschina>\n";
			return new Raw("text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		});
		// The download here sends a zip archive that holds one text entry instead of an
		// installable Android app package, though it is sent with the Android package content
		// type, so an app that installs it will fail.
		s.on("/download/star.apk", q -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("stand-in.txt"));
			zip.write(("Star " + db.settings.getJSONObject("appUpdate").getString("versionName") + ": the stand-in server has no real package to give.\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.close();
			return new Raw("application/vnd.android.package-archive", out.toByteArray());
		});
		s.on("/appdownload/share.htm", q -> Raw.html("<!DOCTYPE html><html><head><meta charset='utf-8'><title>下载星管家</title></head><body>"
				+ "<h3>下载星管家App</h3><a href='" + q.base + "/download/star.apk'>Android 版下载</a></body></html>"));
	}

	static JSONObject region(JSONObject r) {
		return with(Store.pick(r, "id", "name", "pinyin", "cityCode", "lng", "lat", "needDispStreet"), "parent_id", r.getString("parentId"),
				"appointTypes", r.getJSONArray("appointTypes") != null ? r.getJSONArray("appointTypes") : new JSONArray());
	}

	/** A city some company serves. */
	static boolean served(Store db, JSONObject region) {
		return db.first("companies", c -> Store.same(c.get("cityId"), region.get("id"))) != null;
	}

	/** The appointment type offered in the region (its own or a parent's appointTypes); where none are listed the app sends "water". */
	static JSONObject appointType(Store db, JSONObject region, String type) {
		boolean listed = false;
		for (JSONObject r = region; r != null; r = db.get("regions", r.getLong("parentId")))
			for (Object t : r.getJSONArray("appointTypes") != null ? r.getJSONArray("appointTypes") : new JSONArray()) {
				listed = true;
				if (((JSONObject) t).getString("appointType").equals(type)) return (JSONObject) t;
			}
		return listed || !"water".equals(type) ? null : obj("appointType", type, "appointTypeName", "水管打压");
	}

	static boolean cancelEnable(JSONObject a) {
		return a.getString("status").matches("submitted|dispatched");
	}

	/** Moves the appointment to the status, logs it and tells the member. */
	static void status(Store db, JSONObject a, String status, String desc) {
		if (a.getJSONArray("logs") == null) a.put("logs", new JSONArray());
		a.getJSONArray("logs").add(obj("status", status, "statusDesc", desc, "createDate", now()));
		a.put("status", status);
		db.notify(a.getLong("memberId"), "appoint", "预约" + statusName(status), desc, a.getLong("id"));
	}

	static String statusName(String status) {
		for (String[] st : APPOINT_STATUS) if (st[0].equals(status)) return st[1];
		return status;
	}

	static JSONObject appoint(Req q, JSONObject a) {
		Store db = q.db;
		JSONArray logs = new JSONArray(), images = CommunityApi.images(q, a.getJSONArray("images"));
		for (Object o : a.getJSONArray("logs") != null ? a.getJSONArray("logs") : new JSONArray()) {
			JSONObject l = (JSONObject) o;
			logs.add(0, with(Store.pick(l, "statusDesc", "createDate"), "statusName", statusName(l.getString("status")),
					"formattedCreateDate", fmt(l.getLong("createDate"), "yyyy-MM-dd HH:mm")));
		}
		for (int i = 0; i < images.size(); i++) images.getJSONObject(i).put("id", i + 1);
		JSONObject sp = db.get("specialists", a.getLong("specialistId")), specialist = null;
		if (sp != null) {
			double sum = sp.getDoubleValue("score");
			List<JSONObject> reviewed = db.where("appoints", o -> Store.same(o.get("specialistId"), sp.get("id")) && o.getBooleanValue("isReviewed"));
			for (JSONObject o : reviewed) sum += o.getDoubleValue("score");
			specialist = with(Store.pick(sp, "id", "name", "phone"), "score", Math.round(sum / (reviewed.size() + 1) * 10) / 10.0);
		}
		boolean done = "completed".equals(a.getString("status")), bizType = Arrays.asList("normalPress", "secondPress", "checkLeak").contains(a.getString("type"));
		String street = nz(db.regionName(a.getLong("areaId"))) + nz(a.getString("street")) + nz(a.getString("communityName"))
				+ (isBlank(a.getString("buildingNo")) ? "" : a.getString("buildingNo") + "栋") + (isBlank(a.getString("buildingSubNo")) ? "" : a.getString("buildingSubNo") + "单元")
				+ (isBlank(a.getString("roomNo")) ? "" : a.getString("roomNo") + "室");
		return with(Store.pick(a, "id", "type", "typeName", "areaId", "communityName", "street", "buildingNo", "buildingSubNo", "roomNo", "homeOwner", "homeOwnerPhone",
				"hasBackfill", "memo", "appointTime", "createDate", "completeDate", "score", "reviewContent", "status"),
				"bizType", bizType ? a.get("type") : null, "bizTypeName", bizType ? a.get("typeName") : null, "company", db.company(a.getLong("companyId")),
				"fullStreet", street, "appointStatusLogs", logs, "statusName", statusName(a.getString("status")),
				"statusDesc", logs.isEmpty() ? null : logs.getJSONObject(0).get("statusDesc"), "isCancelEnable", cancelEnable(a),
				"isReviewed", a.getBooleanValue("isReviewed"), "isReviewEnable", done && !a.getBooleanValue("isReviewed"), "isSample", a.getBooleanValue("isSample"),
				"isSetSampleEnable", done && !a.getBooleanValue("isSample"), "isCancelSampleEnable", a.getBooleanValue("isSample"), "alertLottery", false,
				"tags", db.tags(q, a.getJSONArray("tagIds")), "appointImages", images, "specialist", specialist);
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Takes the bill's receiver fields and items; material items must name a material and one of its specs. */
	static JSONObject fillBill(Store db, JSONObject b, JSONObject in) {
		if (in == null) throw fail("参数错误: 缺少bill");
		if (isBlank(in.getString("phone"))) throw fail("请填写联系人电话");
		JSONArray items = new JSONArray();
		for (Object o : in.getJSONArray("appBillItems") != null ? in.getJSONArray("appBillItems") : new JSONArray()) {
			JSONObject p = (JSONObject) o, mat = p.getString("sn") == null ? null : db.first("materials", x -> p.getString("sn").equals(x.getString("sn")));
			if (p.getIntValue("quantity") <= 0) throw fail("数量必须大于0");
			if (p.getString("sn") != null && (mat == null || !mat.getJSONArray("specs").contains(p.getString("spec")))) throw fail("物料不存在: " + p.getString("name"));
			if (mat == null && isBlank(p.getString("name"))) throw fail("请填写自定义物料名称");
			items.add(mat == null ? obj("id", items.size() + 1, "rootCatId", -2L, "name", p.get("name"), "spec", p.get("spec"), "quantity", p.getIntValue("quantity"))
					: obj("id", items.size() + 1, "rootCatId", mat.get("categoryId"), "sn", mat.get("sn"), "name", mat.get("name"), "image", mat.get("image"),
					"spec", p.get("spec"), "quantity", p.getIntValue("quantity")));
		}
		if (items.isEmpty()) throw fail("请选择物料");
		return with(b, "consignee", in.get("consignee"), "phone", in.get("phone"), "address", in.get("address"), "communityName", in.get("communityName"),
				"areaId", in.get("areaId"), "areaName", db.regionName(in.getLong("areaId")), "appBillItems", items);
	}

	static JSONObject bill(Req q, JSONObject b) {
		JSONArray items = new JSONArray();
		for (Object o : b.getJSONArray("appBillItems")) items.add(with((JSONObject) ((JSONObject) o).clone(), "image", q.url(((JSONObject) o).getString("image"))));
		return with(Store.pick(b, "id", "sn", "consignee", "phone", "address", "communityName", "areaId", "areaName", "createDate", "modifyDate"),
				"appBillItems", items, "shareUrl", q.base + "/share.htm?type=bill&id=" + b.getLong("id"));
	}

	static List<String> billLines(JSONObject b) {
		List<String> lines = new ArrayList<String>(Arrays.asList(nz(b.getString("consignee")) + " " + nz(b.getString("phone")),
				nz(b.getString("areaName")) + nz(b.getString("communityName")) + nz(b.getString("address"))));
		for (Object o : b.getJSONArray("appBillItems"))
			lines.add(((JSONObject) o).getString("name") + " " + nz(((JSONObject) o).getString("spec")) + " x " + ((JSONObject) o).getIntValue("quantity"));
		return lines;
	}

	/** The member's newest completed appointment that has not been drawn for yet (none for a guest: the appoint tab asks before login). */
	static JSONObject chance(Req q) {
		JSONObject m = q.member();
		if (m == null) return null;
		List<JSONObject> rows = Store.newestFirst(q.db.where("appoints", a -> Store.same(a.get("memberId"), m.get("id"))
				&& "completed".equals(a.getString("status")) && !a.getBooleanValue("lotteried")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	static JSONObject lottery(Req q, JSONObject l) {
		return with(Store.pick(l, "id", "prizeName", "isWin", "requireReceiver", "receiverConsignee", "receiverPhone", "receiverAddress"), "image", q.url(l.getString("image")));
	}

	static List<JSONObject> foremen(Store db, Long companyId) {
		return db.where("members", m -> "foreman".equals(m.getString("role")) && (companyId == null || companyId < 0 || Store.same(m.get("companyId"), companyId)));
	}

	/** All his praise: the seeded count and the praises given here. */
	static long praise(Store db, JSONObject m) {
		return m.getLongValue("praise") + db.by("praises", "praisedMemberId", m.get("id")).size();
	}

	static JSONObject praiseState(Store db, JSONObject me, JSONObject m) {
		return obj("memberId", m.get("id"), "praise", praise(db, m), "isPraised", db.mine("praises", me.get("id"), "praisedMemberId", m.get("id")) != null);
	}

	/** A good foreman (Member) as the lists and his page show him. */
	static JSONObject foreman(Req q, JSONObject m, boolean detail) {
		Store db = q.db;
		List<JSONObject> topics = Store.newestFirst(db.by("topics", "memberId", m.get("id")));
		return with(db.memberBrief(q, m.getLong("id")), "praise", praise(db, m), "tags", db.tags(q, m.getJSONArray("tagIds")),
				"registeCompany", db.company(m.getLong("companyId")), "isApproved", m.getBooleanValue("isApproved"),
				"isPraised", db.mine("praises", q.uid(), "praisedMemberId", m.get("id")) != null,
				"lastTopic", topics.isEmpty() ? null : CommunityApi.topic(q, topics.get(0), false),
				"appointImages", CommunityApi.images(q, detail ? m.getJSONArray("images") : null));
	}
}
