package starserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static starserver.StarServer.*;

/** The points shop: products, categories, cart, orders; and the member's addresses. */
class ShopApi {
	static final String[][] ORDER_STATUS = {{"unconfirmed", "待确认"}, {"confirmed", "已确认"}, {"completed", "已完成"}, {"cancelled", "已取消"}};

	static void register(StarServer s) {
		final Store db = s.db;

		// ---- products ----
		s.on("/product/info.jhtm", q -> data(product(q, db.need("products", q.id("productId"), "商品"))));
		s.on("/product/productdesc.jhtm", q -> {
			JSONObject p = db.get("products", q.lng("productId"));
			return Raw.html("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + (p == null ? "商品不存在" : p.getString("desc")) + "</body></html>");
		});
		s.on("/product/productparam.jhtm", q -> {
			JSONObject p = db.get("products", q.lng("productId"));
			StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body><table border='1'>");
			for (Object o : p == null ? new JSONArray() : p.getJSONArray("params"))
				b.append("<tr><th>").append(((JSONObject) o).getString("name")).append("</th><td>").append(((JSONObject) o).getString("value")).append("</td></tr>");
			return Raw.html(b.append("</table></body></html>").toString());
		});
		s.on("/product/list.jhtm", q -> {
			Long cat = q.lng("productCategoryId"), brand = q.lng("brandId"), company = q.lng("companyId"), from = q.lng("startPoint"), to = q.lng("endPoint");
			List<JSONObject> rows = db.where("products", p -> (cat == null || cat < 0 || inCategory(db, p.getLong("categoryId"), cat))
					&& (brand == null || brand < 0 || Store.same(p.get("brandId"), brand)) && (company == null || company < 0 || Store.same(p.get("companyId"), company))
					&& (from == null || p.getLongValue("point") >= from) && (to == null || p.getLongValue("point") <= to));
			String order = String.valueOf(q.s("orderType"));
			if (order.matches("pointAsc|pointDesc|salesDesc"))
				Collections.sort(rows, Comparator.comparing((JSONObject p) -> (order.endsWith("Desc") ? -1 : 1) * p.getLongValue(order.startsWith("point") ? "point" : "sales")));
			return page(q, "dateDesc".equals(order) ? Store.newestFirst(rows) : rows, p -> product(q, p));
		});
		s.on("/product/hotlist.jhtm", q -> page(q, db.where("products", p -> p.getBooleanValue("hot")), p -> product(q, p)));
		s.on("/productcategory/roots.jhtm", q -> {
			Long company = q.lng("companyId");
			return data(map(db.where("productCategories", c -> c.get("parentId") == null && (company == null || db.first("products",
					p -> Store.same(p.get("companyId"), company) && inCategory(db, p.getLong("categoryId"), c.getLong("id"))) != null)),
					c -> with(category(q, c), "children", map(db.by("productCategories", "parentId", c.get("id")), o -> category(q, o)))));
		});

		// ---- cart ----
		s.on("/cart/list.jhtm", q -> data(cart(q, cartOf(q))));
		s.on("/cart/add.jhtm", q -> {
			JSONObject c = cartOf(q), p = db.need("products", q.id("productId"), "商品"), item = null;
			int n = q.lng("quantity") == null ? 1 : q.lng("quantity").intValue();
			if (n < 1) throw fail("数量至少为1");
			for (Object o : c.getJSONArray("items")) if (Store.same(((JSONObject) o).get("productId"), p.get("id"))) item = (JSONObject) o;
			if (item == null) c.getJSONArray("items").add(item = obj("id", db.nextId("cartItems"), "productId", p.getLong("id")));
			with(item, "quantity", stock(p, item.getIntValue("quantity") + n), "selected", true);
			return data(cart(q, c));
		});
		s.on("/cart/update.jhtm", q -> {
			JSONObject c = cartOf(q), item = item(c, q.id("id"));
			if (q.lng("quantity") != null && q.lng("quantity") < 1) throw fail("数量至少为1");
			if (q.lng("quantity") != null) item.put("quantity", stock(db.get("products", item.getLong("productId")), q.lng("quantity").intValue()));
			if (q.s("selected") != null) item.put("selected", q.bool("selected"));
			return data(cart(q, c));
		});
		s.on("/cart/updatemultiply.jhtm", q -> {
			JSONObject c = cartOf(q);
			for (Object id : q.arr("cartItemIds")) item(c, Long.valueOf(id.toString())).put("selected", q.bool("selected"));
			return data(cart(q, c));
		});
		s.on("/cart/delete.jhtm", q -> {
			JSONObject c = cartOf(q);
			String ids = q.need("id", "请选择要删除的商品");
			for (Object id : ids.startsWith("[") ? q.arr("id") : Collections.singletonList(ids)) c.getJSONArray("items").remove(item(c, Long.valueOf(id.toString())));
			return data(cart(q, c));
		});

		// ---- orders ----
		s.on("/order/build.jhtm", q -> settle(q, null, null));
		s.on("/order/recalculate.jhtm", q -> {
			JSONObject req = q.json("orderCalculateRequest");
			if (req == null) throw fail("参数错误: 缺少orderCalculateRequest");
			if (q.s("session") == null && req.get("session") != null) q.p.put("session", req.getJSONObject("session").toJSONString());
			return settle(q, req.getJSONArray("orders"), req.getJSONObject("receiver") == null ? null : req.getJSONObject("receiver").getLong("id"));
		});
		s.on("/order/create.jhtm", q -> {
			JSONObject m = q.me(), receiver = db.get("receivers", q.lng("receiverId")), cart = cartOf(q);
			if (receiver == null || !Store.same(receiver.get("memberId"), m.get("id"))) throw fail("请选择收货地址");
			List<JSONObject> orders = orders(q, cart, q.arr("orderinfos")), created = new ArrayList<JSONObject>();
			for (JSONObject o : orders)
				if (db.points(m.getLong("id"), o.getLong("companyId")) < o.getLongValue("point") + o.getLongValue("freight"))
					throw fail("您在" + db.get("companies", o.getLong("companyId")).getString("shortAreaName") + "的积分不足");
			for (JSONObject o : orders) {
				db.add("orders", with(o, "memberId", m.get("id"), "consignee", receiver.get("consignee"), "address", receiver.get("address"),
						"areaName", receiver.get("areaName"), "mobile", receiver.get("mobile"), "tel", receiver.get("tel"), "zipcode", receiver.get("zipcode"),
						"areaId", receiver.get("area"), "receiverId", receiver.get("id"), "orderStatus", "unconfirmed", "shippingStatus", "unshipped", "express", new JSONArray()));
				o.put("sn", fmt(now(), "yyyyMMddHHmmss") + o.getLong("id"));
				db.addPoints(m.getLong("id"), o.getLong("companyId"), -(o.getLongValue("point") + o.getLongValue("freight")), "兑换礼品，订单" + o.getString("sn"));
				restock(db, o, -1);
				for (Object i : o.getJSONArray("items")) cart.getJSONArray("items").remove(item(cart, ((JSONObject) i).getLong("cartItemId")));
				db.notify(m.getLong("id"), "order", "订单已提交", "您的订单" + o.getString("sn") + "已提交，等待确认。", o.getString("sn"));
				created.add(order(q, o));
			}
			return data(created);
		});
		s.on("/order/list.jhtm", q -> {
			JSONObject m = q.me();
			String type = q.s("type"), kw = q.s("keyword");
			return page(q, Store.newestFirst(db.where("orders", o -> Store.same(o.get("memberId"), m.get("id"))
					&& (type == null || "all".equals(type) || type.equals(o.getString("orderStatus")))
					&& (kw == null || o.getString("sn").contains(kw) || o.getJSONArray("items").toJSONString().contains(kw)))), o -> order(q, o));
		});
		s.on("/order/view.jhtm", q -> data(order(q, myOrder(q))));
		s.on("/order/cancel.jhtm", q -> {
			JSONObject o = myOrder(q);
			if (!cancelEnable(o)) throw fail("该订单不能取消");
			with(o, "orderStatus", "cancelled", "cancelReason", q.s("cancelReason"));
			db.addPoints(o.getLong("memberId"), o.getLong("companyId"), o.getLongValue("point") + o.getLongValue("freight"), "取消订单" + o.getString("sn") + "，退还积分");
			restock(db, o, 1);
			return ok();
		});
		s.on("/order/confirmReceive.jhtm", q -> {
			JSONObject o = myOrder(q);
			if (!receiveEnable(o)) throw fail("该订单尚未发货或已确认收货");
			express(with(o, "orderStatus", "completed", "isConfirmReceive", true, "confirmReceiveDate", now()), "您已确认收货，感谢您的兑换");
			return ok();
		});
		s.on("/order/delivery_query.jhtm", q -> {
			JSONObject o = myOrder(q);
			if (o.getJSONArray("express").isEmpty()) throw fail("订单尚未发货");
			List<Object> dtls = new ArrayList<Object>(o.getJSONArray("express"));
			Collections.reverse(dtls);
			return with(ok(), "shipping_name", o.getString("shippingName"), "data", dtls);
		});
		s.on("/backoffice/order_ship.jhtm", q -> {
			JSONObject o = db.first("orders", x -> x.getString("sn").equals(q.s("sn")));
			if (o == null) throw fail("订单不存在");
			if (!cancelEnable(o)) throw fail("该订单不能发货");
			String name = q.s("shippingName") != null ? q.s("shippingName") : "顺丰速运", no = q.need("trackingNo", "请输入运单号");
			express(with(o, "orderStatus", "confirmed", "shippingStatus", "shipped", "shippingName", name, "trackingInfo", name + " " + no), "商家已发货，运单号" + no);
			db.notify(o.getLong("memberId"), "order", "订单已发货", "您的订单" + o.getString("sn") + "已发货。", o.getString("sn"));
			return data(order(q, o));
		});

		// ---- addresses ----
		s.on("/receiver/list.jhtm", q -> {
			List<JSONObject> rows = db.by("receivers", "memberId", q.me().get("id"));
			Collections.sort(rows, (a, b) -> Boolean.compare(b.getBooleanValue("isDefault"), a.getBooleanValue("isDefault")));
			return data(map(rows, a -> address(a)));
		});
		s.on("/receiver/info.jhtm", q -> data(address(q.own("receivers", q.id("id"), "收货地址"))));
		s.on("/receiver/save.jhtm", q -> data(address(defaults(q, db.add("receivers", fill(db, obj("memberId", q.me().get("id")), q.json("address")))))));
		s.on("/receiver/update.jhtm", q -> {
			JSONObject in = q.json("address");
			return data(address(defaults(q, fill(db, q.own("receivers", in == null ? null : in.getLong("id"), "收货地址"), in))));
		});
		s.on("/receiver/setDefault.jhtm", q -> {
			defaults(q, q.own("receivers", q.id("id"), "收货地址").fluentPut("isDefault", true));
			return ok();
		});
		s.on("/receiver/delete.jhtm", q -> {
			db.t("receivers").remove(q.own("receivers", q.id("id"), "收货地址"));
			defaults(q, null);
			return ok();
		});
	}

	static boolean inCategory(Store db, Long catId, Long root) {
		for (JSONObject c = db.get("productCategories", catId); c != null; c = db.get("productCategories", c.getLong("parentId"))) if (Store.same(c.get("id"), root)) return true;
		return false;
	}

	static JSONObject category(Req q, JSONObject c) {
		return with(Store.pick(c, "id", "name", "parentId"), "image", q.url(c.getString("image")));
	}

	static JSONObject product(Req q, JSONObject p) {
		JSONObject brand = q.db.get("brands", p.getLong("brandId"));
		JSONArray images = CommunityApi.images(q, p.getJSONArray("images"));
		for (Object i : images) ((JSONObject) i).put("source", ((JSONObject) i).getString("large"));
		return with(Store.pick(p, "id", "sn", "name", "point", "marketPrice", "stock", "sales", "categoryId"), "image", q.url(p.getString("image")),
				"appBrand", brand == null ? null : Store.pick(brand, "id", "name"), "company", q.db.company(p.getLong("companyId")), "appProductImages", images);
	}

	static int stock(JSONObject p, int quantity) {
		if (quantity > p.getIntValue("stock")) throw fail("库存不足，仅剩" + p.getIntValue("stock") + "件");
		return quantity;
	}

	/** Takes the order's items out of stock (sign -1) or puts them back (sign 1). */
	static void restock(Store db, JSONObject order, int sign) {
		for (Object o : order.getJSONArray("items")) {
			JSONObject item = (JSONObject) o, p = db.get("products", item.getLong("productId"));
			with(p, "stock", p.getIntValue("stock") + sign * item.getIntValue("quantity"), "sales", p.getIntValue("sales") - sign * item.getIntValue("quantity"));
		}
	}

	static JSONObject cartOf(Req q) {
		JSONObject m = q.me(), c = q.db.first("carts", o -> Store.same(o.get("memberId"), m.get("id")));
		return c != null ? c : q.db.add("carts", obj("memberId", m.get("id"), "cartToken", UUID.randomUUID().toString().replace("-", ""), "items", new JSONArray()));
	}

	static JSONObject item(JSONObject cart, Long id) {
		for (Object o : cart.getJSONArray("items")) if (Store.same(((JSONObject) o).get("id"), id)) return (JSONObject) o;
		throw fail("购物车中没有该商品");
	}

	static JSONObject cart(Req q, JSONObject c) {
		long selected = 0;
		JSONArray items = new JSONArray();
		for (Object o : c.getJSONArray("items")) {
			JSONObject i = (JSONObject) o, p = q.db.get("products", i.getLong("productId"));
			long point = p.getLongValue("point") * i.getIntValue("quantity");
			selected += i.getBooleanValue("selected") ? point : 0;
			items.add(with(Store.pick(i, "id", "quantity", "selected"), "product", product(q, p), "point", point));
		}
		return obj("cartId", c.getLong("id"), "cartToken", c.getString("cartToken"), "selectedPoint", selected, "cartItems", items);
	}

	/** The cart's selected items as one order per company, shipping and memo as the posted orders say. */
	static List<JSONObject> orders(Req q, JSONObject cart, JSONArray posted) {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Object o : cart.getJSONArray("items")) {
			JSONObject i = (JSONObject) o, p = q.db.get("products", i.getLong("productId")), order = null, brand = q.db.get("brands", p.getLong("brandId"));
			if (!i.getBooleanValue("selected")) continue;
			int n = stock(p, i.getIntValue("quantity"));
			for (JSONObject x : orders) if (Store.same(x.get("companyId"), p.get("companyId"))) order = x;
			if (order == null) {
				orders.add(order = obj("companyId", p.get("companyId"), "items", new JSONArray(), "shippingMethod", "express"));
				for (int k = 0; posted != null && k < posted.size(); k++) {
					JSONObject in = posted.getJSONObject(k);
					if (in.getJSONObject("company") != null && Store.same(in.getJSONObject("company").get("id"), p.get("companyId")))
						with(order, "shippingMethod", "take".equals(in.getString("shippingMethod")) ? "take" : "express", "memo", in.getString("memo"));
				}
			}
			order.getJSONArray("items").add(obj("id", q.db.nextId("orderItems"), "cartItemId", i.get("id"), "productId", p.get("id"), "sn", p.get("sn"),
					"name", p.get("name"), "thumbnail", p.get("image"), "brandName", brand == null ? null : brand.get("name"), "point", p.get("point"), "quantity", n));
			with(order, "point", order.getLongValue("point") + p.getLongValue("point") * n, "quantity", order.getIntValue("quantity") + n);
		}
		if (orders.isEmpty()) throw fail("请选择要兑换的商品");
		for (JSONObject o : orders) {
			JSONObject c = q.db.get("companies", o.getLong("companyId"));
			o.put("freight", "take".equals(o.getString("shippingMethod")) || o.getLongValue("point") >= c.getLongValue("freeFreightPoint") ? 0L : c.getLongValue("freight"));
		}
		return orders;
	}

	/** OrderBuildResponse: the orders the cart makes, the address, the member's points. */
	static JSONObject settle(Req q, JSONArray posted, Long receiverId) {
		JSONObject m = q.me(), address = q.db.get("receivers", receiverId);
		if (address == null || !Store.same(address.get("memberId"), m.get("id"))) address = q.db.mine("receivers", m.get("id"), "isDefault", true);
		List<JSONObject> orders = orders(q, cartOf(q), posted);
		if (address == null) return status(0, "10001", null); // no address yet: the app opens "new address"; an error_desc would stop it
		return with(ok(), "defaultAddress", address(address), "orders", map(orders, o -> order(q, o)), "balancePoint", q.db.points(m.getLong("id"), null));
	}

	static JSONObject myOrder(Req q) {
		JSONObject m = q.me(), o = q.db.first("orders", x -> Store.same(x.get("memberId"), m.get("id"))
				&& (q.s("sn") != null ? q.s("sn").equals(x.getString("sn")) : Store.same(x.get("id"), q.lng("id"))));
		if (o == null) throw fail("订单不存在");
		return o;
	}

	static boolean cancelEnable(JSONObject o) {
		return o.getString("orderStatus").matches("unconfirmed|confirmed") && "unshipped".equals(o.getString("shippingStatus"));
	}

	static boolean receiveEnable(JSONObject o) {
		return "shipped".equals(o.getString("shippingStatus")) && !"completed".equals(o.getString("orderStatus"));
	}

	static void express(JSONObject o, String context) {
		o.getJSONArray("express").add(obj("time", fmt(now(), "yyyy-MM-dd HH:mm:ss"), "context", context));
	}

	static JSONObject order(Req q, JSONObject o) {
		JSONArray express = o.getJSONArray("express") != null ? o.getJSONArray("express") : new JSONArray(), items = new JSONArray();
		for (Object i : o.getJSONArray("items"))
			items.add(with(Store.pick((JSONObject) i, "id", "sn", "productId", "name", "brandName", "point", "quantity"),
					"thumbnail", q.url(((JSONObject) i).getString("thumbnail"))));
		String status = String.valueOf(o.getString("orderStatus")), statusName = null;
		for (String[] st : ORDER_STATUS) if (st[0].equals(status)) statusName = st[1];
		boolean placed = o.get("sn") != null, shipped = "shipped".equals(o.getString("shippingStatus"));
		return with(Store.pick(o, "id", "sn", "createDate", "point", "freight", "quantity", "consignee", "areaId", "areaName", "address", "receiverId", "memo",
				"orderStatus", "shippingStatus", "shippingMethod", "trackingInfo", "cancelReason", "confirmReceiveDate"),
				"point", o.getLongValue("point") + o.getLongValue("freight"), "company", q.db.company(o.getLong("companyId")), "zipCode", o.get("zipcode"), "phone", o.get("mobile") != null ? o.get("mobile") : o.get("tel"),
				"orderStatusName", "confirmed".equals(status) && shipped ? "已发货" : statusName, "isConfirmReceive", o.getBooleanValue("isConfirmReceive"),
				"shippingMethodName", "take".equals(o.getString("shippingMethod")) ? "到店自提" : "快递配送", "shippedQuantity", shipped ? o.getIntValue("quantity") : 0,
				"lastExpressInfo", express.isEmpty() ? null : express.get(express.size() - 1), "cancelEnable", placed && cancelEnable(o),
				"confirmReceiveEnable", placed && receiveEnable(o), "expressViewEnable", !express.isEmpty(), "appOrderItems", items);
	}

	static JSONObject fill(Store db, JSONObject a, JSONObject in) {
		if (in == null) throw fail("参数错误: 缺少address");
		for (String f : new String[]{"consignee", "address", "tel", "mobile", "zipcode", "email", "isDefault"}) a.put(f, in.get(f));
		if (isBlank(a.getString("consignee"))) throw fail("请填写收货人");
		if (isBlank(a.getString("mobile")) && isBlank(a.getString("tel"))) throw fail("请填写联系电话");
		if (isBlank(a.getString("address"))) throw fail("请填写详细地址");
		if (db.get("regions", in.getLong("area")) == null) throw fail("请选择所在地区");
		return with(a, "area", in.getLong("area"), "areaName", db.regionName(in.getLong("area")));
	}

	/** Makes `a` the member's only default address if it asks to be; there is always one default while any is left. */
	static JSONObject defaults(Req q, JSONObject a) {
		List<JSONObject> mine = q.db.by("receivers", "memberId", q.me().get("id"));
		if (a != null && a.getBooleanValue("isDefault")) for (JSONObject o : mine) o.put("isDefault", o == a);
		if (!mine.isEmpty() && q.db.mine("receivers", q.me().get("id"), "isDefault", true) == null) mine.get(0).put("isDefault", true);
		return a;
	}

	static JSONObject address(JSONObject a) {
		return with(Store.pick(a, "id", "consignee", "address", "tel", "mobile", "email", "zipcode", "area", "areaName"), "isDefault", a.getBooleanValue("isDefault"));
	}
}
