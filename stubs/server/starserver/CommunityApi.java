package starserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static starserver.StarServer.*;

/** The star bar: tags, knowledge, topics, reviews, favourites, searches, notices, adverts, feedback. */
class CommunityApi {
	static final String[] NOTICE_TYPES = {"sysMessage", "appoint", "order", "topicReview"};

	static void register(StarServer s) {
		final Store db = s.db;

		s.on("/tag/list.jhtm", q -> data(map(db.where("tags", o -> q.s("type") == null || q.s("type").equals(o.getString("type"))), o -> Store.tag(q, o))));
		s.on("/variable/view.jhtm", q -> {
			JSONObject v = db.first("variables", o -> o.getString("code").equals(q.s("code")));
			if (v == null) throw fail("参数不存在: " + q.s("code"));
			return data(Store.pick(v, "id", "code", "name", "value"));
		});
		s.on("/menuanalyse/saveAnalyse.jhtm", q -> {
			db.add("menuAnalyses", obj("name", q.need("name", "缺少菜单名称"), "memberId", q.uid(), "channel", q.s("channel")));
			return ok();
		});

		// ---- adverts ----
		s.on("/adv_pos_info/advs.jhtm", q -> data(advs(q, q.s("advPosition"))));
		s.on("/star_bar/advs.jhtm", q -> with(ok(), "starBarScrollAdv", advs(q, "starBarScroll"), "starBarItems", advs(q, "starBarItem"),
				"starBarHeadLine", advs(q, "starBarHeadLine")));
		s.on("/good_member/advs.jhtm", q -> with(ok(), "scrollAdvs", advs(q, "goodMemberScroll"), "barItems", advs(q, "goodMemberBarItem")));

		// ---- knowledge ----
		s.on("/knowledge/list.jhtm", q -> page(q, Store.newestFirst(db.where("knowledge", o -> (q.s("type") == null || q.s("type").equals(o.getString("type")))
				&& hasTag(o, q.lng("tagId")))), o -> knowledge(q, o, false)));
		s.on("/knowledge/search.jhtm", q -> {
			String kw = searched(q, "knowledge");
			return page(q, Store.newestFirst(db.where("knowledge", o -> Store.contains(o, kw, "title", "summary", "content"))), o -> knowledge(q, o, false));
		});
		s.on("/knowledge/view.jhtm", q -> {
			JSONObject k = db.need("knowledge", q.id("knowledgeId"), "文章");
			k.put("hits", k.getLongValue("hits") + 1);
			return data(knowledge(q, k, true));
		});
		s.on("/knowledge/saveAnalyse.jhtm", q -> {
			JSONObject k = db.need("knowledge", q.id("knowledgeId"), "文章");
			db.add("knowledgeAnalyses", obj("knowledgeId", k.get("id"), "memberId", q.uid(), "channel", q.s("channel"), "analyseType", q.s("analyseType")));
			return data(knowledge(q, k, false));
		});
		reviews(s, "knowledge", "knowledge");
		favorites(s, "knowledge", "knowledge");

		// ---- topics ----
		s.on("/topic/list.jhtm", q -> page(q, topics(db.where("topics", o -> hasTag(o, q.lng("tagId")))), o -> topic(q, o, false)));
		s.on("/topic/search.jhtm", q -> {
			String kw = searched(q, "topic");
			return page(q, topics(db.where("topics", o -> Store.contains(o, kw, "title", "content"))), o -> topic(q, o, false));
		});
		s.on("/topic/mylist.jhtm", q -> page(q, Store.newestFirst(db.by("topics", "memberId", q.me().get("id"))), o -> topic(q, o, false)));
		s.on("/topic/hislist.jhtm", q -> page(q, Store.newestFirst(db.by("topics", "memberId", q.id("memberId"))), o -> topic(q, o, false)));
		s.on("/topic/view.jhtm", q -> {
			JSONObject t = db.need("topics", q.id("topicId"), "帖子");
			t.put("hits", t.getLongValue("hits") + 1);
			return data(topic(q, t, true));
		});
		s.on("/topic/delete.jhtm", q -> {
			JSONObject m = q.me(), t = db.need("topics", q.id("topicId"), "帖子"), v = topic(q, t, false);
			if (!Store.same(t.get("memberId"), m.get("id"))) throw fail("只能删除自己的帖子");
			db.t("topics").remove(t);
			db.t("topicReviews").removeAll(db.by("topicReviews", "topicId", t.get("id")));
			db.t("topicFavorites").removeAll(db.by("topicFavorites", "topicId", t.get("id")));
			return data(v);
		});
		s.on("/topic/save.jhtm", q -> {
			JSONObject m = q.me(), in = q.json("topic");
			if (in == null || (isBlank(in.getString("title")) && isBlank(in.getString("content")))) throw fail("请输入帖子内容");
			JSONArray tagIds = new JSONArray(), tags = in.getJSONArray("tags") != null ? in.getJSONArray("tags") : new JSONArray();
			for (int i = 0; i < tags.size(); i++) {
				JSONObject tag = db.get("tags", tags.getJSONObject(i).getLong("id"));
				if (tag == null || !"topic".equals(tag.getString("type"))) throw fail("请选择帖子分类");
				tagIds.add(tag.getLong("id"));
			}
			JSONObject t = db.add("topics", with(Store.pick(in, "title", "content", "siteTitle", "siteStreet", "siteCityName"),
					"memberId", m.get("id"), "tagIds", tagIds, "hits", 0));
			t.put("images", unzipImages(db, q.files.get("zipFile"), "topic" + t.getLong("id")));
			return data(topic(q, t, true));
		});
		reviews(s, "topic", "topics");
		favorites(s, "topic", "topics");

		// ---- search history ----
		s.on("/search_history/list.jhtm", q -> {
			List<String> words = new ArrayList<String>();
			for (JSONObject h : Store.newestFirst(history(q))) if (!words.contains(h.getString("keyword")) && words.size() < 10) words.add(h.getString("keyword"));
			return data(words);
		});
		s.on("/search_history/delete.jhtm", q -> {
			db.t("searchHistory").removeAll(history(q));
			return ok();
		});
		s.on("/search_history/hot_list.jhtm", q -> {
			final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			JSONArray seeded = db.settings.getJSONObject("hotWords").getJSONArray(q.s("type"));
			for (int i = 0; seeded != null && i < seeded.size(); i++) counts.put(seeded.getString(i), seeded.size() - i);
			for (JSONObject h : db.by("searchHistory", "type", q.s("type")))
				counts.put(h.getString("keyword"), counts.containsKey(h.getString("keyword")) ? counts.get(h.getString("keyword")) + 1 : 1);
			List<String> words = new ArrayList<String>(counts.keySet());
			Collections.sort(words, (a, b) -> counts.get(b) - counts.get(a));
			return data(words.subList(0, Math.min(10, words.size())));
		});

		// ---- notices ----
		s.on("/notification/list.jhtm", q -> page(q, notices(q, q.s("type")), o -> notice(o)));
		s.on("/notification/unread_notifications_num.jhtm", q -> {
			int unread = 0;
			for (JSONObject n : notices(q, null)) unread += n.getBooleanValue("isRead") ? 0 : 1;
			return with(ok(), "count", unread);
		});
		s.on("/notification/notification_group.jhtm", q -> {
			JSONArray groups = new JSONArray();
			for (String type : NOTICE_TYPES) {
				List<JSONObject> list = notices(q, type);
				int unread = 0;
				for (JSONObject n : list) unread += n.getBooleanValue("isRead") ? 0 : 1;
				JSONObject last = list.isEmpty() ? new JSONObject() : list.get(0);
				groups.add(obj("type", type, "unreadNum", unread, "title", last.get("title"), "createDate", last.get("createDate"),
						"simpleCreateDate", simpleDate(last.getLong("createDate"))));
			}
			return data(groups);
		});
		s.on("/notification/notification.jhtm", q -> {
			List<JSONObject> list = notices(q, null);
			return data(!list.isEmpty() && list.get(0).getLongValue("createDate") > time(q.s("lastTime")) ? notice(list.get(0)) : null);
		});
		s.on("/notification/read_all.jhtm", q -> {
			for (JSONObject n : notices(q, q.s("type"))) n.put("isRead", true);
			return ok();
		});
		s.on("/notification/topic_review_list.jhtm", q -> {
			List<JSONObject> reviews = new ArrayList<JSONObject>();
			for (JSONObject n : notices(q, "topicReview")) if (db.get("topicReviews", n.getLong("refId")) != null) reviews.add(db.get("topicReviews", n.getLong("refId")));
			return page(q, reviews, r -> review(q, "topic", r, true));
		});
		s.on("/sysmessage/view.jhtm", q -> {
			JSONObject msg = db.need("sysMessages", q.id("sysMessageId"), "消息");
			for (JSONObject n : db.by("notifications", "refId", msg.get("id")))
				if ("sysMessage".equals(n.getString("type")) && Store.same(n.get("memberId"), q.uid())) n.put("isRead", true);
			return data(with(Store.pick(msg, "id", "title", "createDate"),
					"content", (q.bool("showTitle") ? "<h3>" + msg.getString("title") + "</h3>" : "") + msg.getString("content")));
		});

		// ---- feedback ----
		s.on("/feedback/tags.jhtm", q -> data(map(db.t("feedbackTags"), o -> Store.pick(o, "id", "tagName"))));
		s.on("/feedback/submit.jhtm", q -> {
			JSONArray tagIds = new JSONArray();
			for (Object t : q.arr("tags")) tagIds.add(((JSONObject) t).getLong("id"));
			db.add("feedbacks", obj("content", q.need("content", "请输入反馈内容"), "tagIds", tagIds, "memberId", q.uid(), "channel", q.s("channel")));
			return ok();
		});

		// ---- the page a knowledge article, topic or bill is shared as ----
		s.on("/share.htm", q -> {
			String type = String.valueOf(q.s("type"));
			JSONObject o = db.need(type.equals("bill") ? "bills" : type.equals("knowledge") ? "knowledge" : "topics", q.id("id"), "内容");
			String title = type.equals("bill") ? "材料清单 " + o.getString("sn") : o.getString("title");
			StringBuilder h = new StringBuilder("<h2>" + title + "</h2>");
			h.append(type.equals("bill") ? "<ul><li>" + String.join("</li><li>", ServiceApi.billLines(o)) + "</li></ul>" : o.getString("content"));
			for (String u : q.urls(o.getJSONArray("images"))) h.append("<img src='").append(u).append("' width='100%'>");
			return Raw.html("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + h + "</body></html>");
		});
	}

	/** Whether the record has the tag; no tag (null, 0 or negative: "all") matches every record. */
	static boolean hasTag(JSONObject o, Long tagId) {
		if (tagId == null || tagId <= 0) return true;
		for (Object id : o.getJSONArray("tagIds") != null ? o.getJSONArray("tagIds") : new JSONArray()) if (Store.same(id, tagId)) return true;
		return false;
	}

	static JSONArray advs(Req q, String position) {
		return map(q.db.by("adverts", "position", position), o -> with(Store.pick(o, "id", "title", "txt", "targetType", "targetId"),
				"advPosition", position, "image", q.url(o.getString("image")), "url", q.url(o.getString("url"))));
	}

	/** The keyword of a knowledge or topic search, written to the search history. */
	static String searched(Req q, String type) {
		String kw = q.need("keyword", "请输入搜索关键字");
		q.db.add("searchHistory", obj("type", type, "keyword", kw, "memberId", q.uid(), "uuid", q.s("uuid")));
		return kw;
	}

	/** This member's (or, logged out, this device's) searches of the type. */
	static List<JSONObject> history(Req q) {
		Long uid = q.uid();
		return q.db.where("searchHistory", o -> o.getString("type").equals(q.s("type"))
				&& (uid != null ? Store.same(o.get("memberId"), uid) : o.get("memberId") == null && Store.same(o.get("uuid"), q.s("uuid"))));
	}

	static JSONObject knowledge(Req q, JSONObject k, boolean detail) {
		Store db = q.db;
		Long uid = detail ? q.uid() : null;
		return with(Store.pick(k, "id", "type", "title", "summary", "hits", "createDate"), "content", detail ? k.get("content") : null,
				"simpleCreateDate", simpleDate(k.getLong("createDate")), "image", q.url(k.getString("image")), "videoUrl", q.url(k.getString("videoUrl")),
				"knowledgeImages", images(q, Collections.singletonList(k.getString("image"))), "tags", db.tags(q, k.getJSONArray("tagIds")),
				"reviewNum", db.by("knowledgeReviews", "knowledgeId", k.get("id")).size(), "favoriteNum", db.by("knowledgeFavorites", "knowledgeId", k.get("id")).size(),
				"shareUrl", q.base + "/share.htm?type=knowledge&id=" + k.getLong("id"),
				"isFavorited", detail ? db.mine("knowledgeFavorites", uid, "knowledgeId", k.get("id")) != null : null);
	}

	/** Topics on top first, then the newest. */
	static List<JSONObject> topics(List<JSONObject> rows) {
		List<JSONObject> out = Store.newestFirst(rows);
		Collections.sort(out, (a, b) -> Boolean.compare(b.getBooleanValue("isTop"), a.getBooleanValue("isTop")));
		return out;
	}

	static JSONObject topic(Req q, JSONObject t, boolean detail) {
		Store db = q.db;
		JSONArray tags = db.tags(q, t.getJSONArray("tagIds"));
		return with(Store.pick(t, "id", "title", "content", "hits", "createDate", "siteTitle", "siteStreet", "siteCityName"),
				"isTop", t.getBooleanValue("isTop"), "simpleCreateDate", simpleDate(t.getLong("createDate")), "member", db.memberBrief(q, t.getLong("memberId")),
				"tags", tags, "tagName", tags.isEmpty() ? null : tags.getJSONObject(0).getString("name"), "topicImages", images(q, t.getJSONArray("images")),
				"reviewNum", db.by("topicReviews", "topicId", t.get("id")).size(), "shareUrl", q.base + "/share.htm?type=topic&id=" + t.getLong("id"),
				"isFavorited", detail ? db.mine("topicFavorites", q.uid(), "topicId", t.get("id")) != null : null);
	}

	/** Pictures as AppTopicImage / knowledge images: {thumbnail, large}. */
	static JSONArray images(Req q, List<?> paths) {
		JSONArray a = new JSONArray();
		for (String u : q.urls(paths)) if (u != null && !"null".equals(u)) a.add(obj("thumbnail", u, "large", u));
		return a;
	}

	/** Pictures of an uploaded zip, kept as uploads; their paths. */
	static JSONArray unzipImages(Store db, byte[] zip, String prefix) throws Exception {
		JSONArray paths = new JSONArray();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip == null ? new byte[0] : zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
			String name = e.getName().toLowerCase();
			if (e.isDirectory() || !name.matches(".*\\.(jpg|jpeg|png|gif|webp)")) continue;
			String file = prefix + "_" + (paths.size() + 1) + name.substring(name.lastIndexOf('.'));
			db.uploads.put(file, StarServer.readAll(in));
			paths.add("upload/" + file);
		}
		return paths;
	}

	/** Reviews of knowledge or topics (table knowledgeReviews / topicReviews): list (top-level, replies nested), mylist, save, delete. */
	static void reviews(StarServer s, final String kind, final String targets) {
		final Store db = s.db;
		final String table = kind + "Reviews", target = kind + "Id", what = kind.equals("topic") ? "帖子" : "文章";
		s.on("/" + kind + "_review/list.jhtm", q -> page(q, Store.newestFirst(db.where(table, o -> Store.same(o.get(target), q.id(target))
				&& o.get("replyToId") == null)), r -> review(q, kind, r, false)));
		s.on("/" + kind + "_review/mylist.jhtm", q -> page(q, Store.newestFirst(db.by(table, "memberId", q.me().get("id"))), r -> review(q, kind, r, true)));
		s.on("/" + kind + "_review/save.jhtm", q -> {
			JSONObject m = q.me(), in = q.json(kind + "Review");
			if (in == null || isBlank(in.getString("content"))) throw fail("请输入评论内容");
			JSONObject on = db.need(targets, in.getLong(target), what), to = db.get(table, in.getLong("replyToId"));
			if (in.getLong("replyToId") != null && to == null) throw fail("回复的评论不存在");
			JSONObject r = db.add(table, obj(target, on.get("id"), "memberId", m.get("id"), "content", in.getString("content"),
					"replyToId", to == null ? null : to.get("replyToId") != null ? to.get("replyToId") : to.get("id"), "replyToMemberId", to == null ? null : to.get("memberId")));
			Object owner = to != null ? to.get("memberId") : on.get("memberId");
			if (kind.equals("topic") && !Store.same(owner, m.get("id")))
				db.notify(Long.valueOf(owner.toString()), "topicReview", m.getString("name") + "回复了您", r.getString("content"), r.getLong("id"));
			return data(review(q, kind, r, false));
		});
		s.on("/" + kind + "_review/delete.jhtm", q -> {
			JSONObject m = q.me(), r = db.need(table, q.id("id"), "评论");
			if (!Store.same(r.get("memberId"), m.get("id"))) throw fail("只能删除自己的评论");
			db.t(table).remove(r);
			db.t(table).removeAll(db.by(table, "replyToId", r.get("id")));
			return ok();
		});
	}

	static JSONObject review(Req q, String kind, JSONObject r, boolean withTarget) {
		JSONObject on = withTarget ? q.db.get(kind.equals("topic") ? "topics" : "knowledge", r.getLong(kind + "Id")) : null;
		return with(Store.pick(r, "id", kind + "Id", "content", "replyToId", "createDate"), "simpleCreateDate", simpleDate(r.getLong("createDate")),
				"member", q.db.memberBrief(q, r.getLong("memberId")), "replyToMember", q.db.memberBrief(q, r.getLong("replyToMemberId")),
				kind, on == null ? null : Store.pick(on, "id", "title"), "replys", map(q.db.by(kind + "Reviews", "replyToId", r.get("id")), o -> review(q, kind, o, false)));
	}

	/** Favourites of knowledge or topics (table knowledgeFavorites / topicFavorites): list, save, delete. */
	static void favorites(StarServer s, final String kind, final String targets) {
		final Store db = s.db;
		final String table = kind + "Favorites", target = kind + "Id";
		s.on("/" + kind + "_favorite/list.jhtm", q -> page(q, Store.newestFirst(db.where(table, o -> Store.same(o.get("memberId"), q.me().get("id"))
				&& db.get(targets, o.getLong(target)) != null)), f -> with(Store.pick(f, "id", "createDate"),
				kind, kind.equals("topic") ? topic(q, db.get(targets, f.getLong(target)), false) : knowledge(q, db.get(targets, f.getLong(target)), false))));
		s.on("/" + kind + "_favorite/save.jhtm", q -> {
			JSONObject m = q.me(), on = db.need(targets, q.id(target), kind.equals("topic") ? "帖子" : "文章");
			if (db.mine(table, m.get("id"), target, on.get("id")) == null) db.add(table, obj("memberId", m.get("id"), target, on.get("id")));
			return ok();
		});
		s.on("/" + kind + "_favorite/delete.jhtm", q -> {
			db.t(table).remove(db.mine(table, q.me().get("id"), target, q.id(target)));
			return ok();
		});
	}

	static List<JSONObject> notices(Req q, String type) {
		JSONObject m = q.me();
		return Store.newestFirst(q.db.where("notifications", o -> Store.same(o.get("memberId"), m.get("id")) && (type == null || type.equals(o.getString("type")))));
	}

	static JSONObject notice(JSONObject n) {
		return with(Store.pick(n, "id", "type", "title", "content", "refId", "isRead", "createDate"), "simpleCreateDate", simpleDate(n.getLong("createDate")));
	}

	/** lastTime as millis or "yyyy-MM-dd HH:mm:ss"; 0 when absent. */
	static long time(String s) {
		try {
			return s == null ? 0 : s.matches("\\d+") ? Long.parseLong(s) : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (java.text.ParseException e) {
			throw fail("时间格式错误: " + s);
		}
	}
}
